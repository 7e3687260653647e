/*
 * Screen where a signed-in staff member writes a support message and hands it to the send alert.
 * The title in the launching intent picks the layout: the bug-report form for "Report Issue", the
 * single message box for any other title. onCreate reads the intent, preferences and staff details
 * and builds the nav drawer. Each onResume with a connection posts for an auth token, and on
 * success getContactInfo uses it to look up the organisation's contact email into EmailContact.
 * sendSupportEmail later reads xmlTitle, userDetails, OrgID and EmailContact to build the subject
 * and HTML body.
 */
package nz.co.ralledor.novait.timesimple;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportEmailActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //Intent Data
    private String xmlTitle;
    private Integer id;

    /**
     * Static, so every instance of this activity shares one array, and the same array is handed to
     * SideDrawer. Index 0 is the display name, 1 the email, 2 the avatar URL and 3 the id.
     * onCreate overwrites all four defaults with preference values on every creation.
     */
    private static String[] userDetails = {"No name was provided","No email was provided","image url","No ID"};

    private String OrgID;

    // Basic Layout
    private RelativeLayout basicEmailLayout;
    private EditText messageBox;

    //Bug Report Layout
    private ScrollView bugEmailLayout;
    private EditText bDesc;
    private EditText bPrev;
    private EditText bReprod;
    private EditText bSteps;
    private EditText bError;

    private String authToken;
    private RequestQueue requestQueue;

    private String EmailContact;
    /**
     * Hold the first record of the last contact lookup. Only the ContactEmail value taken from
     * fieldData is read outside getContactInfo.
     */
    private JSONObject fieldData,objectFieldData;

    private DrawerLayout drawer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Custom xml file for the activity
        setContentView(R.layout.support_email);

        //Bug Report Layout
        bugEmailLayout = findViewById(R.id.emailContentBug);
        bDesc = findViewById(R.id.bugDesc);
        bPrev = findViewById(R.id.bugBefore);
        bReprod = findViewById(R.id.bugReproduce);
        bSteps = findViewById(R.id.bugRSteps);
        bError = findViewById(R.id.bugErrorMsg);

        //Basic Email Layout
        basicEmailLayout = findViewById(R.id.emailContentBasic);
        messageBox = findViewById(R.id.messageBox);

        // Must run before the toolbar title and the layout switch, which both read xmlTitle. The
        // launching intent must carry "xmlTitle", since this method and sendSupportEmail call
        // equals on it.
        getIncomingIntent();

        OrgID = Preferences.getDefaults("OrgID", SupportEmailActivity.this);
        // The contact email stored by the last Booked Shifts refresh, until this screen's own
        // lookup replaces it.
        EmailContact = Preferences.getDefaults("EmailContact", SupportEmailActivity.this);
        // One queue for the activity's lifetime. onResume, GetAuthToken, getContactInfo and the
        // session delete all reuse it.
        requestQueue = Volley.newRequestQueue(SupportEmailActivity.this);

        Functions.FBAdditionalInfo(SupportEmailActivity.this);

        //Get Username/Email from Preferences when Profile is created
        userDetails[0] = Preferences.getDefaults("staff_display_name", SupportEmailActivity.this);
        userDetails[1] = Preferences.getDefaults("staff_email", SupportEmailActivity.this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", SupportEmailActivity.this);
        userDetails[3] = Preferences.getDefaults("filemaker_id", SupportEmailActivity.this);

        //Adding Nav Drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(xmlTitle);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout_RH_email);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView user_email_drawer = headerView.findViewById(R.id.user_email);
        TextView user_name_drawer = headerView.findViewById(R.id.user_name);
        TextView vNumber = headerView.findViewById(R.id.v_number);
        vNumber.setText("Version: "+"3.4.4");
        user_email_drawer.setText(userDetails[0]);
        user_name_drawer.setText(userDetails[1]);
        ImageView user_image = headerView.findViewById(R.id.user_image);
        // Loads the avatar off the main thread, scales it to 125x125 and crops it to a circle. The
        // launcher icon shows while loading and if the load fails.
        Picasso
                .get()
                .load(userDetails[2])
                .resize(125, 125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(user_image);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Only on a fresh launch is the drawer item from the intent checked. id defaults to 1 when
        // the intent lacks it.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(id);
        }

        // Both layouts stay in the view tree. INVISIBLE hides one without removing its space, so
        // for "Report Issue" only the bug form shows.
        if(xmlTitle.equals("Report Issue")){
            basicEmailLayout.setVisibility(View.INVISIBLE);
            bugEmailLayout.setVisibility(View.VISIBLE);
        } else {
            bugEmailLayout.setVisibility(View.INVISIBLE);
            basicEmailLayout.setVisibility(View.VISIBLE);
        }
    }

    //Shows the no internet alert
    private void noConnectionVisibility() {
        AlertBox.showInternetLoss(SupportEmailActivity.this);
    }

    //from previous activity
    //title and position within nav drawer
    private void getIncomingIntent(){
        xmlTitle = getIntent().getStringExtra("xmlTitle");
        // The drawer position falls back to 1 when the extra is absent.
        id = getIntent().getIntExtra("id",1);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume(){
        super.onResume();
        // When online, the token request chain starts again on every resume, not only the first.
        // When offline, only the no-internet alert shows and EmailContact keeps its current value.
        if(NetworkChecker.isInternetAvailable(SupportEmailActivity.this)){
            Functions.showSnackBarOnline(SupportEmailActivity.this);

            // Each return to this screen fetches a fresh token and re-reads the contact email, on
            // the one queue made in onCreate.
            GetAuthToken(requestQueue);
        } else {
            noConnectionVisibility();
        }
    }

    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        //Nav Drawer items and code is in SideDrawer.java as they are required on most pages
        SideDrawer.onItemSelected(item,SupportEmailActivity.this,SupportEmailActivity.this,
                userDetails,drawer);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    //Builds the support email and shows the send alert
    public void sendSupportEmail(View view) {

        String getEmail = userDetails[1];
        String message = "",emailSubject = "",emailBody = "",emailAddress = "";

        //Only the fields of the visible layout are required
        if(!xmlTitle.equals("Report Issue")){
            message = messageBox.getText().toString();

            if(message.isEmpty()){
                return;
            }
        } else {
            if(bDesc.getText().toString().isEmpty()){
                return;
            }

            if(bPrev.getText().toString().isEmpty()){
                return;
            }

            if(bReprod.getText().toString().isEmpty()){
                return;
            }

            if(bSteps.getText().toString().isEmpty()){
                return;
            }

            if(bError.getText().toString().isEmpty()){
                return;
            }
        }

        // Any title other than the three cases falls to default. There emailAddress stays "" and
        // the body only asks for a follow-up with the staff member.
        switch(xmlTitle) {
            case "Improvement":
                emailAddress = "info@helpdesk.example";
                emailSubject = "Staff member has suggested an improvement: "+userDetails[0]+" - "+userDetails[3] + " Android";
                // The opening tag from htmlTextEmail("p") is closed by the literal </p> after the
                // mailto link. The organisation line uses OrgID as read from preferences.
                emailBody += Functions.htmlTextEmail("p")+message+
                        Functions.htmlTextEmail("\n")+" To contact this staff member email their personal email: " +
                        "<a href='mailto:"+getEmail+"'>"+getEmail+"</a></p><br><h3>Staff Member Information</h3>" +
                        "Name: "+userDetails[0]+
                        "<br>Organisation: "+OrgID+
                        "<br>";
                break;
            case "General Enquiry":
                // EmailContact is the stored contact email until getContactInfo has succeeded. It
                // is null only when neither has given one.
                emailAddress = EmailContact;
                emailSubject = "Staff member has a general enquiry: "+userDetails[0]+" - "+userDetails[3] + " Android";
                emailBody += Functions.htmlTextEmail("p")+message+
                        Functions.htmlTextEmail("\n")+" To contact this staff member email their personal email: " +
                        "<a href='mailto:"+getEmail+"'>"+getEmail+"</a></p>";
                break;
            case "Report Issue":
                emailAddress = "info@helpdesk.example";
                emailSubject = "User has documented a bug - "+userDetails[0]+" - "+userDetails[3] + " Android";
                // Each heading opened by htmlTextEmail("h3") is closed by the literal </h3> in the
                // following string. The answers follow the headings as typed, without escaping.
                emailBody += Functions.htmlTextEmail("h1")+"User documentation: "+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"Description of the Bug: </h3>"+bDesc.getText().toString()+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"Process before bug occurred: </h3>"+bPrev.getText().toString()+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"Reproducible? Yes/No: </h3>"+bReprod.getText().toString()+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"Steps to Reproduce: </h3>"+bSteps.getText().toString()+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"Any Error Messages: </h3>"+bError.getText().toString()+Functions.htmlTextEmail("\n")+
                        Functions.htmlTextEmail("h3")+"To further gauge the bug the users email address is: </h3>" +
                        "<a href='mailto:"+
                        getEmail+"'>"+getEmail+"</a>"+
                        "<h3>Staff Member Information</h3>" +
                        "Name: "+userDetails[0]+
                        "<br>Organisation: "+OrgID+
                        "<br>";
                break;
            default:
                emailSubject = "Error with Switch Statement";
                emailBody += Functions.htmlTextEmail("h3")+"Follow up with staff member about their email: "+Functions.htmlTextEmail("\n")+userDetails[0]+" - "+userDetails[3]+" - "+getEmail;
                break;
        }

        // Connectivity is checked only after the body is built. When offline, the draft is dropped
        // and only the no-internet alert shows.
        if(!NetworkChecker.isInternetAvailable(SupportEmailActivity.this)){
            noConnectionVisibility();
        } else {
            if(emailBody.isEmpty()){
                return;
            }
            AlertBox.showSupportAlert(SupportEmailActivity.this,emailAddress,emailBody,emailSubject);
        }
    }

    /**
     * POSTs to the URL from FilemakerAPI.AuthSelect("CS") with Basic auth taken from the stored
     * API key. On success it stores the token and chains straight into getContactInfo on the same
     * queue. On failure it shows an offline snackbar or, when online, reports the error and sends
     * the user back to sign in.
     */
    private void GetAuthToken(final RequestQueue requestQueue){
        String auth_api_url = FilemakerAPI.AuthSelect("CS", SupportEmailActivity.this);
        //Creates a string request for authentication "Which is a POST request "
        StringRequest stringRequest = new StringRequest(Request.Method.POST, auth_api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Once we get a response from the API
                try {
                    //Convert the JSON string to a JSON Object

                    JSONObject jsonObject = new JSONObject(response);
                    // The token must sit at response.token. Otherwise the catch below emails a
                    // crash report and the contact lookup never starts.
                    JSONObject jsonResponse = jsonObject.optJSONObject("response");
                    //Assign the authentication token to authToken
                    authToken = jsonResponse.getString("token");
                    getContactInfo(requestQueue);
                } catch (Exception e) {
                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes),"Auth Token Crash","Booked Shifts - JSONException: "+e.toString(), "");
                }
            }
            //If an error occurs Web Errors and API errors
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rechecks the network to tell a lost connection from a server or API failure.
                // Only the second case emails the error and shows the sign-in alert.
                if (!NetworkChecker.isInternetAvailable(SupportEmailActivity.this)){
                    Functions.showSnackBarOffline(SupportEmailActivity.this);
                }else{
                    Functions.sendAPIErrorEmail(SupportEmailActivity.this,error, userDetails[0],"getAuthToken - Support Email Activity");
                    AlertBox.showSigninIssue("Login Failed","This will take you back to sign in.", SupportEmailActivity.this);
                }
            }
        }) {
            //Headers for the authentication request
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // The API key is read from preferences each time the headers are built, so a
                // changed key applies to the next request.
                params.put("Authorization", "Basic " + Preferences.getDefaults("APIKEY", SupportEmailActivity.this));
                return params;
            }
        };
        //Adds the request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Precondition: authToken has been set by GetAuthToken, which calls this only after assigning
     * it. An empty token shows an error alert and sends no request. A JSONException from parsing
     * the built request body propagates to GetAuthToken's catch, which sends the crash email.
     */
    private void getContactInfo(final RequestQueue requestQueue) throws JSONException {
        if(authToken.equals("")){
            //If the authentication token doesn't exist show the server offline error
            AlertBox.showError("Server Offline", "Please call +6490000000 if you see this error.", SupportEmailActivity.this);
        } else {

            String URL;
            //Filemaker Layout
            URL = getResources().getString(R.string.filemaker_url_contact_info);
            String JSONData = CreateJSON.getContactInfo(OrgID);
            JSONObject jsonData = new JSONObject(JSONData);
            //Sends the request
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonResponse) {
                            // The session is deleted on both success and error, so the token is
                            // not used again after this request.
                            FilemakerAPI.deleteSession(authToken,requestQueue, SupportEmailActivity.this);
                            JSONArray responseArray;
                            try {

                                JSONObject jsonObject = jsonResponse.optJSONObject("response");
                                responseArray = jsonObject.getJSONArray("data");
                                // Only the first record in data is used. An empty array throws
                                // JSONException, which leaves EmailContact unchanged.
                                objectFieldData = responseArray.getJSONObject(0);

                                fieldData = objectFieldData.optJSONObject("fieldData");
                                // A missing key lands in the empty catch and leaves EmailContact
                                // as it was, the stored contact email.
                                EmailContact = fieldData.getString("ContactEmail");

                            } catch (JSONException e) {
                                //No contact email available
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            FilemakerAPI.deleteSession(authToken,requestQueue, SupportEmailActivity.this);
                            NetworkChecker.isInternetAvailable(SupportEmailActivity.this);
                        }
                    }
            ) { //Adds the new headers
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                    // Unlike the auth request, this one authenticates with the session token
                    // rather than the API key.
                    params.put("Authorization", "Bearer " + authToken); //Bearer token is authToken
                    return params;
                }
            };

            requestQueue.add(postRequest);

        }
    }

    /**
     * Delegates to Functions.reloadApp; it takes a View so it can serve as a click handler.
     */
    public void reloadApp(View v){
        Functions.reloadApp(SupportEmailActivity.this);
    }
}
