/*
 * Lets staff review a chosen shift before signing: it shows the location, date and times from the
 * intent extras, lets start and finish be re-picked in quarter-hour steps, and requires a
 * meal-break choice and a supervisor name. The sign button runs checkAllFields, which sets
 * allFieldsAreValidated and the unpaid break. It then sends the shift fields, staff details from
 * Preferences, the break, the supervisor name and the latest GPS data to
 * TimesheetsSignatureActivity. Location updates start in onCreate (or after a grant), restart in
 * onResume and stop in onPause. The listener writes geoLocation and perms, which go with the sign
 * intent as they stand at that moment.
 */
package nz.co.ralledor.novait.timesimple;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.Objects;

public class TimesheetsReviewActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener{

        TextView srTitle;
        TextView mLocation;
        TextView mDate;
        EditText mStartTime;
        EditText mFinishTime;
        RadioGroup mMealBreak;
        RadioButton mMealBreakYes;
        RadioButton mMealBreakNo;
        EditText mNotes;
        EditText mSupervisorName;

        /**
         * Staff identifiers read from Preferences in onCreate and forwarded unchanged to the
         * signature screen.
         */
        private String userFilemakerID ;
        private String userFullName;
        /**
         * Shift values from the incoming intent; the pickers overwrite the start and finish times,
         * and shift_notes is overwritten only when validation passes.
         */
        private String shift_id;
        private String shift_client_id;
        private String shift_date;
        private String shift_start_time;
        private String shift_finish_time;
        private String shift_type;
        private String shift_notes;
        private String shift_location;

        /**
         * Set by checkAllFields on each press of sign and read right after it to decide whether to
         * navigate.
         */
        private boolean allFieldsAreValidated = false;

        /**
         * Hours of unpaid break: 0.5 for "yes", 0 for "no" with notes. It is sent through
         * String.valueOf, giving "0.5" or "0.0".
         */
        private double unpaidMealBreak = 0.0;


        private LocationListener locationListener; // The callback interface that is triggered at the specified conditions.
        private LocationManager locationManager;

        /**
         * Empty until the first fix arrives, then latitude and longitude separated by one space.
         */
        public String geoLocation = "" ;
        /**
         * Status sent with the sign intent: "Listener not started" until a callback fires, "1"
         * after a fix, "0" after the GPS provider is disabled.
         */
        public String perms = "Listener not started";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timesheet_review);


        userFilemakerID = Preferences.getDefaults("filemaker_id", TimesheetsReviewActivity.this);
        userFullName = Preferences.getDefaults("staff_display_name", TimesheetsReviewActivity.this);
        Functions.FBAdditionalInfo(this);

        mLocation = findViewById(R.id.location_text_view);
        mDate = findViewById(R.id.date_text_view);
        mStartTime = findViewById(R.id.start_time_edit_text);
        mFinishTime = findViewById(R.id.finish_time_edit_text);
        mMealBreak = findViewById(R.id.meal_break_options);
        mMealBreakYes = findViewById(R.id.meal_break_yes);
        mMealBreakNo = findViewById(R.id.meal_break_no);
        mNotes = findViewById(R.id.notes_text);
        mSupervisorName = findViewById(R.id.supervisors_name_text);

        mStartTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // The dialog opens at 00:00 in 12-hour mode, whatever the field holds. The chosen
                // time is rounded to the nearest quarter hour and stored as "HH:mm:00"; for
                // example, 9:07 becomes "09:00:00".
                mTimePicker = new TimePickerDialog(TimesheetsReviewActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        mStartTime.setText("");
                        int[] newTime = getNear15Minute(selectedHour, selectedMinute);

                        mStartTime.setText(String.format("%02d:%02d:00",newTime[0],newTime[1]));
                        // Stored so the sign intent carries the picked time. checkAllFields
                        // compares the field text against the original intent extra, not against
                        // this field.
                        shift_start_time = mStartTime.getText().toString();
                    }
                }, 0, 0, false);//No 24 hour time
                mTimePicker.show();
            }
        });

        mFinishTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // Works the same as the start picker, for the finish time.
                mTimePicker = new TimePickerDialog(TimesheetsReviewActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        mFinishTime.setText("");
                        int[] newTime = getNear15Minute(selectedHour, selectedMinute);
                        mFinishTime.setText(String.format("%02d:%02d:00",newTime[0],newTime[1]));
                        shift_finish_time = mFinishTime.getText().toString();

                    }
                }, 0, 0, false);//No 24 hour time
                mTimePicker.show();
            }
        });

        // Must run after the views are found, because setInformation writes into them.
        getIncomingIntent();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if no action bar exists after setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * Handle the back action of the top toolbar
                 */
                startActivity(new Intent(TimesheetsReviewActivity.this, TimesheetsActivity.class));
            }
        });

        // Navigation happens only when checkAllFields has set the flag; otherwise the field errors
        // it set stay visible.
        final Button sign = findViewById(R.id.sign_shift);
        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllFields();
                if (allFieldsAreValidated) {
                    Intent intent = new Intent(TimesheetsReviewActivity.this, TimesheetsSignatureActivity.class);

                    intent.putExtra("shift_staff_name", userFullName);
                    intent.putExtra("shift_staff_id", userFilemakerID);
                    intent.putExtra("shift_id", shift_id);
                    intent.putExtra("shift_client_id", shift_client_id);
                    intent.putExtra("shift_date", shift_date);
                    intent.putExtra("shift_start_time", shift_start_time);
                    intent.putExtra("shift_finish_time", shift_finish_time);
                    intent.putExtra("shift_type", shift_type);
                    intent.putExtra("shift_notes", shift_notes);
                    intent.putExtra("shift_location", shift_location);
                    // Sends "0.5" or "0.0". If no break option was ever chosen, validation fails,
                    // so this value is not sent.
                    intent.putExtra("shift_break", String.valueOf(unpaidMealBreak));
                    intent.putExtra("shift_managers_name",mSupervisorName.getText().toString());
                    // Holds whatever the listener last wrote; it is still empty, with perms
                    // "Listener not started", if no callback has fired.
                    intent.putExtra("geolocation", geoLocation);
                    intent.putExtra("permissions", perms);

                    startActivity(intent);
                }
            }
        });

        // Closes the soft keyboard when a text field loses focus; the supervisor field below does
        // the same.
        mNotes.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        mSupervisorName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });



        locationManager = (LocationManager)  getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested from the main thread, so these callbacks run on the main thread's
        // looper and can set the fields without locking.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                /*
                 * We have a new location
                 */
                perms = "1";
                // Just save the double of latitude and longitude
                geoLocation = location.getLatitude() + " " + location.getLongitude();

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
            public void onProviderEnabled(String s) {
            }


            @Override
            public void onProviderDisabled(String s) {
                // Only a disabled GPS provider marks perms "0"; a later fix sets it back to "1".
                perms = "0";
            }

        };

        // Asks for permissions only when neither fine nor coarse location is granted; otherwise
        // updates start at once. Request code 10 links the user's answer to
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET},10);
        }
        else
        {
            getLocation();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Removing updates here stops GPS use while paused. The manager is then nulled, so a
            // getLocation call before onResume (a grant that arrives while paused) requests
            // nothing; onResume gets the manager again and requests the updates anew.
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }catch (Exception e){

        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            // Only the first result, for fine location, is checked; coarse alone being granted
            // does not start updates here.
            case 10:
                /* If the user has allowed then get the location */
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Requests GPS updates with zero minimum time and distance, so every fix is delivered. Any
     * exception, such as a SecurityException when permission is missing, is swallowed, and nothing
     * is requested.
     */
    private void getLocation() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }catch (Exception ex)
        {
        }

    }

    /**
     * Runs after onCreate as well, so the same listener may be registered twice;
     * requestLocationUpdates replaces an earlier request for the same listener. A fresh manager is
     * fetched because onPause nulled it.
     */
    @Override
    public void onResume() {
        super.onResume();
        locationManager = (LocationManager)  getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }


    /**
     * Rounds to the nearest quarter hour and returns {hour, minute}. intervals/2 is 7 under
     * integer division, so remainders 0–7 round down and 8–14 round up. For example, 10:07 gives
     * 10:00, 10:08 gives 10:15, and 23:53 reaches minute 60, which wraps to 00:00.
     */
    private static int[] getNear15Minute(int hourOfDay, int minuteOfHour) {

        int intervals = 15;
        int remainder = minuteOfHour % intervals;
        int minute;
        if (remainder <= (intervals/2) ) { // round down
            minute = minuteOfHour - remainder;
        } else // round up...
            minute = minuteOfHour + (intervals-remainder);
        int[] result = new int[2];
        // Rounding up to 60 minutes carries into the next hour
        result[0] = (hourOfDay + minute / 60) % 24;
        result[1] = minute % 60;

        return result;
    }

    /**
     * Recomputes every field error on each call. The supervisor name must have a non-space
     * character, and a meal-break option must be chosen. Choosing "no" needs notes, and notes are
     * also needed when either time differs from the incoming extras. On success it copies the
     * notes into shift_notes and sets the flag.
     */
    private void checkAllFields() {
        String string_start_time = mStartTime.getText().toString();
        String string_finish_time = mFinishTime.getText().toString();
        // Only spaces are removed, so a name of spaces counts as empty, while tabs or newlines
        // would not.
        String stringSupervisorName = String.valueOf(mSupervisorName.getText()).replace(" ","");
        String stringNotes = String.valueOf(mNotes.getText()).replace(" ","");;

        // Tri-state: null when no option is chosen, false for "no" without notes, true otherwise.
        Boolean mealBreak_boolean = null;
        Boolean notes_generic_boolean = false;
        Boolean supervisor_boolean = false;
        Boolean changed_times_boolean;
        Boolean notes_specific_boolean = false;

        if (TextUtils.isEmpty(mSupervisorName.getText()) || stringSupervisorName.equals("")) {
            mSupervisorName.setError("Please provide your supervisor's name");
            supervisor_boolean = false;
        }else{
            mSupervisorName.setError(null);
            supervisor_boolean = true;
        }

        // Uses the non-short-circuit "|", so both comparisons always run. Times count as changed
        // if either text differs from the shift's time in the intent (the pickers overwrite the
        // stored value).
        changed_times_boolean = (!string_start_time.equals(getIntent().getStringExtra("shift_start_time")) | !string_finish_time.equals(getIntent().getStringExtra("shift_finish_time")));

        // "Yes" records a 0.5-hour unpaid break and never needs notes on its own.
        if (mMealBreakYes.isChecked()) {
            mNotes.setError(null);
            notes_specific_boolean = false;
            mealBreak_boolean = true;
            unpaidMealBreak = 0.5;

            mMealBreakYes.setError(null);
            mMealBreakNo.setError(null);
        }else if (mMealBreakNo.isChecked()) {

            if (TextUtils.isEmpty(mNotes.getText()) || stringNotes.equals("")) {
                notes_specific_boolean = false;
                mNotes.setError("Please state why you didn't have a meal break");
                mealBreak_boolean = false;
                unpaidMealBreak = 0.0;

                mMealBreakYes.setError(null);
                mMealBreakNo.setError(null);
            }else {
                mNotes.setError(null);
                notes_specific_boolean = true;
                mealBreak_boolean = true;
                unpaidMealBreak = 0;

                mMealBreakYes.setError(null);
                mMealBreakNo.setError(null);
            }
        }else{
            // Puts errors on both buttons; unpaidMealBreak keeps whatever value an earlier call
            // left.
            mMealBreakYes.setError("Please select whether you had a 30 min meal break");
            mMealBreakNo.setError("Please select whether you had a 30 min meal break");
            notes_specific_boolean = false;
            mealBreak_boolean = null;
        }

        // With empty notes, the changed-time message takes priority over the meal-break message on
        // the notes field.
        if (TextUtils.isEmpty(mNotes.getText())||stringNotes.equals("")) {
            if (changed_times_boolean) {
                mNotes.setError("Please state why your shift time has changed");
            }

            else if (mealBreak_boolean != null && !mealBreak_boolean) {

                if (TextUtils.isEmpty(mNotes.getText())||stringNotes.equals("")) {
                    mNotes.setError("Please state why you didn't have a meal break");
                }else {
                    mNotes.setError(null);
                    notes_generic_boolean = true;
                }
            }

            // With unchanged times and a valid break choice, empty notes are accepted.
            if (!changed_times_boolean && mealBreak_boolean != null && mealBreak_boolean) {
                mNotes.setError(null);
                notes_generic_boolean = true;
            }

        }else{
            // Any notes that are not blank pass this check, whatever the times or break choice.
            notes_generic_boolean = true;
        }

        // Example: supervisor "Sam", "no" with notes "busy", times unchanged gives true, true,
        // true, so validation passes. Changing the finish time while leaving the notes empty
        // leaves notes_generic_boolean false, so it fails.
        if (mealBreak_boolean == null || !notes_generic_boolean || !supervisor_boolean || !mealBreak_boolean) {
            allFieldsAreValidated = false;
        }else {

            mMealBreakYes.setError(null);
            mMealBreakNo.setError(null);
            shift_notes = mNotes.getText().toString();

            allFieldsAreValidated = true;
        }
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Required by the implemented interface; both pickers use their own anonymous listeners, so
     * this method does nothing.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Reads the extras the adapter put into the intent, all as Strings, and shows them.
     */
    private void getIncomingIntent() {

        shift_id = getIntent().getStringExtra("shift_id");
        shift_client_id = getIntent().getStringExtra("shift_client_id");
        shift_date = getIntent().getStringExtra("shift_date");
        shift_start_time = getIntent().getStringExtra("shift_start_time");
        shift_finish_time = getIntent().getStringExtra("shift_finish_time");
        shift_type = getIntent().getStringExtra("shift_type");
        shift_notes = getIntent().getStringExtra("shift_notes");
        shift_location = getIntent().getStringExtra("shift_location");

        setInformation(shift_location, shift_date, shift_start_time, shift_finish_time);

    }

    /**
     * The start and finish text set here is the baseline that checkAllFields compares with the
     * intent extras.
     */
    private void setInformation(String location, String date, String start_time, String finish_time) {

        mLocation.setText(location);
        mDate.setText(date);
        mStartTime.setText(start_time);
        mFinishTime.setText(finish_time);
    }
}
