/*
 * Shows the signed-in staff member's stored contact details in editable boxes and turns edits into
 * an HTML change-request email. onCreate reads the name, email, avatar and ID from Preferences and
 * opens SignInActivity when no ID is stored. It then wires the toolbar and side drawer and leaves
 * the screen loading, with sending disabled. Each time the screen returns, onResume checks
 * connectivity and either shows the offline panel or calls getStaffDetails, which fills the boxes
 * and records the baseline values. The click handler userSaveData compares the boxes with that
 * baseline, marks each field unchanged or changed, and flags bad values. It hands the message to
 * AlertBox.showProfileAlert only when its final checks pass.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Implements the drawer listener so taps on side-drawer items arrive at onNavigationItemSelected,
 * registered in onCreate.
 */
public class ProfileActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private Toast toast;
    private String userFilemakerID;
    /**
     * Static, so one array is shared by every instance and outlives it; onCreate overwrites all
     * three slots from Preferences. Index 0 holds the display name, 1 the email and 2 the avatar
     * URL, and the same array is handed to SideDrawer.
     */
    private static String[] userDetails = {"No name was provided", "No email was provided", "image url"};
    //Persistent For Checking
    String fnameConst, lnameConst, emailConst, phoneConst, mobileConst, streetConst, suburbConst, cityConst, postcodeConst;
    //Specific Information
    String fname, lname, email, phone, mobile, street, suburb, city, postcode;
    //Messages
    String to, from = null, subject, body;
    private EditText firstNameTextBox;
    private EditText lastNameTextBox;
    private EditText emailTextBox;
    private EditText phoneTextBox;
    private EditText mobileTextBox;
    private EditText streetTextBox;
    private EditText suburbTextBox;
    private EditText cityTextBox;
    private EditText pcTextBox;
    //Email Snippets
    String smEmail, smPhone, smMobile, smStreet, smSuburb, smCity, smPostcode;
    //Layouts
    private LinearLayout noConnection;
    private RelativeLayout progressBar;
    private TextView textLoading;
    private LinearLayout nameLayout, staffcDetailsTitle;
    private ScrollView contentLayout;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        userDetails[0] = Preferences.getDefaults("staff_display_name", this);
        userDetails[1] = Preferences.getDefaults("staff_email", this);
        userDetails[2] = Preferences.getDefaults("staff_avatar", this);
        userFilemakerID = Preferences.getDefaults("filemaker_id", this);

        //Facebook additional info
        Functions.FBAdditionalInfo(this);

        //If no staff ID is stored, send user to login
        try {
            // An empty ID opens SignInActivity; a null ID makes equals throw NullPointerException,
            // which the catch turns into the same redirect. Neither path returns, so the rest of
            // onCreate still runs after the sign-in screen is started.
            if (userFilemakerID.equals("")) {
                Intent intent = new Intent(ProfileActivity.this, SignInActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            //If you get an exception send user to login
            Intent intent = new Intent(ProfileActivity.this, SignInActivity.class);
            startActivity(intent);
        }

        //Load Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, which the drawer toggle below attaches its open and
        // close icon to.
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout_staff_details);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Side Nav Drawer Details
        View headerView = navigationView.getHeaderView(0);
        TextView nav_user_email = headerView.findViewById(R.id.user_email);
        TextView nav_user_name = headerView.findViewById(R.id.user_name);
        TextView nav_app_version = headerView.findViewById(R.id.v_number);
        nav_app_version.setText("Version: " + "3.4.4");
        nav_user_email.setText(userDetails[0]);
        nav_user_name.setText(userDetails[1]);
        ImageView profilePictureView = headerView.findViewById(R.id.user_image);
        // Loads the avatar URL from userDetails[2] into the drawer header, scaled to 125 by 125
        // pixels and cropped to a circle; the round launcher icon shows while loading and when the
        // load fails.
        Picasso.get()
                .load(userDetails[2])
                .resize(125, 125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(profilePictureView);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // As a drawer listener the toggle keeps its icon in step while the drawer slides, and
        // syncState matches the icon to the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Only on a fresh start; when the activity is recreated from saved state this call is
        // skipped.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_staff_details);
        }


        //Loading screen related - Basic
        progressBar = findViewById(R.id.loading_content);
        textLoading = findViewById(R.id.loading_data_title);
        nameLayout = findViewById(R.id.staff_name_layout);
        staffcDetailsTitle = findViewById(R.id.staff_cDetails_title);
        contentLayout = findViewById(R.id.staff_content_layout);
        sendBtn = findViewById(R.id.staff_sendBtn);

        noConnection = findViewById(R.id.no_connection_profile);
        progressBar = findViewById(R.id.loading_content);
        textLoading = findViewById(R.id.loading_shifts_title);

        firstNameTextBox = findViewById(R.id.staff_fname_editor);
        lastNameTextBox = findViewById(R.id.staff_lname_editor);
        emailTextBox = findViewById(R.id.staff_email_editor);
        phoneTextBox = findViewById(R.id.staff_phone_editor);
        mobileTextBox = findViewById(R.id.staff_mobile_editor);
        streetTextBox = findViewById(R.id.staff_street_editor);
        cityTextBox = findViewById(R.id.staff_city_editor);
        pcTextBox = findViewById(R.id.staff_postcode_editor);
        suburbTextBox = findViewById(R.id.staff_suburb_editor);


        emailTextBox.setScroller(new Scroller(this));
        phoneTextBox.setScroller(new Scroller(this));
        mobileTextBox.setScroller(new Scroller(this));
        streetTextBox.setScroller(new Scroller(this));
        cityTextBox.setScroller(new Scroller(this));
        pcTextBox.setScroller(new Scroller(this));
        suburbTextBox.setScroller(new Scroller(this));

        // Starting state: the spinner shows, while the offline panel, name, title and details are
        // hidden and sending is disabled. onResume moves the screen out of this state.
        noConnection.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.INVISIBLE);
        staffcDetailsTitle.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        sendBtn.setEnabled(false);
    }


    /**
     * Offline state, used by onResume and by userSaveData when the network check fails: only the
     * no-connection panel shows and the send button is disabled.
     */
    private void noConnectionVisibility() {
        noConnection.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        nameLayout.setVisibility(View.INVISIBLE);
        staffcDetailsTitle.setVisibility(View.INVISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        sendBtn.setEnabled(false);
        //Show No Connection Warning
        Functions.showSnackBarOffline(this);
    }

    /**
     * Hides only the offline panel and the spinner; the details stay hidden and sending stays
     * disabled until getStaffDetails reveals them.
     */
    private void connectionVisibility() {
        noConnection.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        //Check if user is online or not
        if (NetworkChecker.isInternetAvailable(this)) {
            // Runs on every return to the foreground, so the boxes are refilled from Preferences
            // each time, replacing any edits not yet sent.
            connectionVisibility();
            Functions.showSnackBarOnline(this);
            //Poll details from user preferences
            getStaffDetails();
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            noConnectionVisibility();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    /**
     * Copies the nine stored contact values into the Const fields and the edit boxes, then reveals
     * the details and enables sending. userSaveData calls equals on the Const fields, so this must
     * have run first; the send button is only enabled here.
     */
    private void getStaffDetails() {
        //Persistent For Checking
        fnameConst = Preferences.getDefaults("First_Name", this);
        lnameConst = Preferences.getDefaults("Last_Name", this);
        emailConst = Preferences.getDefaults("Staff_Email", this);
        phoneConst = Preferences.getDefaults("Staff_Phone", this);
        mobileConst = Preferences.getDefaults("Staff_Mobile", this);
        streetConst = Preferences.getDefaults("Staff_Street", this);
        suburbConst = Preferences.getDefaults("Staff_Suburb", this);
        cityConst = Preferences.getDefaults("Staff_City", this);
        postcodeConst = Preferences.getDefaults("Staff_Postcode", this);

        //Set Editor Text
        firstNameTextBox.setText(fnameConst);
        lastNameTextBox.setText(lnameConst);
        emailTextBox.setText(emailConst);
        phoneTextBox.setText(phoneConst);
        mobileTextBox.setText(mobileConst);
        streetTextBox.setText(streetConst);
        suburbTextBox.setText(suburbConst);
        cityTextBox.setText(cityConst);
        pcTextBox.setText(postcodeConst);

        nameLayout.setVisibility(View.VISIBLE);
        staffcDetailsTitle.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(true);
    }


    //Side Drawer
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Passes the tapped item, this activity (twice), the shared userDetails array and the
        // drawer to SideDrawer.onItemSelected; returning true tells NavigationView to show the
        // item as selected.
        SideDrawer.onItemSelected(item, this, this, userDetails, drawer);
        return true;
    }

    //Method That uses Internet Connectivity only
    public void userSaveData(View view) {
        // Reads the boxes only when the network check passes; offline it switches to the offline
        // state and nothing is read or sent. Takes a View so it can serve as a click handler.
        if (NetworkChecker.isInternetAvailable(this)) {
            fname = firstNameTextBox.getText().toString();
            lname = lastNameTextBox.getText().toString();
            subject = "Request: Update User Details for: " + fname + " " + lname;
            email = emailTextBox.getText().toString();
            phone = phoneTextBox.getText().toString();
            mobile = mobileTextBox.getText().toString();
            street = streetTextBox.getText().toString();
            suburb = suburbTextBox.getText().toString();
            city = cityTextBox.getText().toString();
            postcode = pcTextBox.getText().toString();

            // The recipient comes from the EmailContact preference. The check below treats the
            // form as unchanged when email, phone, mobile and postcode match exactly and street,
            // suburb and city match after lower-casing and removing spaces, so "12 Main St" equals
            // "12main st". First and last name are not part of it.
            to = Preferences.getDefaults("EmailContact", this);
            //If there is no change to the details send an alert:
            if (emailConst.equals(email) && phoneConst.equals(phone) && mobileConst.equals(mobile) &&
                    streetConst.toLowerCase().replace(" ", "").equals(street.toLowerCase().replace(" ", "")) &&
                    suburbConst.toLowerCase().replace(" ", "").equals(suburb.toLowerCase().replace(" ", "")) &&
                    cityConst.toLowerCase().replace(" ", "").equals(city.toLowerCase().replace(" ", "")) &&
                    postcodeConst.equals(postcode)
            ) {
                // Cancelling the earlier toast lets repeated taps replace the message instead of
                // queueing several.
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(this, "There is no updated information to send!", Toast.LENGTH_SHORT);

                toast.show();
            } else {
                //Email
                if (emailConst.equals(email) || emailConst.equals("") || email.equals("")) {
                    // Marked unchanged when the email matches the baseline or when either the old
                    // or the new value is empty; only a change between two non-empty addresses is
                    // validated.
                    smEmail = Functions.htmlTextEmail("default") + "Email: " + email + "</p>";
                } else {
                    // An invalid new address sets an error on the box and gives smEmail no new
                    // value; the final check below also rejects it, so nothing is sent.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        emailTextBox.setError("Incorrect Email format eg: example@example.com");
                    } else {
                        smEmail = Functions.htmlTextEmail("change") + "Email: " + email + "</p>";
                    }
                }
                //Phone
                if (phoneConst.equals(phone)) {
                    // Phone has no validation: any difference from the baseline, including
                    // clearing it, is marked as a change.
                    smPhone = Functions.htmlTextEmail("default") + "Phone: " + phone + "</p>";
                } else {
                    smPhone = Functions.htmlTextEmail("change") + "Phone: " + phone + "</p>";
                }
                //Mobile
                if (mobileConst.equals(mobile) || mobileConst.equals("")) {
                    smMobile = Functions.htmlTextEmail("default") + "Mobile: " + mobile + "</p>";
                } else {
                    // A changed mobile needs at least 9 characters, spaces included: "021123456"
                    // passes, while "02112345" (8) gets an error.
                    if (mobile.equals("") || mobile.length() <= 8) {
                        mobileTextBox.setError("Please provide a correct mobile phone number");
                    } else {
                        smMobile = Functions.htmlTextEmail("change") + "Mobile: " + mobile + "</p>";
                    }
                }
                //Street Address
                if (streetConst.toLowerCase().replace(" ", "").equals(street.toLowerCase().replace(" ", "")) || streetConst.equals("")) {
                    // Compared ignoring case and spaces as in the check above; a street entered
                    // when none was stored counts as unchanged, and clearing a stored one sets an
                    // error.
                    smStreet = Functions.htmlTextEmail("default") + "Street Address: " + street + "</p>";
                } else {
                    if (street.equals("")) {
                        streetTextBox.setError("Please provide a street address");
                    } else {
                        smStreet = Functions.htmlTextEmail("change") + "Street Address: " + street + "</p>";
                    }
                }
                //Suburb
                if (suburbConst.toLowerCase().replace(" ", "").equals(suburb.toLowerCase().replace(" ", ""))) {
                    // Suburb is never validated; any difference after ignoring case and spaces is
                    // marked as a change, including a suburb added where none was stored.
                    smSuburb = Functions.htmlTextEmail("default") + "Suburb: " + suburb + "</p>";
                } else {
                    smSuburb = Functions.htmlTextEmail("change") + "Suburb: " + suburb + "</p>";
                }
                //City
                if (cityConst.toLowerCase().replace(" ", "").equals(city.toLowerCase().replace(" ", "")) || cityConst.equals("")) {
                    // Same rule as street: case and spaces are ignored, a city added when none was
                    // stored counts as unchanged, and clearing a stored city sets an error.
                    smCity = Functions.htmlTextEmail("default") + "City: " + city + "</p>";
                } else {
                    if (city.equals("")) {
                        cityTextBox.setError("Please provide a correct city");
                    } else {
                        smCity = Functions.htmlTextEmail("change") + "City: " + city + "</p>";
                    }
                }
                //Postcode - a newly added postcode counts as a change
                if (postcodeConst.equals("") && !postcode.equals("")) {
                    // No length check happens here, but the final check still requires exactly 4
                    // characters, so a new 3-character postcode is marked as a change yet never
                    // sent.
                    smPostcode = Functions.htmlTextEmail("change") + "Postal Code: " + postcode + "</p>";
                } else if (postcodeConst.equals(postcode) || postcodeConst.equals("") || postcode.equals("")) {
                    // Also reached when the postcode was cleared; it is then marked unchanged here
                    // and fails the final non-empty check.
                    smPostcode = Functions.htmlTextEmail("default") + "Postal Code: " + postcode + "</p>";
                } else {
                    // A changed postcode of other than 4 characters is flagged.
                    if (postcode.equals("") || postcode.length() != 4) {
                        // For example, a change from "1010" to "101" or "10100" gets an error,
                        // while "1010" to "1011" is marked as a change.
                        pcTextBox.setError("Please provide a correct postcode");
                    } else {
                        smPostcode = Functions.htmlTextEmail("change") + "Postal Code: " + postcode + "</p>";
                    }
                }


                // Each field line pairs an htmlTextEmail prefix chosen above with a closing </p>;
                // the name line always uses the default prefix and the deadline line the alert
                // prefix.
                body = "<h2>A staff member wishes to change their contact details.</h2>" +
                        "<h3 style='text-decoration:underline'>Changes are highlighted in yellow below: </h3>" +
                        Functions.htmlTextEmail("default") + "Name: " + fname + " " + lname + " " + "</p>" +
                        smEmail + smPhone + smMobile + smStreet + smSuburb + smCity + smPostcode +
                        "<h3 style='text-decoration:underline'>These changes must be updated in the following places: </h3>" +
                        "<h3><ul><li>The Database<li>Agency Staff Contacts<li>Ace Payroll<li>Website Users</ul></h3>" +
                        Functions.htmlTextEmail("alert") + "This needs to be completed within 48 hours. " + "</p>";

                //Email, phone and Mobile Validations
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                        !mobile.equals("") &&
                        !street.equals("") && !city.equals("") &&
                        !postcode.equals("") &&
                        mobile.length() >= 9 &&
                        postcode.length() == 4) {

                    // Reached only when every field, changed or not, passes. The email must match
                    // the platform pattern, the mobile must have at least 9 characters, street and
                    // city must be non-empty, and the postcode must have exactly 4 characters. An
                    // unchanged value that fails, such as a stored 3-character postcode, also
                    // blocks sending.
                    AlertBox.showProfileAlert(this, to, body, subject);
                }
            }
        } else {
            // The network is checked again at tap time, since the connection may have dropped
            // after onResume.
            noConnectionVisibility();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the reload itself is done in
     * Functions.reloadApp.
     */
    public void reloadApp(View view) {
        Functions.reloadApp(this);
    }
}
