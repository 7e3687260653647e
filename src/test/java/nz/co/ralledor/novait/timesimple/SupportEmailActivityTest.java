/*
 * Tests SupportEmailActivity as opened from ContactActivity's navigation drawer. The drawer item
 * chosen decides the form's required fields and its recipient. A valid send goes through a "Please
 * Confirm" dialog and arrives as mail on the GreenMail server. The tests also cover behaviour with
 * no network, a malformed session reply, and repeated resumes. Every test signs the test user in
 * first.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class SupportEmailActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(RuntimeEnvironment.getApplication());
    }

    @Test
    public void generalEnquiryIsMailedToTheOrganisationAfterYes() throws Exception {
        SupportEmailActivity activity = formFromDrawer(R.id.nav_general_enquiry);
        // Sending waits until the private EmailContact field is set, meaning the contact address
        // has arrived after the form opened.
        AppTestSupport.waitUntil(() -> contactEmailLoaded(activity));
        ((EditText) activity.findViewById(R.id.messageBox)).setText("Can I swap Friday?");
        activity.findViewById(R.id.send_support_email).performClick();
        confirm();

        // The first received mail must go to the organisation's contact address and contain the
        // typed message; after the send the form opens BookedShiftsActivity.
        MimeMessage mail = AppTestSupport.mails(1)[0];
        assertEquals("office@care-agency.example", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains("Can I swap Friday?"));
        assertEquals(BookedShiftsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyRequiredFieldsSendNothing() throws Exception {
        SupportEmailActivity improvement = formFromDrawer(R.id.nav_improvement);
        // An improvement form left empty must not even open the confirmation dialog, since that
        // dialog appears only after validation passes.
        improvement.findViewById(R.id.send_support_email).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        SupportEmailActivity report = formFromDrawer(R.id.nav_report_issue);
        int[] fields = {R.id.bugDesc, R.id.bugBefore, R.id.bugReproduce, R.id.bugRSteps, R.id.bugErrorMsg};
        // For each of the five report fields in turn, that field is left empty and the other four
        // get distinct text such as "x" plus their id. All five attempts must be refused.
        for (int empty : fields) {
            for (int field : fields) {
                ((EditText) report.findViewById(field)).setText(field == empty ? "" : "x" + field);
            }
            report.findViewById(R.id.send_support_email).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
        ((EditText) report.findViewById(R.id.bugErrorMsg)).setText("Crash on save");
        report.findViewById(R.id.send_support_email).performClick();
        confirm();
        MimeMessage mail = AppTestSupport.mails(1)[0];
        // Issue reports go to the helpdesk address, not to the contact address used for general
        // enquiries.
        assertEquals("info@helpdesk.example", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains("Crash on save"));
    }

    @Test
    public void offlineShowsConnectionLostInsteadOfSending() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the form already shows "Connection Lost", and pressing
        // send must show a new dialog of that title rather than the first one.
        shadowOf(cm).setActiveNetworkInfo(null);
        SupportEmailActivity activity = formFromDrawer(R.id.nav_general_enquiry);
        Dialog onOpen = ShadowDialog.getLatestDialog();
        assertEquals("Connection Lost", title(onOpen));

        ((EditText) activity.findViewById(R.id.messageBox)).setText("Hello");
        activity.findViewById(R.id.send_support_email).performClick();
        assertNotSame(onOpen, ShadowDialog.getLatestDialog());
        assertEquals("Connection Lost", title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aSessionReplyWithoutItsResponseIsReported() throws Exception {
        // The session endpoint answers 200 with an empty JSON object, and the app must then mail a
        // report with the subject "Auth Token Crash".
        AppTestSupport.server().answer("POST", "/sessions", 200, "{}");
        formFromDrawer(R.id.nav_general_enquiry);
        AppTestSupport.waitUntil(() -> AppTestSupport.mails(0).length == 1);
        assertEquals("Auth Token Crash", AppTestSupport.mails(1)[0].getSubject());
    }

    @Test
    public void returningToTheFormStartsNoMoreRequestThreads() {
        // This test builds the form directly with its title extra instead of going through the
        // drawer.
        ActivityController<SupportEmailActivity> form = Robolectric.buildActivity(SupportEmailActivity.class,
                new Intent().putExtra("xmlTitle", "General Enquiry")).setup();
        long before = requestThreads();
        form.pause().resume().pause().resume();
        // Two pause and resume cycles must leave the number of Volley dispatcher threads
        // unchanged.
        assertEquals(before, requestThreads());
    }

    private static long requestThreads() {
        // Counts every live thread in the JVM that is a Volley NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static SupportEmailActivity formFromDrawer(int item) {
        // Selects the drawer item just as a tap would, then builds the form from the intent
        // ContactActivity started, so its extras match what the drawer really sends.
        ContactActivity drawerScreen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        NavigationView nav = drawerScreen.findViewById(R.id.nav_view);
        drawerScreen.onNavigationItemSelected(nav.getMenu().findItem(item));
        Intent intent = shadowOf(drawerScreen).getNextStartedActivity();
        return Robolectric.buildActivity(SupportEmailActivity.class, intent).setup().get();
    }

    private static void confirm() {
        // Checks that the newest dialog is the confirmation, presses its positive button, then
        // idles the main looper so the posted send runs before any mail is checked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Confirm", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Dialog dialog) {
        // Reads the appcompat alertTitle view, so it only works for appcompat AlertDialogs; any
        // other dialog makes findViewById return null and this line throw.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static boolean contactEmailLoaded(SupportEmailActivity activity) {
        try {
            // If the field is renamed, the test throws IllegalStateException instead of quietly
            // waiting for a field that no longer exists.
            Field field = SupportEmailActivity.class.getDeclaredField("EmailContact");
            field.setAccessible(true);
            return field.get(activity) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
