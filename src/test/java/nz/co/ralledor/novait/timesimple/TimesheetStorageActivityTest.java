package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        TimesheetsFlowTest.submitOffline("Mr Tane", -1);
        TimesheetsFlowTest.submitOffline("Rimu House", -1);
        TimesheetsFlowTest.online();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        shadowOf(storage).clearNextStartedActivities();

        assertEquals(List.of("Mr Tane " + TimesheetsFlowTest.day(-1), "Rimu House " + TimesheetsFlowTest.day(-1)), TimesheetsFlowTest.cards(storage));
        storage.findViewById(R.id.send_all).performClick();

        AppTestSupport.waitUntil(() -> received("1005") && received("1006"));
        assertEquals(1, AppTestSupport.records("TSTimesheets", "ShiftID", "1005").size());
        assertEquals(1, AppTestSupport.records("TSTimesheets", "ShiftID", "1006").size());
        assertTrue(storage.isFinishing());
        Intent reload = shadowOf(storage).getNextStartedActivity();
        assertEquals(TimesheetStorageActivity.class.getName(), reload.getComponent().getClassName());
        TimesheetStorageActivity reloaded = Robolectric.buildActivity(TimesheetStorageActivity.class, reload).setup().get();
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.noShifts).getVisibility());
    }

    @Test
    public void tappingACardSendsThatTimesheetAndRemovesIt() throws Exception {
        TimesheetsFlowTest.submitOffline("Mr Tane", -1);
        TimesheetsFlowTest.online();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        RecyclerView list = storage.findViewById(R.id.recycler_view_timesheets);

        TimesheetsFlowTest.card(storage, "Mr Tane", -1).performClick();

        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Mary Brown", AppTestSupport.records("TSTimesheets", "ShiftID", "1005").get(0).getString("TSShiftManagersName"));
        assertTrue(received("1005"));
    }

    @Test
    public void noUnsentTimesheetsShowTheNoShiftsViewAndSendAllNeedsAConnection() {
        TimesheetsFlowTest.openTimesheets();
        TimesheetStorageActivity storage = Robolectric.buildActivity(TimesheetStorageActivity.class).setup().get();
        assertEquals(View.VISIBLE, storage.findViewById(R.id.noShifts).getVisibility());

        storage.findViewById(R.id.send_all).performClick();
        assertEquals("There are no Timesheets to send.", ShadowToast.getTextOfLatestToast());
        TimesheetsFlowTest.offline();
        storage.findViewById(R.id.send_all).performClick();
        assertEquals("Weak Internet Connection", TimesheetsFlowTest.dialogTitle());
        assertTrue(storage.findViewById(R.id.send_all).isEnabled());
    }

    private boolean received(String shiftId) {
        Shift row = ShiftDatabase.getInstance(app).shiftDao().findShiftById(shiftId);
        assertTrue(row.getSubmitted());
        return row.getReceived();
    }
}
