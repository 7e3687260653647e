/*
 * Tests the profile edit form. setUp signs in and stores a full set of staff details plus the
 * agency email. The form fills its fields from these, and they are the baseline for deciding what
 * changed. A change with valid values brings up a confirmation dialog. Confirming it sends one
 * mail to the agency and opens booked shifts. Unchanged or invalid input sends nothing. The
 * helpers field, error and send wrap the form's views.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ProfileActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        AppTestSupport.signInAnna(context);
        // Each key/value pair is written as a preference; the mobile and street values are the
        // ones the tests later change or repeat.
        String[][] stored = {{"Staff_Phone", "095550101"}, {"Staff_Mobile", "0215550101"},
                {"Staff_Street", "12 Kauri Street"}, {"Staff_Suburb", "Ponsonby"}, {"Staff_City", "Auckland"},
                {"Staff_Postcode", "1011"}, {"EmailContact", "office@care-agency.example"}};
        for (String[] pair : stored) {
            Preferences.setDefaults(pair[0], pair[1], context);
        }
    }

    @Test
    public void confirmedChangeEmailsTheAgencyAndOpensBookedShifts() throws Exception {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("0215550101", field(R.id.staff_mobile_editor).getText().toString());
        field(R.id.staff_mobile_editor).setText("021987654");
        send();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for updating your profile details",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Idling the main looper runs the work posted by the positive button before the mail and
        // the next activity are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The recipient is the stored EmailContact, and the subject names the signed-in staff
        // member.
        MimeMessage mail = AppTestSupport.mails(1)[0];
        assertEquals("office@care-agency.example", mail.getAllRecipients()[0].toString());
        assertEquals("Request: Update User Details for: Anna Smith", mail.getSubject());
        String body = new String(mail.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The changed mobile line carries the yellow highlight style.
        assertTrue(body.contains("<p style='background-color: yellow; color: black; font-weight:bold'>Mobile: 021987654</p>"));
        // The email line has no highlight, so it was left unchanged and shows the signed-in
        // address.
        assertTrue(body.contains("<p style='color: black; font-weight:bold'>Email: " + AppTestSupport.ANNA + "</p>"));
        assertEquals(BookedShiftsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unchangedDetailsOnlyGiveAToast() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // This differs from the stored "12 Kauri Street" only in letter case and still counts as
        // no change, so the comparison ignores case.
        field(R.id.staff_street_editor).setText("12 kauri street");
        send();
        assertEquals("There is no updated information to send!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void badValuesGetFieldErrorsAndNoRequest() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Every field here is invalid in a different way: an email with nothing after the @, an
        // eight-digit mobile (the nine-digit one above was accepted), empty street and city, and a
        // three-digit postcode.
        field(R.id.staff_email_editor).setText("anna.smith@");
        field(R.id.staff_mobile_editor).setText("02112345");
        field(R.id.staff_street_editor).setText("");
        field(R.id.staff_city_editor).setText("");
        field(R.id.staff_postcode_editor).setText("123");
        send();
        assertEquals("Incorrect Email format eg: example@example.com", error(R.id.staff_email_editor));
        assertEquals("Please provide a correct mobile phone number", error(R.id.staff_mobile_editor));
        assertEquals("Please provide a street address", error(R.id.staff_street_editor));
        assertEquals("Please provide a correct city", error(R.id.staff_city_editor));
        assertEquals("Please provide a correct postcode", error(R.id.staff_postcode_editor));
        // No dialog means nothing was sent to be confirmed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void postcodeMustHaveFourDigitsToSend() {
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Five digits are rejected. Four digits that differ from the stored "1011" pass validation
        // and count as a change, so the dialog opens.
        field(R.id.staff_postcode_editor).setText("10111");
        send();
        assertNull(ShadowDialog.getLatestDialog());
        field(R.id.staff_postcode_editor).setText("1012");
        send();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsTheNoConnectionView() {
        // Offline is set before the activity is built, so its startup sees no network, shows the
        // no-connection view and disables sending.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection_profile).getVisibility());
        assertFalse(activity.findViewById(R.id.staff_sendBtn).isEnabled());
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String error(int id) {
        CharSequence error = field(id).getError();
        // Returns null for a field with no error, so assertNull and assertEquals can compare it
        // directly.
        return error == null ? null : error.toString();
    }

    private void send() {
        activity.findViewById(R.id.staff_sendBtn).performClick();
    }
}
