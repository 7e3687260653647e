/*
 * Tests the checks TimesheetsReviewActivity applies when a timesheet is signed, using
 * TimesheetsFlowTest.sign. That helper returns the signature intent on success, or null when the
 * screen refuses and puts an error on a field. The tests also check that times chosen in the
 * picker round to quarter hours.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimesheetRulesTest {

    /**
     * A fresh review screen for the same shift is built in setUp for every test.
     */
    private TimesheetsReviewActivity review;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        AppTestSupport.signInAnna(RuntimeEnvironment.getApplication());
        // Fine location is granted before the screen is built, so its permission checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        review = Robolectric.buildActivity(TimesheetsReviewActivity.class, TimesheetsFlowTest.reviewIntent("Mr Tane", -1)).setup().get();
    }

    @Test
    public void reviewNeedsASupervisorAndANoteWhenNoMealBreakWasTaken() {
        // The arguments are meal-break choice, note, then supervisor. A whitespace-only supervisor
        // counts as missing, and so does a whitespace-only note when no meal break was taken.
        assertNull(TimesheetsFlowTest.sign(review, R.id.meal_break_yes, "", "  "));
        assertEquals("Please provide your supervisor's name", text(R.id.supervisors_name_text, true));
        assertNull(TimesheetsFlowTest.sign(review, R.id.meal_break_no, " ", "Mary Brown"));
        assertEquals("Please state why you didn't have a meal break", text(R.id.notes_text, true));

        Intent signature = TimesheetsFlowTest.sign(review, R.id.meal_break_no, "Short staffed", "Mary Brown");
        // When no meal break was taken, the signed break is "0.0".
        assertEquals("0.0", signature.getStringExtra("shift_break"));
        assertEquals("Short staffed", signature.getStringExtra("shift_notes"));
        // A successful sign does not carry over: a blank supervisor is refused again afterwards.
        assertNull(TimesheetsFlowTest.sign(review, R.id.meal_break_no, "Short staffed", "  "));
    }

    @Test
    public void pickedTimesRoundToQuarterHoursAndChangedTimesNeedANote() {
        // Times round to the nearest quarter hour: 8:07 is 7 minutes from 08:00 and 8 from 08:15,
        // so it becomes 08:00; 7:53 becomes 08:00; 16:08 becomes 16:15.
        pick(R.id.start_time_edit_text, 8, 7);
        assertEquals("08:00:00", text(R.id.start_time_edit_text, false));
        pick(R.id.start_time_edit_text, 7, 53);
        assertEquals("08:00:00", text(R.id.start_time_edit_text, false));
        pick(R.id.finish_time_edit_text, 16, 8);
        assertEquals("16:15:00", text(R.id.finish_time_edit_text, false));

        // Once a time has changed, an empty note is refused even though a meal break was taken.
        assertNull(TimesheetsFlowTest.sign(review, R.id.meal_break_yes, "", "Mary Brown"));
        assertEquals("Please state why your shift time has changed", text(R.id.notes_text, true));
        Intent signature = TimesheetsFlowTest.sign(review, R.id.meal_break_yes, "Stayed for handover", "Mary Brown");
        assertEquals("08:00:00 16:15:00", signature.getStringExtra("shift_start_time") + " " + signature.getStringExtra("shift_finish_time"));
    }

    private void pick(int field, int hour, int minute) {
        // Clicking the field opens a TimePickerDialog; the helper sets the time, presses OK, and
        // idles so the picker's listener writes the field.
        review.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int field, boolean error) {
        EditText view = review.findViewById(field);
        // String.valueOf turns a missing error into the text "null" instead of throwing.
        return String.valueOf(error ? view.getError() : view.getText());
    }
}
