package nz.co.ralledor.novait.timesimple;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives the store's current version of this app, read from the store's page for it, or null when
 * it cannot be read. The page's address is the Java system property timesimple.store.url.
 */
class VersionChecker extends AsyncTask<Void, Void, String> {

    private static final Pattern CURRENT_VERSION = Pattern.compile("Current Version.*?>([0-9][0-9.]*)<", Pattern.DOTALL);

    @Override
    protected String doInBackground(Void... voids) {
        String storeUrl = System.getProperty("timesimple.store.url",
                "https://play.google.com/store/apps/details?id=nz.co.ralledor.novait.timesimple&hl=en");
        StringBuilder page = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(storeUrl).openStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                page.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        Matcher matcher = CURRENT_VERSION.matcher(page);
        return matcher.find() ? matcher.group(1) : null;
    }
}
