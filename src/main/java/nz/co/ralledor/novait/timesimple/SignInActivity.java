/*
 * Signs a staff member in with an email and password, caches their account and profile details in
 * preferences, and then opens the booked-shifts screen, or the update screen when a newer app
 * version was found. A tap on the check button or Done on the keyboard runs checkConnection, then
 * checkInput, which validates both fields and starts the signIn task. That task posts the
 * credentials and stores the returned StaffID, OrgID and Key, then calls GetAuthToken, which
 * fetches a token using the key as Basic credentials. getStaffDetails then uses that token as a
 * Bearer credential to load the staff record. Each step starts only after the previous one
 * succeeds, and all of them share authToken, the request queue and the progress dialog; each
 * handled failure dismisses the dialog and shows an alert or a snackbar.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {

    /**
     * Matches text of four or more characters with no line break. For example, "abc" fails and
     * "abcd" passes; it is applied to the already trimmed password.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^.{4,}$");
    /**
     * The validate methods set these even when the input is rejected, and moveToNextScreen needs
     * both to be non-null, so no navigation happens until validation has run in this instance.
     */
    private String user_email;
    private String user_password;
    /**
     * Created in onCreate and shared by GetAuthToken and getStaffDetails, so those requests can
     * only be queued after onCreate.
     */
    private RequestQueue queue;
    /**
     * Set from the GetAuthToken response; it is then sent as the Bearer header, stored in
     * preferences and passed to deleteSession.
     */
    private String authToken;
    /**
     * Shown in checkInput and dismissed on every outcome that the code handles, so the
     * non-cancelable dialog does not stay on screen.
     */
    private ProgressDialog pd;
    private JSONObject objectFieldData;
    private JSONObject fieldData; //used only in volley api call

    /**
     * Set once by getLatestVersion during onCreate; when true, moveToNextScreen opens
     * NeedToUpdateActivity instead of BookedShiftsActivity.
     */
    private Boolean needToUpdate = false;

    private TextInputLayout textInputEmail;
    private TextInputLayout textInputPassword;
    /**
     * Holds the parts of Address3 split on ", ", and only when the record's PostCode is empty.
     */
    public String[] address3;

    /**
     * These fields are filled from the staff record in getStaffDetails and then copied into
     * preferences.
     */
    int recordID;
    String StaffID, OrgID;
    String fname, lname, email, phone, mobile, street, suburb, DESG, Region, addressThree, postcode;
    String url, versionCode, city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        pd = new ProgressDialog(this);
        pd.setMessage("Logging in...");
        pd.setCancelable(false);

        Functions.FBAdditionalInfo(this);

        // This is the installed version that gets compared against the latest one; SliderActivity
        // displays the same literal.
        versionCode = "3.4.4";
        // Waits for VersionChecker to finish before carrying on, so needToUpdate is settled before
        // any sign-in can start.
        getLatestVersion(versionCode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Up navigation makes SliderActivity the root of a fresh task, so Back cannot come back to
        // this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, SliderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        RippleView checkButton = findViewById(R.id.check_button);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkConnection();
            }
        });

        textInputEmail = findViewById(R.id.text_input_email);
        textInputPassword = findViewById(R.id.text_input_password);

        final EditText email = findViewById(R.id.email_welcome);
        final EditText password = findViewById(R.id.password_welcome);

        email.requestFocus();

        // set the "enter" key rules
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Done on the password keyboard submits, just like the check button; other actions
            // return false, so the system handles them as usual.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkConnection();
                    handled = true;
                }
                return handled;
            }
        });

        textInputEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // Hide keyboard after leaving the field
                    hideKeyboard(v);
                }
            }
        });

        textInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // Hide keyboard after leaving the field
                    hideKeyboard(v);
                }
            }
        });

        // The queue is built here, after the listeners that can trigger sign-in, but sign-in needs
        // a user action, so it cannot run before this point.
        queue = Volley.newRequestQueue(this);

        TextView forgotPassword = findViewById(R.id.forgotPassword);

        // Opens the forgot-password address from resources in whatever app handles ACTION_VIEW.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.forgot_password_url));
                Intent intentVideo = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentVideo);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads "auth_cookie" from this activity's own private preferences; moveToNextScreen acts
        // only if that token is set, is not "0", and both credentials have been validated in this
        // instance.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String token = prefs.getString("auth_cookie", null);
        moveToNextScreen(token);
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity and every activity below it in the task, instead of returning
        // to an earlier screen.
        finishAffinity();
    }


    /**
     * Stores the trimmed email and rejects only empty input, with no format check; a valid entry
     * clears any earlier error.
     */
    private boolean validateEmail() {
        String tempEmail = Objects.requireNonNull(textInputEmail.getEditText()).getText().toString().trim();
        user_email = tempEmail;

        if (tempEmail.isEmpty()) {
            textInputEmail.setError("Please insert an email");
            return false;
        } else {
            textInputEmail.setError(null);
            return true;
        }
    }

    /**
     * Trims before checking, so "  ab " becomes "ab", passes the empty check, fails
     * PASSWORD_PATTERN and shows the four-character error.
     */
    private boolean validatePassword() {
        String tempPassword = Objects.requireNonNull(textInputPassword.getEditText()).getText().toString().trim();
        user_password = tempPassword;

        if (tempPassword.isEmpty()) {
            textInputPassword.setError("Please insert a password");
            return false;
        } else if (!PASSWORD_PATTERN.matcher(tempPassword).matches()) {
            textInputPassword.setError("Please enter a password that contains at least 4 characters");
            return false;
        } else {
            textInputPassword.setError(null);
            return true;
        }
    }

    /**
     * Only starts validation when a connection is available; otherwise the no-internet alert is
     * shown and nothing is sent.
     */
    private void checkConnection() {

        if (NetworkChecker.isInternetAvailable(this)) {
            checkInput();
        } else {
            AlertBox.showNoInternet(this);
        }

    }

    private void checkInput() {
        // Non-short-circuit OR so both fields show their errors
        if (!validateEmail() | !validatePassword()) {
            return;
        } else {
            if (user_email != null && user_password != null) {
                // The dialog is shown before the task starts; the task receives the email as
                // strings[0] and the password as strings[1].
                pd.show();
                new signIn().execute(user_email, user_password);
            }
        }

    }

    // Closes the progress dialog and tells the user that this sign-in attempt failed.
    private void showSignInFailed() {
        pd.dismiss();
        AlertBox.showSigninIssue("Sign In Failed", "Retry login, otherwise call us.", this);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Navigates only when the token is non-null and is not "0" and both credentials are set; the
     * cleared task means Back cannot return to sign-in.
     */
    private void moveToNextScreen(String token) {

        if (token != null && !token.equals("0")) {
            if (user_password != null && user_email != null) {
                // Uses the first child of the content view, so the keyboard is hidden whichever
                // field has focus.
                hideKeyboard(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
                Intent intent = new Intent(this, needToUpdate ? NeedToUpdateActivity.class : BookedShiftsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The dialog is dismissed before leaving, so it is not left attached to a finished
                // window.
                pd.dismiss();
                startActivity(intent);
            }
        }
    }

    /**
     * Runs the login POST off the main thread and returns the response text, or null when a caught
     * exception occurs.
     */
    public class signIn extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            URL url = null;
            try {
                url = new URL(getString(R.string.login_api_url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Builds a UTF-8 form body with username, password and os set to "Android", and posts
            // it to the login address from resources.
            StringBuffer chaine = new StringBuffer("");
            String email = strings[0];
            String password = strings[1];
            String os = "Android";
            String api_url = getString(R.string.login_api_url);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost();

                request.setURI(new URI(api_url));
                request.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", email),
                        new BasicNameValuePair("password", password), new BasicNameValuePair("os", os)), "UTF-8"));
                HttpResponse response = client.execute(request);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent())
                );
                // Only the first line of the response is read
                String line = in.readLine();
                if (line != null) {
                    chaine.append(line);
                }
                in.close();
                // The first line must be a JSON object holding StaffID, OrgID and Key; if any of
                // them is missing, a JSONException is thrown, the method returns null and the
                // failure alert is shown.
                JSONObject json = new JSONObject(chaine.toString());
                String filemaker_id = json.getString("StaffID");
                String orgID = json.getString("OrgID");
                String API_KEY = json.getString("Key");
                // These are saved before the token request, because GetAuthToken's header reads
                // APIKEY and getStaffDetails reads filemaker_id from preferences.
                Preferences.setDefaults("filemaker_id", filemaker_id, SignInActivity.this);
                Preferences.setDefaults("OrgID", orgID, SignInActivity.this);
                Preferences.setDefaults("APIKEY", API_KEY, SignInActivity.this);
                if (chaine.toString() != null) {
                    // Volley's add can be called from this background thread; its responses arrive
                    // on the main thread, where the dialog and alerts are handled.
                    GetAuthToken(queue);
                }
                // A non-null result tells onPostExecute to do nothing; from here on, the outcome
                // is handled by the Volley callbacks.
                return chaine.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a null result is handled here, because success continues through GetAuthToken
            // rather than through this method.
            if (s == null) {
                showSignInFailed();
            }
        }

    }

    /**
     * Posts to the address from FilemakerAPI.AuthSelect and expects {"response":{"token":...}}.
     * The token is saved under "token", and then the staff details are requested. If "response" is
     * missing, optJSONObject returns null and the getString call throws, which the catch reports
     * by email before showing the failure alert.
     */
    private void GetAuthToken(final RequestQueue queue) {

        String request_url = FilemakerAPI.AuthSelect("CS", this);

        queue.add(new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject response_object = responseObject.optJSONObject("response");
                            authToken = response_object.getString("token");

                            Preferences.setDefaults("token", authToken, SignInActivity.this);
                            getStaffDetails(queue);
                        } catch (Exception e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                            showSignInFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the offline snackbar when the device has no
                        // connection, and the sign-in alert otherwise.
                        pd.dismiss();
                        if (!NetworkChecker.isInternetAvailable(SignInActivity.this)) {
                            Functions.showSnackBarOffline(SignInActivity.this);
                        } else {
                            AlertBox.showSigninIssue("Sign In Failed", "Retry login, otherwise call us.", SignInActivity.this);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Uses the key stored by the signIn task, exactly as the login response returned
                // it.
                headers.put("Authorization", "Basic " + Preferences.getDefaults("APIKEY", SignInActivity.this));

                return headers;
            }
        }
        );
    }

    /**
     * Stops with an alert when the token is empty. Otherwise it posts the body that CreateJSON
     * builds from the stored filemaker_id, using the token as a Bearer credential.
     */
    private void getStaffDetails(final RequestQueue queue) throws JSONException {

        if (authToken.equals("")) {
            authToken = "";
            pd.dismiss();
            AlertBox.showSigninIssue("Login Failed", "Please call +6421555010 if you see this error.", this);
            return;
        }

        String url = getString(R.string.filemaker_url_staff);
        String filemaker_id = Preferences.getDefaults("filemaker_id", this);
        JSONObject requestBody = new JSONObject(CreateJSON.getStaffDetails(filemaker_id));

        queue.add(new JsonObjectRequest(Request.Method.POST, url, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The server session for this token is ended as soon as any response arrives,
                // before the record is parsed; the error listener does the same.
                FilemakerAPI.deleteSession(authToken, queue, SignInActivity.this);

                try {
                    // Only the first record in response.data is read; if the array is empty,
                    // getJSONObject throws and the failure path runs.
                    JSONArray response_array = response.optJSONObject("response").getJSONArray("data");
                    objectFieldData = response_array.getJSONObject(0);
                    fieldData = objectFieldData.optJSONObject("fieldData");
                    recordID = objectFieldData.getInt("recordId");
                    // A non-empty Finished value marks the staff member as ended. The stored token
                    // is set to "0", so SliderActivity will not skip sign-in, the termination
                    // alert is shown, and nothing is cached.
                    if (!fieldData.getString("Finished").equals("")) {
                        pd.dismiss();
                        Preferences.setDefaults("token", "0", SignInActivity.this);
                        AlertBox.userTerminated(SignInActivity.this);
                        return;
                    }

                    StaffID = fieldData.getString("StaffID");
                    OrgID = fieldData.getString("OrgID");

                    fname = fieldData.getString("NameFirst");
                    lname = fieldData.getString("NameLast");
                    email = fieldData.getString("Email");
                    phone = fieldData.getString("Phone");
                    mobile = fieldData.getString("Mobile");
                    street = fieldData.getString("Address1");
                    suburb = fieldData.getString("Address2");

                    DESG = fieldData.getString("RoleCode");
                    Region = fieldData.getString("Region");

                    addressThree = fieldData.getString("Address3");
                    postcode = fieldData.getString("PostCode");

                    // Without a postcode, Address3 is read as "city, postcode"
                    if (postcode.equals("")) {
                        // For example, "Town, 1234" splits into ["Town", "1234"]; a plain "Town"
                        // gives one part, so index 1 throws and postcode becomes "".
                        address3 = addressThree.split(", ");
                        city = address3[0];

                        try {
                            postcode = address3[1];
                        } catch (Exception e) {
                            postcode = "";
                        }

                    } else {
                        // When a postcode is present, the whole of Address3 is taken as the city.
                        city = addressThree;
                    }


                    Preferences.setDefaults("staff_display_name", fieldData.getString("NameFull"), SignInActivity.this);
                    Preferences.setDefaults("staff_email", email, SignInActivity.this);
                    Preferences.setDefaults("RecordID", String.valueOf(recordID), SignInActivity.this);
                    Preferences.setDefaults("StaffID", StaffID, SignInActivity.this);
                    Preferences.setDefaults("First_Name", fname, SignInActivity.this);
                    Preferences.setDefaults("Last_Name", lname, SignInActivity.this);
                    Preferences.setDefaults("Staff_Email", email, SignInActivity.this);
                    Preferences.setDefaults("Staff_Phone", phone, SignInActivity.this);
                    Preferences.setDefaults("Staff_Mobile", mobile, SignInActivity.this);

                    Preferences.setDefaults("Staff_Street", street, SignInActivity.this);
                    Preferences.setDefaults("Staff_Suburb", suburb, SignInActivity.this);
                    Preferences.setDefaults("Staff_City", city, SignInActivity.this);
                    Preferences.setDefaults("Staff_Postcode", postcode, SignInActivity.this);

                    Preferences.setDefaults("Desg", DESG, SignInActivity.this);
                    Preferences.setDefaults("REG", Region, SignInActivity.this);

                    Preferences.setDefaults("StaffToken", authToken, SignInActivity.this);

                    // With a non-empty token, moveToNextScreen proceeds, because checkInput has
                    // already set both credentials.
                    if (!authToken.equals("")) {
                        moveToNextScreen(authToken);
                    }

                } catch (JSONException e) {
                    // A crash report is emailed with the exception text before the failure alert
                    // is shown.
                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getStaffDetails Crash", "Booked Shifts - JSONException: " + e, "");
                    showSignInFailed();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FilemakerAPI.deleteSession(authToken, queue, SignInActivity.this);
                showSignInFailed();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The header is built when Volley sends the request, so it uses whatever authToken
                // holds at that moment.
                headers.put("Authorization", "Bearer " + authToken);

                return headers;
            }
        });

    }


    /**
     * While offline, needToUpdate stays false. When the version task throws, latestVersion stays
     * "" and is still compared. needToUpdate becomes true only when compare(current, latest)
     * returns exactly -1, and a null result leaves the flag unchanged.
     */
    private void getLatestVersion(String versionCode) {
        if (NetworkChecker.isInternetAvailable(this)) {
            VersionChecker versionChecker = new VersionChecker();
            String latestVersion = "";
            try {
                latestVersion = versionChecker.execute().get();
            } catch (ExecutionException e) {

            } catch (InterruptedException e) {

            }

            if (latestVersion != null) {
                needToUpdate = VersionHelper.compare(versionCode, latestVersion) == -1;
            }
        }
    }

}
