package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedToUpdateActivityTest {

    private static final String MARKET = "market://details?id=nz.co.ralledor.novait.timesimple";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void updateOpensTheStoreDismissOpensBookedShiftsBackLeaves() {
        NeedToUpdateActivity activity = Robolectric.buildActivity(NeedToUpdateActivity.class).setup().get();

        activity.findViewById(R.id.openPlayStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple", store.getDataString());

        activity.findViewById(R.id.dismiss_update).performClick();
        assertEquals(BookedShiftsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedStoreAppIsOpenedDirectly() {
        NeedToUpdateActivity activity = Robolectric.buildActivity(NeedToUpdateActivity.class).setup().get();
        AppTestSupport.installHandler(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), "com.android.vending");

        activity.findViewById(R.id.openPlayStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(MARKET, store.getDataString());
    }
}
