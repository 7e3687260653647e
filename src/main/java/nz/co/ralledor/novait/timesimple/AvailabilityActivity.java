/*
 * Shows a staff member's shift availability for one month as a list under a collapsible calendar,
 * and keeps it in step with a FileMaker server through Volley requests. On resume it gets a
 * session token and reads the staff member's records into mDaysAPI. loadDaysOfTheMonth then builds
 * local AvailabilityDay objects for a month in mDays, copies the server values onto them, and
 * hands that month's slice, mMonthDays, to the adapter. On pause or back it gets a new token,
 * rereads the server copy into mDaysToCheck, merges values of 2 from it into mDays, and sends each
 * unpushed day as a create or an update. Shared fields such as authToken and NumberOfCalls carry
 * state between these chained callbacks, and the read and push chains close the server session
 * with FilemakerAPI.deleteSession when they end normally.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.shrikanthravi.collapsiblecalendarview.data.Day;
import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's listener so side drawer clicks reach onNavigationItemSelected.
 * Its fields are shared by the Volley callbacks, which Volley delivers on the main thread, so they
 * are read and written one callback at a time.
 */
public class AvailabilityActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Index 0 holds the display name, 1 the email and 2 the avatar URL; onCreate overwrites all
     * three from preferences, and the array is passed on to SideDrawer and to the error mails.
     */
    private static String[] userDetails = {"No name was provided", "No email was provided", "image url"};
    /**
     * Holds the server records from today on, as parsed by getAvailability; it is cleared at the
     * start of each successful read, and loadDaysOfTheMonth copies its values onto matching days
     * in mDays. Being static, it outlives a single instance of the activity.
     */
    public static ArrayList<AvailabilityDay> mDaysAPI = new ArrayList<>(); // get AVAILABILITY FOR STAFF
    String shiftDate;
    /**
     * Scratch values reused for each record while a response is parsed; the three shift values are
     * reset to 0 per record, so one record never inherits another's shifts.
     */
    int amAv, pmAv, nightAv, staffID, recordID;
    /**
     * When this equals 1, both response parsers set all three shifts of every record to 3.
     */
    int notAv;
    /**
     * Read from preferences in onCreate; an empty value sends the user to sign in, and the value
     * goes into every read and push request body.
     */
    private String userFilemakerID;
    /**
     * The most recently built AvailabilityDay, shared as scratch by loadDaysOfTheMonth and both
     * parsers.
     */
    AvailabilityDay day;
    /**
     * First day of the month the calendar moved to, parsed in onMonthChange and passed to
     * loadDaysOfTheMonth.
     */
    Date newMonthDate;
    /**
     * Set once in onCreate; records dated before it are dropped by both parsers, and each read
     * ends by loading its month.
     */
    Date todayDate;
    JSONObject objectFieldData;
    JSONObject fieldData;
    /**
     * Set by the search loop in loadDaysOfTheMonth and reset to false at the end of that method,
     * so every call starts its search clear.
     */
    Boolean foundADayWithSameDate = false;
    private Day dayDate;
    /**
     * Push requests in flight: each queued push adds one and each answer, success or error, takes
     * one away; reaching 0 deletes the session. It is never reset, so it depends on every queued
     * request getting an answer.
     */
    private int NumberOfCalls = 0;

    /**
     * The server copy read just before a push; only jsonForPushAvailability reads it.
     */
    private ArrayList<AvailabilityDay> mDaysToCheck = new ArrayList<>();
    /**
     * Every local day built so far, across all months visited since the last read; it is cleared
     * on each successful read and is the source of all pushes.
     */
    private ArrayList<AvailabilityDay> mDays = new ArrayList<>();
    /**
     * The shown month's days in date order, rebuilt by initRecyclerView; list position n is day n
     * + 1 of the month.
     */
    private ArrayList<AvailabilityDay> mMonthDays = new ArrayList<>();
    private RecyclerView recyclerView; //1. Setup the recycler view
    private AvailabilityRecyclerViewAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout progressBar;//creating ProgressBar to be used
    private TextView textLoading;
    private CollapsibleCalendar collapsibleCalendar; // Setup calendar
    private LinearLayout noConnection;
    private DrawerLayout drawer;
    /**
     * One Volley queue, created in onCreate and shared by every request here.
     */
    private RequestQueue queue;
    private String OrgID;
    /**
     * Starts empty and is replaced by each token response; the header overrides read it when the
     * request is sent, so a newer token applies to requests still waiting in the queue.
     */
    private String authToken = "";
    private String staffName;

    /**
     * Wires up views, drawer, calendar and the request queue; no data is loaded here, since the
     * first read starts in onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability);

        Functions.FBAdditionalInfo(this);

        //Setup preferences for User.
        userDetails[0] = Preferences.getDefaults("staff_display_name", this);
        userDetails[1] = Preferences.getDefaults("staff_email", this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", this);

        // Setup toolbar in the Navigation bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout_availability);

        // Setup side drawer XML
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The overflow icon opens the colour key built in onCreateOptionsMenu.
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_key_24dp));

        View header = navigationView.getHeaderView(0);
        TextView email = header.findViewById(R.id.user_email);
        TextView name = header.findViewById(R.id.user_name);
        TextView version_number = header.findViewById(R.id.v_number);
        version_number.setText("Version: " + "3.4.4");

        email.setText(userDetails[0]);
        name.setText(userDetails[1]);

        ImageView imageView = header.findViewById(R.id.user_image);
        // Loads the avatar at 125 by 125 pixels cropped to a circle; the launcher icon stands in
        // while loading and when the load fails, so a missing URL still shows an image.
        Picasso.get().load(userDetails[2]).resize(125, 125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round).into(imageView);


        // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Taken before any request is made, because both parsers and the first loadDaysOfTheMonth
        // depend on it.
        todayDate = DateFunctions.getTodayDateNZ();

        ////// Finish setup of side drawer

        // Highlight the selected item has been done by NavigationView
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_availability);
        }

        //Check if user profile is setup. Go to sign in page if not.
        userFilemakerID = Preferences.getDefaults("filemaker_id", this);
        staffName = Preferences.getDefaults("staff_display_name", this);
        OrgID = Preferences.getDefaults("OrgID", this);
        // A null ID makes equals throw, and the catch sends the user to sign in as well. This
        // activity is not finished here, so the rest of onCreate still runs.
        try {
            if (userFilemakerID.equals("")) {
                Intent intent = new Intent(this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }

        ////////// Setup everything to do with the recycler view
        recyclerView = findViewById(R.id.recycler_view_availability);
        progressBar = findViewById(R.id.loading_content);
        textLoading = findViewById(R.id.loading_shifts_title);
        noConnection = findViewById(R.id.no_connection);
        // Starts with the empty mMonthDays; initRecyclerView replaces both the list and the
        // adapter on every load.
        adapter = new AvailabilityRecyclerViewAdapter(mMonthDays, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept so that onDaySelect and scrollToToday can scroll the list directly.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        //Setup the request queue and the calendar
        queue = Volley.newRequestQueue(this);
        collapsibleCalendar = findViewById(R.id.calendar_view);
        // Needs collapsibleCalendar to be assigned first, because it attaches the listener to it.
        setUpCalendar();

        //setup recycler view visability
        recyclerView.setVisibility(View.INVISIBLE);
        // Loading state: the list stays hidden and the progress view shows until a read finishes
        // or fails.
        noConnection.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        collapsibleCalendar.setVisibility(View.VISIBLE);

        Button reload = findViewById(R.id.button_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Functions.reloadApp(AvailabilityActivity.this);
            }
        });
    }

    /**
     * Used whenever the device is offline or the token request fails; it hides both the list and
     * the calendar.
     */
    private void noConnectionVisibility() {
        recyclerView.setVisibility(View.INVISIBLE);
        noConnection.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        collapsibleCalendar.setVisibility(View.INVISIBLE);

        Functions.showSnackBarOffline(this);
    }

    /**
     * Shows the list and the calendar and hides the progress and no-connection views.
     */
    private void connectionVisibility() {
        recyclerView.setVisibility(View.VISIBLE);
        noConnection.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        collapsibleCalendar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // The push is queued before the pause completes, but its answers arrive afterwards through
        // the queue.
        pushAvailability();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh read; a successful answer clears mDays and mDaysAPI and
        // rebuilds today's month from the server copy.
        if (NetworkChecker.isInternetAvailable(this)) {
            Functions.showSnackBarOnline(this);
            getAuthToken(queue);
        } else {
            noConnectionVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // Queues a push, then finishAffinity closes this activity together with the activities
        // below it in the task.
        pushAvailability();
        finishAffinity();
    }

    private void pushAvailability() {

        // Offline, nothing is sent and mDays keeps its unsent values only for as long as this
        // instance lives.
        if (NetworkChecker.isInternetAvailable(this)) {
            getAuthTokenForPush(queue);
        }
    }

    // Filling out the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.availability_help, menu);

        //Set colours for menu items
        MenuItem MI = menu.getItem(0); // No availability
        // Titles the first four menu items in order, each with the background colour its status
        // has in the list, so the menu acts as a colour key; the menu must hold at least four
        // items, or getItem throws.
        SpannableString spanString = new SpannableString("No Availability");
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, spanString.length(), 0);
        spanString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.no_information)), 0, spanString.length(), 0);
        MI.setTitle(spanString);

        MI = menu.getItem(1); // available
        spanString = new SpannableString("Available");
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, spanString.length(), 0);
        spanString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.available)), 0, spanString.length(), 0);
        MI.setTitle(spanString);

        MI = menu.getItem(2); // Not availability
        spanString = new SpannableString("Not Available");
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, spanString.length(), 0);
        spanString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.not_available)), 0, spanString.length(), 0);
        MI.setTitle(spanString);

        MI = menu.getItem(3); // Booked shift
        spanString = new SpannableString("Booked Shift");
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, spanString.length(), 0);
        spanString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.booked)), 0, spanString.length(), 0);
        MI.setTitle(spanString);

        return true;
    }

    /**
     * Only two callbacks act: a day tap scrolls the list, and a month change rebuilds the list
     * from data already held.
     */
    private void setUpCalendar() {
        collapsibleCalendar.setCalendarListener(new CollapsibleCalendar.CalendarListener() {
            @Override
            public void onDaySelect() {
                dayDate = collapsibleCalendar.getSelectedDay();
                // getDay is the day of the month counting from 1, while positions count from 0, so
                // selecting the 15th scrolls to position 14. This holds because mMonthDays lists
                // the whole month in date order.
                int day = dayDate.getDay() - 1;
                // SNAP_TO_START puts the chosen day at the top of the list instead of scrolling
                // only far enough to bring it into view.
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(AvailabilityActivity.this) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(day);


                linearLayoutManager.startSmoothScroll(smoothScroller);

            }

            @Override
            public void onItemClick(View view) {
            }

            @Override
            public void onDataUpdate() {
            }

            @Override
            public void onMonthChange() {
                if (NetworkChecker.isInternetAvailable(AvailabilityActivity.this)) {
                    // The calendar's month counts from 0, hence the + 1: getMonth() of 2 gives
                    // "01/3/" followed by the year, and the pattern below still reads a
                    // single-digit month.
                    String firstOfMonthText = "01/" + Integer.toString(collapsibleCalendar.getMonth() + 1) + "/" + Integer.toString(collapsibleCalendar.getYear());

                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // If parsing fails, newMonthDate keeps its previous value, which is null
                        // before the first successful parse, and that value is passed on.
                        newMonthDate = formatter.parse(firstOfMonthText);
                    } catch (ParseException e) {

                    }
                    // No server request is made here; values come from mDaysAPI as left by the
                    // last read.
                    loadDaysOfTheMonth(newMonthDate);
                } else {
                    noConnectionVisibility();
                }
            }

            @Override
            public void onWeekChange(int position) {
            }
        });
    }

    /**
     * Makes sure the month of date exists in mDays, copies server values from mDaysAPI onto the
     * days, then shows that month through initRecyclerView.
     */
    private void loadDaysOfTheMonth(Date date) {
        //Create an instance of calendar
        Calendar calendarDaysOfMonth = Calendar.getInstance();
        //set the calendar to the date chosen
        calendarDaysOfMonth.setTime(date);
        //Set the calendar to the first day of the month
        calendarDaysOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // month counts from 0 and drives the day loop below, while selectedMonth and selectedYear
        // are read from formatted text, so a March date gives selectedMonth 3; these are compared
        // with AvailabilityDay.getMonth and getYear here and in initRecyclerView.
        final int month = calendarDaysOfMonth.get(Calendar.MONTH);
        int selectedMonth = Integer.parseInt(DateFormat.format("MM", date).toString());
        int selectedYear = Integer.parseInt(DateFormat.format("yyyy", date).toString());
        //Check to see if we have dates for that month yet. If not, create them.
        for (int x = 0; x < mDays.size(); x++) {
            int tempMonth = mDays.get(x).getMonth();
            int tempYear = mDays.get(x).getYear();
            // A single matching day is enough, since months are always added whole by the loop
            // below.
            if (tempMonth == selectedMonth && tempYear == selectedYear) {
                foundADayWithSameDate = true;
                break;
            }
        }
        if(foundADayWithSameDate == false){
            // Adds one day at a time until the Calendar rolls into the next month, giving 28 to 31
            // entries. Each starts with all shifts at 0 and record ID 0, so a later push for it
            // creates a new record with POST.
            while (month == calendarDaysOfMonth.get(Calendar.MONTH)) { //loop through the month
                day = new AvailabilityDay(calendarDaysOfMonth.getTime(),0,0,0,0);
                mDays.add(day);
                calendarDaysOfMonth.add(Calendar.DATE, 1);
            }
        }

        //The loop will load all data that is logged in the app and available on Filemaker.
        for (int availabilityAppCounter = 0; availabilityAppCounter < mDays.size(); availabilityAppCounter++) {
            // Compares every day in mDays with every server record by Date.equals, so dates must
            // match to the millisecond. If two records share a date, the later one in mDaysAPI
            // wins.
            AvailabilityDay availabilityApp = mDays.get(availabilityAppCounter);
            for (int availabilityAPICounter = 0; availabilityAPICounter < mDaysAPI.size(); availabilityAPICounter++) {
                AvailabilityDay availabilityAPI = mDaysAPI.get(availabilityAPICounter);
                //Copy the Filemaker availability onto the matching day in the app
                if (availabilityAPI.getAvailabilityDate().equals(availabilityApp.getAvailabilityDate())) {
                    availabilityApp.setAMAvailability(availabilityAPI.getAMAvailability());
                    availabilityApp.setPMAvailability(availabilityAPI.getPMAvailability());
                    availabilityApp.setNIGHTAvailability(availabilityAPI.getNIGHTAvailability());
                    availabilityApp.setRecordId(availabilityAPI.getRecordId());
                    availabilityApp.setHadAPIData(false);
                }
            }
        }
        // Reset here so the next call's search starts from false.
        foundADayWithSameDate = false;
        initRecyclerView(selectedMonth, selectedYear);
    }

    /**
     * Builds a new list and adapter instead of changing the old ones. The list holds the same
     * AvailabilityDay objects as mDays, so changes made through the adapter reach the objects the
     * push reads.
     */
    private void initRecyclerView(int month, int year) {
        //Take all the days of the selected month and year and apply them to the recycler view.
        mMonthDays = new ArrayList<>();
        for (int x = 0; x < mDays.size(); x++) {
            if (mDays.get(x).getMonth() == month && mDays.get(x).getYear() == year) {
                mMonthDays.add(mDays.get(x));
            }
        }
        adapter = new AvailabilityRecyclerViewAdapter(mMonthDays, this);
        recyclerView.setAdapter(adapter);
        // Scrolls before the list is made visible, so the first view already shows today when
        // today is in this month.
        scrollToToday();
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Clearing first stops repeated loads from stacking listeners; the added listener only
        // calls the base class methods.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Finds today in the shown month and puts it at the top of the list: if today is the 9th, it
     * scrolls to position 8. When today is not in this month, day stays null and the list does not
     * move.
     */
    private void scrollToToday() {
        Integer day = null;
        for (int x = 0; x < mMonthDays.size(); x++) {
            AvailabilityDay temp = mMonthDays.get(x);
            if (temp.isToday()) {
                day = temp.getDay() - 1;
            }
        }
        if (day != null) {
            linearLayoutManager.scrollToPositionWithOffset(day, 0);
        }
    }

    /**
     * Starts the read chain: a POST with Basic auth from the stored APIKEY returns a session token
     * under response.token, which is stored in authToken before getAvailability runs.
     */
    private void getAuthToken(final RequestQueue queue) {
        String url = FilemakerAPI.AuthSelect("CS", this);
        final StringRequest getTokenRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectFileMaker;
                        JSONObject result;
                        try {
                            jsonObjectFileMaker = new JSONObject(response);
                            // If "response" is absent, optJSONObject gives null, and the
                            // NullPointerException from getString is caught by the second catch,
                            // which sends no mail.
                            result = jsonObjectFileMaker.optJSONObject("response");
                            authToken = result.getString("token");
                            // getAvailability can throw JSONException while building its body; it
                            // is caught below and mailed.
                            getAvailability(queue);

                        } catch (JSONException e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "Get Auth Token Crash", "Availability - JSONException: " + e, "");
                        } catch (Exception e) {
                        }

                        // Runs after both the success path and the caught failures.
                        progressBar.setVisibility(View.INVISIBLE);

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error mail and alert are only sent while the device is online; with no
                // connection, only the no-connection view is shown.
                if (NetworkChecker.isInternetAvailable(AvailabilityActivity.this)) {
                    Functions.sendAPIErrorEmail(AvailabilityActivity.this, error, userDetails[0], "getAuthToken - AvailabilityActivity");
                    AlertBox.showError("Server Offline", "Please call us if you see this error.", AvailabilityActivity.this);
                }
                noConnectionVisibility();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when the request is sent, so the key is read from preferences
                // at that moment.
                String authKey = Preferences.getDefaults("APIKEY", AvailabilityActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Basic " + authKey);
                return params;
            }

        };
        queue.add(getTokenRequest);
    }

    /**
     * Reads every availability record for this staff member and organisation; it needs a token
     * from getAuthToken and returns with an alert when authToken is empty.
     */
    private void getAvailability(final RequestQueue queue) throws JSONException {
        //Get any data from Filemaker
        if (authToken.equals("")) {
            AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", this);
            return;
        }
        //Server
        final String url = getString(R.string.filemaker_url_get_availability);
        // CreateJSON builds the body; if it is not valid JSON, the JSONObject constructor throws,
        // and the exception goes to the caller.
        String json = CreateJSON.getAvailability(userFilemakerID, OrgID);
        JSONObject jsonObjectSend = new JSONObject(json);

        final JsonObjectRequest getAvailabilityRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObjectFileMaker) {
                        try {
                            // Both lists are emptied before parsing, so the local model is rebuilt
                            // from the server answer, and months visited earlier are only rebuilt
                            // when shown again.
                            mDays.clear();
                            mDaysAPI.clear();
                            JSONObject result = jsonObjectFileMaker.optJSONObject("response");
                            final JSONArray localJSONResults = result.getJSONArray("data");
                            for (int x = 0; x < localJSONResults.length(); x++) {
                                //Checking each record
                                objectFieldData = localJSONResults.getJSONObject(x);
                                fieldData = objectFieldData.optJSONObject("fieldData");
                                // recordId sits on the outer record, while the shift and date
                                // fields sit under fieldData.
                                recordID = objectFieldData.getInt("recordId");
                                staffID = fieldData.getInt("StaffID");
                                shiftDate = fieldData.getString("Date");
                                // Shift fields may arrive as empty strings. getInt would throw on
                                // "", so they are checked with getString first, and an empty one
                                // reads as 0, not as the previous record's value.
                                amAv = 0;
                                pmAv = 0;
                                nightAv = 0;
                                if (!fieldData.getString("AM").equals("")) {
                                    amAv = fieldData.getInt("AM");
                                }
                                if (!fieldData.getString("PM").equals("")) {
                                    pmAv = fieldData.getInt("PM");
                                }
                                if (!fieldData.getString("Night").equals("")) {
                                    nightAv = fieldData.getInt("Night");
                                }
                                if (notAv == 1) {
                                    amAv = 3;
                                    pmAv = 3;
                                    nightAv = 3;
                                }
                                //Convert fieldData.Date to date
                                Date availabilityDate = null;
                                // The server date puts the month first, so text starting "07/03/"
                                // reads as the third of July.
                                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                                try {
                                    availabilityDate = formatter.parse(shiftDate);
                                } catch (ParseException e) {
                                    // After a failed parse, availabilityDate stays null and the
                                    // record is skipped below.
                                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAvailability Crash", "Availability - ParseException: " + e, "");

                                } catch (Exception e) {
                                }
                                // Days before todayDate, and records whose date could not be read,
                                // never reach mDaysAPI.
                                if (availabilityDate != null && !availabilityDate.before(todayDate)) {
                                    //Create a new availability day
                                    day = new AvailabilityDay(availabilityDate, amAv, pmAv, nightAv, recordID);
                                    // Marks the day as coming from the server response.
                                    day.setHadAPIData(true);
                                    AvailabilityActivity.mDaysAPI.add(day);
                                }
                            }
                            //Load the days of the current month
                            loadDaysOfTheMonth(todayDate);


                        } catch (JSONException e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAvailability Crash", "Availability - JSONException: " + e, "");

                        }
                        // Reached after the parse loop and loadDaysOfTheMonth(todayDate), which
                        // shows today's month whatever the calendar shows. The session is deleted
                        // and the list shown even if parsing threw.
                        FilemakerAPI.deleteSession(authToken, queue, AvailabilityActivity.this);
                        connectionVisibility();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FilemakerAPI.deleteSession(authToken, queue, AvailabilityActivity.this);
                // On a failed read, today's month is still built, from whatever mDays and mDaysAPI
                // already held.
                loadDaysOfTheMonth(todayDate);
                connectionVisibility();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        // Makes the list visible before the reply arrives.
        connectionVisibility();
        queue.add(getAvailabilityRequest);
    }

    /**
     * Starts the push chain; it matches getAuthToken except that it goes on to
     * getAvailabilityToCheck, mails every exception, and shows no alert on error.
     */
    private void getAuthTokenForPush(final RequestQueue queue) {
        String url = FilemakerAPI.AuthSelect("CS", this);
        final StringRequest getTokenRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObjectFileMaker;
                        JSONObject result;
                        try {
                            jsonObjectFileMaker = new JSONObject(response);
                            result = jsonObjectFileMaker.optJSONObject("response");
                            authToken = result.getString("token");
                            getAvailabilityToCheck(queue);

                        } catch (Exception e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAuthTokenForPush Crash", "Availability - JSONException: " + e, "");

                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (NetworkChecker.isInternetAvailable(AvailabilityActivity.this)) {
                    Functions.sendAPIErrorEmail(AvailabilityActivity.this, error, userDetails[0], "getAuthTokenForPush - AvailabitlityActivity");
                }
                noConnectionVisibility();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = Preferences.getDefaults("APIKEY", AvailabilityActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", "Basic " + authKey);
                return params;
            }

        };
        queue.add(getTokenRequest);
    }

    /**
     * Rereads the server copy just before pushing. Each read refills mDaysToCheck, which
     * jsonForPushAvailability compares with mDays.
     */
    private void getAvailabilityToCheck(final RequestQueue queue) throws JSONException {
        //get all availability from Filemaker to check to see what needs to be updated/pushed to Filemaker.
        if (authToken.equals("")) {
            AlertBox.showError("Server Offline", "Please call +6400000000 if you see this error.", this);
            return;
        }
        //Server
        final String url = getString(R.string.filemaker_url_get_availability);
        String json = CreateJSON.getAvailability(userFilemakerID, OrgID);
        JSONObject jsonObjectSend = new JSONObject(json);

        final JsonObjectRequest getAvailabilityRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObjectFileMaker) {
                        try {
                            // Only this list is refilled; mDays keeps the local values that are
                            // about to be pushed.
                            mDaysToCheck.clear();
                            JSONObject result = jsonObjectFileMaker.optJSONObject("response");
                            final JSONArray localJSONResults = result.getJSONArray("data");
                            for (int x = 0; x < localJSONResults.length(); x++) {
                                //Checking each record in results
                                objectFieldData = localJSONResults.getJSONObject(x);
                                fieldData = objectFieldData.optJSONObject("fieldData");
                                recordID = objectFieldData.getInt("recordId");
                                staffID = fieldData.getInt("StaffID");
                                shiftDate = fieldData.getString("Date");
                                amAv = 0;
                                pmAv = 0;
                                nightAv = 0;
                                if (!fieldData.getString("AM").equals("")) {
                                    amAv = fieldData.getInt("AM");
                                }
                                if (!fieldData.getString("PM").equals("")) {
                                    pmAv = fieldData.getInt("PM");
                                }
                                if (!fieldData.getString("Night").equals("")) {
                                    nightAv = fieldData.getInt("Night");
                                }
                                if (notAv == 1) {
                                    amAv = 3;
                                    pmAv = 3;
                                    nightAv = 3;
                                }
                                //Convert fieldData.Date to date
                                Date availabilityDate = null;
                                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                                try {
                                    availabilityDate = formatter.parse(shiftDate);
                                } catch (ParseException e) {
                                    SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAvailabilityToCheck Crash", "Availability - ParseException: " + e, "");

                                }
                                // Applies the same date filter as getAvailability, so days before
                                // todayDate find no server match during the merge.
                                if (availabilityDate != null && !availabilityDate.before(todayDate)) {
                                    //Create a new availability day
                                    day = new AvailabilityDay(availabilityDate, amAv, pmAv, nightAv, recordID);
                                    day.setHadAPIData(true);
                                    mDaysToCheck.add(day);
                                }
                            }
                            // Runs only after a successful parse; a JSONException stops the push
                            // and leaves the session open.
                            jsonForPushAvailability();


                        } catch (JSONException e) {
                            SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "getAvailabilityToCheck Crash", "Availability - JSONException: " + e, "");

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed read nothing is pushed; the days keep their pushed flags and are
                // tried on the next push.
                FilemakerAPI.deleteSession(authToken, queue, AvailabilityActivity.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        queue.add(getAvailabilityRequest);
    }

    /**
     * For each local day, copies any shift set to 2 on the server over the local value, then
     * queues days not yet pushed. The pushed flag is set once a request is queued, and cleared
     * again if that request fails.
     */
    private void jsonForPushAvailability() throws JSONException {
        //Compare records in mDays to days on Filemaker
        AvailabilityDay dayToPush;
        for (int x = 0; x < mDays.size(); x++) {
            dayToPush = mDays.get(x);
            // Matches a server day to a local one by Date.equals; several matches for one date
            // each apply their values of 2.
            for (AvailabilityDay dayFilemaker : mDaysToCheck) {
                if (dayFilemaker.getAvailabilityDate().equals(dayToPush.getAvailabilityDate())) {
                    //Keep any value of 2 set on Filemaker
                    if (dayFilemaker.getAMAvailability() == 2) {
                        dayToPush.setAMAvailability(2);
                    }
                    if (dayFilemaker.getPMAvailability() == 2) {
                        dayToPush.setPMAvailability(2);
                    }
                    if (dayFilemaker.getNIGHTAvailability() == 2) {
                        dayToPush.setNIGHTAvailability(2);
                    }
                }
            }
            // A day already pushed by this instance is skipped, so each day is sent at most once
            // until a failure clears its flag or a read rebuilds mDays.
            if (dayToPush.getPushed() == false) {
                String json = CreateJSON.setAvailabilityPushJsonBody(dayToPush, userFilemakerID, OrgID, staffName);
                // An empty body from CreateJSON means there is nothing to send for the day, so it
                // is neither sent nor counted.
                if (!json.equals("")) {
                    pushAvailability(queue, json, dayToPush.getRecordId(), dayToPush);
                    dayToPush.setPushed(true);
                    NumberOfCalls++;
                }
            }
        }
        // Zero here means nothing was queued now and no earlier push is still waiting, so the
        // session can be closed at once.
        if (NumberOfCalls == 0) {//Nothing needed to push.
            FilemakerAPI.deleteSession(authToken, queue, this);
        }
    }

    /**
     * Sends one day: a day with a record ID gets a PATCH to the push URL with that ID appended (ID
     * 57 makes the URL end in 57), and a day with ID 0 gets a POST that creates a record.
     */
    private void pushAvailability(final RequestQueue queue, String json, final int recordId, final AvailabilityDay dayToPushAPI) throws JSONException {
        //Pushes the new availability to FM
        final String url;
        int request;
        if (recordId != 0) {
            url = getString(R.string.filemaker_url_push_availability) + recordId;
            request = Request.Method.PATCH;
        } else {
            url = getString(R.string.filemaker_url_push_availability);
            request = Request.Method.POST;
        }
        JSONObject jsonObjectSend = new JSONObject(json);

        final JsonObjectRequest pushAvailabilityRequest = new JsonObjectRequest(request, url, jsonObjectSend,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObjectFileMaker) {
                        int recordIdSetup;
                        //We have a successful create or update
                        if (dayToPushAPI.getRecordId() == 0) {
                            //we have a new record and need to update recordID
                            JSONObject results;
                            // A created record answers with its new ID under response.recordId.
                            results = jsonObjectFileMaker.optJSONObject("response");
                            try {
                                //Get the recordID
                                recordIdSetup = results.getInt("recordId");
                                // The ID is stored on the pushed day and on every day in mDays
                                // with the same date, so the next push for that date sends a PATCH
                                // instead of creating a second record.
                                dayToPushAPI.setRecordId(recordIdSetup);
                                for (int counter = 0; counter < mDays.size(); counter++) {
                                    AvailabilityDay dayTemp = mDays.get(counter);
                                    if (dayTemp.getAvailabilityDate().equals(dayToPushAPI.getAvailabilityDate())) {
                                        //We have the day
                                        dayTemp.setRecordId(recordIdSetup);
                                    }
                                }

                            } catch (JSONException e) {
                                SimpleMail.sendEmail(getResources().getString(R.string.email_for_crashes), "pushAvailability Crash", "Availability - JSONException: " + e, "");

                            }
                        }
                        // The last answer to arrive shows the list and closes the session.
                        NumberOfCalls--;
                        if (NumberOfCalls == 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            //Log out
                            FilemakerAPI.deleteSession(authToken, queue, AvailabilityActivity.this);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The day is sent again on the next push, and the last answer still closes the
                // session.
                dayToPushAPI.setPushed(false);
                // Errors count down too, so a failed push still lets the last answer close the
                // session.
                NumberOfCalls--;
                if (NumberOfCalls == 0) {
                    FilemakerAPI.deleteSession(authToken, queue, AvailabilityActivity.this);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        queue.add(pushAvailabilityRequest);
    }

    //Side drawer item selected
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        SideDrawer.onItemSelected(item, this, this, userDetails, drawer);
        // SideDrawer handles the navigation; returning true shows the item as selected.
        return true;
    }
}
