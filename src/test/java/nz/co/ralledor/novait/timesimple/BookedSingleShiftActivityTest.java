/*
 * Tests the screen that shows one booked shift, opened the same way a user reaches it. Each test
 * signs in a fixed staff member and calls openCard, which opens the booked-shifts list, waits for
 * it to show, clicks a card, and builds the detail activity from the intent the list started. The
 * tests then read the labels or click them and inspect the next started intent or the latest
 * toast. Every test starts from reset and signInAnna in setUp.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class BookedSingleShiftActivityTest {

    /**
     * The expected location text, compared exactly against the label and inside both map URIs, so
     * the comma with no space after it must stay as it is.
     */
    private static final String RIMU_ADDRESS = "40 Great North Road, Grey Lynn,Auckland";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset runs before sign-in so that the signed-in state is the only thing carried into
        // each test.
        AppTestSupport.reset();
        AppTestSupport.signInAnna(app);
    }

    @Test
    public void aTappedCardShowsTheShiftAndCallClientDialsItsNumber() {
        BookedSingleShiftActivity activity = openCard(0);

        assertEquals("AM Shift", text(activity, R.id.scheduler_type_placeholder));
        // Built from the clock at run time, so card 0 must be the shift dated tomorrow; the
        // pattern writes the weekday, the day number, a comma and the month name.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEEE d, MMMM")),
                text(activity, R.id.scheduler_date_placeholder));
        assertEquals("07:00:00 - 15:00:00", text(activity, R.id.scheduler_time_placeholder));
        // Eight hours is the span from 07:00 to 15:00 shown on the line above.
        assertEquals("8", text(activity, R.id.scheduler_hours_placeholder));
        assertEquals(RIMU_ADDRESS, text(activity, R.id.scheduler_location_placeholder));
        assertEquals("095550111", text(activity, R.id.scheduler_phone_placeholder));

        activity.findViewById(R.id.scheduler_phone_placeholder).performClick();

        // ACTION_DIAL opens the dialer with the number filled in and places no call; the data must
        // be the tel: URI of the shown number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:095550111", dial.getDataString());
    }

    @Test
    public void aClientWithoutAPhoneGetsTheNoNumberNotice() {
        // Card 2 is the client with no phone number, so a click leaves the notice in place and
        // starts nothing.
        BookedSingleShiftActivity activity = openCard(2);

        activity.findViewById(R.id.scheduler_phone_placeholder).performClick();

        assertEquals("No number provided", text(activity, R.id.scheduler_phone_placeholder));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openMapsNavigatesElseFallsBackToWebMapsElseToastsAndNeedsInternet() {
        BookedSingleShiftActivity activity = openCard(0);
        View address = activity.findViewById(R.id.scheduler_location_placeholder);

        // In the first step Robolectric is not yet checking whether an intent resolves, so the
        // navigation intent aimed at the Maps package is started as it is.
        address.performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("google.navigation:q=" + RIMU_ADDRESS, navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        // From here on, startActivity fails for any intent with no registered handler. With
        // neither the Maps app nor a browser present, both attempts fail and the toast appears.
        // The steps below build on each other, so their order matters.
        shadowOf(app).checkActivities(true);
        address.performClick();
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());

        // The URI text must match the web fallback's exactly, or the registered browser would not
        // match it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + RIMU_ADDRESS));
        AppTestSupport.installHandler(app, web, "org.example.browser");
        address.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // Going offline while a browser handler is still registered shows that the internet check
        // runs before any map intent is tried.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        address.performClick();
        assertEquals("You need internet for this", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callUsOpensContact() {
        BookedSingleShiftActivity activity = openCard(0);

        activity.findViewById(R.id.call_us_button).performClick();

        assertEquals(ContactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the real list so the detail screen gets exactly the extras the list puts in its
     * intent. The list fills in later, so the test waits for it to become visible. It then forces
     * a layout, because without one findViewHolderForAdapterPosition returns null. The position
     * counts in the list's sorted order.
     */
    private BookedSingleShiftActivity openCard(int position) {
        BookedShiftsActivity list = Robolectric.buildActivity(BookedShiftsActivity.class).setup().get();
        RecyclerView shifts = list.findViewById(R.id.recycler_view_scheduler);
        AppTestSupport.waitUntil(() -> shifts.getVisibility() == View.VISIBLE);
        AppTestSupport.layOut(shifts);

        shifts.findViewHolderForAdapterPosition(position).itemView.performClick();

        return Robolectric.buildActivity(BookedSingleShiftActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(BookedSingleShiftActivity activity, int id) {
        // Works only for ids that point to TextViews; any other view type fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
