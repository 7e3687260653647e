package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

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

        AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookedShiftsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", Preferences.getDefaults("filemaker_id", activity));
        assertEquals("Auckland", Preferences.getDefaults("Staff_City", activity));
        assertNotNull(Preferences.getDefaults("token", activity));
    }
}
