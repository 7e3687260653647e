package nz.co.ralledor.novait.timesimple;

import com.google.firebase.provider.FirebaseInitProvider;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import standin.StandInServer;

/**
 * The application Robolectric runs in place of MyApplication (it picks Test + the manifest's
 * application name). Android creates the manifest's content providers before onCreate and
 * Robolectric does not, so this does it for Picasso and Firebase. It also starts what the app
 * reaches on this machine: the stand-in FileMaker, login and store server from stubs/ on the port
 * of the app's URL settings, and GreenMail for SimpleMail, with the system properties that point
 * InternetCheck, VersionChecker and JavaMail at them. Android's HttpURLConnection sends PATCH,
 * which Volley uses for updates, and the JVM's refuses it: allowPatch lets the JVM's do the same.
 */
public class TestMyApplication extends MyApplication {

    static final int PORT = 8089;
    static StandInServer server;
    static GreenMail mail;

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        startHosts();
    }

    static synchronized void startHosts() {
        System.setProperty("timesimple.check.host", "localhost");
        System.setProperty("timesimple.check.port", String.valueOf(PORT));
        System.setProperty("timesimple.store.url", "http://localhost:" + PORT + "/store/apps/details?id=nz.co.ralledor.novait.timesimple");
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", "3025");
        System.setProperty("mail.from", "noreply@timesimple.test");
        allowPatch();
        if (server == null) {
            server = StandInServer.start(PORT);
        }
        if (mail == null) {
            mail = new GreenMail(new ServerSetup(3025, "localhost", "smtp"));
            mail.start();
        }
    }

    private static void allowPatch() {
        try {
            Field methods = HttpURLConnection.class.getDeclaredField("methods");
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods),
                    new String[]{"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
