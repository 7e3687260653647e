/*
 * Thin wrappers over the app's default SharedPreferences that store only strings. getDefaults
 * returns null for a missing key. Both write methods use apply, which updates memory at once and
 * saves to disk in the background.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preference.putString(key, value);
        preference.apply();
    }

    static void deleteDefaults(Context context) {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // clear removes every stored key, including "fcm_token" and the "filemaker_*" values read
        // elsewhere.
        preference.clear();
        preference.apply();
    }

}
