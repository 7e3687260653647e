/*
 * Checks AvailabilityRecyclerViewAdapter's button rules without a screen. Rows are bound by hand
 * into holders, and taps then change the day objects given to the adapter and the buttons'
 * background colours.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityRulesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void buttonsCycleNoneAvailableNotAvailableAndBookedOrPastOnesStay() {
        Calendar past = Calendar.getInstance();
        past.setTime(DateFunctions.getTodayDateNZ());
        past.add(Calendar.DATE, -2);
        ArrayList<AvailabilityDay> days = new ArrayList<>();
        // Today has AM none (0), PM booked (2) and Night not available (3); the second day is two
        // days in the past.
        days.add(new AvailabilityDay(DateFunctions.getTodayDateNZ(), 0, 2, 3, 9));
        days.add(new AvailabilityDay(past.getTime(), 1, 1, 1, 8));
        AvailabilityRecyclerViewAdapter adapter = new AvailabilityRecyclerViewAdapter(days, RuntimeEnvironment.getApplication());
        AvailabilityRecyclerViewAdapter.ViewHolder today = bind(adapter, 0);

        // From 0, taps step AM to 1, then 3, then back to 0, showing green, orange and grey in
        // turn.
        int[] cycle = {1, 3, 0};
        String[] colours = {"#A4E375", "#EB4E1E", "#bdc3c7"};
        for (int i = 0; i < cycle.length; i++) {
            today.amButton.performClick();
            assertEquals(cycle[i], days.get(0).getAMAvailability());
            assertEquals(Color.parseColor(colours[i]), colour(today.amButton));
        }
        // Taps alone leave the day marked as not pushed.
        assertFalse(days.get(0).getPushed());
        // A booked slot (2) ignores the tap and stays black.
        today.pmButton.performClick();
        assertEquals(2, days.get(0).getPMAvailability());
        assertEquals(Color.BLACK, colour(today.pmButton));

        AvailabilityRecyclerViewAdapter.ViewHolder pastDay = bind(adapter, 1);
        // Every button of a past day is disabled, even when it has availability set.
        assertFalse(pastDay.amButton.isEnabled());
        assertFalse(pastDay.pmButton.isEnabled());
        assertFalse(pastDay.nightButton.isEnabled());
    }

    private static AvailabilityRecyclerViewAdapter.ViewHolder bind(AvailabilityRecyclerViewAdapter adapter, int position) {
        // A FrameLayout serves as parent and 0 as view type; binding fills the holder from the day
        // at that position.
        AvailabilityRecyclerViewAdapter.ViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static int colour(Button button) {
        return ((ColorDrawable) button.getBackground()).getColor();
    }
}
