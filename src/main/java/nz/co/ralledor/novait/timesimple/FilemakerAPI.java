package nz.co.ralledor.novait.timesimple;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * The sessions (log-in) endpoints of the FileMaker Data API.
 */
class FilemakerAPI {

    /**
     * The sessions URL of the database named by code. "CS" is the one the app uses.
     */
    static String AuthSelect(String code, Context context) {
        return context.getString(R.string.filemaker_url_server) + code + "/sessions";
    }

    /**
     * Queues the request that ends the session of this token.
     */
    static void deleteSession(String token, RequestQueue queue, Context context) {
        queue.add(new StringRequest(Request.Method.DELETE, AuthSelect("CS", context) + "/" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Functions.printVolleyError(error);
                    }
                }));
    }
}
