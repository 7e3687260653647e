/*
 * Tests the forced-update screen. The first test reaches it through a real sign-in while the
 * server reports a newer store version. It then checks, in order, the store button without the
 * store app, the dismiss button leading to booked shifts, and back finishing the screen. The
 * second test builds the screen directly with a store-app handler registered and checks that the
 * market URI goes to that app.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedToUpdateActivityTest {

    /**
     * The market URI for this app's package, which the store app handles.
     */
    private static final String MARKET = "market://details?id=nz.co.ralledor.novait.timesimple";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void aSignInWhileTheStoreIsNewerOpensItUpdateOpensTheStoreDismissOpensBookedShiftsBackLeaves() {
        // The store version must compare as newer than the app's own version, or sign-in goes
        // straight to booked shifts and the class assertion below fails.
        AppTestSupport.server().setStoreVersion("3.5.0");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Reuses the sign-in helper, so this test depends on SignInActivityTest.logIn filling both
        // fields and pressing the button.
        SignInActivityTest.logIn(signIn, AppTestSupport.ANNA, AppTestSupport.ANNA_PASSWORD);
        // Sign-in finishes asynchronously, so the test waits. peekNextStartedActivity leaves the
        // intent queued for the getNextStartedActivity call that follows.
        AppTestSupport.waitUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent update = shadowOf(signIn).getNextStartedActivity();
        assertEquals(NeedToUpdateActivity.class.getName(), update.getComponent().getClassName());
        NeedToUpdateActivity activity = Robolectric.buildActivity(NeedToUpdateActivity.class, update).setup().get();

        activity.findViewById(R.id.openPlayStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No store app is registered in this test, so the click falls back to the https store page
        // for the same package.
        assertEquals("https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple", store.getDataString());

        activity.findViewById(R.id.dismiss_update).performClick();
        Intent booked = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookedShiftsActivity.class.getName(), booked.getComponent().getClassName());
        BookedShiftsActivity shifts = Robolectric.buildActivity(BookedShiftsActivity.class, booked).setup().get();
        RecyclerView list = shifts.findViewById(R.id.recycler_view_scheduler);
        AppTestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // Three items shows that dismissing leads to a working list loaded with the signed-in
        // staff member's shifts.
        assertEquals(3, list.getAdapter().getItemCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedStoreAppIsOpenedDirectly() {
        NeedToUpdateActivity activity = Robolectric.buildActivity(NeedToUpdateActivity.class).setup().get();
        // The handler is registered after setup, so this passes only if the store app is looked up
        // on the click.
        AppTestSupport.installHandler(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), "com.android.vending");

        activity.findViewById(R.id.openPlayStore).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The intent names the store app's package in its component, so it opens that app directly
        // and no chooser appears.
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(MARKET, store.getDataString());
    }
}
