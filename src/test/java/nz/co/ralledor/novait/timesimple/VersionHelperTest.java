/*
 * Tests VersionHelper.compare, which returns -1, 0 or 1 by comparing dot-separated segments as
 * numbers from the left, with missing segments counted as zero.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionHelperTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void segmentsCompareAsNumbersFromTheLeft() {
        assertEquals(0, VersionHelper.compare("3.4.4", "3.4.4"));
        assertEquals(-1, VersionHelper.compare("3.4.4", "3.4.5"));
        // 4 is less than 10 as numbers, although "10" sorts before "4" as text.
        assertEquals(-1, VersionHelper.compare("3.4.4", "3.4.10"));
        assertEquals(1, VersionHelper.compare("3.10", "3.9"));
        assertEquals(1, VersionHelper.compare("4.0", "3.9.9"));
    }

    @Test
    public void missingSegmentsCountAsZero() {
        assertEquals(0, VersionHelper.compare("1.2", "1.2.0"));
        // Trailing zero segments make no difference, whichever side is longer.
        assertEquals(0, VersionHelper.compare("1.2.0.0", "1.2"));
        assertEquals(-1, VersionHelper.compare("1.2", "1.2.1"));
        // Extra segments count once any of them is above zero.
        assertEquals(1, VersionHelper.compare("1.2.0.1", "1.2"));
    }
}
