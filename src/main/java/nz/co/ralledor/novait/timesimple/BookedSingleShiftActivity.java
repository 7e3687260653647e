/*
 * Shows the details of one booked shift passed in as Intent extras and offers three actions: dial
 * the client, navigate to the client's address, or open the contact screen. onCreate sets the
 * layout before reading the extras because setInformation looks up the placeholder views. The
 * extra values are also kept in fields so the click handlers can use the phone number and address
 * later. The toolbar's up arrow finishes the activity.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

public class BookedSingleShiftActivity extends AppCompatActivity {

    TextView typeTextView, dateTextView, timeTextView, hoursTextView, locationTextView, phoneTextView;
    String shift_type, shift_date, shift_time, shift_hours, shift_location, shift_client_fullName, shift_client_phone, shift_client_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_shift);
        getIncomingIntent();
        Functions.FBAdditionalInfo(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar just above installs the action bar, so requireNonNull gets a value
        // here. This line only shows the up arrow; the listener below handles its click.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Handle it here manually
               finish();
            }
        });
    }

    /**
     * Extras are read only when all eight keys are present, and the non-short-circuit & evaluates
     * every hasExtra. If any key is absent, nothing is read, the fields stay null and the views
     * keep their layout text.
     */
    private void getIncomingIntent() {

        // check if the intent contains all the shift keys
        if ((getIntent().hasExtra("shift_type")
                & getIntent().hasExtra("shift_date"))
                & getIntent().hasExtra("shift_time")
                & getIntent().hasExtra("shift_hours")
                & getIntent().hasExtra("shift_location")
                & getIntent().hasExtra("shift_client_fullName")
                & getIntent().hasExtra("shift_client_phone")
                & getIntent().hasExtra("shift_client_address")){

            shift_type = getIntent().getStringExtra("shift_type");
            shift_date = getIntent().getStringExtra("shift_date");
            shift_time = getIntent().getStringExtra("shift_time");//shift_time
            shift_hours = getIntent().getStringExtra("shift_hours");//shift_hours
            shift_location = getIntent().getStringExtra("shift_location");
            shift_client_fullName = getIntent().getStringExtra("shift_client_fullName");
            shift_client_phone = getIntent().getStringExtra("shift_client_phone");
            shift_client_address = getIntent().getStringExtra("shift_client_address");
            setInformation(shift_type, shift_date, shift_time, shift_hours, shift_location, shift_client_fullName, shift_client_phone, shift_client_address);
        }
    }

    private void setInformation(String shiftType, String shiftDate, String shiftTime, String shiftHours, String shiftLocation, String clientFullname, String clientPhoneNumber, String clientAddress){

        typeTextView = findViewById(R.id.scheduler_type_placeholder);
        dateTextView = findViewById(R.id.scheduler_date_placeholder);
        timeTextView = findViewById(R.id.scheduler_time_placeholder);
        hoursTextView = findViewById(R.id.scheduler_hours_placeholder);
        locationTextView = findViewById(R.id.scheduler_location_placeholder);
        phoneTextView = findViewById(R.id.scheduler_phone_placeholder);

        // add underline on text
        SpannableString content = new SpannableString(clientPhoneNumber);
        // An UnderlineSpan from 0 to the text's length underlines the whole phone number, and
        // likewise the whole address. The address, not the location name, goes into the location
        // view.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        SpannableString content1 = new SpannableString(clientAddress);
        content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);

        //set each text view on the placeholder place with data passed
        typeTextView.setText(shiftType);
        dateTextView.setText(shiftDate);
        timeTextView.setText(shiftTime);//shiftTime
        hoursTextView.setText(shiftHours);//shiftHours
        locationTextView.setText(content1);
        phoneTextView.setText(content);
    }

    /**
     * Public with a single View parameter, the shape Android needs for an onClick handler named in
     * XML, as are callClient and openMaps.
     */
    public void callUs(View view){
        //go to the contact screen
        Intent contact_Us = new Intent(this, ContactActivity.class);
        startActivity(contact_Us);
    }

    public void callClient(View view){
        // An empty number turns the phone view into a grey "no number" message instead of dialing.
        // Otherwise ACTION_DIAL opens the dialer with the number filled in and leaves the user to
        // place the call, so no call permission is needed.
        if (shift_client_phone.equals("")) {
            phoneTextView.setText(getString(R.string.no_number_provided));
            phoneTextView.setTextColor(getResources().getColor(R.color.grey_dark));
        } else {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + shift_client_phone));
            startActivity(callIntent);
        }
    }

    public void openMaps(View view){
        // Tries navigation in the Google Maps app first. If no activity handles that, the
        // ActivityNotFoundException falls through to the web maps URL for any app that accepts it.
        // Only if that also fails is the user told to install a maps app.
        if (NetworkChecker.isInternetAvailable(this)){
            String uriString = "http://maps.google.com/maps?daddr="+shift_client_address;
            Uri gmmIntentUri = Uri.parse("google.navigation:q="+shift_client_address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            try
            {
                startActivity(mapIntent);
            }
            catch(ActivityNotFoundException ex)
            {
                try
                {
                    Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                    startActivity(unrestrictedIntent);
                }
                catch(ActivityNotFoundException innerEx)
                {
                    Toast.makeText(this, "Please install a maps application", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Offline, no map route is attempted at all.
            Toast.makeText(this, "You need internet for this",Toast.LENGTH_LONG).show();
        }

    }
}
