package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityActivityTest {

    /**
     * Backgrounds for no availability (0), available (1) and not available (3), matching the cycle
     * that AvailabilityRulesTest checks.
     */
    private static final int GREY = Color.parseColor("#bdc3c7");
    private static final int GREEN = Color.parseColor("#A4E375");
    private static final int ORANGE = Color.parseColor("#EB4E1E");

    private ActivityController<AvailabilityActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tapsAreSentWhenLeavingAsPatchForKnownDaysAndPostForNewOnes() {
        open();
        Calendar now = Calendar.getInstance();
        Button todayAm = button(now.get(Calendar.DAY_OF_MONTH), R.id.am_button);
        Button todayNight = button(now.get(Calendar.DAY_OF_MONTH), R.id.night_button);
        assertEquals(GREEN, colour(todayAm));
        assertEquals(GREY, colour(todayNight));
        todayNight.performClick();

        Calendar next = (Calendar) now.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        int last = next.getActualMaximum(Calendar.DAY_OF_MONTH);
        clickText(calendarView(), ">");
        idle();
        clickText(calendarView(), String.valueOf(last));
        idle();
        button(last, R.id.am_button).performClick();

        // Pausing sends the taps.
        controller.pause();
        String todayDate = fmDate(now);
        next.set(Calendar.DAY_OF_MONTH, last);
        String lastDate = fmDate(next);
        // Waits for both writes: Night 1 on today's existing record, and exactly one record for
        // the new day.
        AppTestSupport.waitUntil(() -> "1".equals(record(todayDate).optString("Night"))
                && AppTestSupport.records("availability", "Date", lastDate).size() == 1);
        assertEquals("1", record(todayDate).optString("AM"));
        JSONObject created = record(lastDate);
        // The new record carries the signed-in staff id, and 0 for the slot that was not tapped.
        assertEquals("42", created.optString("StaffID"));
        assertEquals("1", created.optString("AM"));
        assertEquals("0", created.optString("Night"));
    }

    @Test
    public void bookedShiftsOnTheServerAreKeptWhenPushing() throws Exception {
        // A name with quotes, which must reach Modified_By unchanged.
        Preferences.setDefaults("staff_display_name", "Anna \"Nan\" Smith", RuntimeEnvironment.getApplication());
        open();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        button(today, R.id.am_button).performClick();
        button(today, R.id.pm_button).performClick();
        String todayDate = fmDate(Calendar.getInstance());
        record(todayDate).put("PM", "2");

        controller.pause();
        AppTestSupport.waitUntil(() -> "3".equals(record(todayDate).optString("AM")));
        assertEquals("2", record(todayDate).optString("PM"));
        assertEquals("Anna \"Nan\" Smith", record(todayDate).optString("Modified_By"));
    }

    @Test
    public void aFailedSendEndsItsSessionAndIsSentOnTheNextLeave() throws Exception {
        open();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        button(today, R.id.am_button).performClick();
        // Any PATCH of an availability record now fails with 500, so the first leave's send fails;
        // leave still waits until its session is closed.
        AppTestSupport.server().answer("PATCH", "/layouts/availability/records/", 500,
                "{\"response\":{},\"messages\":[{\"code\":\"500\",\"message\":\"Server error\"}]}");
        leave();

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.resume();
        shadowOf(cm).setActiveNetworkInfo(online);
        AppTestSupport.reset();
        controller.pause();
        String todayDate = fmDate(Calendar.getInstance());
        AppTestSupport.waitUntil(() -> "3".equals(record(todayDate).optString("AM")));
    }

    @Test
    public void aSessionReplyWithoutItsResponseOnLeavingIsReported() throws Exception {
        open();
        button(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), R.id.am_button).performClick();
        // The session reply has no response object, and the push reports that by mail with the
        // subject checked below.
        AppTestSupport.server().answer("POST", "/sessions", 200, "{}");

        controller.pause();
        // mails(0) returns at once with what has arrived, so the loop keeps running the looper
        // until the mail comes.
        AppTestSupport.waitUntil(() -> AppTestSupport.mails(0).length == 1);
        assertEquals("getAuthTokenForPush Crash", AppTestSupport.mails(1)[0].getSubject());
    }

    @Test
    public void aBookingTheServerHasSinceDroppedIsNotSentBack() throws Exception {
        String todayDate = fmDate(Calendar.getInstance());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // PM is booked (2) before opening, so the first leave pushes while the app still sees it
        // as booked.
        record(todayDate).put("PM", "2");
        open();
        leave();
        record(todayDate).put("PM", "0");
        RecyclerView.Adapter<?> before = list.getAdapter();
        controller.resume();
        AppTestSupport.waitUntil(() -> list.getAdapter() != before);
        idle();
        // The reloaded PM reads 0, so one tap makes it 1; the push must send that 1, not the 2
        // seen earlier.
        button(today, R.id.pm_button).performClick();

        controller.pause();
        AppTestSupport.waitUntil(() -> !"0".equals(record(todayDate).optString("PM")));
        assertEquals("1", record(todayDate).optString("PM"));
    }

    @Test
    public void anEmptySlotReadsAsNoneAndABadDateIsLeftOut() throws Exception {
        Calendar day = Calendar.getInstance();
        record(fmDate(day)).put("AM", "");
        day.add(Calendar.DATE, -3);
        // Today's AM is empty, and the record three days back has an empty Date. The screen must
        // still load and show today's AM as none (grey).
        record(fmDate(day)).put("Date", "");
        open();
        assertEquals(GREY, colour(button(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), R.id.am_button)));
    }

    @Test
    public void aTapSurvivesChangingMonthAndBack() {
        open();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        button(today, R.id.am_button).performClick();
        clickText(calendarView(), ">");
        idle();
        clickText(calendarView(), "<");
        idle();
        // The tap made AM not available (orange), and that colour must survive moving a month
        // forward and back.
        assertEquals(ORANGE, colour(button(today, R.id.am_button)));
    }

    @Test
    public void offlineShowsTheNoConnectionView() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AvailabilityActivity activity = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendar_view).getVisibility());
    }

    @Test
    public void keyMenuShowsTheColourLegend() {
        AvailabilityActivity activity = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The four legend entries in menu order, each carrying one background-colour span.
        String[] titles = {"No Availability", "Available", "Not Available", "Booked Shift"};
        for (int i = 0; i < titles.length; i++) {
            SpannableString title = SpannableString.valueOf(menu.getItem(i).getTitle());
            assertEquals(titles[i], title.toString());
            assertEquals(1, title.getSpans(0, title.length(), BackgroundColorSpan.class).length);
        }
    }

    private void open() {
        controller = Robolectric.buildActivity(AvailabilityActivity.class).setup();
        list = controller.get().findViewById(R.id.recycler_view_availability);
        // setup brings the screen to resumed; the wait is for the first load to fill the list.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        idle();
    }

    /** Leaves the screen and waits until the push's own session has been opened and closed. */
    private void leave() {
        // The push opens its own session. The first wait makes sure none is open, so the next two
        // waits see this push's session open and then close.
        AppTestSupport.waitUntil(() -> AppTestSupport.server().sessions() == 0);
        controller.pause();
        AppTestSupport.waitUntil(() -> AppTestSupport.server().sessions() > 0);
        AppTestSupport.waitUntil(() -> AppTestSupport.server().sessions() == 0);
    }

    private void idle() {
        // Runs tasks posted up to two seconds ahead, not only the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Button button(int dayOfMonth, int id) {
        // A row's position is its day of month minus one, so day 15 is position 14. A row that is
        // not bound gives null and fails here.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(dayOfMonth - 1);
        assertNotNull(holder);
        return holder.itemView.findViewById(id);
    }

    private static int colour(View view) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private ViewGroup calendarView() {
        return controller.get().findViewById(R.id.calendar_view);
    }

    /**
     * Searches depth first and clicks the first TextView whose text matches, returning whether
     * that click was handled.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String fmDate(Calendar day) {
        return new SimpleDateFormat("MM/dd/yyyy").format(day.getTime());
    }

    private static JSONObject record(String date) {
        List<JSONObject> found = AppTestSupport.records("availability", "Date", date);
        // Returns an empty object when nothing matches, so optString gives an empty string while a
        // wait is still polling.
        return found.isEmpty() ? new JSONObject() : found.get(0);
    }
}
