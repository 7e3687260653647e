package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jakarta.mail.internet.MimeMessage;

import standin.StandInServer;

/**
 * What the tests share: a fresh world for each test, a signed-in user as SignInActivity leaves
 * it, waiting for the app's network round trips, and what reached the servers.
 */
final class AppTestSupport {

    static final String ANNA = "anna.smith@staff.example";
    static final String ANNA_PASSWORD = "anna1234";

    private AppTestSupport() {
    }

    /** Fresh stand-in data and mailbox, and a local shift store in this test's app. */
    static void reset() throws Exception {
        TestMyApplication.server.stop();
        TestMyApplication.server = StandInServer.start(TestMyApplication.PORT);
        TestMyApplication.mail.purgeEmailFromAllMailboxes();
        Field instance = ShiftDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AvailabilityActivity.mDaysAPI.clear();
        HeldBars.held.clear();
    }

    /**
     * A screen may show a bar twice in a row (Booked Shifts' Offline bar: onResume, then
     * areThereShifts), and the bar library holds a bar queued behind another only weakly: a garbage
     * collection in between dropped the bar now and then, however long a test waited. This shadow
     * (robolectric.properties) holds each bar that the app shows, as a run without that collection
     * would.
     */
    @Implements(className = HeldBars.MANAGER, isInAndroidSdk = false)
    public static class HeldBars {
        static final String MANAGER = "com.google.android.material.snackbar.SnackbarManager";
        static final List<Object> held = new ArrayList<>();
        @RealObject
        private Object manager;

        @Implementation
        protected void show(int duration, @ClassName(MANAGER + "$Callback") Object bar) throws ClassNotFoundException {
            held.add(bar);
            Shadow.directlyOn(manager, MANAGER, "show", ClassParameter.from(int.class, duration),
                    ClassParameter.from(Class.forName(MANAGER + "$Callback", false, manager.getClass().getClassLoader()), bar));
        }
    }

    static StandInServer server() {
        return TestMyApplication.server;
    }

    /** Stores what a successful sign-in of Anna stores. */
    static void signInAnna(Context context) {
        Preferences.setDefaults("token", "signed-in", context);
        Preferences.setDefaults("filemaker_id", "42", context);
        Preferences.setDefaults("OrgID", "7", context);
        Preferences.setDefaults("APIKEY", "b3JnNy1hbm5hOmtleS00Mg==", context);
        Preferences.setDefaults("staff_display_name", "Anna Smith", context);
        Preferences.setDefaults("staff_email", ANNA, context);
        Preferences.setDefaults("First_Name", "Anna", context);
        Preferences.setDefaults("Last_Name", "Smith", context);
        Preferences.setDefaults("Staff_Email", ANNA, context);
        Preferences.setDefaults("Desg", "CW", context);
        Preferences.setDefaults("REG", "AKL", context);
    }

    /** Installs an app of this package that handles the intent. */
    static void installHandler(Context context, Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Lays a list out on a tall screen, so that every row is bound. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
    }

    /** Stores a shift of Anna's in the local database, days from today, named after its client. */
    static void storeShift(Context context, String client, int days, String start, boolean submitted, boolean received,
                           boolean timesheetAttached) {
        String date = LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        ShiftDatabase.getInstance(context).shiftDao().addShift(new Shift(client, date, start, "23:00:00", "8",
                "C9", client, client, "", "Rest Home", "1 Main Road", "Town", "", submitted, received,
                "Anna Smith", "42", "7", "", 0.0, "", "", "", "", "", "", timesheetAttached));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** The mails received so far, waiting until there are at least count. */
    static MimeMessage[] mails(int count) {
        TestMyApplication.mail.waitForIncomingEmail(10000, count);
        return TestMyApplication.mail.getReceivedMessages();
    }

    /** The stand-in's records of a layout whose field has this value. */
    static List<JSONObject> records(String layout, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : server().records(layout)) {
            if (value.equals(record.optString(field))) {
                found.add(record);
            }
        }
        return found;
    }
}
