/*
 * Robolectric tests drive the timesheet flow from the list of shifts, through the review screen
 * that collects the meal break, notes and supervisor name, to the signature screen that rates,
 * signs and pushes the timesheet, including the offline and refused-session fallbacks. The static
 * helpers chain these screens: openTimesheets and card pick a shift, reviewIntent and sign capture
 * the intent for the next screen without launching it, and submit drives the signature pad. Other
 * test classes in the package reuse these helpers. Each test starts from AppTestSupport.reset and
 * a signed-in user with fine location granted, and checks the server records, the shift database,
 * sent mail and the job scheduler.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import jakarta.mail.internet.MimeMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimesheetsFlowTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(RuntimeEnvironment.getApplication());
        // Granted for every test so the review screen can take a location fix; the paused-review
        // test denies it again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void timesheetsListsEndedUnsentShiftsAndOpensTheReviewOfAStartedOne() {
        TimesheetsActivity activity = openTimesheets();

        // Cards come in date order, yesterday's two shifts first and the later ones after, each
        // read as location plus formatted date; no status suffix appears, so these cards have no
        // timesheet_attached view.
        assertEquals(List.of("Mr Tane " + day(-1), "Rimu House " + day(-1), "Rimu House " + day(1),
                "Rimu House " + day(2), "Mr Tane " + day(2)), cards(activity));
        // Tomorrow's shift has not started, so a tap only shows a toast and starts no activity.
        card(activity, "Rimu House", 1).performClick();
        assertEquals("This shift hasn't started yet\nPlease select a current shift.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        card(activity, "Mr Tane", -1).performClick();
        // Yesterday's shift opens the review, and the intent carries that shift's id as a string
        // extra.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimesheetsReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1005", review.getStringExtra("shift_id"));
    }

    @Test
    public void aShiftCancelledOnTheServerLeavesTheListOnResume() throws Exception {
        ActivityController<TimesheetsActivity> controller = Robolectric.buildActivity(TimesheetsActivity.class).setup();
        // The list loads asynchronously, so the test waits for a known card before it changes
        // anything.
        AppTestSupport.waitUntil(() -> cards(controller.get()).contains("Rimu House " + day(1)));
        // Shift 1001 is tomorrow's Rimu House card, the one missing from the list expected below;
        // its server record is edited in place.
        AppTestSupport.records("shifts", "ShiftID", "1001").get(0).put("Desg", "CXL");
        // Only the pause and resume cycle is done, with no rebuild, so the card can only disappear
        // through whatever the activity does on resume.
        controller.pause().resume();
        AppTestSupport.waitUntil(() -> cards(controller.get()).equals(List.of("Mr Tane " + day(-1), "Rimu House " + day(-1),
                "Rimu House " + day(2), "Mr Tane " + day(2))));
    }

    @Test
    public void locationGrantedWhileTheReviewIsPausedIsStillCaptured() {
        Intent reviewIntent = reviewIntent("Mr Tane", -1);
        // Denied before setup so the review starts without the permission and has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TimesheetsReviewActivity> controller = Robolectric.buildActivity(TimesheetsReviewActivity.class, reviewIntent).setup().pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant result is delivered while the activity is paused, and the fix is simulated
        // only after resume, so the capture must still start from this late grant.
        controller.get().onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        TimesheetsReviewActivity review = controller.resume().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-41.29);
        fix.setLongitude(174.78);
        shadowOf((LocationManager) review.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the queued main-looper work so the location update reaches the activity before the
        // sign button is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // The geolocation extra is the latitude and longitude joined by one space.
        assertEquals("-41.29 174.78", sign(review, R.id.meal_break_yes, "", "Mary Brown").getStringExtra("geolocation"));
    }

    @Test
    public void reviewPassesTheCheckedTimesheetAndLocationToSignature() {
        TimesheetsReviewActivity review = Robolectric.buildActivity(TimesheetsReviewActivity.class, reviewIntent("Mr Tane", -1)).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-36.85);
        fix.setLongitude(174.76);
        shadowOf((LocationManager) review.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent signature = sign(review, R.id.meal_break_yes, "", "Mary Brown");

        assertEquals(TimesheetsSignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertEquals("1005", signature.getStringExtra("shift_id"));
        // Start and finish times are joined here so one assertion checks both extras.
        assertEquals("08:00:00 16:00:00", signature.getStringExtra("shift_start_time") + " " + signature.getStringExtra("shift_finish_time"));
        // Choosing the meal break gives a shift_break of "0.5".
        assertEquals("0.5", signature.getStringExtra("shift_break"));
        assertEquals("Mary Brown", signature.getStringExtra("shift_managers_name"));
        assertEquals("-36.85 174.76", signature.getStringExtra("geolocation"));
    }

    @Test
    public void signedTimesheetIsPushedMarkedReceivedAndConfirmedByMail() throws Exception {
        // Submits with 4 stars, which also runs the error check for a missing rating inside
        // submit.
        TimesheetsSignatureActivity signature = submit(signatureIntent("Mr Tane", -1), 4f);

        // The push runs in the background, so the test waits until the signature screen has
        // started its next activity.
        AppTestSupport.waitUntil(() -> shadowOf(signature).peekNextStartedActivity() != null);
        assertEquals(TimesheetsActivity.class.getName(), shadowOf(signature).getNextStartedActivity().getComponent().getClassName());
        JSONObject record = AppTestSupport.records("TSTimesheets", "ShiftID", "1005").get(0);
        // The float rating reaches the server as the text "4.0".
        assertEquals("Mary Brown 4.0", record.getString("TSShiftManagersName") + " " + record.getString("TSRating"));
        assertFalse(record.getString("TSShiftManagersSignature").isEmpty());
        Shift row = ShiftDatabase.getInstance(signature).shiftDao().findShiftById("1005");
        // A successful push sets both the submitted and the received flags on the local row.
        assertTrue(row.getSubmitted() && row.getReceived());
        MimeMessage mail = AppTestSupport.mails(1)[0];
        assertEquals("Confirmation of Timesheet Sent", mail.getSubject());
        assertEquals(AppTestSupport.ANNA, mail.getAllRecipients()[0].toString());
    }

    @Test
    public void offlineSubmitKeepsTheTimesheetAndQueuesABackgroundJob() {
        // Yesterday's Rimu House card is shift 1006.
        TimesheetsSignatureActivity signature = submitOffline("Rimu House", -1);

        // Even on failure the screen shows its dialog and still returns to the list.
        assertEquals("Timesheet Failed to send.", dialogTitle());
        assertEquals(TimesheetsActivity.class.getName(), shadowOf(signature).getNextStartedActivity().getComponent().getClassName());
        Shift row = ShiftDatabase.getInstance(signature).shiftDao().findShiftById("1006");
        assertTrue(row.getSubmitted() && !row.getReceived());
        // The pending job's id is the numeric shift id, and the id is also passed as the shiftId
        // extra.
        JobInfo job = ((JobScheduler) signature.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1006);
        assertEquals("1006", job.getExtras().getString("shiftId"));
        // Nothing reached the server; the timesheet now lives only in the local row and the job.
        assertTrue(AppTestSupport.records("TSTimesheets", "ShiftID", "1006").isEmpty());
    }

    @Test
    public void refusedSessionReportsTheErrorAndQueuesTheTimesheet() throws Exception {
        Intent signIntent = signatureIntent("Mr Tane", -1);
        // The key is revoked only after the intent is built, so the list and review screens still
        // load with the valid key and only the submit's session request meets the revoked one.
        Preferences.setDefaults("APIKEY", "revoked", RuntimeEnvironment.getApplication());
        TimesheetsSignatureActivity signature = submit(signIntent, null);

        AppTestSupport.waitUntil(() -> shadowOf(signature).peekNextStartedActivity() != null);
        assertEquals("Timesheet Failed to send.", dialogTitle());
        // A refused session both mails an API-issue report and queues the job.
        assertEquals("USER: Anna Smith has and API issue", AppTestSupport.mails(1)[0].getSubject());
        JobInfo job = ((JobScheduler) signature.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1005);
        assertEquals("1005", job.getExtras().getString("shiftId"));
    }

    @Test
    public void sessionReplyWithoutATokenQueuesTheTimesheet() throws Exception {
        Intent noSession = signatureIntent("Mr Tane", -1);
        Intent emptyToken = signatureIntent("Rimu House", -1);
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The session reply carries only an error message and no response object, so no token can
        // be read from it.
        AppTestSupport.server().answer("POST", "/sessions", 200, "{\"messages\":[{\"code\":\"212\",\"message\":\"Invalid user account\"}]}");
        Robolectric.buildActivity(TimesheetsActivity.class).setup();
        // Waits for the mail that opening the list under this reply produces, so it is sent before
        // any submit starts.
        AppTestSupport.waitUntil(() -> TestMyApplication.mail.getReceivedMessages().length > 0);
        TimesheetsSignatureActivity signature = submit(noSession, null);
        AppTestSupport.waitUntil(() -> shadowOf(signature).getNextStartedActivity() != null);
        assertEquals("Timesheet Failed to send.", dialogTitle());
        assertEquals("1005", jobs.getPendingJob(1005).getExtras().getString("shiftId"));

        // The second reply has a success code but an empty token, and that still counts as a
        // failure that queues shift 1006.
        AppTestSupport.server().answer("POST", "/sessions", 200, "{\"response\":{\"token\":\"\"},\"messages\":[{\"code\":\"0\",\"message\":\"OK\"}]}");
        TimesheetsSignatureActivity again = submit(emptyToken, null);
        AppTestSupport.waitUntil(() -> shadowOf(again).getNextStartedActivity() != null);
        assertEquals("Timesheet Failed to send.", dialogTitle());
        assertEquals("1006", jobs.getPendingJob(1006).getExtras().getString("shiftId"));
        // This case mails its own crash subject, unlike the refused key.
        assertEquals("Get Auth Token Crash", AppTestSupport.mails(1)[0].getSubject());
    }

    /**
     * Builds the date text the cards show, for example a weekday name, the day of the month, a
     * comma and the month name, as in "Monday 3, June"; offset counts days from today in the
     * default locale.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("EEEE d, MMMM").format(c.getTime());
    }

    /**
     * Opens a fresh list and taps the card; the review intent is returned unlaunched so the caller
     * can build the review activity with it.
     */
    static Intent reviewIntent(String location, int offset) {
        TimesheetsActivity activity = openTimesheets();
        card(activity, location, offset).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * mealBreak is the view id of the meal break choice to tap; the returned intent is the one the
     * sign button started.
     */
    static Intent sign(TimesheetsReviewActivity review, int mealBreak, String notes, String supervisor) {
        review.findViewById(mealBreak).performClick();
        ((EditText) review.findViewById(R.id.notes_text)).setText(notes);
        ((EditText) review.findViewById(R.id.supervisors_name_text)).setText(supervisor);
        review.findViewById(R.id.sign_shift).performClick();
        return shadowOf(review).getNextStartedActivity();
    }

    static Intent signatureIntent(String location, int offset) {
        Intent review = reviewIntent(location, offset);
        // Always picks the meal break, empty notes and the same supervisor, which the signature
        // assertions rely on.
        return sign(Robolectric.buildActivity(TimesheetsReviewActivity.class, review).setup().get(), R.id.meal_break_yes, "", "Mary Brown");
    }

    /** Rates (null skips; a rating is first submitted with no star), draws a signature on the pad and taps submit. */
    static TimesheetsSignatureActivity submit(Intent signIntent, Float stars) {
        TimesheetsSignatureActivity activity = Robolectric.buildActivity(TimesheetsSignatureActivity.class, signIntent).setup().get();
        if (stars == null) {
            activity.findViewById(R.id.skip_rating).performClick();
        } else {
            activity.findViewById(R.id.save_rating).performClick();
            // Saving without a star shows the rating error and keeps the signature pad hidden.
            assertEquals("Staff Rating Error", dialogTitle());
            assertEquals(View.GONE, activity.findViewById(R.id.sigPadLayout).getVisibility());
            ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(stars);
            activity.findViewById(R.id.save_rating).performClick();
        }
        View submit = activity.findViewById(R.id.saveButton);
        // Submit stays disabled until something is drawn.
        assertFalse(submit.isEnabled());
        View pad = activity.findViewById(R.id.signaturePad);
        // The pad is given a 600 by 300 size by hand so the touch points below fall inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);
        long t = SystemClock.uptimeMillis();
        // One stroke starts at (50,50), moves five times by 80 across and 30 down, reaching
        // (450,200) at step five, and lifts at (500,250) 150 ms after the start.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 5; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50 + 80 * i, 50 + 30 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 500, 250, 0));
        // The drawn stroke is what enables submit.
        assertTrue(submit.isEnabled());
        submit.performClick();
        return activity;
    }

    static TimesheetsSignatureActivity submitOffline(String location, int offset) {
        // The intent is built while still online, so the list and review load normally and only
        // the submit runs offline.
        Intent signIntent = signatureIntent(location, offset);
        offline();
        return submit(signIntent, null);
    }

    static void offline() {
        // A null active network means no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void online() {
        // Reports a connected Wi-Fi network, undoing offline.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static String dialogTitle() {
        // Waits for any dialog and then reads the title of the latest one, which may already be
        // there from an earlier step.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    static TimesheetsActivity openTimesheets() {
        TimesheetsActivity activity = Robolectric.buildActivity(TimesheetsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_timesheets);
        // The list becomes visible once loading has finished, so waiting for that stands in for
        // waiting on the load.
        AppTestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        return activity;
    }

    static List<String> cards(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_timesheets);
        // Lays out the list so its child views exist; only cards that are laid out end up in the
        // result.
        AppTestSupport.layOut(list);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            TextView status = card.findViewById(R.id.timesheet_attached);
            // The send status is appended only on cards that have a status view, such as the
            // history screen's cards.
            cards.add(((TextView) card.findViewById(R.id.location)).getText() + " " + ((TextView) card.findViewById(R.id.date)).getText()
                    + (status == null ? "" : " " + status.getText()));
        }
        return cards;
    }

    static View card(Activity activity, String location, int offset) {
        // If the card is not shown, indexOf gives -1, getChildAt returns null and the next line
        // throws.
        int i = cards(activity).indexOf(location + " " + day(offset));
        RecyclerView list = activity.findViewById(R.id.recycler_view_timesheets);
        // Returns the inner layout, the view the tests tap.
        return list.getChildAt(i).findViewById(R.id.relative_layout_scheduler);
    }
}
