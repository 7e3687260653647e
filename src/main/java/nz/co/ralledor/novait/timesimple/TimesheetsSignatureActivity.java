/*
 * Collects a rating and a signature for one shift, then submits the finished timesheet. Shift
 * details arrive in the launching intent and are held in fields that the click handlers read
 * later. On submit, the shift is first marked submitted in the local database and a JSON body is
 * built. When online, a session token is requested with a Basic key, the timesheet is posted with
 * that token, and the session is then deleted. Failures along that chain, or having no connection,
 * hand the same body to a persisted JobScheduler job keyed by the shift id.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetsSignatureActivity extends AppCompatActivity implements Serializable {

    private SignaturePad signaturePad;
    private Button submitButton, clearButton;
    /**
     * Shift details copied from the launching intent by getIncomingIntent; the submit and back
     * handlers read them when clicked, not during onCreate.
     */
    private String id, staffName, clientId, userId, date, startTime, finishTime, managerName, notes, OrgID, geoLocation;
    /**
     * Static, so every instance shares one handle; each onCreate reassigns it from getInstance.
     */
    private static ShiftDatabase shiftsDatabase;
    private JSONObject respData;
    /**
     * Holds the code of the last entry in the push reply's messages array; "0" is treated as
     * success.
     */
    public String code;
    public String location;
    /**
     * Chosen once in onCreate and stored with the shift and the JSON body; the network re-check on
     * submit does not refresh it.
     */
    public String connectivity;
    private JSONObject ResponseObj;
    private Double mealBreak;
    /**
     * Non-cancelable. Both moveToTimesheetsActivity and the failure branch of createJobScheduler
     * dismiss it, so whether it is still showing tells the push handler if a screen change is
     * still pending.
     */
    private ProgressDialog pd;
    public String perms;
    /**
     * Set only by saveRating or skipRating, so it stays null in the body if neither ran before
     * submitting.
     */
    public String rating;
    RatingBar rb;

    private LinearLayout rl, sl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timesheet_signature);

        Functions.FBAdditionalInfo(this);

        //Get the database the app uses to locally store shifts
        shiftsDatabase = ShiftDatabase.getInstance(this);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Submitting your timesheet...");

        // The value records whether the device was offline when this screen opened; the offline
        // label names the job-service path the timesheet is expected to take.
        if (!NetworkChecker.isInternetAvailable(this)) {
            connectivity = "JobServiceActivity";
        } else {
            connectivity = "SignatureActivity";
        }

        OrgID = Preferences.getDefaults("OrgID", this);

        //Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back handler rebuilds the review screen's extras from the current fields, so
                // values edited there come back unchanged.
                Intent intent = new Intent(TimesheetsSignatureActivity.this, TimesheetsReviewActivity.class);
                intent.putExtra("shift_id", id);
                intent.putExtra("shift_date", date);
                intent.putExtra("shift_start_time", startTime);
                intent.putExtra("shift_finish_time", finishTime);
                intent.putExtra("shift_client_id", clientId);
                intent.putExtra("shift_staff_name", staffName);
                intent.putExtra("shift_staff_id", userId);
                intent.putExtra("shift_orgid", OrgID);
                intent.putExtra("shift_notes", notes);
                intent.putExtra("shift_break", mealBreak);
                intent.putExtra("shift_managers_name", managerName);
                startActivity(intent);
            }
        });

        // Keeps the soft keyboard hidden so it does not cover the landscape signature pad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        signaturePad = findViewById(R.id.signaturePad);
        submitButton = findViewById(R.id.saveButton);
        clearButton = findViewById(R.id.clearButton);
        rl = findViewById(R.id.ratingLayout);
        sl = findViewById(R.id.sigPadLayout);
        rb = findViewById(R.id.ratingBar);
        // Both buttons stay off until onSigned fires, so an empty signature cannot be submitted or
        // cleared.
        submitButton.setEnabled(false);
        clearButton.setEnabled(false);

        //Set the orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //Set listeners for the Signaturepad
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() { submitButton.setEnabled(true);
                clearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                submitButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the button disabled before any work starts, which blocks
                // a second submit while requests are in flight.
                pd.show();
                submitButton.setEnabled(false);
                // The transparent bitmap is encoded to a string once; that same string goes to the
                // local row, the JSON body and any queued job.
                String signatureRet = Functions.bitMapToString(signaturePad.getTransparentSignatureBitmap());
                //Save it to the local database
                updateTimesheetInformation(signatureRet);
                final String jsonBody = CreateJSON.setTimesheetPushJsonBody(staffName, id, clientId, userId, OrgID, date,
                        startTime, finishTime, String.valueOf(mealBreak), notes,
                        signatureRet, managerName, geoLocation, connectivity, perms, rating);
                if (NetworkChecker.isInternetAvailable(TimesheetsSignatureActivity.this)) {

                    //Start requesting access to the fmpAPI
                    RequestQueue queue = Volley.newRequestQueue(TimesheetsSignatureActivity.this);
                    getAuthTokenForPush(jsonBody, signatureRet, queue, id);
                } else {
                    createJobScheduler(jsonBody, signatureRet);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signaturePad.clear();
            }
        });
        // Runs last in onCreate; the listeners above only read the fields after user input, by
        // which point they are filled.
        getIncomingIntent();
    }

    /**
     * Expects a row for this id to already exist locally. It overwrites the editable fields, sets
     * submitted to true and writes the whole row back.
     */
    private void updateTimesheetInformation(String signatureRet) {
        Shift shift = shiftsDatabase.shiftDao().findShiftById(id);
        shift.setStartTime(startTime);
        shift.setFinishTime(finishTime);
        shift.setOrgID(OrgID);
        shift.setSubmitted(true);
        shift.setNotes(notes);
        shift.setMealBreak(mealBreak);
        shift.setManagerName(managerName);
        shift.setSignature(signatureRet);
        shift.setGeolocation(geoLocation);
        shift.setConnectivity(connectivity);
        shift.setPerms(perms);
        shift.setRating(rating);
        shiftsDatabase.shiftDao().updateShift(shift);
    }

    /**
     * First step of the online path. It POSTs to the URL from AuthSelect("CS") with the stored
     * APIKEY as a Basic credential. A parsed token moves on to pushTimesheet; a transport error
     * sends an error email and queues the timesheet instead.
     */
    private void getAuthTokenForPush(final String jsonBody, final String signatureRet, final RequestQueue queue, final String shiftId) {

        String url = FilemakerAPI.AuthSelect("CS", TimesheetsSignatureActivity.this);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String json)
            {
                String token = null;
                try
                {
                    // The session token is read from response.token. If that fails (no response
                    // object, malformed reply or body), the timesheet is queued instead.
                    JSONObject response = new JSONObject(json).optJSONObject("response");
                    token = response.getString("token");
                    pushTimesheet(jsonBody, queue, token, shiftId, signatureRet);
                }
                catch (Exception e)
                {
                    //Malformed response; send to job storage
                    createJobScheduler(jsonBody, signatureRet);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The staff display name is included in the error email so the failed call can be
                // traced to a user.
                String staff_display_name = Preferences.getDefaults("staff_display_name", TimesheetsSignatureActivity.this);
                Functions.sendAPIErrorEmail(TimesheetsSignatureActivity.this, error, staff_display_name, "getAuthTokenForPush - TimesheetsSignatureActivity");
                    //Send to job storage
                    createJobScheduler(jsonBody, signatureRet);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json");
                String combined = "Basic " + Preferences.getDefaults("APIKEY", TimesheetsSignatureActivity.this);
                params.put("Authorization", combined);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Posts the JSON body with the session token as a Bearer credential. Every outcome ends either
     * on the timesheets list, in a queued job, or on an error box from createJobScheduler.
     */
    private void pushTimesheet(final String jsonBody, final RequestQueue queue, final String token, final String shiftId, final String signatureRet) throws JSONException {
            // An empty token stops the push; the timesheet is queued instead.
            if (token.equals("")) {
                AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", TimesheetsSignatureActivity.this);
                createJobScheduler(jsonBody, signatureRet);

            } else {
                String url = getString(R.string.filemaker_url_push_timesheet);
                // A JSONException here propagates to the catch in getAuthTokenForPush, which
                // queues the timesheet.
                JSONObject bodyObject = new JSONObject(jsonBody);

                JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, bodyObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Only the final message's code survives the loop; for
                                    // example, codes "0" then "401" leave code as "401".
                                    JSONArray fromTimesheetPortalArray = response.getJSONArray("messages");
                                    for (int i = 0; i < fromTimesheetPortalArray.length(); i++) {
                                        respData = fromTimesheetPortalArray.optJSONObject(i);
                                        code = respData.getString("code");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    //Update the timesheet Status
                                    //Get the timesheet id
                                    Shift shift = shiftsDatabase.shiftDao().findShiftById(shiftId);
                                    shift.setReceived(true);
                                    shiftsDatabase.shiftDao().updateShift(shift);

                                    // If no message was parsed and code was never set, this call
                                    // throws, and the catch below handles it the same way as a
                                    // non-zero code.
                                    if (!code.equals("0")) {
                                        //Uh Oh an error has occurred.
                                        Functions.FailedTimesheet(getString(R.string.email_for_crashes), date, startTime + " - " + finishTime, location,
                                                managerName, userId, staffName, shiftId, code, TimesheetsSignatureActivity.this);

                                        //Error has occurred push it into job scheduler
                                        createJobScheduler(jsonBody, signatureRet);
                                    } else {
                                        // Success only sends the confirmation email; the screen
                                        // change happens after the session is deleted below.
                                        Functions.SuccessFulTimesheet(Preferences.getDefaults("staff_email", TimesheetsSignatureActivity.this), date, startTime + " - " + finishTime, location,
                                                managerName);

                                    }
                                } catch (Exception e) {
                                    //Uh Oh an error has occurred.
                                    Functions.FailedTimesheet(getString(R.string.email_for_crashes), date, startTime + " - " + finishTime, location,
                                            managerName, userId, staffName, shiftId, code, TimesheetsSignatureActivity.this);

                                    //Error has occurred push it into job scheduler
                                    createJobScheduler(jsonBody, signatureRet);
                                }
                                // The session is released after any server reply, success or not,
                                // before returning to the list, unless createJobScheduler above
                                // already returned (or stayed on its error) and closed the dialog.
                                FilemakerAPI.deleteSession(token, queue, TimesheetsSignatureActivity.this);
                                if (pd.isShowing()) {
                                    moveToTimesheetsActivity();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a transport failure, the report email carries the Volley error
                        // itself, since there is no reply code.
                        Functions.FailedVolleyTimesheet(getString(R.string.email_for_crashes), date, startTime + " - " + finishTime, location,
                                managerName, userId, staffName, shiftId, error, TimesheetsSignatureActivity.this);

                        // The session is released before queuing, because the queued job does not
                        // reuse this token.
                        FilemakerAPI.deleteSession(token, queue, TimesheetsSignatureActivity.this);
                        createJobScheduler(jsonBody, signatureRet);
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Authorization", "Bearer " + token);
                        return headers;
                    }
                };
                // A zero timeout reaches the connection as no read timeout, and with -1 retries
                // Volley makes no second attempt, so a slow push waits rather than being sent
                // twice.
                int socketTimeout = 0;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                postRequest.setRetryPolicy(policy);
                queue.add(postRequest);
            }
    }

    private void createJobScheduler(final String jsonBody, String signatureRet) {
        // The shift id must parse as an int, since it becomes the job id; scheduling again with
        // the same id replaces that shift's pending job rather than adding another.
        int shiftID = Integer.parseInt(id);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName compName = new ComponentName(TimesheetsSignatureActivity.this, TimesheetsJobService.class);
        PersistableBundle bundle = new PersistableBundle();
        // These two extras are the only data carried into the job; the signature travels inside
        // json_body.
        bundle.putString("json_body", jsonBody);
        bundle.putString("shiftId", id);
        // Persisted jobs survive a reboot, and NETWORK_TYPE_ANY holds the job until some
        // connection exists.
        JobInfo myJobInfo = new JobInfo.Builder(shiftID, compName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(bundle)
                .build();

        int resultCode = jobScheduler.schedule(myJobInfo);
        // Success tells the user the timesheet was queued and leaves the screen. A refused
        // schedule keeps the user here with the dialog closed, so they can try again.
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            //Show a Failed connection box
            AlertBox.FailedTimesheet("Timesheet Failed to send.", "Dont worry we have sent it to timesheet storage for you.", TimesheetsSignatureActivity.this);
                moveToTimesheetsActivity();
            } else {
                pd.dismiss();
                AlertBox.showError("Error", "Timesheet could not be saved. \n Please refresh and try again.", TimesheetsSignatureActivity.this);
            }

    }


    private void moveToTimesheetsActivity() {
        //Go back to the Timesheets activity
        pd.dismiss();
        Intent intent = new Intent(this, TimesheetsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every field is read as a String extra, so callers must put each one as a String.
     */
    private void getIncomingIntent() {
        if (getIntent() != null) {
            //Read the shift details passed in the intent
            staffName = getIntent().getStringExtra("shift_staff_name");
            userId = getIntent().getStringExtra("shift_staff_id");
            id = getIntent().getStringExtra("shift_id");
            clientId = getIntent().getStringExtra("shift_client_id");
            date = getIntent().getStringExtra("shift_date");
            startTime = getIntent().getStringExtra("shift_start_time");
            finishTime = getIntent().getStringExtra("shift_finish_time");
            // shift_break must be a numeric string such as "0.5". A missing or non-numeric value
            // throws here, which stops onCreate.
            mealBreak = Double.valueOf(getIntent().getStringExtra("shift_break"));
            notes = getIntent().getStringExtra("shift_notes");
            managerName = getIntent().getStringExtra("shift_managers_name");
            geoLocation = getIntent().getStringExtra("geolocation");
            perms = getIntent().getStringExtra("permissions");
            location = getIntent().getStringExtra("shift_location");
        }
    }

    /**
     * Called from the layout. Tapping a star reveals the signature pad; with zero stars an alert
     * is shown and the rating layout stays visible.
     */
    public void saveRating(View v) {
        // No star: the rating step stays on screen until a star is tapped or the rating skipped.
        if (rb.getRating() == 0) {
            AlertBox.staffRating(this);
            return;
        }
        rl.setVisibility(View.GONE);
        sl.setVisibility(View.VISIBLE);
        // The float rating becomes text; for example, four stars gives "4.0".
        rating = String.valueOf(rb.getRating());

    }
    /**
     * Skipping reveals the signature pad without a rating check and stores "-1" so a skip can be
     * told apart from a real rating.
     */
    public void skipRating(View v) {
        rl.setVisibility(View.GONE);
        sl.setVisibility(View.VISIBLE);
        rating = "-1";
    }

}
