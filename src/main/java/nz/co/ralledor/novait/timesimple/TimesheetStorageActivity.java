/*
 * Lists the timesheets held in the local shift database that were submitted but not yet confirmed
 * received, and lets the user resend all of them in one batch. onCreate only wires the drawer, the
 * header and an empty adapter. Each onResume rebuilds mShifts from the database, orders it with
 * rearrangeShifts and picks one of three visibility states. Sending runs sendAllTimesheets, then
 * getAuthTokenForPush, then pushTimesheet once per pending row, with numberOfTimesheetsToPush
 * counting rows until every push has an answer. After that the session is deleted and the activity
 * restarts itself to reload the list.
 */
package nz.co.ralledor.novait.timesimple;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetStorageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read from preferences in onCreate and placed into every push body, so both must be stored
     * before a send.
     */
    private String OrgID, userFilemakerID;
    private ArrayList<TimesheetShift> mShifts = new ArrayList<>();
    private RelativeLayout progressBar;
    private LinearLayout noShifts;
    private RecyclerView recyclerView;
    private TimesheetStorageRecyclerViewAdapter adapter;
    /**
     * Static, and reassigned from ShiftDatabase.getInstance in each onCreate; list loading and
     * every push callback read and update rows through it.
     */
    private static ShiftDatabase shiftsDatabase;
    /**
     * Static, so every instance shares these header values; onCreate overwrites all three from
     * preferences, and the whole array is handed to SideDrawer on each menu selection.
     */
    private static String[] userDetails = {"No name was provided", "No email was provided", "image url"};
    /**
     * Not cancelable, so once shown it stays up until a callback dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Pending count for one batch, set in the token response and counted down per row; it only
     * matters between that response and the restart.
     */
    private int numberOfTimesheetsToPush = 0;
    /**
     * Also serves as the batch lock: disabled while a batch runs.
     */
    private Button sendAll;
    private DrawerLayout drawer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet_storage);
        Functions.FBAdditionalInfo(this);
        shiftsDatabase = ShiftDatabase.getInstance(this);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Submitting your timesheets...");

        userDetails[0] = Preferences.getDefaults("staff_display_name", this);
        userDetails[1] = Preferences.getDefaults("staff_email", this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", this);

        Toolbar drawerToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(drawerToolbar);

        //HAMBURGER
        drawer = findViewById(R.id.drawer_layout_timesheets);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView userEmail = header.findViewById(R.id.user_email);
        TextView userName = header.findViewById(R.id.user_name);
        TextView versionNumber = header.findViewById(R.id.v_number);
        String version = "3.4.4";
        versionNumber.setText("Version: " + version);
        userEmail.setText(userDetails[0]);
        userName.setText(userDetails[1]);
        ImageView userAvatar = header.findViewById(R.id.user_image);
        // Picasso loads the avatar URL asynchronously, scaled to 125 by 125 and cropped to a
        // circle, showing the launcher icon while loading and if the load fails.
        Picasso.get()
                .load(userDetails[2])
                .resize(125, 125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(userAvatar);

        // The toggle ties the toolbar's hamburger icon to the drawer; syncState draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, drawerToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Marked only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_unsent_timesheets);
        }

        userFilemakerID = Preferences.getDefaults("filemaker_id", this);
        OrgID = Preferences.getDefaults("OrgID", this);

        progressBar = findViewById(R.id.loading_content);
        recyclerView = findViewById(R.id.recycler_view_timesheets);
        noShifts = findViewById(R.id.noShifts);
        sendAll = findViewById(R.id.send_all);
        // The adapter starts over the still-empty list; initRecyclerView replaces it once shifts
        // have been loaded.
        adapter = new TimesheetStorageRecyclerViewAdapter(mShifts, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spinner stays until showShifts in onResume chooses the found or not-found state.
        loadingVisibility();

    }

    /**
     * Each of the three visibility methods shows exactly one of spinner, list or empty message and
     * hides the other two.
     */
    private void loadingVisibility() {
        progressBar.setVisibility(RelativeLayout.VISIBLE);
        recyclerView.setVisibility(RecyclerView.INVISIBLE);
        noShifts.setVisibility(LinearLayout.INVISIBLE);
    }

    private void timesheetsFoundVisibility() {
        progressBar.setVisibility(RelativeLayout.INVISIBLE);
        recyclerView.setVisibility(RecyclerView.VISIBLE);
        noShifts.setVisibility(LinearLayout.INVISIBLE);
    }

    private void timesheetsNotFoundVisibility() {
        progressBar.setVisibility(RelativeLayout.INVISIBLE);
        recyclerView.setVisibility(RecyclerView.INVISIBLE);
        noShifts.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkChecker.isInternetAvailable(TimesheetStorageActivity.this)) {
            Functions.showSnackBarOffline(TimesheetStorageActivity.this);
        } else {
            Functions.showSnackBarOnline(TimesheetStorageActivity.this);
        }

        // Runs on every resume, so coming back from another screen shows the current database
        // state.
        showShifts();
    }

    private void showShifts() {
        addShiftsFromLocalDatabase();
        areThereShifts();
    }

    /**
     * Copies submitted-but-not-received shifts from the local database into mShifts, which is
     * refilled on each load, so a timesheet sent meanwhile (by the background job) leaves the list.
     */
    private void addShiftsFromLocalDatabase() {
        // Clearing first keeps repeated resumes from stacking the same shifts again.
        mShifts.clear();
        try {
            List<Shift> storageShifts = shiftsDatabase.shiftDao().getShifts();
            for (Shift shift : storageShifts) {
                String shiftId = shift.getId();
                String shiftOrgId = shift.getOrgID();
                String shiftDate = shift.getDate();
                String shiftStartTime = shift.getStartTime();
                String shiftFinishTime = shift.getFinishTime();
                String shiftNotes = shift.getNotes();
                Double shiftMealBreak = shift.getMealBreak();
                String shiftClientName = shift.getClientName();
                String shiftStaffDesignation = shift.getStaffDesignation();
                String shiftClientId = shift.getClientId();
                String shiftManagerName = shift.getManagerName();
                Boolean shiftTimesheetAttached = shift.getTimesheetAttached();
                boolean shiftSubmitted = shift.getSubmitted();
                boolean shiftReceived = shift.getReceived();
                // Ids already added are skipped, so two database rows with the same id give one
                // card.
                boolean sameShiftExistsInShiftList = false;
                for (TimesheetShift timesheetShift : mShifts) {
                    if (shiftId.equals(timesheetShift.getShiftID())) {
                        sameShiftExistsInShiftList = true;
                        break;
                    }
                }
                // Example: submitted true and received false is listed; submitted true and
                // received true, or submitted false, is left out.
                if (shiftSubmitted && !shiftReceived && !sameShiftExistsInShiftList) {
                    createTimesheet(shiftId, shiftOrgId, shiftDate, shiftStartTime, shiftFinishTime, shiftNotes, shiftMealBreak, shiftClientName, shiftStaffDesignation, shiftClientId, shiftManagerName, shiftTimesheetAttached);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * The client name arrives as shiftLocation; if the constructor throws, only that shift is
     * dropped.
     */
    private void createTimesheet(String shiftID, String shiftOrgID, String shiftDate, String shiftStartTime, String shiftFinishTime, String shiftNotes, Double shiftMealBreak, String shiftLocation, String shiftStaffDesignation, String shiftClientID, String shiftManager, Boolean timesheet) {
        try {
            TimesheetShift timesheetShift = new TimesheetShift(shiftID, shiftOrgID, shiftDate, shiftStartTime, shiftFinishTime, shiftNotes, shiftMealBreak, shiftLocation, shiftStaffDesignation, shiftClientID, shiftManager, timesheet);
            mShifts.add(timesheetShift);
        } catch (Exception e) {
        }
    }

    private void areThereShifts() {
        if (!mShifts.isEmpty()) {
            rearrangeShifts();
            initRecyclerView();
        } else {
            timesheetsNotFoundVisibility();
        }
    }

    /**
     * Moves each shift that starts before 6 AM, as judged by shiftBeforeSixAM, after the other
     * shifts of its day. Lists with fewer than two entries are left as they are.
     */
    private void rearrangeShifts() {
        // Example: [Mon 05:00, Mon 09:00, Tue 08:00]. If shiftBeforeSixAM is true for 05:00, index
        // 0 is removed, leaving [Mon 09:00, Tue 08:00]. At k=0 the date is the same; at k=1 Tue
        // differs, so the shift is inserted at 1, giving [Mon 09:00, Mon 05:00, Tue 08:00].
        if (mShifts.size() >= 2) {
            for (int i = 0; i < mShifts.size(); i++) {
                try {
                    TimesheetShift shiftD = mShifts.get(i);
                    TimesheetShift shift = mShifts.get(i);
                    // shiftD and shift start as the same object; shiftD is later reused as the
                    // scan cursor while shift keeps the moved item. Dates are matched by exact
                    // string equality, and a ParseException leaves that shift where it is.
                    if (shiftD.shiftBeforeSixAM(mShifts.get(i).getStartTime())) {
                        mShifts.remove(i);
                        if (i != mShifts.size()) {
                            for (int k = i; k < mShifts.size(); k++) {
                                shiftD = mShifts.get(k);
                                if (!shift.getDate().equals(shiftD.getDate())) {
                                    mShifts.add(k, shift);
                                    break;
                                } else if (k == mShifts.size() - 1) {
                                    // The same day up to the end of the list: the shift goes last.
                                    mShifts.add(shift);
                                    break;
                                }
                            }
                        } else {
                            // The removed shift was the last one, so it goes back at the end, in
                            // the same place.
                            mShifts.add(shift);
                        }
                    }
                } catch (ParseException e) {
                }
            }
        }
    }

    /**
     * A fresh adapter is built over the same mShifts before the list is shown; the layout
     * animation slides rows in from the bottom when they are laid out.
     */
    private void initRecyclerView() {
        adapter = new TimesheetStorageRecyclerViewAdapter(mShifts, this);
        recyclerView.setAdapter(adapter);
        timesheetsFoundVisibility();
        // show animation
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
    }

    public void sendAllTimesheets(View view) {
        // Disabled at once so a second tap cannot start another batch. It is re-enabled when
        // offline or when the batch fails before its pushes. Otherwise the activity restarts.
        sendAll.setEnabled(false);
        if (NetworkChecker.isInternetAvailable(this)) {
            // With no listed shifts, no request is made.
            if (mShifts.size() > 0) {
                pd.show();

                // A new Volley queue for each batch, passed down so the token request, every push
                // and the session deletion share it.
                RequestQueue queue = Volley.newRequestQueue(this);

                getAuthTokenForPush(queue);

            } else {
                Toast.makeText(this, "There are no Timesheets to send.", Toast.LENGTH_LONG).show();
            }
        } else {
            sendAll.setEnabled(true);
            AlertBox.showWeakInternet(this);
        }
    }

    /**
     * Posts to the URL from FilemakerAPI.AuthSelect("CS") with Basic auth built from the stored
     * API key, and reads the session token from the reply. It then pushes every stored row that is
     * submitted and not received.
     */
    private void getAuthTokenForPush(RequestQueue q) {
        final RequestQueue queue = q;

        String authUrl = FilemakerAPI.AuthSelect("CS", this);
        StringRequest initialAuthRequest = new StringRequest(Request.Method.POST, authUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String authToken = "";

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // If the body has no "response" object, optJSONObject returns null and
                            // getString throws; the outer catch dismisses the dialog and
                            // re-enables the button.
                            JSONObject jobj = jObj.optJSONObject("response");
                            authToken = jobj.getString("token");

                            // The pushes and the later session deletion go through the token
                            // request's queue.
                            String employeeName = Preferences.getDefaults("staff_display_name", TimesheetStorageActivity.this);
                            try {

                                // Reads the database again rather than mShifts, because the push
                                // body needs signature, geolocation, perms and rating, which
                                // TimesheetShift is not constructed with.
                                List<Shift> storageShifts = shiftsDatabase.shiftDao().getShifts();
                                // One count for every stored row: a row not pushed is counted down
                                // here, a pushed one by its response, so zero means the loop is
                                // done and every push of the batch was answered.
                                numberOfTimesheetsToPush = storageShifts.size();
                                // Volley delivers responses on the main thread, the same thread
                                // running this loop, so no push answer can count down before the
                                // loop ends.
                                for (Shift shift : storageShifts) {
                                    boolean unsentShift = shift.getSubmitted();
                                    boolean receivedShift = shift.getReceived();

                                    // Example: three stored rows, two of them pending. The count
                                    // starts at 3, the skipped row brings it to 2, and the two
                                    // push answers bring it to 1 and then 0. The second answer
                                    // deletes the session and restarts the screen.
                                    if (unsentShift && !receivedShift) {
                                        String shiftId = shift.getId();
                                        String clientId = shift.getClientId();
                                        String shiftDate = shift.getDate();
                                        String startTime = shift.getStartTime();
                                        String finishTime = shift.getFinishTime();
                                        String mealBreak = String.valueOf(shift.getMealBreak());
                                        String notes = shift.getNotes();
                                        String signature = shift.getSignature();
                                        String managerName = shift.getManagerName();
                                        String geolocation = shift.getGeolocation();
                                        String insertFrom = "StorageActivity";
                                        String perms = shift.getPerms();
                                        String rating = shift.getRating();
                                        String finalAuthToken = authToken;
                                        String jsonData = CreateJSON.setTimesheetPushJsonBody(employeeName, shiftId, clientId, userFilemakerID, OrgID, shiftDate, startTime, finishTime, mealBreak, notes, signature, managerName, geolocation, insertFrom, perms, rating);
                                        pushTimesheet(jsonData, queue, finalAuthToken, shiftId);
                                    } else {
                                        numberOfTimesheetsToPush--;
                                    }
                                    // Zero here only after the last row, when no push is pending.
                                    if (numberOfTimesheetsToPush <= 0) {
                                        pd.dismiss();
                                        finish();
                                        // Finishing and then starting the same intent replaces
                                        // this screen with a fresh instance, which reloads the
                                        // list. No push request is awaiting an answer at this
                                        // point, so no session is deleted here.
                                        startActivity(getIntent());
                                    }
                                }
                            } catch (Exception e) {
                                // A failure while reading rows or building a body stops the loop;
                                // pushes already queued still run and answer.
                                pd.dismiss();
                                sendAll.setEnabled(true);
                            }
                        } catch (Exception e) {
                            pd.dismiss();
                            sendAll.setEnabled(true);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String employeeName = Preferences.getDefaults("staff_display_name", TimesheetStorageActivity.this);
                // A failed token request is reported through sendAPIErrorEmail under this method's
                // name, and the screen is given back so the user can send again.
                Functions.sendAPIErrorEmail(TimesheetStorageActivity.this, error, employeeName, "getAuthTokenForPush - TimesheetsStorageActivity");
                pd.dismiss();
                sendAll.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                String APIKEY = Preferences.getDefaults("APIKEY", TimesheetStorageActivity.this);
                headers.put("Authorization", "Basic " + APIKEY);

                return headers;
            }
        };
        queue.add(initialAuthRequest);
    }

    /**
     * Posts one timesheet body to the push URL with the token as a Bearer header. Every answer,
     * success or error, counts the batch down by one.
     */
    private void pushTimesheet(String jsonData, RequestQueue q, String token, final String shiftID) throws JSONException {
        final RequestQueue queue = q;
        String authToken;
        // An empty token shows the error and counts this shift as done without sending a request.
        if (token.equals("")) {
            AlertBox.showError("Server Offline", "Please call +6495550100 if you see this error.", this);
            numberOfTimesheetsToPush--;
            return;
        } else {
            authToken = token;
        }
        final String finalAuthToken = authToken;
        String url = getString(R.string.filemaker_url_push_timesheet);

        // A malformed body throws JSONException back to the caller's catch, which stops the loop.
        JSONObject data = new JSONObject(jsonData);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Counted down before the database update, so a failed update still lets
                        // the batch finish.
                        numberOfTimesheetsToPush--;
                        try {
                            // Marking the row received is what keeps the shift out of the reloaded
                            // list.
                            Shift shift = shiftsDatabase.shiftDao().findShiftById(shiftID);
                            shift.setReceived(true);
                            shiftsDatabase.shiftDao().updateShift(shift);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (numberOfTimesheetsToPush <= 0) {
                            // Only the answer that brings the count to zero ends the shared
                            // session, so it is deleted once per batch.
                            FilemakerAPI.deleteSession(finalAuthToken, queue, TimesheetStorageActivity.this);
                            pd.dismiss();
                            finish();
                            startActivity(getIntent());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Functions.printVolleyError(error);
                // A failed push stays unsent; like a success, it closes the session and restarts
                // the screen only once every push of the batch was answered.
                numberOfTimesheetsToPush--;
                if (numberOfTimesheetsToPush <= 0) {
                    FilemakerAPI.deleteSession(finalAuthToken, queue, TimesheetStorageActivity.this);
                    pd.dismiss();
                    finish();
                    startActivity(getIntent());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + finalAuthToken);

                return headers;
            }
        };
        // A zero timeout and a negative retry count, so Volley does not send a push a second time.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        queue.add(jsonRequest);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every menu item is routed to SideDrawer along with the user details and the drawer;
        // returning true marks the item as handled.
        SideDrawer.onItemSelected(menuItem, this, this, userDetails, drawer);
        return true;
    }
}
