/*
 * Reports internet access in two stages. ConnectivityManager must first show an active network
 * that is connected or connecting; only then is InternetCheck run and its result used. The method
 * returns false when either stage fails.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.ExecutionException;

class NetworkChecker {

    static boolean isInternetAvailable(Context context) {

        boolean result = false;
        InternetCheck internetCheck = new InternetCheck();

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            // A network is up; wait for the actual connectivity check
            try {
                // get() blocks the calling thread until the check finishes; an interruption or
                // failure leaves the result false.
                result = internetCheck.execute().get();
            } catch (ExecutionException | InterruptedException ignored) {}
        }

        return result;
    }
}
