package nz.co.ralledor.novait.timesimple;

import android.app.ProgressDialog;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Shows timesheet history for shifts kept in the local ShiftDatabase. The list is rebuilt on every
 * resume and is shown either as a list or as the "no shifts" view.
 */
public class TimesheetsHistoryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Reference items
    private static ShiftDatabase shiftsDatabase; // The reference to the database
    private Date shiftDateFormat; // Shift Date format
    private Date todayDate;
    private RelativeLayout progressBar;
    private TimesheetsHistoryRecyclerViewAdapter adapter; // The adapter
    private RecyclerView recyclerView;
    private LinearLayout noShifts;
    private Button sendAll;
    // Drawer
    private DrawerLayout drawer;
    /**
     * Static, so every instance of this activity shares one array. onCreate overwrites all three
     * entries from preferences, and the same array is passed to SideDrawer.
     */
    private static String[] userDetails = {"No name was provided", "No email was provided", "image url"};
    /**
     * The shift date and finish time are joined with a single space and must match this pattern.
     * For example, a date in MM/dd/yyyy form, a space, then "HH:mm".
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    //timesheet items
    private String OrgID;
    private int numberOfTimesheetsToPush = 0;
    private ArrayList<TimesheetShift> mShifts = new ArrayList<>();
    private ProgressDialog pd;
    private String userFilemakerID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet_history);

        Functions.FBAdditionalInfo(this);

        shiftsDatabase = ShiftDatabase.getInstance(this);
        // Make the drawer and rest of the process with the user image

        userDetails[0] = Preferences.getDefaults("staff_display_name", this);
        userDetails[1] = Preferences.getDefaults("staff_email", this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", this);
        userFilemakerID = Preferences.getDefaults("filemaker_id", this);
        OrgID = Preferences.getDefaults("OrgID", this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout_timesheets);


        NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        TextView user_name_text = header.findViewById(R.id.user_email);
        TextView user_email_text = header.findViewById(R.id.user_name);
        //get the app version
        TextView versionNameView = header.findViewById(R.id.v_number);
        String versionName = "Version: " + "3.4.4";
        versionNameView.setText(versionName);

        user_name_text.setText(userDetails[0]);
        user_email_text.setText(userDetails[1]);


        ImageView user_image = header.findViewById(R.id.user_image);
        // The avatar is resized to 125x125 and cropped to a circle. The launcher icon shows while
        // the image loads and again if loading fails.
        Picasso.get().load(userDetails[2]).resize(125, 125).transform(new CropCircleTransformation()).placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(user_image);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // A null bundle means this is a first creation. On recreation the navigation view restores
        // its own checked item, so it is not forced here.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_timesheet_history);
        }

        userFilemakerID = Preferences.getDefaults("filemaker_id", this);
        OrgID = Preferences.getDefaults("OrgID", this);



        // A missing ID makes equals throw, and the catch sends the user to sign-in as well. This
        // activity keeps setting itself up behind the sign-in screen.
        try {
            if (userFilemakerID.equals("")) {
                startActivity(new Intent(this, SignInActivity.class));
            }
        } catch (Exception e) {
            startActivity(new Intent(this, SignInActivity.class));
        }

        progressBar = findViewById(R.id.loading_content);
        recyclerView = findViewById(R.id.recycler_view_timesheets);
        noShifts = findViewById(R.id.noShifts);

        // The adapter is attached with the still-empty list so the RecyclerView has an adapter
        // before any data loads. initRecyclerView replaces it.
        adapter = new TimesheetsHistoryRecyclerViewAdapter(mShifts, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Starts in the loading state. onResume always follows onCreate and switches to the found
        // or not-found view.
        loadingVisibility();
    }


    private void loadingVisibility() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    private void timesheetsFoundVisibility() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        noShifts.setVisibility(View.INVISIBLE);
    }

    private void timesheetsNotFoundVisibility() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        noShifts.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check for internet availability
        if (!NetworkChecker.isInternetAvailable(this)) {
            Functions.showSnackBarOffline(this);
        } else {
            Functions.showSnackBarOnline(this);
        }
        // Runs on every resume. addShiftsFromLocalDatabase refills mShifts, so each shift shows its
        // current state.
        showShifts();
    }

    /**
     * This method is responsible for showing the data
     */
    private void showShifts() {

        //look into phone db
        addShiftsFromLocalDatabase();
        areThereShifts();
    }

    private void addShiftsFromLocalDatabase() {
        //getting the shifts from the local database
        //going over all the shifts to add them into the list view
        mShifts.clear();
        try {
            List<Shift> shifts = shiftsDatabase.shiftDao().getShifts();

            for (Shift s : shifts) {
                String shiftDate = s.getDate();
                String endTime = s.getFinishTime();
                // A date or time that does not parse leaves out that shift alone.
                try {
                    shiftDateFormat = formatDate.parse(shiftDate + " " + endTime);
                } catch (ParseException e) {
                    continue;
                }
                //shift finished within the history range, or its timesheet is attached
                if ((shiftDateFormat.after(DateFunctions.getHistoryDate()) && shiftDateFormat.before(DateFunctions.getDayBeforeYesterdayDate())) || s.getTimesheetAttached()) {

                    // Shift IDs are compared with equals. An ID already in mShifts is not added
                    // twice.
                    boolean add = true;

                    //this checks if the shift is already added to the
                    //list view of shifts to show. If it is, it doesn't add it
                    //otherwise, it just adds it
                    for (TimesheetShift shiftToAdd : mShifts) {
                        if (s.getId().equals(shiftToAdd.getShiftID())) {
                            add = false;
                            break;
                        }
                    }
                    //if the shift was not found in the list, we add it.
                    if (add) {
                        //creating the timesheet
                        createTimesheet(s.getId(), s.getOrgID(), s.getDate(), s.getStartTime(), s.getFinishTime(), s.getNotes(), s.getMealBreak(), s.getClientName(), s.getStaffDesignation(), s.getClientId(), s.getManagerName(), s.getTimesheetAttached());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a timesheet object from the given shift data and adds it to the list of shifts to show
     */
    private void createTimesheet(String shiftId, String shiftOrgID, String shiftDate, String shiftStartTime, String shiftFinishTime, String shiftNotes, Double shiftMealBreak, String shiftClientName, String shiftStaffDesignation, String shiftClientId, String shiftManagerName, Boolean shiftTimesheetAttached) {
        try {
            //based on the given data, we create the appropriate objects to show.
            TimesheetShift shift = new TimesheetShift(shiftId, shiftOrgID, shiftDate, shiftStartTime, shiftFinishTime, shiftNotes, shiftMealBreak, shiftClientName, shiftStaffDesignation, shiftClientId, shiftManagerName, shiftTimesheetAttached);
            mShifts.add(shift);
        } catch (Exception e) {
        }
    }

    /**
     * An empty list goes straight to the not-found view, with no sorting and no new adapter.
     */
    private void areThereShifts() {
        if (!mShifts.isEmpty()) {
            rearrangeShifts();
            initRecyclerView();
        } else {
            timesheetsNotFoundVisibility();
        }
    }

    private void rearrangeShifts() {

        //arranging the shifts by date
        Collections.sort(mShifts, new Comparator<TimesheetShift>() {
            @Override
            public int compare(TimesheetShift o1, TimesheetShift o2) {
                // Order follows whatever TimesheetShift.getDate compares by.
                return o1.getDate().compareTo(o2.getDate());
            }
        });

        // With fewer than two shifts, the sorted order is kept as is.
        if (mShifts.size() >= 2) {
            for (int i = 0; i < mShifts.size(); i++) {
                // A ParseException from shiftBeforeSixAM skips only that shift, and the loop moves
                // on to the next index.
                try {
                    TimesheetShift s = mShifts.get(i);
                    //checking if the shift is a night shift (ie: start time before 6AM)
                    if (s.shiftBeforeSixAM(mShifts.get(i).getStartTime())) {
                        //removing the shift
                        mShifts.remove(i);
                        //checking if it is not at the end of the arraylist
                        if (i != mShifts.size()) {
                            for (int x = i; x < mShifts.size(); x++) {
                                TimesheetShift s2 = mShifts.get(x);
                                //if the date is not equal to the shift date
                                if (!s.getDate().equals(s2.getDate())) {
                                    //set the new shift in the index and then move the rest of the shifts
                                    mShifts.add(x, s);
                                    //break
                                    break;
                                }
                                //the same day up to the end of the list
                                else if (x == mShifts.size() - 1) {
                                    //the shift goes last.
                                    mShifts.add(s);
                                    //break
                                    break;
                                }
                            }
                        }
                        //shift is at the bottom when is a last night shift.
                        else {
                            //adding it at the end of arralist
                            mShifts.add(s);
                        }


                    }

                } catch (ParseException e) {
                }
            }
        }
    }

    /**
     * This method is responsible of initializing the recyclerview by adding each shift
     */
    private void initRecyclerView() {
        // Creating the recycler view

        adapter = new TimesheetsHistoryRecyclerViewAdapter(mShifts, this);
        // A new adapter is built on the current mShifts on every call, so rows reflect the list as
        // it stands now.
        recyclerView.setAdapter(adapter);
        timesheetsFoundVisibility();

        // Animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_slide_from_bottom);
        // The layout animation is set after the adapter and visibility change and plays when the
        // list is next laid out.
        recyclerView.setLayoutAnimation(controller);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Always returns true, so the selected item is shown as checked.
        SideDrawer.onItemSelected(item, this, this, userDetails, drawer);
        return true;
    }
}
