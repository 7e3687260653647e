/*
 * Tests rules that several screens share. These are the shift-type band chosen from the start
 * time, the order of shifts where those before 06:00 come after the later shifts of their day, the
 * shifts the booked list leaves out, and JSON building that keeps awkward characters. Shifts are
 * stored with AppTestSupport.storeShift, using the name as both id and location label. The lists
 * are read back through locations, which collects the location label of each row in adapter order.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShiftRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(context);
    }

    @Test
    public void shiftTypeBandsFollowTheStartTime() throws Exception {
        // Each pair sits one minute either side of a boundary: 06:00 starts AM, 12:15 starts PM,
        // and 19:15 starts NIGHT, with times before 06:00 also counted as NIGHT.
        String[][] bands = {{"05:59:00", "NIGHT"}, {"06:00:00", "AM"}, {"12:14:00", "AM"}, {"12:15:00", "PM"},
                {"19:14:00", "PM"}, {"19:15:00", "NIGHT"}, {"23:59:00", "NIGHT"}};
        for (String[] band : bands) {
            // Only the start time changes between rounds, so any difference in type comes from
            // that value.
            BookedSingleShift shift = new BookedSingleShift("1", "7", "01/15/2030", band[0], "23:59:00", "1",
                    "Rimu House", "Rimu House", "", "1 Main Road", "Town", "", "Rest Home", false);
            // The start time is passed as the assertion message, so a failure names the band that
            // broke.
            assertEquals(band[0], band[1] + " Shift", shift.getFormattedShiftType());
        }
    }

    @Test
    public void shiftsBeforeSixAmMoveAfterTheirDayButBeforeTheNextDay() {
        // Each entry is name, day number and start time. Days 1 and 2 each have one shift before
        // 06:00.
        String[][] shifts = {{"Early One", "1", "05:00:00"}, {"Late One", "1", "09:00:00"}, {"Early Two", "2", "03:00:00"},
                {"Late Two", "2", "10:00:00"}, {"Late Three", "3", "08:00:00"}};
        for (String[] shift : shifts) {
            AppTestSupport.storeShift(context, shift[0], Integer.parseInt(shift[1]), shift[2], false, false, false);
        }
        // Day 1 gives Late One (09:00), then Early One (05:00), and only then day 2. A shift
        // before 06:00 therefore sorts after its day's other shifts but before the next day's.
        List<String> order = Arrays.asList("Late One", "Early One", "Late Two", "Early Two", "Late Three");

        assertEquals(order, offlineList());
        assertEquals(order, locations(Robolectric.buildActivity(TimesheetsActivity.class).setup().get(), R.id.recycler_view_timesheets));
        // Sent but not received, with a timesheet attached: listed in Unsent Timesheets and History
        // (which sorts by the date's text, so the dates are fixed within one year).
        ShiftDao shiftDao = ShiftDatabase.getInstance(context).shiftDao();
        for (String[] shift : shifts) {
            Shift sent = shiftDao.findShiftById(shift[0]);
            // Day numbers are single digits, so "0" plus the digit gives a two-digit day, and the
            // order of the text matches the order of the days.
            sent.setDate("06/0" + shift[1] + "/2024");
            // Submitted and with a timesheet attached, so the shift qualifies for both the
            // unsent-timesheets and history screens.
            sent.setSubmitted(true);
            sent.setTimesheetAttached(true);
            shiftDao.updateShift(sent);
        }
        assertEquals(order, locations(Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get(), R.id.recycler_view_timesheets));
        assertEquals(order, locations(Robolectric.buildActivity(TimesheetsHistoryActivity.class).setup().get(), R.id.recycler_view_timesheets));
    }

    @Test
    public void theBookedListLeavesOutPastSubmittedAndTimesheetedShifts() {
        AppTestSupport.storeShift(context, "Upcoming", 1, "09:00:00", false, false, false);
        // By these names, the first flag marks a shift as submitted and the third marks a
        // timesheet as attached. Day -1 gives a shift in the past.
        AppTestSupport.storeShift(context, "Submitted", 1, "10:00:00", true, false, false);
        AppTestSupport.storeShift(context, "Timesheeted", 1, "11:00:00", false, false, true);
        AppTestSupport.storeShift(context, "Finished", -1, "09:00:00", false, false, false);

        assertEquals(Arrays.asList("Upcoming"), offlineList());
    }

    @Test
    public void builtJsonKeepsQuotesAndBackslashesInValues() throws Exception {
        // As a Java literal this holds real double quotes and a single backslash, and both must be
        // escaped in JSON text.
        String awkward = "Ana \"Nan\" O\\Brien";

        // Parsing the built string with JSONObject and reading the value back shows the characters
        // survived, because an unescaped quote would break the parse or change the value.
        JSONObject find = new JSONObject(CreateJSON.shifts(awkward, "7"));
        assertEquals(awkward, find.getJSONArray("query").getJSONObject(0).getString("StaffID"));

        JSONObject timesheet = new JSONObject(CreateJSON.setTimesheetPushJsonBody(awkward, "1001", "C101", "42", "7",
                "01/15/2030", "07:00", "15:00", "30.0", awkward, "", awkward, "", "WIFI", "", "5"));
        assertEquals(awkward, timesheet.getJSONObject("fieldData").getString("TSShiftNotes"));
        assertEquals(awkward, timesheet.getJSONObject("fieldData").getString("TSShiftManagersName"));
    }

    private List<String> offlineList() {
        // The network is cut before the booked list is built and stays off for the rest of the
        // test. The later screens in the same test are therefore built offline too.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return locations(Robolectric.buildActivity(BookedShiftsActivity.class).setup().get(), R.id.recycler_view_scheduler);
    }

    private static List<String> locations(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Forcing a layout is needed so every position has a view holder. Without it,
        // findViewHolderForAdapterPosition returns null and the loop fails.
        AppTestSupport.layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.location)).getText().toString());
        }
        return names;
    }
}
