/*
 * Tests the sign-in screen against the test server: a good login storing the profile and token,
 * field validation, the offline dialog, several server failures, a finished staff member, and the
 * forgot-password link. logIn fills both fields and presses the button. It is package-visible
 * because NeedToUpdateActivityTest uses it too. assertSignInFailed runs one failing attempt on a
 * fresh activity and checks the dialog, the progress dialogs and that no screen opened.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void goodLoginStoresTheProfileAndOpensBookedShifts() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_welcome)).setText(AppTestSupport.ANNA);
        ((EditText) activity.findViewById(R.id.password_welcome)).setText(AppTestSupport.ANNA_PASSWORD);
        activity.findViewById(R.id.check_button).performClick();

        // The login runs asynchronously. peek leaves the intent queued so the next line can take
        // it.
        AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookedShiftsActivity.class.getName(), next.getComponent().getClassName());
        // The stored filemaker_id equals the StaffID of the staff record that is changed in the
        // failure test below.
        assertEquals("42", Preferences.getDefaults("filemaker_id", activity));
        assertEquals("Auckland", Preferences.getDefaults("Staff_City", activity));
        assertNotNull(Preferences.getDefaults("token", activity));
    }

    @Test
    public void emptyOrShortFieldsShowErrorsAndDoNotLogIn() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextInputLayout email = activity.findViewById(R.id.text_input_email);
        TextInputLayout password = activity.findViewById(R.id.text_input_password);
        activity.findViewById(R.id.check_button).performClick();
        // Pressing with both fields empty sets an error on each layout and starts no request.
        assertEquals("Please insert an email", email.getError().toString());
        assertEquals("Please insert a password", password.getError().toString());

        logIn(activity, AppTestSupport.ANNA, "abc");
        // A filled email clears that field's error, but a three-character password still fails the
        // four-character minimum. No dialog appears, so no login started.
        assertNull(email.getError());
        assertEquals("Please enter a password that contains at least 4 characters", password.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsUnableToLogin() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Offline is set after setup, so the check happens when the button is pressed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(activity, AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
        assertEquals("Unable to login", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void failedSignInShowsSignInFailedAndDropsTheProgressDialog() throws Exception {
        // Each case takes a fresh activity. reset is called before each new server override, so
        // only one fault is active at a time, and the last case removes the Region field from the
        // staff record.
        assertSignInFailed(AppTestSupport.ANNA, "wrong-password");
        // Only the /login step is overridden here, with status -1 and an empty body. The
        // credentials are correct, so only this answer can cause the failure.
        AppTestSupport.server().answer("POST", "/login", -1, "");
        assertSignInFailed(AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
        AppTestSupport.reset();
        AppTestSupport.server().answer("POST", "/sessions", 200, "{\"response\":{},\"messages\":[{\"code\":\"0\"}]}");
        assertSignInFailed(AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
        AppTestSupport.reset();
        AppTestSupport.server().answer("POST", "/layouts/staff/_find", 500, "{\"response\":{},\"messages\":[{\"code\":\"8003\"}]}");
        assertSignInFailed(AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
        AppTestSupport.reset();
        AppTestSupport.records("staff", "StaffID", "42").get(0).remove("Region");
        assertSignInFailed(AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
    }

    @Test
    public void finishedStaffGetServiceUnavailableAndStay() {
        // The controller is kept so the lifecycle can be stopped and restarted while the dialog is
        // up.
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        logIn(activity, "ben.jones@staff.example", "ben12345");
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Service Unavailable", title(dialog));
        // A restart while the dialog is open must not move on, and a freshly launched slider must
        // not forward anywhere, so no signed-in session was kept.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(Robolectric.buildActivity(SliderActivity.class).setup().get()).getNextStartedActivity());

        // Confirming the dialog returns to a new sign-in screen. Afterwards the slider still
        // forwards nowhere, so confirming stores no session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SliderActivity nextStart = Robolectric.buildActivity(SliderActivity.class).setup().get();
        assertNull(shadowOf(nextStart).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.forgotPassword).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The reset page is on the local test server, not a live site.
        assertEquals("http://localhost:8089/reset-password", next.getDataString());
    }

    static void logIn(SignInActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_welcome)).setText(email);
        ((EditText) activity.findViewById(R.id.password_welcome)).setText(password);
        activity.findViewById(R.id.check_button).performClick();
    }

    private static void assertSignInFailed(String email, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        logIn(activity, email, password);
        // Waits for an AlertDialog because the progress dialog appears first and the failure
        // result arrives later.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Sign In Failed", title(ShadowDialog.getLatestDialog()));
        // getShownDialogs lists every dialog shown so far in the test, so this also checks that
        // progress dialogs from earlier cases were closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String title(Dialog dialog) {
        // alertTitle is the AppCompat title view id, so this works for any dialog that uses that
        // layout.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
