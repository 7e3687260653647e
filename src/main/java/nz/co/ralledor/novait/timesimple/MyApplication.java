/*
 * Application subclass with no overrides; it behaves exactly like Application.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.Application;

public class MyApplication extends Application {

}
