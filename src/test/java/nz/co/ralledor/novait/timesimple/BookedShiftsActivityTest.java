package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BookedShiftsActivityTest {

    /**
     * The application context, shared by the preferences, the shift database and the connectivity
     * shadow.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(context);
    }

    @Test
    public void onlineStoresDeviceContactsAndShiftsAndListsTheUpcomingOnes() {
        BookedShiftsActivity activity = startAndWaitFor(R.id.recycler_view_scheduler);

        assertEquals(Arrays.asList("AM Rimu House", "PM Rimu House", "NIGHT Mr Tane"), rows(activity));
        TreeSet<String> stored = new TreeSet<>();
        for (Shift shift : ShiftDatabase.getInstance(context).shiftDao().getShifts()) {
            stored.add(shift.getId());
        }
        assertEquals(new TreeSet<>(Arrays.asList("1001", "1002", "1003", "1005", "1006", "1007", "1008")), stored);
        // The first start adds one device record for staff 42 and stores the contact details in
        // preferences.
        assertEquals(1, AppTestSupport.records("device", "StaffID", "42").size());
        assertEquals("095550100", Preferences.getDefaults("MainContact", context));
        assertEquals("0800555010", Preferences.getDefaults("SecondaryContact", context));
        assertEquals("office@care-agency.example", Preferences.getDefaults("EmailContact", context));
        assertEquals("https://care-agency.example", Preferences.getDefaults("WebsiteContact", context));
    }

    @Test
    public void aKnownDeviceIsPatchedNotAddedAgain() {
        startAndWaitFor(R.id.recycler_view_scheduler);
        // The second start finds that device record, so it is updated (modId 1) rather than a
        // second record being added.
        startAndWaitFor(R.id.recycler_view_scheduler);

        assertEquals(1, AppTestSupport.records("device", "StaffID", "42").size());
        assertEquals("1", AppTestSupport.records("device", "StaffID", "42").get(0).optString("modId"));
    }

    @Test
    public void aShiftCancelledOnTheServerIsGoneOnResume() throws Exception {
        ActivityController<BookedShiftsActivity> controller = Robolectric.buildActivity(BookedShiftsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view_scheduler);
        AppTestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        AppTestSupport.records("shifts", "ShiftID", "1001").get(0).put("Desg", "CXL");

        controller.pause().resume();

        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("PM Rimu House", "NIGHT Mr Tane"), rows(controller.get()));
    }

    @Test
    public void emptyDeviceAndContactRepliesStillEndOnTheShifts() {
        String none = "{\"response\":{\"data\":[]},\"messages\":[{\"code\":\"0\",\"message\":\"OK\"}]}";
        AppTestSupport.server().answer("POST", "/layouts/device/_find", 200, none);
        // Device and contact finds both answer with an empty data array. The shifts must still be
        // listed, and a device record added.
        AppTestSupport.server().answer("POST", "/layouts/contact/_find", 200, none);

        BookedShiftsActivity activity = startAndWaitFor(R.id.recycler_view_scheduler);

        assertEquals(Arrays.asList("AM Rimu House", "PM Rimu House", "NIGHT Mr Tane"), rows(activity));
        assertEquals(1, AppTestSupport.records("device", "StaffID", "42").size());
    }

    @Test
    public void aSessionReplyWithoutItsResponseListsTheStoredShifts() throws Exception {
        AppTestSupport.storeShift(context, "Kauri Lodge", 1, "09:00:00", false, false, false);
        // A stored shift for tomorrow at 09:00 is listed as AM. The session reply lacks its
        // response, so the stored shift is shown and the failure is mailed.
        AppTestSupport.server().answer("POST", "/sessions", 200, "{}");

        BookedShiftsActivity activity = startAndWaitFor(R.id.recycler_view_scheduler);

        assertEquals(Arrays.asList("AM Kauri Lodge"), rows(activity));
        assertEquals("Auth Token Crash", AppTestSupport.mails(1)[0].getSubject());
    }

    @Test
    public void offlineListsTheStoredShiftsUnderTheOfflineBar() {
        AppTestSupport.storeShift(context, "Kauri Lodge", 1, "09:00:00", false, false, false);
        // With no active network only the stored shift is listed, and the Offline bar's text view
        // is polled for until it appears.
        goOffline();

        BookedShiftsActivity activity = startAndWaitFor(R.id.recycler_view_scheduler);

        assertEquals(Arrays.asList("AM Kauri Lodge"), rows(activity));
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Offline", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void noShiftsOnTheServerShowsTheNoShiftsView() {
        Preferences.setDefaults("filemaker_id", "44", context);

        BookedShiftsActivity activity = startAndWaitFor(R.id.no_shifts);

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recycler_view_scheduler).getVisibility());
    }

    @Test
    public void noStoredShiftsOfflineOffersAReloadThatRestartsTheApp() {
        // Offline with nothing stored gives the no-internet view. Its reload button restarts at
        // SliderActivity with the task cleared.
        goOffline();
        BookedShiftsActivity activity = startAndWaitFor(R.id.noShiftsNoInternet);

        activity.findViewById(R.id.button_reload).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSubmittedButUnreceivedTimesheetRaisesTheReconnectionAlert() {
        // Yesterday's shift, submitted but not received, raises the reconnection alert; its
        // positive button opens the unsent timesheets screen.
        AppTestSupport.storeShift(context, "Totara House", -1, "09:00:00", true, false, false);
        BookedShiftsActivity activity = startAndWaitFor(R.id.recycler_view_scheduler);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet has been reconnected", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimesheetStorageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private BookedShiftsActivity startAndWaitFor(int viewId) {
        BookedShiftsActivity activity = Robolectric.buildActivity(BookedShiftsActivity.class).setup().get();
        // Polled, because visibility changes only after the app's network round trips and database
        // reads finish.
        AppTestSupport.waitUntil(() -> activity.findViewById(viewId).getVisibility() == View.VISIBLE);
        return activity;
    }

    private void goOffline() {
        // A null active network is how these tests go offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static List<String> rows(BookedShiftsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_scheduler);
        // The tall layout binds every row, so each position has a holder.
        AppTestSupport.layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.shift_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.location)).getText());
        }
        return rows;
    }
}
