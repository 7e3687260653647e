package nz.co.ralledor.novait.timesimple;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pushes one shift's timesheet. It fetches an auth token, POSTs the JSON body, marks the shift
 * received, then deletes the session. No network or a Volley error reschedules the job.
 */
public class TimesheetsJobService extends JobService {
    private static ShiftDatabase shiftsDatabase; //variable for local room DB
    /**
     * Set only by onStopJob and read only in the auth response. A stop that arrives after the push
     * request is queued does not prevent its response being handled.
     */
    private boolean jobCancelled = false;
    /**
     * Written by the push response listener. When messages holds several entries, only the last
     * entry's code is kept.
     */
    public String code;
    public JSONObject respData;

    @Override
    public boolean onStartJob(JobParameters params) {
        //instance of local room DB
        shiftsDatabase = ShiftDatabase.getInstance(this);
        Functions.FBAdditionalInfo(this);

        //checking internet connection
        if (NetworkChecker.isInternetAvailable(this)) {
            // The scheduler must supply both extras. shiftId selects the shift row that is read
            // and updated.
            String json_body = params.getExtras().getString("json_body");
            String shiftId = params.getExtras().getString("shiftId");
            Shift shift = shiftsDatabase.shiftDao().findShiftById(shiftId);
            try {
                // A shift already marked received is finished without rescheduling, so the
                // timesheet is not pushed a second time; so is one that a sign-out removed.
                if (shift == null || shift.getReceived()) {
                    jobFinished(params, false);
                } else {
                    //starting push of the timesheets
                    //getting the auth token
                    GetAuthTokenForPush(Volley.newRequestQueue(this), json_body, params, shiftId);
                }
            } catch (Exception e) {
                Shift shiftCheck = shiftsDatabase.shiftDao().findShiftById(shiftId);
                String emailBody = "Catch One: " + "Submitted: " + shiftCheck.getSubmitted() + "-------  Received: " + shiftCheck.getReceived() + "<br>Shift ID: " + shiftCheck.getId() + "<br> Client: " + shiftCheck.getClientFullName() + "<br> Date: " + shiftCheck.getDate() + " Hours: " + shiftCheck.getHours()
                        + "<br><br>" + "Exception: ";
                SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "JobService Issue", emailBody, "");
            }
        } else {
            //when there is no connectivity, we reschedule this job for later
            rescheduleJob(params);
        }
        //returning true since the work continues asynchronously
        return true;
    }

    private void GetAuthTokenForPush(final RequestQueue queue, final String json, final JobParameters params, final String shiftId) {
        //building the ApiLogin request URL
        String authURL = FilemakerAPI.AuthSelect("CS", this);

        //call Web service
        Functions.FBAdditionalInfo(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                authURL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    if (jobCancelled) {
                        //job was cancelled
                        return;
                    }
                    //parsing json
                    JSONObject jsonResp = new JSONObject(response);

                    // optJSONObject returns null when "response" is missing. The getString call
                    // then throws, and the catch reschedules the job and reports the failure.
                    String token = jsonResp.optJSONObject("response").getString("token");
                    //pushing the timesheet
                    pushTimesheet(queue, json, params, shiftId, token);
                } catch (Exception e) {
                    rescheduleJob(params);
                    Shift shiftCheck = shiftsDatabase.shiftDao().findShiftById(shiftId);
                    String emailBody = "Catch Two: " + "Submitted: " + shiftCheck.getSubmitted() + "-------  Received: " + shiftCheck.getReceived() + "<br>Shift ID: " + shiftCheck.getId() + "<br> Client: " + shiftCheck.getClientFullName() + "<br> Date: " + shiftCheck.getDate() + " Hours: " + shiftCheck.getHours()
                            + "<br><br>" + "Exception: " + e;
                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "JobService Issue", emailBody, "");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //if there is a server error, then we will reschedule the work for later
                rescheduleJob(params);
                //getting the shift for email details
                Shift s = shiftsDatabase.shiftDao().findShiftById(shiftId);
                //creating the email for debugging later
                String msg = "Staff ID: " + s.getStaffId() + " <br>" +
                        "Staff Name: " + s.getStaffName() + " <br>" +
                        "Shift ID: " + s.getId() + " <br>" +
                        "Geolocation: " + s.getGeolocation() + " <br>" +
                        "Connectivity: " + s.getConnectivity() + " <br>" +
                        "Designation " + s.getStaffDesignation() + " <br>" +
                        "Permissions: " + s.getPerms() + " <br>" +
                        "Volley Error: " + error;

                SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAuthTokenForPush - TimesheetJobService Issue", msg, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // This map shadows the JobParameters params of the enclosing method inside
                // getHeaders.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // The auth call uses Basic auth with the stored APIKEY. The push call uses the
                // Bearer token returned here.
                params.put("Authorization", "Basic " + Preferences.getDefaults("APIKEY", TimesheetsJobService.this));

                return params;
            }
        };
        //adding to our queue
        queue.add(stringRequest);
    }


    private void pushTimesheet(final RequestQueue queue, final String json, final JobParameters params, final String shiftId, final String token) throws JSONException {
        //get the push timesheet web service
        String url = getString(R.string.filemaker_url_push_timesheet);

        //building the object
        JSONObject postData = new JSONObject(json);

        //call Web service
        Functions.FBAdditionalInfo(this);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray errorArray = response.getJSONArray("messages");
                            for (int i = 0; i < errorArray.length(); i++) {
                                JSONObject errorObject = errorArray.optJSONObject(i);
                                code = errorObject.getString("code");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            //dealing with the push and what messages are sent back
                            Shift s = shiftsDatabase.shiftDao().findShiftById(shiftId);
                            //setting the Received field in the shift to true
                            s.setReceived(true);
                            // Received is saved before the code check. A nonzero code still leaves
                            // the shift received, so a later run of this job finishes at once
                            // instead of re-pushing.
                            shiftsDatabase.shiftDao().updateShift(s);


                            // "0" is the code taken as success. Any other code sends the failure
                            // email to the crash address instead of the success email to the staff
                            // member.
                            if (!code.equals("0")) {
                                Functions.FailedTimesheet(getString(R.string.email_for_crashes), s.getDate(), s.getStartTime() + " - " + s.getFinishTime(), s.getClientName(), s.getManagerName(), s.getStaffId(), s.getStaffName(), shiftId, code, TimesheetsJobService.this);
                            } else {
                                Functions.SuccessFulTimesheet(Preferences.getDefaults("staff_email", TimesheetsJobService.this), s.getDate(), s.getStartTime() + " - " + s.getFinishTime(), s.getClientName(), s.getManagerName());
                            }
                        } catch (Exception e) {
                            Shift tempShift = shiftsDatabase.shiftDao().findShiftById(shiftId);

                            Functions.FailedTimesheet(getString(R.string.email_for_crashes), tempShift.getDate(), tempShift.getStartTime() + " - " + tempShift.getFinishTime(), tempShift.getClientName(), tempShift.getManagerName(), tempShift.getStaffId(), tempShift.getStaffName(), shiftId, code, TimesheetsJobService.this);

                            String emailMessage = "Catch Three: " + "Submitted: " + tempShift.getSubmitted() + "-------  Received: " + tempShift.getReceived() + "<br>Shift ID: " + tempShift.getId() + "<br> Client: " + tempShift.getClientFullName() + "<br> Date: " + tempShift.getDate() + " Hours: " + tempShift.getHours()
                                    + "Exception: " + e;
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "JobService Issue", emailMessage, "");
                        }
                        //getting rid of session data
                        FilemakerAPI.deleteSession(token, queue, TimesheetsJobService.this);
                        //marking the work is done
                        jobFinished(params, false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //getting rid of session data
                FilemakerAPI.deleteSession(token, queue, TimesheetsJobService.this);
                //if there is a server error, then we will reschedule the work for later
                rescheduleJob(params);

                //getting the shift for email details
                Shift s = shiftsDatabase.shiftDao().findShiftById(shiftId);

                //creating the email for debugging later
                String msg = "Staff ID: " + s.getStaffId() + " <br>" +
                        "Staff Name: " + s.getStaffName() + " <br>" +
                        "Shift ID: " + s.getId() + " <br>" +
                        "Geolocation: " + s.getGeolocation() + " <br>" +
                        "Connectivity: " + s.getConnectivity() + " <br>" +
                        "Designation " + s.getStaffDesignation() + " <br>" +
                        "Permissions: " + s.getPerms() + " <br>" +
                        "Volley Error: " + error;

                SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "pushTimesheet - TimesheetJobService Issue", msg, "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Bearer " + token);

                return params;
            }
        };

        // A zero timeout leaves the connection without a time limit. A negative retry count means
        // Volley never resends this POST.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to the queue
        queue.add(postRequest);
    }

    private void rescheduleJob(JobParameters params) {
        //we reschedule the job for later
        jobFinished(params, true);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        //this means the service is running and it has to stop the timesheet job
        jobCancelled = true;
        // Returning true asks the scheduler to run the job again later.
        return true;
    }
}
