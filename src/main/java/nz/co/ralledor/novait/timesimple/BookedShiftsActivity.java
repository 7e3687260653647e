/*
 * Shows the signed-in worker's upcoming booked shifts, held in a local shift database and
 * refreshed from the server when online. onCreate reads the stored user details, checks for a
 * newer app version, builds the drawer and list, and shows the loading view. Each onResume either
 * lists stored shifts when offline, or starts a chain of Volley callbacks that share one queue and
 * the authToken field: token, push setup and device registration, contact details, then shifts.
 * The shift reply replaces every unsubmitted local shift before showShifts rebuilds mShifts from
 * the database and picks which of four views is visible.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles drawer menu taps and runs the screen's online and offline refresh on each resume.
 */
public class BookedShiftsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Handed to SideDrawer on each menu tap so the drawer can be closed from there.
     */
    private DrawerLayout drawer;

    /**
     * Both record fields are overwritten by the contact and shift reply handlers and hold only the
     * last record read.
     */
    private JSONObject objectFieldData;
    private JSONObject fieldData;
    /**
     * Parses a date and a time joined by one space, month first, with a 24-hour clock. Stored
     * shift dates and times must match this form or parsing throws.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    String OrgID;
    private RecyclerView recyclerView;
    private RelativeLayout noShifts;
    private RelativeLayout progressBar;
    private LinearLayout noShiftsNoInternet;
    /**
     * Static, so every instance of this screen uses the handle set in onCreate.
     */
    private static ShiftDatabase shiftsDatabase;
    private BookedShiftRecyclerViewAdapter adapter;
    /**
     * The list the adapter shows. showShifts clears it and refills it from the database, so it is
     * never the source of truth.
     */
    private ArrayList<BookedSingleShift> mShifts = new ArrayList<>();
    /**
     * Static and overwritten in onCreate with stored preferences: index 0 is the display name, 1
     * the email and 2 the avatar URL. The same array goes to SideDrawer and into error mails.
     */
    private static String[] userDetails = {"No name was provided",
            "No email was provided",
            "image url"
    };
    /**
     * Set once in onCreate, so a screen left open keeps the time it was created as "now" for
     * filtering.
     */
    private Date todayDate;
    /**
     * Scratch value reused by every parse in this class.
     */
    private Date shiftDateFormat;
    private String versionCode;
    String url;
    /**
     * Written by getLatestVersion during onCreate and read in onStart, which runs after it.
     */
    private Boolean needToUpdate = false;
    /**
     * Stays empty until the token reply is parsed. GetShifts and getContactInfo stop with an error
     * dialog while it is empty.
     */
    private String authToken = "";
    String DESG;
    String Region;
    private String username;
    private String password;
    private String userFilemakerID;
    /**
     * One queue made in onCreate and reused by every request.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("BS Authtoken", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_shifts);
        versionCode = "3.4.4";
        // getLatestVersion waits for the version task to finish, so needToUpdate is already set
        // when onStart reads it.
        getLatestVersion(versionCode);
        //gets username details to be displayed in nav bar
        userDetails[0] = Preferences.getDefaults("staff_display_name", this);
        userDetails[1] = Preferences.getDefaults("staff_email", this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", this);
        username = Preferences.getDefaults("username", this);
        password = Preferences.getDefaults("password", this);
        userFilemakerID = Preferences.getDefaults("filemaker_id", this);
        OrgID = Preferences.getDefaults("OrgID", this);
        DESG = Preferences.getDefaults("Desg", this);
        Region = Preferences.getDefaults("REG", this);

        //if any details are for some reason missing the user will be required to sign in again.
        try {
            // A null ID throws here and is caught below, so both a missing and an empty ID open
            // sign-in. onCreate still carries on and builds the screen after starting it.
            if(userFilemakerID.equals("")) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }

        Functions.FBAdditionalInfo(this);

        //sets up the toolbar and the navigation drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout_booked_shifts);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //This gets the nav_headers xml style information to appear in the navigationview
        View headerView = navigationView.getHeaderView(0);
        TextView navEmail = headerView.findViewById(R.id.user_email);
        TextView navName = headerView.findViewById(R.id.user_name);
        TextView navVersion = headerView.findViewById(R.id.v_number);
        //fills in the header details
        navVersion.setText("Version: " + "3.4.4");

        navEmail.setText(userDetails[0]);
        navName.setText(userDetails[1]);

        ImageView navImage = headerView.findViewById(R.id.user_image);
        // The avatar is resized to 125 by 125 pixels and cropped to a circle. The launcher icon
        // shows while it loads and when it cannot be loaded.
        Picasso.get().load(userDetails[2])
                .resize(125, 125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(navImage);

        //openDrawer, closeDrawer, alteres Strings located in string resource file.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The booked shifts item is marked as checked only on a fresh start, not when the activity
        // is rebuilt from saved state.
        if (savedInstanceState == null) {
            //indicates what is currently selected
            navigationView.setCheckedItem(R.id.nav_booked_shifts);
        }

        //instantiates access to local database
        shiftsDatabase = ShiftDatabase.getInstance(this);
        // Created after the database handle and before onResume, which starts the network chain
        // with it.
        queue = Volley.newRequestQueue(this);

        progressBar = findViewById(R.id.loading_content);

        // initialize the Recyclerview
        recyclerView = findViewById(R.id.recycler_view_scheduler);
        noShifts = findViewById(R.id.no_shifts);
        noShiftsNoInternet = findViewById(R.id.noShiftsNoInternet);
        // The adapter wraps the same list that showShifts refills. initRecyclerView later swaps in
        // a new adapter over that list.
        adapter = new BookedShiftRecyclerViewAdapter(mShifts, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The loading view stays up until one of the other three visibility helpers runs at the
        // end of a refresh.
        loadingVisibility();

        //current date, used to leave out shifts that have already finished
        todayDate = DateFunctions.getTodayDateUS();

        // The reload button hands off to Functions.reloadApp with this activity.
        Button button = findViewById(R.id.button_reload);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.reloadApp(BookedShiftsActivity.this);
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the update dialog comes back each time the screen returns while
        // the stored version is behind.
        if (needToUpdate) {
            AlertBox.updateApp(this);
        }
    }

    /**
     * Does nothing when offline, which leaves needToUpdate false.
     */
    private void getLatestVersion(String current_version) {
        if (NetworkChecker.isInternetAvailable(this)) {
            VersionChecker versionChecker = new VersionChecker();
            String latestVersion = null;
            try {
                // execute().get() blocks until the version task returns its result.
                latestVersion = versionChecker.execute().get();
                Log.d("App Issue", "Got Latest Version: " + latestVersion);

                if (latestVersion != null) {
                    Log.d("App Issue", "What is the version here?: " + latestVersion);
                    // Only a compare result of -1 sets the flag, read as the current version being
                    // older than the latest one. A null result or a caught exception leaves it
                    // false.
                    needToUpdate = VersionHelper.compare(current_version, latestVersion) == -1;
                }

            }catch(ExecutionException | InterruptedException ex){
                Log.d("App Issue", "Had error: " + ex.getMessage());
            }
        }
    }

    /**
     * Called from the token reply. The device lookup it starts is the next link in the chain that
     * ends with loading shifts.
     */
    private void firebaseInit(String desg, final String filemaker_ID, final String orgID, final RequestQueue queue){
        Log.d("BS AuthToken","Firebase Init");
        // firebaseSetup only starts an asynchronous token request, so the code below runs before
        // the token is stored.
        firebaseSetup();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Subscribes the device to a push topic named after the worker's designation.
        FirebaseMessaging.getInstance().subscribeToTopic(desg);

        try {
            String deviceData = Device.getInfo(filemaker_ID, orgID, this);
            // If Device.getInfo or the request setup throws, the stack trace is printed and
            // getDeviceData does not run.
            getDeviceData(deviceData, queue, filemaker_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Puts the constant first, so a null designation gives false here instead of throwing.
        if ("TEST".equals(desg)) {
            FirebaseMessaging.getInstance().subscribeToTopic("TEST");
        }
    }

    private void firebaseSetup(){
        Log.d("BS AuthToken","Firebase Setup");
        // A one-item array lets the anonymous listener write a value, since captured locals must
        // be effectively final.
        final String[] instanceId = {""};
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task returns early and leaves any stored token unchanged.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new Instance ID token
                        String token = Objects.requireNonNull(task.getResult()).getToken();
                        instanceId[0] = token;
                        // Stores the push token under "fcm_token" whenever the listener later
                        // fires.
                        Preferences.setDefaults("fcm_token", instanceId[0], BookedShiftsActivity.this);
                    }
                });
    }

    /**
     * Each of the four visibility helpers shows exactly one of the progress view, list, offline
     * notice and no-shifts view, and hides the other three. This one is the loading state.
     */
    private void loadingVisibility(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    /**
     * Used by initRecyclerView once the list has shifts to show.
     */
    private void bookedShiftsFoundVisibility(){
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    /**
     * The empty state while online.
     */
    private void bookedShiftsNotFoundVisibility(){
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.VISIBLE);
    }

    /**
     * The empty state while offline.
     */
    private void bookedShiftsNotFoundVisibilityOffline(){
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.VISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    /**
     * If there are shifts to show they are rearranged and displayed, with the offline notice if there is no internet.
     * If there are no shifts the "no shifts" screen is shown, or the offline version of it if there is no internet.
     */
    private void areThereShifts(){
        //if there are shifts to show
        if(!mShifts.isEmpty()) {
            //if there is no internet
            if(!NetworkChecker.isInternetAvailable(this)) {
                Functions.showSnackBarOffline(BookedShiftsActivity.this);
            }
            // The order is changed before initRecyclerView so the new adapter starts with the
            // final order.
            rearrangeShifts();
            initRecyclerView();
        } else {
            if(NetworkChecker.isInternetAvailable(this)) {
                bookedShiftsNotFoundVisibility();
            }
            else {
                bookedShiftsNotFoundVisibilityOffline();
            }
        }
    }

    //adds shifts from database to RecyclerView
    private void addShiftsFromLocalDatabase(){
        try {
            Shift model;
            String shiftDate;
            String shiftFinishTime;
            boolean zzTimesheetAvailable;
            // A shift is listed only when it finishes after todayDate, is not submitted, has no
            // timesheet attached and has not already been added in this pass. For example, a shift
            // dated today that finishes at 09:00 is skipped when the screen was created at 10:00.
            List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();
            for(int i=0; i< shifts.size(); i++){
                //get specific shift
                model = shifts.get(i);
                shiftDate = model.getDate();
                shiftFinishTime = model.getFinishTime();
                zzTimesheetAvailable = model.getTimesheetAttached();
                // A date or time that will not parse throws. The catch below then ends the whole
                // loop, so later shifts are not listed on this pass.
                shiftDateFormat = formatDate.parse(shiftDate + " " + shiftFinishTime);
                if (shiftDateFormat.after(todayDate)){
                    Boolean submitted = model.getSubmitted();
                    Boolean repeat = false;
                    //checks to see if the current shift has been added already
                    for(BookedSingleShift mShift : mShifts) {
                        // showShifts starts from an empty list, so this ID check only stops one
                        // shift from being listed twice in the same pass.
                        if(model.getId().equals(mShift.getID())){
                            repeat = true;
                            break;
                        }
                    }
                    // Unboxing a null submitted flag throws and is handled by the outer catch.
                    if(!submitted && !repeat){
                        shiftDate = model.getDate();
                        shiftFinishTime = model.getFinishTime();
                        shiftDateFormat = formatDate.parse(shiftDate + " " + shiftFinishTime);
                        // The finish time is parsed a second time and checked again, together with
                        // the timesheet flag.
                        if (shiftDateFormat.after(todayDate) && !zzTimesheetAvailable) {
                            // Arguments must follow createBookedShift's order, where the client
                            // type comes after the three address lines.
                            createBookedShift(
                                    model.getId(),
                                    model.getOrgID(),
                                    model.getDate(),
                                    model.getStartTime(),
                                    model.getFinishTime(),
                                    model.getHours(),
                                    model.getClientName(),
                                    model.getClientFullName(),
                                    model.getClientPhone(),
                                    model.getClientAddressOne(),
                                    model.getClientAddressTwo(),
                                    model.getClientAddressThree(),
                                    model.getClientType(),
                                    model.getTimesheetAttached()
                            );
                        }
                    }
                }
            }
        } catch (Exception e){
            // Sends a crash mail, and mShifts keeps whatever was added before the failure.
            SimpleMail.sendEmail(getString(R.string.email_for_crashes), "Error Ignored", "addShiftsFromLocalDatabase - BookedShiftsActivity", "");
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes this activity and all activities below it in the same task, so back leaves the
        // app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onResume() { //After a pause or at startup.
        super.onResume();
        // Offline, the stored shifts are listed at once. Online, the list is only rebuilt when the
        // request chain reaches showShifts.
        if(!NetworkChecker.isInternetAvailable(this)) {
            Functions.showSnackBarOffline(BookedShiftsActivity.this);
            showShifts();
        } else {
            Functions.showSnackBarOnline(BookedShiftsActivity.this);
            // Runs before the token request, so the reconnection warning can appear while shifts
            // are still loading.
            checkLocalDatabase();
            // The one Volley queue made in onCreate is passed along the whole request chain.
            Log.d("BS AuthToken","Start");
            GetAuthToken(queue);
        }
    }

    private void checkLocalDatabase(){
        try {
            Shift model;
            List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();
            for (int a = 0; a < shifts.size(); a++) {
                model = shifts.get(a);
                Boolean zzSubmitted = model.getSubmitted();
                Boolean zzReceived = model.getReceived();
                // The dialog is raised once for each shift that is submitted but not received, so
                // several such shifts raise it several times. Any exception here is swallowed.
                if (zzSubmitted && !zzReceived) {
                    AlertBox.InternetReconnection("Internet has been reconnected", "Please make sure you check your timesheet storage screen for unsent timesheets.", BookedShiftsActivity.this);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The offline path and the end of every online path both land here.
     */
    private void showShifts(){
        // Rebuilt from what is stored now, so shifts removed or hidden since the last list are gone.
        mShifts.clear();
        addShiftsFromLocalDatabase();
        areThereShifts();
    }

    /**
     * First link of the online chain: token, then firebaseInit, device lookup, contact details and
     * finally shifts.
     */
    private void GetAuthToken(final RequestQueue queue) {


        // The URL comes from FilemakerAPI.AuthSelect with the "CS" argument.
        String url = FilemakerAPI.AuthSelect("CS",this);
        Log.d("BS AuthToken","AuthToken Request");

        /* A request object. This uses the POST method. */

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // something good happened in the response.
                        try {
                            // Expects {"response":{"token":...}}. A missing "response" object
                            // makes optJSONObject return null, and the NullPointerException is
                            // caught by the broad catch below.
                            JSONObject jsonRootObject = new JSONObject(response);
                            JSONObject jsonDataObject = jsonRootObject.optJSONObject("response");
                            authToken = jsonDataObject.getString("token");
                            Log.d("BS AuthToken",authToken);

                            // Passes the same queue on so every later request in the chain shares
                            // it.
                            firebaseInit(DESG,userFilemakerID,OrgID, queue);
                        } catch (Exception e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                            // With no token the chain cannot go on, so the stored shifts are shown.
                            showShifts();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, stored shifts are shown. Online, an error mail is sent and the sign-in
                // dialog is raised, and no shifts are listed on this pass.
                if(!NetworkChecker.isInternetAvailable(BookedShiftsActivity.this)) {
                    Functions.showSnackBarOffline(BookedShiftsActivity.this);
                    showShifts();
                } else {
                    Functions.sendAPIErrorEmail(BookedShiftsActivity.this,error,userDetails[0], "getAuthToken - BookedShiftsActivity" );
                    AlertBox.showSigninIssue("Login Failed", "This will take you back to sign in.", BookedShiftsActivity.this);
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // Only this request uses Basic auth with the stored API key. Every later request
                // uses the Bearer token returned here.
                headers.put("Authorization", "Basic " + Preferences.getDefaults("APIKEY", BookedShiftsActivity.this));
                return headers;
            }
        };
    // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    /**
     * Last link of the chain, reached from getContactInfo's success, failure or parse-error paths.
     */
    private void GetShifts(final RequestQueue queue) throws JSONException {
        Log.d("BS AuthToken","get Shifts");
        if(authToken.equals("")) {
            AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", BookedShiftsActivity.this);
            return;
        }
        String url = getResources().getString(R.string.filemaker_url_shifts);
        // The body is built by CreateJSON.shifts from the staff ID and organisation ID. A
        // malformed result throws JSONException to the caller.
        String js = CreateJSON.shifts(userFilemakerID,OrgID);
        JSONObject params = new JSONObject(js);

            /* A request object. This uses the POST method. */

        // Request JSON Object from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // something good happened in the response.
                        FilemakerAPI.deleteSession(authToken, queue, BookedShiftsActivity.this);
                        // Every unsubmitted stored shift is removed before the reply is read. The
                        // loop below re-adds the server's current shifts, so only submitted shifts
                        // survive from the old table.
                        deleteShifts();
                        try {
                            Shift model;
                            JSONObject jsonDataObject = response.optJSONObject("response");

                            //Shift Data Array, 1 shift per array
                            JSONArray jsonArray = jsonDataObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                objectFieldData = jsonArray.getJSONObject(i);
                                fieldData = objectFieldData.optJSONObject("fieldData");
                                String TS_ID = fieldData.getString("ShiftID");
                                Log.d("Shift", fieldData.toString());
                                // After deleteShifts, a stored match is usually a submitted shift
                                // that was kept. Such a shift only has its timesheet flag updated,
                                // in the branch below.
                                model = shiftsDatabase.shiftDao().findShiftById(TS_ID);
                                if (model == null) {
                                    String zzTimesheetAvailable = fieldData.getString("zzTimesheetAvailable");
                                    String shiftDate = fieldData.getString("ShiftDate");
                                    String startTime = fieldData.getString("Start");
                                    String finishTime = fieldData.getString("Finish");
                                    String hours = fieldData.getString("Hours");
                                    String clientID = fieldData.getString("ClientID");
                                    String clientName = fieldData.getString("ClientName");
                                    String desg = fieldData.getString("Desg");
                                    // A type of 1 takes the client details from the TSClients
                                    // fields. Any other value takes them from the
                                    // TSIndividualDetails fields. Both branches then apply the
                                    // same filter.
                                    if(fieldData.getInt("TSClientMapping::zzType") == 1) {
                                        String clientFullName = fieldData.getString("TSClients::NameFull");
                                        String clientPhone = fieldData.getString("TSClients::PrimaryPhone");
                                        String clientType = fieldData.getString("TSClients::ClientType");
                                        String clientAddressOne = fieldData.getString("TSClients::Address1");
                                        String clientAddressTwo = fieldData.getString("TSClients::Address2");
                                        String clientAddressThree = fieldData.getString("TSClients::Address3");
                                        // This filter uses the start time, while
                                        // addShiftsFromLocalDatabase filters by finish time.
                                        shiftDateFormat = formatDate.parse(shiftDate + " " + startTime);
                                        Date restrictedDate = DateFunctions.getHistoryDate();
                                        // A new shift is stored only when it starts after
                                        // DateFunctions.getHistoryDate() and its Desg is not
                                        // "CXL". Shifts that fail this are left out of the
                                        // database.
                                        if(shiftDateFormat.after(restrictedDate) && !desg.equals("CXL")) {
                                            // "0" is stored as no timesheet attached, and any
                                            // other string as attached.
                                            if(zzTimesheetAvailable.equals("0")) {
                                                Functions.addShiftToLocalDatabase(TS_ID,shiftDate, startTime, finishTime, hours,
                                                        clientID, clientName, clientFullName, clientPhone, clientType,
                                                        clientAddressOne, clientAddressTwo, clientAddressThree, userDetails[0],
                                                        userFilemakerID, OrgID,false,BookedShiftsActivity.this);
                                            }
                                            else {
                                                Functions.addShiftToLocalDatabase(TS_ID,shiftDate, startTime, finishTime, hours,
                                                        clientID, clientName, clientFullName, clientPhone, clientType,
                                                        clientAddressOne, clientAddressTwo, clientAddressThree, userDetails[0],
                                                        userFilemakerID, OrgID,true,BookedShiftsActivity.this);
                                            }
                                        }
                                    } else {
                                        String clientFullName = fieldData.getString("TSIndividualDetails::FullName");
                                        String clientPhone = fieldData.getString("TSIndividualDetails::Phone");
                                        String clientType = fieldData.getString("TSIndividualDetails::IndType");
                                        String clientAddressOne = fieldData.getString("TSIndividualDetails::Address1");
                                        String clientAddressTwo = fieldData.getString("TSIndividualDetails::Address2");
                                        String clientAddressThree = fieldData.getString("TSIndividualDetails::Address3");
                                        shiftDateFormat = formatDate.parse(shiftDate + " " + startTime);
                                        Date restrictedDate = DateFunctions.getHistoryDate();
                                        if(shiftDateFormat.after(restrictedDate) && !desg.equals("CXL")) {
                                            if(zzTimesheetAvailable.equals("0")) {
                                                Functions.addShiftToLocalDatabase(TS_ID,shiftDate, startTime, finishTime, hours,
                                                        clientID, clientName, clientFullName, clientPhone, clientType,
                                                        clientAddressOne, clientAddressTwo, clientAddressThree, userDetails[0],
                                                        userFilemakerID, OrgID,false,BookedShiftsActivity.this);
                                            }
                                            else {
                                                Functions.addShiftToLocalDatabase(TS_ID,shiftDate, startTime, finishTime, hours,
                                                        clientID, clientName, clientFullName, clientPhone, clientType,
                                                        clientAddressOne, clientAddressTwo, clientAddressThree, userDetails[0],
                                                        userFilemakerID, OrgID,true, BookedShiftsActivity.this);
                                            }
                                        }
                                    }

                                } else {
                                    // Fetches the same record again, sets its timesheet flag from
                                    // the reply by the same "0" rule, and saves it.
                                    Shift shift = shiftsDatabase.shiftDao().findShiftById(TS_ID);
                                    if ("0".equals(fieldData.getString("zzTimesheetAvailable"))) {
                                        shift.setTimesheetAttached(false);
                                    }
                                    else {
                                        shift.setTimesheetAttached(true);
                                    }
                                    shiftsDatabase.shiftDao().updateShift(shift);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error ends the loop, keeping the shifts stored so far. Like a
                            // parse error, it still falls through to showShifts below.
                            progressBar.setVisibility(View.INVISIBLE);
                            } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //after shifts have been retrieved and everything is checked make sure the info is display in the app
                        showShifts();
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, stored shifts are shown. Online, the empty view is shown, whatever the
                // database holds.
                FilemakerAPI.deleteSession(authToken, queue, BookedShiftsActivity.this);
                if(!NetworkChecker.isInternetAvailable(BookedShiftsActivity.this)) {
                    showShifts();
                } else {
                    bookedShiftsNotFoundVisibility();
                }
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }

    /**
     * Submitted shifts are kept, since their timesheets may still be waiting to be sent. Every
     * other stored shift is removed.
     */
    private void deleteShifts() {
        List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();
        for (Shift model : shifts) {
            if(!model.getSubmitted()) {
                shiftsDatabase.shiftDao().deleteShiftbyId(model.getId());
            }
        }
    }

    /**
     * Method that creates a shift object based shift passed in arguments
     */
    private void createBookedShift(String mTimesheetID,
                                String mOrgID,
                                String mShiftDate,
                                String mStartTime,
                                String mFinishTime,
                                String mHours,
                                String mClientName,
                                String mClientFullName,
                                String mClientPhone,
                                String mClientAddressOne,
                                String mClientAddressTwo,
                                String mClientAddressThree,
                                String mClientType,
                                Boolean mZzTimesheetAvailable
                                ){
        // Any exception while building the shift is swallowed, and that shift is left out of the
        // list.
        try {
            BookedSingleShift newBookedShift = new BookedSingleShift(
                    mTimesheetID,
                    mOrgID,
                    mShiftDate,
                    mStartTime,
                    mFinishTime,
                    mHours,
                    mClientName,
                    mClientFullName,
                    mClientPhone,
                    mClientAddressOne,
                    mClientAddressTwo,
                    mClientAddressThree,
                    mClientType,
                    mZzTimesheetAvailable);
            mShifts.add(newBookedShift);

        } catch (Exception e) {
        }
    }

    /**
     * Moves each shift that shiftBeforeSixAM flags to just after the run of shifts with its date
     * that directly follows it. For [A day1 05:00, B day1 09:00, C day2] it gives [B, A, C]. A
     * moved shift is checked again at its new index and lands in the same place.
     */
    private void rearrangeShifts(){
        if(mShifts.size()>=2) {
            for (int i = 0; i < mShifts.size(); i++) {
                try {
                    BookedSingleShift curShift = mShifts.get(i);
                    if (curShift.shiftBeforeSixAM(mShifts.get(i).getStartTime())) {
                        mShifts.remove(i);
                        // When the removed shift was the last one, i equals the new size, and the
                        // append below puts it back at the end.
                        if (i != mShifts.size()) {
                            for (int c = i; c < mShifts.size(); c++) {
                                BookedSingleShift formatShift = mShifts.get(c);

                                if (!curShift.getDate().equals(formatShift.getDate())) {
                                    mShifts.add(c, curShift);
                                    break;
                                }
                                // The same day up to the end of the list: the shift goes last.
                                if (c == mShifts.size() - 1) {
                                    mShifts.add(curShift);
                                    break;
                                }
                            }
                            // Skips the append below, which is only for a shift that was at the
                            // end of the list.
                            continue;
                        }
                        mShifts.add(curShift);
                    }
                } catch (ParseException e) {
                }
            }
        }
    }

    /**
     * Gets the organisation's contact details and then always goes on to GetShifts, unless the
     * token is empty.
     */
    private void getContactInfo(final RequestQueue queue) throws JSONException {
        Log.d("BS AuthToken","Get contact info");
        if(authToken.equals("")) {
            AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", BookedShiftsActivity.this);
            return;
        }
        String url = getResources().getString(R.string.filemaker_url_contact_info);
        // The body is built by CreateJSON.getContactInfo from the organisation ID only.
        String js = CreateJSON.getContactInfo(OrgID);
        JSONObject params = new JSONObject(js);

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // something good happened in the response.
                        try {
                            JSONObject jsonDataObject = response.optJSONObject("response");

                            //Contact Data Array, first record is used
                            JSONArray jsonArray = jsonDataObject.getJSONArray("data");
                            // Only the first record is read. An empty array throws and is
                            // caught below, which still fetches shifts.
                            objectFieldData = jsonArray.getJSONObject(0);
                            fieldData = objectFieldData.optJSONObject("fieldData");
                            // Stores the main contact, secondary contact, email and website under
                            // fixed preference keys for other screens to read.
                            Preferences.setDefaults("MainContact", fieldData.getString("ContactMain"), BookedShiftsActivity.this);
                            Preferences.setDefaults("SecondaryContact", fieldData.getString("ContactSecondary"), BookedShiftsActivity.this);
                            Preferences.setDefaults("EmailContact", fieldData.getString("ContactEmail"), BookedShiftsActivity.this);
                            Preferences.setDefaults("WebsiteContact", fieldData.getString("ContactWebsite"), BookedShiftsActivity.this);

                            // Shifts are fetched after all four contact fields are saved. A missing
                            // field fetches them from the catch below.
                            GetShifts(queue);
                        } catch (JSONException e) {
                            // A JSONException from GetShifts' own body is swallowed here, and the
                            // screen stays on the loading view.
                            try {
                                GetShifts(queue);
                            } catch (JSONException ex) {
                            }
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed contact request still goes on to GetShifts, so contact details never
                // block the shift list.
                try {
                    GetShifts(queue);
                } catch (JSONException e) {
                }
            }
        }){
    /**
    * Passing some request headers
    * */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + authToken);
        return headers;
    }
};
        // Add the request to the RequestQueue.
        queue.add(jsonObjectRequest);
    }

    /**
     * Sends the device information to Filemaker, updating the existing record for the staff ID or creating a new one.
     */
    private void getDeviceData(final String device_data_json, final RequestQueue queue, String StaffID) throws JSONException {
        Log.d("BS AuthToken","Get Device Data");
        String url = getResources().getString(R.string.filemaker_url_get_device_status);

        //Query will always call for the IDs that Contain the whole StaffID that was passed in
        String js = "{\"query\":[{\"StaffID\":" + StaffID + "}]}";
        JSONObject params = new JSONObject(js);

        // check if device data has been sent before
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // something good happened in the response.
                        try {
                            JSONObject jsonDataObject = response.optJSONObject("response");

                            //Device Data Array, 1 device per array
                            JSONArray jsonArray = jsonDataObject.getJSONArray("data");
                            // Only the first matching device record is updated. An empty result
                            // throws and is caught below.
                            JSONObject data = jsonArray.getJSONObject(0);
                            //The recordId is the actual ID from Filemaker.
                            int recordId = data.getInt("recordId");

                            //Makes PATCH url complete
                            String patchUrl = getResources().getString(R.string.filemaker_url_push_device_status) + recordId;
                            // An existing record is updated in place. The patch callbacks carry on
                            // to getContactInfo.
                            patch(patchUrl, device_data_json, authToken, queue);
                        } catch (JSONException e) {
                            // No device record in the reply is read as "no record yet", as an
                            // error is below, so a new one is posted and the chain goes on.
                            try {
                                // A JSONException from building the post body is swallowed, which
                                // ends the chain here.
                                post(getResources().getString(R.string.filemaker_url_push_device_status), device_data_json, authToken, queue);
                            } catch (JSONException ex) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            /**
             * This is when the device is sending data to Filemaker for the first time
             */
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BS AuthToken","Error Response");

                String postUrl = getResources().getString(R.string.filemaker_url_push_device_status);
                try {
                    // A failed lookup is treated as having no device record, so a new one is
                    // posted.
                    post(postUrl, device_data_json, authToken, queue);
                } catch (JSONException e) {
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * This posts a record to Filemaker
     */
    private void post(String url, String js, final String authToken, final RequestQueue queue) throws JSONException {
        Log.d("BS AuthToken","Device Post");

        // An invalid js string throws here, before anything is queued, and the exception goes to
        // the caller.
        final JSONObject params = new JSONObject(js);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        // Success goes on to contact details. So does the error listener below, so
                        // device registration never stops shifts from loading.
                        getContactInfo(queue);
                        } catch (JSONException e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    getContactInfo(queue);
                } catch (JSONException e) {
                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                }
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * This patches/updates
     * a record that
     * already exists in Filemaker
     */
    private void patch(String url,String js,final String authToken, final RequestQueue queue) throws JSONException {
        Log.d("BS AuthToken","Device Patch");

        // Like post, the body is parsed before the request is built, and a parse failure goes to
        // the caller.
        final JSONObject params = new JSONObject(js);

        // Uses PATCH against a record URL, while post uses POST against the collection URL. Both
        // continue the same way.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        getContactInfo(queue);
                        } catch (JSONException e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    getContactInfo(queue);
                } catch (JSONException e) {
                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Auth Token Crash", "Booked Shifts - JSONException: " + e, "");
                }
            }
        }){
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        queue.add(jsonObjectRequest);
    }

    private void initRecyclerView() {
        //set adapter
        adapter = new BookedShiftRecyclerViewAdapter(mShifts, this);
        recyclerView.setAdapter(adapter);

        //set visibility
        bookedShiftsFoundVisibility();

        //animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_slide_from_bottom);
        // Sets the slide-from-bottom animation for the list's child views.
        recyclerView.setLayoutAnimation(controller);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected. SideDrawer gets the user details and
        // the drawer.
        SideDrawer.onItemSelected(item, this, BookedShiftsActivity.this, userDetails, drawer);
        return true;
    }
}
