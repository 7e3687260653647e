/*
 * Shows the update screen. Its button opens the app's store listing, pinned to com.android.vending
 * when that app can handle the link and falling back to the https page otherwise. Back calls
 * finishAffinity instead of only closing this screen. DismissUpdate takes a View, the shape a
 * layout onClick attribute calls, and starts BookedShiftsActivity without finishing this one.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class NeedToUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_to_update);

        Button button = findViewById(R.id.openPlayStore);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
            }
        });
    }

    /**
     * Runs the same store lookup as Functions.openPlayStore, using this activity as the context.
     */
    private void openPlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nz.co.ralledor.novait.timesimple"));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = getPackageManager().queryIntentActivities(intent, 0);
        // The loop stops at the first matching store activity, so at most one intent is started
        // here.
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);

                startActivity(intent);
                marketFound = true;

                break;

            }
        }

        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple"));
            startActivity(webIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    public void DismissUpdate(View view) {

        // No flags are set and this activity is not finished, so the update screen stays beneath
        // BookedShiftsActivity on the back stack.
        Intent intent = new Intent(this, BookedShiftsActivity.class);
        this.startActivity(intent);
    }
}
