/*
 * Shows the signed-in staff member's shifts that still need a timesheet, in a list under a toolbar
 * and side drawer. On each resume with a connection, GetAuthToken posts for a token and, once it
 * arrives, calls GetShifts. GetShifts syncs the shift database from the server, and showShifts
 * then rebuilds mShifts from the database, reorders it and picks one of four visibility states.
 * Without a connection, onResume goes straight to showShifts and uses only stored shifts. The
 * callbacks share authToken, mShifts, the static database handle and the four views, so showShifts
 * must run after any database change for the list to reflect it.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer listener so that taps on drawer items arrive in onNavigationItemSelected.
 */
public class TimesheetsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Index 0 holds the display name, 1 the email and 2 the avatar URL; onCreate overwrites all
     * three from Preferences. The array is static, so every instance shares it, and it is also
     * handed to SideDrawer.
     */
    private static String[] userDetails = {"No name was provided","No email was provided", "image url"};
    /**
     * Set in onCreate before onResume can run; every DAO call in this class, including those made
     * from Volley callbacks, goes through it.
     */
    private static ShiftDatabase shiftsDatabase;
    private DrawerLayout drawer;
    /**
     * authToken starts as an empty string so that GetShifts can tell that no token has been stored
     * yet. GetAuthToken's success callback replaces it.
     */
    private String authToken = "", userFilemakerID, OrgID;
    private RecyclerView recyclerView;
    private TimesheetsRecyclerViewAdapter adapter;
    private RelativeLayout progressBar, noShifts;
    private LinearLayout noShiftsNoInternet;
    private RequestQueue queue;
    /**
     * The one list that every adapter made here wraps. addShiftsFromLocalDatabase clears and
     * refills it in place, and rearrangeShifts reorders it in place.
     */
    private ArrayList<TimesheetShift> mShifts = new ArrayList<>();
    /**
     * The pattern is month first with a 24-hour clock. Both parse sites build their input as a
     * date, one space and a time.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    /**
     * Holds only the most recent parse result; GetShifts and addShiftsFromLocalDatabase each
     * overwrite it before they read it.
     */
    Date shiftDateFormat;
    /**
     * Hold the current array element and its fieldData object while GetShifts walks the response.
     */
    private JSONObject objectFieldData, fieldData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheets);

        Functions.FBAdditionalInfo(this);

        // Must be assigned here, because onResume calls checkLocalDatabase and showShifts, which
        // both read it.
        shiftsDatabase = ShiftDatabase.getInstance(TimesheetsActivity.this);

        userDetails[0] = Preferences.getDefaults("staff_display_name", TimesheetsActivity.this);
        userDetails[1] = Preferences.getDefaults("staff_email", TimesheetsActivity.this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", TimesheetsActivity.this);

        //setting side drawer
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout_timesheets);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(TimesheetsActivity.this);

        View headerLayout = navigationView.getHeaderView(0);
        TextView user_email=headerLayout.findViewById(R.id.user_email);
        TextView user_name= headerLayout.findViewById(R.id.user_name);
        TextView v_number= headerLayout.findViewById(R.id.v_number);
        String ver_num = "3.4.4";
        v_number.setText("Version: " + ver_num);
        user_email.setText(userDetails[0]);
        user_name.setText(userDetails[1]);

        ImageView imageView = headerLayout.findViewById(R.id.user_image);
        // Picasso loads the avatar URL, resizes it to 125 by 125 and crops it to a circle. The
        // launcher icon shows while the image loads and again if loading fails.
        Picasso.get().load(userDetails[2]).resize(125, 125).transform(new CropCircleTransformation()).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(imageView);

        // The toggle links the drawer to the toolbar's navigation button. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                TimesheetsActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The Timesheets item is marked as checked only on a first creation; after a recreation,
        // the navigation view keeps its restored checked state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_timesheets);
        }

        //Get filemaker_id and OrgID from Preferences
        userFilemakerID = Preferences.getDefaults("filemaker_id", TimesheetsActivity.this);
        OrgID = Preferences.getDefaults("OrgID", TimesheetsActivity.this);
        //If user has entered an empty filemaker_id
        try {
            // A null id makes equals throw, and the catch then opens sign-in as well, so both a
            // null and an empty id lead to SignInActivity. onCreate does not return after either
            // startActivity, so the rest of the setup still runs.
            if (userFilemakerID.equals("")) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }

        //setting RecyclerView
        progressBar = findViewById(R.id.loading_content);
        recyclerView = findViewById(R.id.recycler_view_timesheets);
        noShiftsNoInternet = findViewById(R.id.noShiftsNoInternet);
        noShifts = findViewById(R.id.no_shifts);
        // The first adapter wraps the still empty mShifts. initRecyclerView later attaches a new
        // adapter over the same list.
        adapter = new TimesheetsRecyclerViewAdapter(mShifts, TimesheetsActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        queue = Volley.newRequestQueue(this);
        // Starts in the loading state; the progress bar stays up until a later load picks another
        // state.
        loadingVisibility();
    }

    //If user presses back button, the app will close completely
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and every activity below it in the same task, so
        // back never returns to an earlier screen.
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, only stored shifts are shown. Online, the database is first scanned for
        // unconfirmed submissions and then the network chain starts.
        if (NetworkChecker.isInternetAvailable(TimesheetsActivity.this) == false) {
            Functions.showSnackBarOffline(TimesheetsActivity.this);
            showShifts();
        } else {
            Functions.showSnackBarOnline(TimesheetsActivity.this);
            checkLocalDatabase();
            // The screen's one request queue, made in onCreate. GetShifts and deleteSession reuse
            // it.
            GetAuthToken(queue);
        }
    }

    /**
     * Shows one alert for each stored shift that is marked submitted but not received, so several
     * such shifts give several alerts. Any exception while reading is ignored so that onResume
     * carries on.
     */
    private void checkLocalDatabase() {
        try {
            List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();
            for (Shift shift : shifts) {
                boolean sent = shift.getSubmitted();
                boolean received = shift.getReceived();
                if(sent == true && received == false) {
                    AlertBox.InternetReconnection("Internet has been reconnected", "Please make sure you check your timesheet storage screen for unsent timesheets.", TimesheetsActivity.this);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AuthToken", "onPause");
    }

    /**
     * This and the next three methods are the four screen states. Each makes exactly one of the
     * progress bar, the list, the offline empty view and the online empty view visible, and hides
     * the other three.
     */
    private void loadingVisibility() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    private void timesheetsFoundVisibility() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    private void timesheetsNotFoundVisibility() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.VISIBLE);
    }

    private void timesheetsNotFoundVisibilityOffline() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShiftsNoInternet.setVisibility(View.VISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    /**
     * Attaches a fresh adapter over the refilled mShifts so the list redraws, then shows the list.
     * The slide-from-bottom layout animation is attached as well.
     */
    private void initRecyclerView() {
        //RecyclerView
        adapter = new TimesheetsRecyclerViewAdapter(mShifts, TimesheetsActivity.this);
        recyclerView.setAdapter(adapter);
        //If there are shifts found, the progress bar will be hidden and RecyclerView will be shown
        timesheetsFoundVisibility();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
    }

    /**
     * The method needs at least two shifts. Each shift flagged by shiftBeforeSixAM is removed and
     * put back after the other shifts of its day, so the list size is the same after each pass and
     * index i stays valid.
     */
    private void rearrangeShifts() {
        // A list with fewer than two shifts is left unchanged.
        if(mShifts.size() >= 2) {
            for (int i = 0; i < mShifts.size(); i++) {
                try {
                    TimesheetShift oldShift = mShifts.get(i);
                    // A ParseException from shiftBeforeSixAM skips only this index; the loop
                    // continues with the next one.
                    if (oldShift.shiftBeforeSixAM(mShifts.get(i).getStartTime()) == true) {
                        mShifts.remove(i);
                        // When i equals the size after the removal, the removed shift was the last
                        // one, so it is put straight back at the end.
                        if (i != mShifts.size()) {
                            for (int j = i; j < mShifts.size(); j++) {
                                TimesheetShift nextShift = mShifts.get(j);
                                // Inserts before the first later shift that has a different date.
                                // For example, [A early day 1, B day 1, C day 2] becomes [B] and
                                // [C] after A is removed; at j = 0, B has A's date, and at j = 1,
                                // C does not, so A goes in at 1, giving [B, A, C].
                                if(!oldShift.getDate().equals(nextShift.getDate()) == true) {
                                    mShifts.add(j,oldShift);
                                    break;
                                } else if (j == mShifts.size() - 1) {
                                    // The same day up to the end of the list: the shift goes last.
                                    mShifts.add(oldShift);
                                    break;
                                }
                            }
                        } else {
                            mShifts.add(oldShift);
                        }
                    }
                } catch (ParseException e) {
                }
            }
        }
    }

    //Check whether there are any shifts
    private void areThereShifts() {
        // A list with shifts is reordered and displayed; the offline snackbar is shown first when
        // there is no connection. An empty list picks the online or the offline empty view.
        if (!mShifts.isEmpty()) {
            if (NetworkChecker.isInternetAvailable(TimesheetsActivity.this) == false) {
                Functions.showSnackBarOffline(TimesheetsActivity.this);
            }
            rearrangeShifts();
            initRecyclerView();
        } else {
            if (NetworkChecker.isInternetAvailable(TimesheetsActivity.this) == true) {
                timesheetsNotFoundVisibility();
            } else {
                timesheetsNotFoundVisibilityOffline();
            }
        }
    }

    private void GetShifts(final RequestQueue queue) throws JSONException {
        // An empty authToken means no token was stored; an error alert appears and no request is
        // sent. The screen's visibility is not changed here.
        if(authToken.equals("")){
            AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", TimesheetsActivity.this);
        }
        else {
            // The URL comes from a string resource, and the body comes from CreateJSON.shifts
            // built from the staff id and the org id. A JSONException from parsing that body is
            // thrown to GetAuthToken's catch.
            String url = getString(R.string.filemaker_url_shifts);
            String filemakerAPI = CreateJSON.shifts(userFilemakerID, OrgID);

            JSONObject json = new JSONObject(filemakerAPI);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The session is ended as soon as a response arrives, before parsing,
                            // and the error listener does the same. Each resume therefore gets
                            // a fresh token from GetAuthToken and uses it for this one shifts
                            // request.
                            FilemakerAPI.deleteSession(authToken, queue, TimesheetsActivity.this);
                                JSONObject jsonBody = response.optJSONObject("response");
                                try {
                                    JSONArray arrayJSON = jsonBody.getJSONArray("data");
                                    //Get rid of values in local database
                                    deleteShifts();

                                    for(int i = 0; i < arrayJSON.length(); i++) {
                                        objectFieldData = arrayJSON.getJSONObject(i);
                                        fieldData = objectFieldData.optJSONObject("fieldData");
                                        String newShiftId = fieldData.getString("ShiftID");
                                        // An id not found in the database means a new shift, which
                                        // is read in full. An id that is found leads to a change
                                        // of the timesheet flag only.
                                        if(shiftsDatabase.shiftDao().findShiftById(newShiftId) == null) {
                                            //Get all other data from API
                                            String newZzTimesheetAvailable = fieldData.getString("zzTimesheetAvailable");
                                            String newShiftDate = fieldData.getString("ShiftDate");
                                            String newStartTime = fieldData.getString("Start");
                                            String newFinishTime = fieldData.getString("Finish");
                                            String newNbrHours = fieldData.getString("Hours");
                                            String newClientID = fieldData.getString("ClientID");
                                            String newClientName = fieldData.getString("ClientName");
                                            String newStaffDesignation = fieldData.getString("Desg");
                                            // getInt and getString throw JSONException when a
                                            // field is missing. The JSONException catch then stops the
                                            // loop, so later records in the array are skipped.
                                            // Records stored before the failure stay stored.
                                            int newzzType =  fieldData.getInt("TSClientMapping::zzType");

                                            // A type of 1 reads the client details from the
                                            // TSClients fields, and any other type reads them from
                                            // the TSIndividualDetails fields. Apart from those six
                                            // field names, both branches are the same.
                                            if(newzzType == 1) {
                                                String newClientFullName = fieldData.getString("TSClients::NameFull");
                                                String newClientPhone = fieldData.getString("TSClients::PrimaryPhone");
                                                String newClientType = fieldData.getString("TSClients::ClientType");
                                                String newClientAddress1 = fieldData.getString("TSClients::Address1");
                                                String newClientAddress2 = fieldData.getString("TSClients::Address2");
                                                String newClientAddress3 = fieldData.getString("TSClients::Address3");

                                                // ShiftDate and Start are joined with one space and
                                                // must match "MM/dd/yyyy HH:mm" exactly, month
                                                // first. A ParseException ends the whole loop
                                                // through the empty ParseException catch.
                                                shiftDateFormat = formatDate.parse(newShiftDate + " " + newStartTime);
                                                // A shift is stored only if its start is after
                                                // DateFunctions.getHistoryDate() and its designation
                                                // is not "CXL". The timesheet flag is stored as
                                                // false when zzTimesheetAvailable is "0" and as true
                                                // for any other value.
                                                if (shiftDateFormat.after(DateFunctions.getHistoryDate()) && !newStaffDesignation.equals("CXL")) {
                                                    if (newZzTimesheetAvailable.equals("0")) {
                                                        Functions.addShiftToLocalDatabase(newShiftId, newShiftDate, newStartTime, newFinishTime, newNbrHours, newClientID, newClientName,
                                                                newClientFullName, newClientPhone, newClientType, newClientAddress1, newClientAddress2, newClientAddress3, userDetails[0], userFilemakerID, OrgID, false, TimesheetsActivity.this);
                                                    } else {
                                                        Functions.addShiftToLocalDatabase(newShiftId, newShiftDate, newStartTime, newFinishTime, newNbrHours, newClientID, newClientName,
                                                                newClientFullName, newClientPhone, newClientType, newClientAddress1, newClientAddress2, newClientAddress3, userDetails[0], userFilemakerID, OrgID, true, TimesheetsActivity.this);
                                                    }
                                                }
                                            } else {
                                                String newClientFullName = fieldData.getString("TSIndividualDetails::FullName");
                                                String newClientPhone = fieldData.getString("TSIndividualDetails::Phone");
                                                String newClientType = fieldData.getString("TSIndividualDetails::IndType");
                                                String newClientAddress1 = fieldData.getString("TSIndividualDetails::Address1");
                                                String newClientAddress2 = fieldData.getString("TSIndividualDetails::Address2");
                                                String newClientAddress3 = fieldData.getString("TSIndividualDetails::Address3");

                                                shiftDateFormat = formatDate.parse(newShiftDate + " " + newStartTime);
                                                if (shiftDateFormat.after(DateFunctions.getHistoryDate()) && !newStaffDesignation.equals("CXL")) {
                                                    if (newZzTimesheetAvailable.equals("0")) {
                                                        Functions.addShiftToLocalDatabase(newShiftId, newShiftDate, newStartTime, newFinishTime, newNbrHours, newClientID, newClientName,
                                                                newClientFullName, newClientPhone, newClientType, newClientAddress1, newClientAddress2, newClientAddress3, userDetails[0], userFilemakerID, OrgID, false, TimesheetsActivity.this);
                                                    } else {
                                                        Functions.addShiftToLocalDatabase(newShiftId, newShiftDate, newStartTime, newFinishTime, newNbrHours, newClientID, newClientName,
                                                                newClientFullName, newClientPhone, newClientType, newClientAddress1, newClientAddress2, newClientAddress3, userDetails[0], userFilemakerID, OrgID, true, TimesheetsActivity.this);
                                                    }
                                                }
                                            }

                                        } else {
                                            // This shift survived deleteShifts, so it is a
                                            // submitted one. Only its timesheet-attached flag is
                                            // updated from the server.
                                            Shift updatedShift = shiftsDatabase.shiftDao().findShiftById(newShiftId);
                                            String newZzTimesheetAvailable = fieldData.getString("zzTimesheetAvailable");
                                            if (newZzTimesheetAvailable.equals("0")) {
                                                updatedShift.setTimesheetAttached(false);
                                            } else {
                                                updatedShift.setTimesheetAttached(true);
                                            }
                                            shiftsDatabase.shiftDao().updateShift(updatedShift);
                                        }
                                    }
                                }
                                catch (JSONException e) {
                                    // After a malformed response, the list and the spinner are
                                    // both hidden until showShifts sets a state.
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (ParseException e) {
                                }
                                // This runs after a success and after a JSON or parse failure.
                                // areThereShifts then sets the final visibility, so the hiding
                                // done in the JSONException catch is replaced.
                                showShifts();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The session is ended here as well. Offline, stored shifts are shown; online,
                    // the no-shifts view is shown even if the database holds shifts.
                    FilemakerAPI.deleteSession(authToken, queue, TimesheetsActivity.this);
                    if (NetworkChecker.isInternetAvailable(TimesheetsActivity.this) == false) {
                        Functions.showSnackBarOffline(TimesheetsActivity.this);
                        showShifts();
                    } else {
                        timesheetsNotFoundVisibility();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    // The bearer header reads authToken when Volley builds the request, so the
                    // token is the one GetAuthToken just stored.
                    Map params = new HashMap();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", "Bearer " + authToken);
                    return params;
                }
            };
            // The request runs asynchronously. Volley delivers both listeners on the main thread,
            // which is why they can touch the views directly.
            queue.add(jsonRequest);
        }
    }

    /**
     * Deletes each stored shift whose submitted flag is false. Submitted shifts stay, whether or
     * not they are received, so their entries are kept between syncs.
     */
    private void deleteShifts() {
        List<Shift> oldShifts = shiftsDatabase.shiftDao().getShifts();
        for(Shift shift : oldShifts) {
            boolean sent = shift.getSubmitted();
            if (sent == false) {
                shiftsDatabase.shiftDao().deleteShiftbyId(shift.getId());
            }
        }
    }

    /**
     * The list must be rebuilt from the database before areThereShifts reads mShifts to choose the
     * screen state.
     */
    private void showShifts() {
        addShiftsFromLocalDatabase();
        areThereShifts();
    }

    /**
     * A shift is listed only if its finish is after DateFunctions.getDayBeforeYesterdayDate(), it
     * has no timesheet attached, it is neither submitted nor received, and its id is not already
     * in the list.
     */
    private void addShiftsFromLocalDatabase() {
        //CREATE TIMESHEET
        mShifts.clear();
        try {
            List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();
            for (Shift shift : shifts) {
                String shiftDate = shift.getDate();
                String shiftEndTime = shift.getFinishTime();
                boolean zzTimesheetAvailable = shift.getTimesheetAttached();
                // A date or time that does not parse leaves out that shift alone.
                try {
                    // Joins the finish time, not the start time, with the date, so a shift stays
                    // listed until its end passes the cutoff.
                    shiftDateFormat = formatDate.parse(shiftDate + " " + shiftEndTime);
                } catch (ParseException e) {
                    continue;
                }
                // Any other exception in this method is ignored, which stops the loop and leaves
                // the shifts added so far in the list.
                if (shiftDateFormat.after(DateFunctions.getDayBeforeYesterdayDate()) && !zzTimesheetAvailable) {
                    boolean submitted = shift.getSubmitted();
                    boolean received = shift.getReceived();
                    boolean found = false;
                    // mShifts is refilled from the database on each load. This ID check keeps a
                    // shift from being added twice.
                    for(TimesheetShift timesheetShift : mShifts) {
                        if(shift.getId().equals(timesheetShift.getShiftID())) {
                            found = true;
                        }
                    }
                    if (submitted == false && received == false && found == false) {
                        createTimesheet(shift.getId(), shift.getOrgID(), shift.getDate(), shift.getStartTime(), shift.getFinishTime(), shift.getNotes(), shift.getMealBreak(), shift.getClientName(), shift.getStaffDesignation(), shift.getClientId(), shift.getManagerName(), shift.getTimesheetAttached());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one list entry from the stored shift's fields. An exception from the constructor
     * skips that shift alone.
     */
    private void createTimesheet(String shiftID, String OrgID, String shiftDate, String startTime, String finishTime, String notes, Double mealbreak, String clientName, String designation, String clientId, String clientMgr, Boolean zzTimesheetAvailable) {
        try {
            TimesheetShift shift = new TimesheetShift (shiftID, OrgID, shiftDate, startTime, finishTime, notes, mealbreak, clientName, designation, clientId, clientMgr, zzTimesheetAvailable);
            mShifts.add(shift);
        } catch (Exception e) {
        }
    }

    /**
     * Posts to the URL returned by FilemakerAPI.AuthSelect for "CS" and stores the token found at
     * response.token. GetShifts is called only from this success callback, so a shifts request
     * never goes out before a token is stored.
     */
    private void GetAuthToken(final RequestQueue queue) {
        String url = FilemakerAPI.AuthSelect("CS", TimesheetsActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any exception, including a JSONException thrown by GetShifts, sends a
                        // crash email and leaves the screen in its current state.
                        try {
                            JSONObject jsonBody = new JSONObject(response).optJSONObject("response");
                            authToken = jsonBody.getString("token");
                            Log.d("Timesheets AuthToken", "Token received");
                            GetShifts(queue);
                        } catch (Exception e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Get Auth Token Crash", "Timesheets - JSONException: " + e, "");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, stored shifts are shown. Online, an API error email is sent and a
                // server alert appears, and the list is not refreshed.
                if (NetworkChecker.isInternetAvailable(TimesheetsActivity.this) == false) {
                    Functions.showSnackBarOffline(TimesheetsActivity.this);
                    showShifts();
                } else {
                    Functions.sendAPIErrorEmail(TimesheetsActivity.this, error, userDetails[0], "getAuthToken - TimesheetsActivity");
                    AlertBox.showError("Server Offline", "Please contact us if you see this error.", TimesheetsActivity.this);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map params = new HashMap();
                // The API key is read from Preferences each time the headers are built and is sent
                // as Basic authorization.
                String APIKEY = Preferences.getDefaults("APIKEY", TimesheetsActivity.this);
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Basic " + APIKEY);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // SideDrawer handles every drawer choice; returning true marks the item as handled.
        SideDrawer.onItemSelected(item, TimesheetsActivity.this, TimesheetsActivity.this, userDetails, drawer);
        return true;
    }

    /**
     * The View parameter gives the signature Android needs for a click handler named in a layout.
     */
    public void reloadApp(View v) {
        Functions.reloadApp(TimesheetsActivity.this);
    }

    /**
     * Opens the timesheet storage screen, where the reconnection alert sends users to look for
     * unsent timesheets.
     */
    public void moveToTimesheetStorage(View view) {
        Intent intent = new Intent(TimesheetsActivity.this, TimesheetStorageActivity.class);
        startActivity(intent);
    }

}
