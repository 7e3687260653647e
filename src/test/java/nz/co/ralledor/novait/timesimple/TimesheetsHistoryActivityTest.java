/*
 * Robolectric tests check that the history screen lists ended shifts with their send status. The
 * first test opens the timesheet list through TimesheetsFlowTest, while the second stores shifts
 * directly in the local database. Both tests read the cards with the same helper the flow tests
 * use.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TimesheetsHistoryActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signInAnna(app);
    }

    @Test
    public void historyShowsRecentlyEndedShiftsWithTheirSendStatus() {
        // Opening the timesheet list first fills the shifts that the history then shows.
        TimesheetsFlowTest.openTimesheets();
        TimesheetsHistoryActivity history = Robolectric.buildActivity(TimesheetsHistoryActivity.class).setup().get();

        // Compared as sets because this test does not fix the order of the cards.
        assertEquals(Set.of("Mr Tane " + TimesheetsFlowTest.day(-5) + " Successfully sent",
                "Rimu House " + TimesheetsFlowTest.day(-4) + " Failed to send"), Set.copyOf(TimesheetsFlowTest.cards(history)));
    }

    @Test
    public void attachedTimesheetsOfAnyDateAreListedInDateOrder() {
        // Two attached shifts with fixed past dates are stored out of order, along with two recent
        // unattached ones; only the attached ones are listed, with the 3rd before the 20th.
        store("9001", "06/20/2024", true);
        store("9002", "06/03/2024", true);
        store("9003", usDate(-1), false);
        store("9004", usDate(-11), false);
        TimesheetsHistoryActivity history = Robolectric.buildActivity(TimesheetsHistoryActivity.class).setup().get();

        assertEquals(List.of("Rimu House Monday 3, June Successfully sent", "Rimu House Thursday 20, June Successfully sent"),
                TimesheetsFlowTest.cards(history));
    }

    private void store(String id, String date, boolean timesheetAttached) {
        // Fields are passed positionally; the final flag marks the timesheet as attached.
        Functions.addShiftToLocalDatabase(id, date, "09:00:00", "17:00:00", "8", "C101", "Rimu House", "Rimu House Rest Home",
                "095550111", "Rest Home", "40 Great North Road", "Grey Lynn", "Auckland", "Anna Smith", "42", "7", timesheetAttached, app);
    }

    private static String usDate(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Formats month/day/four-digit year, the form in which store passes its dates.
        return new SimpleDateFormat("MM/dd/yyyy").format(c.getTime());
    }
}
