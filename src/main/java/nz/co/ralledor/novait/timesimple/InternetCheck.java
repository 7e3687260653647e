package nz.co.ralledor.novait.timesimple;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Gives true when a TCP connection to the check host opens within 1.5 seconds. The host and port
 * are the Java system properties timesimple.check.host and timesimple.check.port.
 */
class InternetCheck extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... voids) {
        String host = System.getProperty("timesimple.check.host", "www.google.com");
        int port = Integer.getInteger("timesimple.check.port", 443);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
