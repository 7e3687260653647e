/*
 * Builds and shows modal alert dialogs, each from a static method that uses the calling Activity
 * both as the dialog's context and as the target of its button actions. Button handlers end the
 * task with finishAffinity, start another screen, send an email through SimpleMail, call
 * Functions.openPlayStore, or do nothing, because an AlertDialog button dismisses its dialog by
 * itself. Most dialogs are made non-cancelable, so back presses and outside taps are ignored and
 * the user must pick a button. The rest can be dismissed without running any handler.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

class AlertBox {

    /**
     * The Call button sends ACTION_DIAL with no phone number attached, so the dialer opens without
     * a number. Close App calls finishAffinity, which finishes this activity and every activity
     * beneath it in the task that shares its affinity.
     */
    static void showError(String title, String error, Activity activity) {
        // Shows an error alert for the user. With a close button and a callout button
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        // Non-cancelable: back presses and outside taps are ignored, so the dialog stays until one
        // of its two buttons is pressed.
        alert.setCancelable(false);
        alert.setTitle(title)
        .setMessage(error)
        .setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                activity.startActivity(intent);
            }
        })
        .setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finishAffinity();
            }
        })
        .setIcon(R.drawable.ic_error_24dp)
        .show();
    }

    /**
     * There is one button and the dialog cannot be cancelled, so the only way out is the sign-in
     * screen. The current activity is not finished and stays beneath SignInActivity in the back
     * stack.
     */
    static void showSigninIssue(String title, String error, Activity activity) {
        // Shows an alert for the user in the case of a signin issue. With a button to send them back to login screen.
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        alert.setCancelable(false);
        alert.setTitle(title)
        .setMessage(error)
        .setNegativeButton("Back to Login Screen", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, SignInActivity.class);
                activity.startActivity(intent);
            }
        })
        .setIcon(R.drawable.ic_error_24dp)
        .show();
    }

    /**
     * OK has an empty handler, so it only dismisses the dialog and leaves the user on the current
     * screen. Close App ends the task, as in showError.
     */
    static void showNoInternet(Activity activity) {
        // Shows an alert for the user when there is no internet connection. With an OK button and a close app button
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        alert.setCancelable(false);
        alert.setTitle("Unable to login")
        .setMessage("Please check your internet connection")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finishAffinity();
            }
        })
        .setIcon(R.drawable.ic_error_24dp)
        .show();
    }

    static void showWeakInternet(Activity activity) {
        // Shows an alert for the user when the internet connection is weak. Both buttons just close the dialog
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        alert.setCancelable(false);
        alert.setTitle("Weak Internet Connection")
                .setMessage("Please make sure you have a stronger internet connection and retry")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(R.drawable.ic_error_24dp)
                .show();
    }

    /**
     * From here on the dialogs use the activity's default AlertDialog theme rather than
     * Theme_Material_Dialog_Alert. The email is sent only when Ok is pressed; Cancel sends nothing
     * and keeps the current screen.
     */
    static void showProfileAlert(final Activity activity, final String to, final String body, final String subject) {
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(false);
        alert.setTitle("Thank you for updating your profile details")
                .setMessage("Please allow our team up to 48 hours to make the requested changes. \n\nIf your details still haven't updated after 48 hours then contact us on: 0800 000 000")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The argument order differs from this method's parameters: sendEmail
                        // receives to, subject, body, while showProfileAlert takes body before
                        // subject.
                        SimpleMail.sendEmail(to, subject, body, "");
                        Intent intent = new Intent(activity, BookedShiftsActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing (closes message)
                    }
                })
                .show();
    }

    /**
     * Works as a confirmation step with the same flow as showProfileAlert: the email goes out only
     * on Yes, and then the booked shifts screen opens.
     */
    static void showSupportAlert(final Activity activity, final String to, final String body, final String subject) {
        // Creates the alert box and set properties
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(false);
        alert.setTitle("Please Confirm").setMessage("Are you sure you wish to send this email?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SimpleMail.sendEmail(to, subject, body, "");
                        Intent intent = new Intent(activity, BookedShiftsActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing (cancel message)
                    }
                })
                .show();
    }

    /**
     * There is one button and cancelling is disabled, so the only way to close this dialog opens
     * BookedShiftsActivity.
     */
    static void showInternetLoss(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setCancelable(false);
        alert.setTitle("Connection Lost")
                .setMessage("You have lost connection to the internet/data, " +
                        "Please consider continuing when you have a stronger connection.You will now be redirected to the Booked Shifts Screen")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, BookedShiftsActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * This dialog is cancelable by default, so a back press or an outside tap closes it without
     * clearing anything; the sign-out steps run only from the Ok button.
     */
    static void userTerminated(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Service Unavailable")
                .setMessage("This application is no longer available to you.\nIf you have any inquiries please call us on: 0800 000 000")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Steps in order: empty the "auth_cookie" preferences file, store "0"
                        // as the "token" that the start screens read as signed out, delete the
                        // local database, then open sign-in.
                        final SharedPreferences sharedPreferences = activity.getSharedPreferences("auth_cookie", Context.MODE_PRIVATE);
                        sharedPreferences.edit().clear().apply();
                        Preferences.setDefaults("token", "0", activity);
                        Functions.deleteDatabase(activity);
                        Intent intent = new Intent(activity, SignInActivity.class);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Changes no state, and it can be dismissed by a back press or an outside tap as well as by
     * Ok.
     */
    static void staffRating(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Staff Rating Error")
                .setMessage("We require a staff performance review for each staff member. Please tap a star then tap submit to continue.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing - just closes dialog
                    }
                })
                .show();
    }

    /**
     * Not yet only closes the dialog; only Ok passes the activity to Functions.openPlayStore.
     */
    static void updateApp(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("")
                .setMessage("A new version of the Time Simple app is available")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Functions.openPlayStore(activity);
                    }
                })
                .setNegativeButton("Not yet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing (cancel dialog)
                    }
                })
                .show();
    }

    /**
     * Shows a title and message supplied by the caller, with a single Ok button whose handler is
     * empty, since AlertDialog dismisses itself after any button click.
     */
    static void FailedTimesheet(String title, String message, final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // On pressing Ok button

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Offers a jump to TimesheetStorageActivity; Cancel, a back press or an outside tap all close
     * the dialog and leave the user where they were.
     */
    static void InternetReconnection(String title, String message, final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Go to Storage", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, TimesheetStorageActivity.class);
                activity.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }
}
