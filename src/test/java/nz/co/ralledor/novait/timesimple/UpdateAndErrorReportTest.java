/*
 * Robolectric tests open the booked shifts screen and check two things it does at start: comparing
 * the store version against the app's version to offer an update, and handling a refused API key.
 * The update tests tap OK and check which view intent starts, the web store page or the store app
 * when a handler for the market link is installed. The error test checks the report mail and that
 * the alert's negative button leads to sign in.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndErrorReportTest {

    /**
     * The web page the update prompt falls back to when no store app handles the market link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(app);
    }

    @Test
    public void aNewerStoreVersionOffersTheUpdateAndOkOpensTheStorePage() {
        // A store version newer than the app's makes the update prompt appear at start.
        AppTestSupport.server().setStoreVersion("3.5.0");
        BookedShiftsActivity activity = Robolectric.buildActivity(BookedShiftsActivity.class).setup().get();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of the Time Simple app is available", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // No store app is installed in this test, so the web page opens.
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void okOpensTheStoreAppWhenItIsInstalled() {
        // Registers a store app package as the handler for the market link, so the intent targets
        // that package.
        AppTestSupport.installHandler(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nz.co.ralledor.novait.timesimple")), "com.android.vending");
        AppTestSupport.server().setStoreVersion("3.5.0");
        BookedShiftsActivity activity = Robolectric.buildActivity(BookedShiftsActivity.class).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=nz.co.ralledor.novait.timesimple", next.getDataString());
        assertEquals("com.android.vending", next.getComponent().getPackageName());
    }

    @Test
    public void theSameStoreVersionAsksNothing() {
        // Without setStoreVersion the server reports the same version, and no dialog is shown.
        Robolectric.buildActivity(BookedShiftsActivity.class).setup();

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedApiKeyEmailsAReportToTheCrashAddressAndSendsTheUserToSignIn() throws Exception {
        Preferences.setDefaults("APIKEY", "cmVmdXNlZA==", app);
        // The key is set before the screen is built, so its first session request is refused.
        BookedShiftsActivity activity = Robolectric.buildActivity(BookedShiftsActivity.class).setup().get();

        // The report mail and the alert arrive asynchronously; the dialog appearing is what the
        // test waits on.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        MimeMessage report = AppTestSupport.mails(1)[0];
        assertEquals("crashes@timesimple.test", report.getAllRecipients()[0].toString());
        assertEquals("USER: Anna Smith has and API issue", report.getSubject());
        String body = GreenMailUtil.getBody(report);
        // The body starts with the HTTP status and names the calling method and screen.
        assertTrue(body.startsWith("401: "));
        assertTrue(body.contains("getAuthToken - BookedShiftsActivity"));

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This will take you back to sign in.", message(alert));
        // The negative button is the one that leads back to sign in.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform's message view inside the alert.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
