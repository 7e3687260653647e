/*
 * Static helpers shared by the app's screens. They open outside apps (web search, the store
 * listing), restart the app at SliderActivity, turn a signature Bitmap into Base64 text and save
 * shifts into ShiftDatabase. They also show online and offline snackbars, compose HTML emails sent
 * through SimpleMail, and tag Crashlytics reports. The class holds no fields of its own, so the
 * only shared state is the ShiftDatabase instance and the default SharedPreferences read through
 * Preferences.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

class Functions {

    /**
     * The url is not opened as a link; it is handed to whatever app handles web search as the
     * query text.
     */
    static void goToWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, url);
        context.startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the existing task, so
     * SliderActivity starts as the only one, as after a fresh launch. NEW_TASK also lets this run
     * from a non-Activity context.
     */
    static void reloadApp(Context context) {
        Intent intent = new Intent(context, SliderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT breaks the output
     * into lines, so the returned text contains newline characters.
     */
    static String bitMapToString(Bitmap Signature) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Signature.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    static void openPlayStore(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nz.co.ralledor.novait.timesimple"));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                // NEW_TASK opens the store in its own task rather than on top of this app's stack.
                // RESET_TASK_IF_NEEDED and CLEAR_TOP bring an existing store task back to this
                // page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);

                activity.startActivity(intent);
                marketFound = true;

                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            // The web fallback carries no component, so the system chooses which browser or app
            // opens the listing.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple"));
            activity.startActivity(webIntent);
        }
    }

    /**
     * Stores a new shift with fixed defaults for the fields not passed in. A row already holding
     * the same id is left unchanged, not updated.
     */
    static void addShiftToLocalDatabase(String id, String date, String startTime, String finishTime, String hours,
                                        String clientId, String clientName, String clientFullName, String clientPhone,
                                        String clientType, String clientAddressOne, String clientAddressTwo, String clientAddressThree,
                                        String staffName, String staffId, String OrgID, Boolean timesheetAttached,
                                        Context context) {

        // ROOM Database Stuff
        Shift shift = new Shift(id, date, startTime, finishTime,
                hours, clientId, clientName, clientFullName, clientPhone,
                clientType, clientAddressOne, clientAddressTwo, clientAddressThree, false, false,
                staffName, staffId, OrgID, "", 0.0, "",
                "", "", "", "", "", timesheetAttached);
        ShiftDatabase db = ShiftDatabase.getInstance(context);

        // Only add the shift if it isn't stored yet
        Shift dbCheck = db.shiftDao().findShiftById(id);
        if (dbCheck == null) {
            db.shiftDao().addShift(shift);
        }
    }

    /**
     * Needs a view with id R.id.snackbar in the activity's layout to anchor the bar.
     * LENGTH_INDEFINITE keeps it showing until it is dismissed or another Snackbar, such as the
     * one from showSnackBarOnline, takes its place.
     */
    static void showSnackBarOffline(Activity activity) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.snackbar), "Offline", Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.not_available));
        // snackbar_text is the material library's message view inside the snackbar; recolouring
        // and centring it changes only the message text.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    /**
     * Same layout and anchor as the offline bar, but LENGTH_LONG lets it time out by itself.
     */
    static void showSnackBarOnline(Activity activity) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.snackbar), "Online", Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.available));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(activity.getResources().getColor(R.color.black));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    /**
     * Empties the shift table through nukeTable. Any exception, including one raised while opening
     * the database, is swallowed, so callers get no signal either way.
     */
    static void deleteDatabase(Context context) {
        try {
            ShiftDatabase db = ShiftDatabase.getInstance(context);
            db.shiftDao().nukeTable();
        } catch (Exception ignored) {
        }
    }

    static void sendAPIErrorEmail(Activity activity, VolleyError error, String userName, String extraInfo) {

        // Attempt to get the error codes
        String errorCode = "Unknown Error Code";
        try {
            // networkResponse is null for errors that got no reply; the resulting exception is
            // caught and the default text is kept.
            errorCode = String.valueOf(error.networkResponse.statusCode);
        } catch (Exception ignored) {
        }

        String errorMessage = "Unknown Error Message";
        try {
            // The raw response bytes are decoded as UTF-8 to show the server's reply text.
            errorMessage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }

        String toEmail = activity.getResources().getString(R.string.email_for_crashes);
        String subject = "USER: " + userName + " has and API issue";
        String body = errorCode + ": " + errorMessage + "<br><br> Extra Information: " + extraInfo;
        String file = "";
        // The recipient comes from the email_for_crashes string resource; the body uses <br>, so
        // it is written as HTML.
        SimpleMail.sendEmail(toEmail, subject, body, file);

    }

    /**
     * Returns early when there is no response or response body; otherwise it decodes the status
     * code and UTF-8 body into locals.
     */
    static void printVolleyError(VolleyError error) {

        // Errors without a response (e.g. timeouts) carry no code or body
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return;
        }

        String errorCode = String.valueOf(error.networkResponse.statusCode);
        String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);

    }

    /**
     * Maps a style keyword to an opening HTML tag and returns only that opening tag. Just the
     * all-lowercase and all-uppercase spellings match, so "change" and "CHANGE" both give the
     * yellow paragraph but "Change" falls through to null. A null type throws, because equals is
     * called on it.
     */
    static String htmlTextEmail(String type) {

        if (type.equals("default") || type.equals("DEFAULT")) {
            return "<p style='color: black; font-weight:bold'>";
        } else if (type.equals("change") || type.equals("CHANGE")) {
            return "<p style='background-color: yellow; color: black; font-weight:bold'>";
        } else if (type.equals("update") || type.equals("UPDATE")) {
            return "<p style='background-color: darkgreen; color: white; font-weight:bold'>";
        } else if (type.equals("remove") || type.equals("REMOVE")) {
            return "<p style='background-color: darkred; color: white; font-weight:bold'>";
        } else if (type.equals("alert") || type.equals("ALERT")) {
            return "<p style='background-color: crimson; color: white; font-weight:bold'>";
        } else if (type.equals("header1") || type.equals("HEADER1") || type.equals("h1")) {
            return "<h1>";
        } else if (type.equals("header2") || type.equals("HEADER2") || type.equals("h2")) {
            return "<h2>";
        } else if (type.equals("header3") || type.equals("HEADER3") || type.equals("h3")) {
            return "<h3>";
        } else if (type.equals("header4") || type.equals("HEADER4") || type.equals("h4")) {
            return "<h4>";
        } else if (type.equals("header5") || type.equals("HEADER5") || type.equals("h5")) {
            return "<h5>";
        } else if (type.equals("header6") || type.equals("HEADER6") || type.equals("h6")) {
            return "<h6>";
        } else if (type.equals("p") || type.equals("P")) {
            return "<p style='font-weight: bold'>";
        } else if (type.equals("newline") || type.equals("\n")) {
            return "<br>";
        }

        // Any keyword not listed above yields null rather than an empty tag.
        return null;
    }

    /**
     * Attaches the stored "filemaker_id" as the Crashlytics user id and the stored "filemaker_db"
     * under the custom key "Database: ", so later crash reports carry both values.
     */
    static void FBAdditionalInfo(Context context) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(Preferences.getDefaults("filemaker_id",context));
        crashlytics.setCustomKey("Database: ", Preferences.getDefaults("filemaker_db", context));
    }

    // Helper methods to make code more readable
    static void SuccessFulTimesheet(String toEmail, String date, String time, String jobSite,
                                    String signatureName) {

        String title = "Confirmation of Timesheet Sent";
        // The body is HTML built from the shift details and the signer's name, and goes to toEmail
        // with an empty file argument.
        String body = "This is a confirmation email that you have completed your timesheet for: " +
                "<br><br>Shift Location: " + jobSite + "<br>Shift Date: " +
                date + "<br>Shift Time: " + time + "<br>Signed off by: " + signatureName +
                "<br><br>Thank you for using Time Simple.<br>This email account is " +
                "unmonitored, please do not reply to this email.";
        String file = "";
        SimpleMail.sendEmail(toEmail, title, body, file);
    }

    // Helper methods to make code more readable
    static void FailedTimesheet(String toEmail, String date, String time, String jobSite,
                                String signatureName, String staffID, String staffName,
                                String staffOrgID, String errorMessage, Context mContext) {
        String title = "Failed Timesheet for " + staffName;
        // Repeats the success email's shift details, then adds staff id, name and the errorMessage
        // text as the last line.
        String body = "This is an automated email that shows a timesheet " +
                "that has failed: <br><br>Shift Location: " + jobSite + "<br>Shift Date: " +
                date + "<br>Shift Time: " + time + "<br>Signed off by: " +
                signatureName + "<br><br> Additional Debugging Information: " +
                "<br><br>StaffID: " + staffID + "<br>Staff Name: " +
                staffName + "<br>Error Code(Filemaker):" + errorMessage;
        String file = "";

        SimpleMail.sendEmail(toEmail, title, body, file);
    }

    static void FailedVolleyTimesheet(String toEmail, String date, String time, String jobSite,
                                      String signatureName, String staffID, String staffName,
                                      String staffOrgID, VolleyError error, Context mContext) {
        String title = "Failed Timesheet for " + staffName;
        // The VolleyError is concatenated through its toString, so the body shows the exception
        // class and message, not the server's response body.
        String body = "This is an automated email that shows a timesheet " +
                "that has failed: <br><br>Shift Location: " + jobSite + "<br>Shift Date: " +
                date + "<br>Shift Time: " + time + "<br>Signed off by: " +
                signatureName + "<br><br> Additional Debugging Information: " +
                "<br><br>StaffID: " + staffID + "<br>Staff Name: " +
                staffName + "<br>Error (Volley):" + error;
        String file = "";

        SimpleMail.sendEmail(toEmail, title, body, file);
    }
}
