/*
 * Finds the launcher activity through the package manager instead of naming a class, so it runs
 * whatever the manifest declares. It steps the app through ten one-second rounds and then prints
 * every non-empty text from visible views, each once, in the order first seen.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;


/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric, with
 * the stand-ins that TestMyApplication starts, and prints the texts that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher, and the
        // next line would then throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is passed on so the activity receives the same intent a real launch
        // would give it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // a slider shows its pages one after another: read the screen as they advance
        Set<String> texts = new LinkedHashSet<>();
        // Each round moves Robolectric's clock one second, sleeps a real second so work on other
        // threads can post results, and runs what they posted. Because the LinkedHashSet ignores
        // repeats, text that stays on screen across all ten rounds is printed only once.
        for (int second = 0; second < 10; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            collect(activity.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println(text);
        }
    }

    private static void collect(View view, Set<String> texts) {
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree, because a
        // hidden parent also hides its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
