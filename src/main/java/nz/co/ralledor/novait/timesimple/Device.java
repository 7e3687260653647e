/*
 * Builds a JSON-shaped text body that describes the phone, the app and the staff member. It joins
 * Build fields, the os.version system property, a fixed app version and the stored "fcm_token"
 * preference into one string under a "fieldData" object.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.os.Build;

class Device {

    static String getInfo(String staffID, String orgID, Context context) {

        String osVersion = System.getProperty("os.version"); // OS version
        String osVersionSDK = String.valueOf(Build.VERSION.SDK_INT); // API Level
        String osVersionRELEASE = Build.VERSION.RELEASE;      // version
        String device = Build.DEVICE;               // Device
        String model = Build.MODEL;                 // Model

        String product = Build.PRODUCT; // Product
        String appVersion = "3.4.4"; // Application Version
        // If no token was saved, getDefaults returns null and string concatenation writes the text
        // null into the FCMToken field.
        String fcm_id = Preferences.getDefaults("fcm_token",context);

        // The keys always come out in this fixed order, and DeviceOS is always the literal
        // Android.
        return "{\"fieldData\":{\"StaffID\":\"" + staffID +
                "\",\"OrgID\":\"" + orgID +
                "\",\"Device\":\"" + device +
                "\",\"Model\":\"" + model +
                "\",\"AppVersion\":\"" + appVersion +
                "\",\"OSVersion\":\"" + osVersion +
                "\",\"VersionRelease\":\"" + osVersionRELEASE +
                "\",\"APILevel\":\"" + osVersionSDK +
                "\",\"FCMToken\":\"" + fcm_id +
                "\",\"Product\":\"" + product +
                "\",\"DeviceOS\":\"" + "Android" +
                "\"}}";
    }


}
