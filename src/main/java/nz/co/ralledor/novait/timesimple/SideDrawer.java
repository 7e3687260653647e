/*
 * Turns a tap on a side-drawer item into its action. Most items start one screen, and the three
 * support items share one screen, told apart by an extra. Sign-out clears stored state and reloads
 * the app, and the drawer is closed whichever item was tapped.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The side drawer's items, shared by every drawer screen.
 */
class SideDrawer {

    /**
     * Opens the screen of the tapped item, or signs out, then closes the drawer.
     */
    static void onItemSelected(MenuItem item, Context context, Activity activity, String[] userDetails, DrawerLayout drawer) {
        int id = item.getItemId();
        // Stays null for sign-out and for any id not matched below, so no screen is started in
        // those cases.
        Intent intent = null;

        if (id == R.id.nav_booked_shifts) {
            intent = new Intent(context, BookedShiftsActivity.class);
        } else if (id == R.id.nav_availability) {
            intent = new Intent(context, AvailabilityActivity.class);
        } else if (id == R.id.nav_timesheets) {
            intent = new Intent(context, TimesheetsActivity.class);
        } else if (id == R.id.nav_unsent_timesheets) {
            intent = new Intent(context, TimesheetStorageActivity.class);
        } else if (id == R.id.nav_timesheet_history) {
            intent = new Intent(context, TimesheetsHistoryActivity.class);
        } else if (id == R.id.nav_staff_details) {
            intent = new Intent(context, ProfileActivity.class);
        } else if (id == R.id.nav_contact_us) {
            intent = new Intent(context, ContactActivity.class);
            intent.putExtra("xmlTitle", item.getTitle().toString());
        } else if (id == R.id.nav_improvement || id == R.id.nav_general_enquiry || id == R.id.nav_report_issue) {
            intent = new Intent(context, SupportEmailActivity.class);
            intent.putExtra("xmlTitle", item.getTitle().toString());
            // The menu id is the only extra that tells the three support items apart on the shared
            // screen.
            intent.putExtra("id", id);
        } else if (id == R.id.nav_sign_out) {
            // Stored preferences and the local shift database are both cleared before the app is
            // reloaded.
            Preferences.deleteDefaults(context);
            Functions.deleteDatabase(context);
            Functions.reloadApp(context);
        }

        if (intent != null) {
            activity.startActivity(intent);
        }
        // Runs after every branch, sign-out and unmatched ids included.
        drawer.closeDrawer(GravityCompat.START);
    }
}
