/*
 * Robolectric tests of SliderActivity's welcome screen. They cover its self-advancing three-page
 * pager with dot indicators that follow the current page, the login button, and that the pager
 * stops turning once the activity is destroyed. They also check when the screen forwards a user
 * who is already signed in. Every test starts from AppTestSupport.reset, and each check on the
 * next screen reads the intent recorded by the activity's shadow, where null means the screen
 * stayed put.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void slidesAdvanceByThemselvesAndLoginOpensSignIn() {
        SliderActivity activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager_login);
        LinearLayout dots = activity.findViewById(R.id.slider_dots);
        // The version label is compared as a literal, so it has to change whenever the app's
        // version text does.
        assertEquals("3.4.4", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Right after setup nothing has been started, because no sign-in is stored after the
        // reset.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The pager opens on page 0 and has to reach page 1 without any input; then dot 0 must
        // show the inactive drawable and dot 1 the active one.
        AppTestSupport.waitUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.custom_dot_slider_nonactive, dotDrawable(dots, 0));
        assertEquals(R.drawable.custom_dot_slider_active, dotDrawable(dots, 1));

        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slidesStopTurningOnceTheWelcomeScreenIsGone() throws Exception {
        ActivityController<SliderActivity> controller = Robolectric.buildActivity(SliderActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager_login);
        // The activity is torn down first, and the idle runs anything already queued, so shown
        // records the page at that moment.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = pager.getCurrentItem();
        // Over 4.5 s of real time plus another idle, any advance still scheduled would have run,
        // so an unchanged page means the turning stopped with the screen.
        Thread.sleep(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void signedInUserGoesStraightToBookedShifts() {
        AppTestSupport.signInAnna(RuntimeEnvironment.getApplication());
        Intent next = startedFromWelcome();
        assertEquals(BookedShiftsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelledTokenOrMissingStaffIdStaysOnWelcome() {
        Context context = RuntimeEnvironment.getApplication();
        // Two cases: a token of "0" with a staff id present, then a token with an empty staff id.
        // Neither may start another activity.
        Preferences.setDefaults("token", "0", context);
        Preferences.setDefaults("filemaker_id", "42", context);
        assertNull(startedFromWelcome());
        Preferences.setDefaults("token", "signed-in", context);
        Preferences.setDefaults("filemaker_id", "", context);
        assertNull(startedFromWelcome());
    }

    /**
     * A new activity is built on every call, so it reads whatever preferences the caller has just
     * set.
     */
    private static Intent startedFromWelcome() {
        SliderActivity activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the resource id Robolectric recorded when the dot's drawable was created, which lets
     * a test name the drawable a dot shows.
     */
    private static int dotDrawable(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
