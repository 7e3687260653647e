/*
 * Tests the contact screen, the navigation drawer it hosts, sign-out, and push notifications.
 * setUp signs in and stores the four contact values the screen shows. tap clicks a view and
 * returns the intent that click started, or null if nothing started. pick calls
 * onNavigationItemSelected directly with the real menu item and returns the started intent. The
 * notification tests call the messaging service by hand and read what was posted through the
 * NotificationManager shadow.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndContactTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContactActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(context);
        // The stored keys are the ones the contact screen reads, and each value is checked
        // verbatim through the labels and the intents below.
        Preferences.setDefaults("MainContact", "095550100", context);
        Preferences.setDefaults("SecondaryContact", "0800555010", context);
        Preferences.setDefaults("EmailContact", "office@care-agency.example", context);
        Preferences.setDefaults("WebsiteContact", "https://care-agency.example", context);
    }

    @Test
    public void contactTapsDialWriteAndOpenTheWebsite() {
        // Handlers are registered for the exact dial and mailto intents the taps should produce,
        // and this happens before the activity is built.
        AppTestSupport.installHandler(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:095550100")), "com.example.handler");
        AppTestSupport.installHandler(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0800555010")), "com.example.handler");
        AppTestSupport.installHandler(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:office@care-agency.example")), "com.example.handler");
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("095550100", ((TextView) activity.findViewById(R.id.cMainContact)).getText().toString());

        assertEquals("tel:095550100", tap(R.id.cMainContact).getDataString());
        assertEquals("tel:0800555010", tap(R.id.cSecondaryContact).getDataString());
        Intent mail = tap(R.id.cEmailContact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@care-agency.example", mail.getDataString());
        // The website tap is expected to carry the address as the SearchManager.QUERY extra, not
        // as intent data, so getDataString would not find it.
        assertEquals("https://care-agency.example", tap(R.id.cOrgWebContact).getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void websiteOfflineGivesAToast() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Offline is set after the activity is built, so the check must happen on the tap and not
        // in onCreate. The expected toast ends with a full stop, unlike the booked-shift screen's
        // message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(R.id.cOrgWebContact));
        assertEquals("You need internet for this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Pairs each drawer item id with the activity it must open. The three support items all
        // open SupportEmailActivity and are told apart only by the "id" extra, which carries the
        // menu item id.
        Object[][] items = {{R.id.nav_booked_shifts, BookedShiftsActivity.class},
                {R.id.nav_availability, AvailabilityActivity.class}, {R.id.nav_timesheets, TimesheetsActivity.class},
                {R.id.nav_unsent_timesheets, TimesheetStorageActivity.class},
                {R.id.nav_timesheet_history, TimesheetsHistoryActivity.class},
                {R.id.nav_staff_details, ProfileActivity.class}, {R.id.nav_contact_us, ContactActivity.class},
                {R.id.nav_improvement, SupportEmailActivity.class},
                {R.id.nav_general_enquiry, SupportEmailActivity.class},
                {R.id.nav_report_issue, SupportEmailActivity.class}};
        for (Object[] item : items) {
            Intent next = pick((int) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // Resource ids are never 0, so the default of 0 makes a missing "id" extra fail the
            // check.
            if (item[1] == SupportEmailActivity.class) {
                assertEquals((int) item[0], next.getIntExtra("id", 0));
            }
        }
    }

    @Test
    public void signOutClearsDetailsAndShiftsAndReturnsToWelcome() {
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Puts one shift into the local database so the test can see sign-out empty it.
        Functions.addShiftToLocalDatabase("1001", "42", "7", "Rimu House", "2030-01-01", "07:00:00", "15:00:00",
                "", "", "", "", "Rimu House", "C101", "", "", "", false, activity);
        // The DAO is kept from before sign-out and queried again after it, so the same database is
        // checked both times.
        ShiftDao shifts = ShiftDatabase.getInstance(activity).shiftDao();
        assertEquals(1, shifts.getShifts().size());

        // Sign-out must open the slider screen, remove the token and filemaker_id preferences, and
        // leave no shifts stored.
        assertEquals(SliderActivity.class.getName(), pick(R.id.nav_sign_out).getComponent().getClassName());
        assertNull(Preferences.getDefaults("token", activity));
        assertNull(Preferences.getDefaults("filemaker_id", activity));
        assertTrue(shifts.getShifts().isEmpty());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensContact() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message arrives as a data payload under the "message" key, with no notification
        // block.
        service.onMessageReceived(new RemoteMessage.Builder("staff@fcm.googleapis.com")
                .addData("message", "A shift was added to your roster").build());

        Notification shown = onlyNotification();
        assertEquals("A shift was added to your roster", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent inside the notification's PendingIntent, so this
        // checks where tapping the notification leads.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ContactActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationPayloadShowsItsBody() {
        Bundle message = new Bundle();
        // Setting gcm.n.e to "1" makes RemoteMessage expose a notification payload, and its body
        // is read from gcm.n.body. This covers the notification path alongside the data path
        // above.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Please call the office");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        assertEquals("Please call the office",
                onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Requiring exactly one notification catches a message that gets posted twice.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent pick(int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        return shadowOf(activity).getNextStartedActivity();
    }
}
