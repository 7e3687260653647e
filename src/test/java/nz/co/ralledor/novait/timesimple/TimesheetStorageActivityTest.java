/*
 * Tests TimesheetStorageActivity, the list of submitted but unsent timesheets. Timesheets are
 * created through TimesheetsFlowTest or stored directly with AppTestSupport.storeShift. The tests
 * then check sending all or single cards, the empty and offline states, failed session requests,
 * and that the list is read again on resume. Local state is checked through the Room ShiftDao, and
 * server state through AppTestSupport.records.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimesheetStorageActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signInAnna(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void sendAllPushesEveryUnsentTimesheetAndReloads() {
        // Two timesheets go through the offline submit flow and a third is written straight to
        // storage.
        TimesheetsFlowTest.submitOffline("Mr Tane", -1);
        TimesheetsFlowTest.submitOffline("Rimu House", -1);
        AppTestSupport.storeShift(app, "Kowhai Lodge", -1, "06:00:00", true, false, true);
        TimesheetsFlowTest.online();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        // Activities started during setup are cleared, so the later checks see only the reload.
        shadowOf(storage).clearNextStartedActivities();

        // The cards appear in the order the timesheets were stored.
        assertEquals(List.of("Mr Tane " + TimesheetsFlowTest.day(-1), "Rimu House " + TimesheetsFlowTest.day(-1),
                "Kowhai Lodge " + TimesheetsFlowTest.day(-1)), TimesheetsFlowTest.cards(storage));
        storage.findViewById(R.id.send_all).performClick();

        // The screen restarts once, after every push of the batch was answered.
        AppTestSupport.waitUntil(() -> shadowOf(storage).peekNextStartedActivity() != null);
        // The flow-submitted shifts carry ids 1005 and 1006, while the stored one uses its name as
        // its id. Each must be marked received and appear exactly once on the server, so a
        // duplicate push would make the count 2.
        for (String shiftId : List.of("1005", "1006", "Kowhai Lodge")) {
            assertTrue(received(shiftId));
            assertEquals(1, AppTestSupport.records("TSTimesheets", "ShiftID", shiftId).size());
        }
        assertTrue(storage.isFinishing());
        Intent reload = shadowOf(storage).getNextStartedActivity();
        assertEquals(TimesheetStorageActivity.class.getName(), reload.getComponent().getClassName());
        // Exactly one reload is started, no more.
        assertNull(shadowOf(storage).getNextStartedActivity());
        TimesheetStorageActivity reloaded = Robolectric.buildActivity(TimesheetStorageActivity.class, reload).setup().get();
        // After the reload every timesheet has been received, so the no-shifts view is visible.
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.noShifts).getVisibility());
    }

    @Test
    public void tappingACardSendsThatTimesheetAndRemovesIt() throws Exception {
        TimesheetsFlowTest.submitOffline("Mr Tane", -1);
        TimesheetsFlowTest.online();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        RecyclerView list = storage.findViewById(R.id.recycler_view_timesheets);

        TimesheetsFlowTest.card(storage, "Mr Tane", -1).performClick();

        // Tapping a card sends only that timesheet, and the test waits until the adapter is empty.
        // The server record must carry the supervisor name entered during the flow.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Mary Brown", AppTestSupport.records("TSTimesheets", "ShiftID", "1005").get(0).getString("TSShiftManagersName"));
        assertTrue(received("1005"));
    }

    @Test
    public void aCardTappedTwiceBeforeItsPushIsAnsweredRemovesOnlyItself() {
        AppTestSupport.storeShift(app, "Kowhai Lodge", -1, "06:00:00", true, false, true);
        AppTestSupport.storeShift(app, "Totara Court", -1, "09:00:00", true, false, true);
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        RecyclerView list = storage.findViewById(R.id.recycler_view_timesheets);
        // A one-element array acts as the counter, because the anonymous observer can only capture
        // effectively final locals.
        int[] answered = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0]++;
            }
        });

        View card = TimesheetsFlowTest.card(storage, "Kowhai Lodge", -1);
        card.performClick();
        card.performClick();

        // Each tap produces one adapter change. After both, only Totara Court is left and it was
        // never sent, so the repeated tap did not remove or push a neighbouring card.
        AppTestSupport.waitUntil(() -> answered[0] == 2);
        assertEquals(List.of("Totara Court " + TimesheetsFlowTest.day(-1)), TimesheetsFlowTest.cards(storage));
        assertFalse(received("Totara Court"));
    }

    @Test
    public void noUnsentTimesheetsShowTheNoShiftsViewAndSendAllNeedsAConnection() {
        TimesheetsFlowTest.openTimesheets();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        assertEquals(View.VISIBLE, storage.findViewById(R.id.noShifts).getVisibility());

        // With an empty list, send all shows a toast instead of going to the network. Offline it
        // shows a dialog and leaves the button enabled so the user can try again.
        storage.findViewById(R.id.send_all).performClick();
        assertEquals("There are no Timesheets to send.", ShadowToast.getTextOfLatestToast());
        TimesheetsFlowTest.offline();
        storage.findViewById(R.id.send_all).performClick();
        assertEquals("Weak Internet Connection", TimesheetsFlowTest.dialogTitle());
        assertTrue(storage.findViewById(R.id.send_all).isEnabled());
    }

    @Test
    public void aFailedSessionRequestGivesTheScreenBack() {
        AppTestSupport.storeShift(app, "Kowhai Lodge", -1, "06:00:00", true, false, true);
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        View sendAll = storage.findViewById(R.id.send_all);

        // A server error, then a reply without its response object.
        for (int status : new int[]{500, 200}) {
            AppTestSupport.server().answer("POST", "/sessions", status, "{}");
            // For each reply the progress dialog must show at first, then close once the button is
            // enabled again, with the shift still not received.
            sendAll.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppTestSupport.waitUntil(sendAll::isEnabled);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(received("Kowhai Lodge"));
        }
    }

    @Test
    public void aTimesheetSentWhileTheScreenIsBehindLeavesItOnResume() {
        AppTestSupport.storeShift(app, "Kowhai Lodge", -1, "06:00:00", true, false, true);
        AppTestSupport.storeShift(app, "Totara Court", -1, "09:00:00", true, false, true);
        ActivityController<TimesheetStorageActivity> screen = Robolectric.buildActivity(TimesheetStorageActivity.class).setup();
        // The screen is stopped, so the resume below takes it through restart.
        screen.pause().stop();

        ShiftDao dao = ShiftDatabase.getInstance(app).shiftDao();
        Shift sent = dao.findShiftById("Kowhai Lodge");
        // The shift is marked received straight through the DAO while the screen is hidden; the
        // resume has to read storage again to drop that card.
        sent.setReceived(true);
        dao.updateShift(sent);
        screen.restart().start().resume();

        assertEquals(List.of("Totara Court " + TimesheetsFlowTest.day(-1)), TimesheetsFlowTest.cards(screen.get()));
    }

    private boolean received(String shiftId) {
        Shift row = ShiftDatabase.getInstance(app).shiftDao().findShiftById(shiftId);
        // A row that was never submitted fails the test here instead of returning false, and an
        // unknown id gives a null row and a NullPointerException.
        assertTrue(row.getSubmitted());
        return row.getReceived();
    }
}
