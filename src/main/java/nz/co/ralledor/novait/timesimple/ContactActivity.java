/*
 * Contact screen that fills four rows with the organisation's main line, secondary line, email and
 * website from saved preferences. It also shows a navigation drawer whose header carries values
 * from the staff preferences and an avatar image. Taps on the rows go through buttonHandler, which
 * picks dialer, email or website by the tapped view's id. Drawer item taps are handed to
 * SideDrawer along with userDetails and the drawer. onResume shows an online or offline snackbar
 * each time the screen returns to the front.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private String authToken, xmlTitle, MainContact, SecondaryContact, EmailContact, Website, OrgID;
    private JSONObject fieldData, objectFieldData;
    private DrawerLayout drawer;
    /**
     * Default texts for name, email and avatar URL. onCreate replaces all three with stored
     * preference values before they are shown or passed to SideDrawer.
     */
    private String[] userDetails = new String[]{"No name was provided", "No email was provided", "image url"};
    TextView cMain, cSecond, cThird, cFourth;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Functions.FBAdditionalInfo(this);

        userDetails[0] = Preferences.getDefaults("staff_display_name",this);
        userDetails[1] = Preferences.getDefaults("staff_email",this);
        userDetails[2] = Preferences.getDefaults("staff_avatar",this);

        //get OrgID
        OrgID = Preferences.getDefaults("OrgID",this);

        // receive data from previous activity
        xmlTitle = getIntent().getStringExtra("xmlTitle");

        //Set values in the contact us fields
        // retrieve whichever information is required to fill the contact us
        cMain = findViewById(R.id.cMainContact);
        cSecond = findViewById(R.id.cSecondaryContact);
        cThird = findViewById(R.id.cEmailContact);
        cFourth = findViewById(R.id.cOrgWebContact);
        cMain.setText(Preferences.getDefaults("MainContact", this));
        cSecond.setText(Preferences.getDefaults("SecondaryContact", this));
        cThird.setText(Preferences.getDefaults("EmailContact",this));
        cFourth.setText(Preferences.getDefaults("WebsiteContact",this));

        // create toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // set toolbar to be actionbar
        toolbar.setTitle(xmlTitle);
        setSupportActionBar(toolbar);

        // create drawer
        drawer = findViewById(R.id.drawer_contact_us);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View navHeaderView = navigationView.getHeaderView(0);
        TextView user_email = navHeaderView.findViewById(R.id.user_email);
        TextView user_name = navHeaderView.findViewById(R.id.user_name);
        TextView version_number = navHeaderView.findViewById(R.id.v_number);
        version_number.setText("Version: " + "3.4.4");
        user_email.setText(userDetails[0]);
        user_name.setText(userDetails[1]);
        // Picasso below loads the avatar URL, scales it to 125 by 125 pixels and crops it to a
        // circle. The round launcher icon shows while loading and replaces the image if loading
        // fails.
        ImageView user_image = navHeaderView.findViewById(R.id.user_image);

        // use picasso library to parse the URL and paste into the image
        // use picasso transformations library to create a circle image view at settings
        Picasso.get()
                .load(userDetails[2])
                .resize(125,125)
                .transform(new CropCircleTransformation())
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round)
                .into(user_image);

        // create toggle to grab sidedrawer on the screen
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer button to the drawer. syncState sets the icon to
        // match whether the drawer is currently open or closed.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // set default selection at sidenav
        if (savedInstanceState == null) {
            // Runs only on first creation. After a configuration change, the navigation view
            // restores its own checked item.
            navigationView.setCheckedItem(R.id.nav_contact_us);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the snackbar reflects connectivity at that
        // moment.
        if(!NetworkChecker.isInternetAvailable(this)){
            Functions.showSnackBarOffline(this);
        } else {
            Functions.showSnackBarOnline(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        //sideDrawer method
        SideDrawer.onItemSelected(menuItem,this,this,userDetails,drawer);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Click handler shared by the four contact rows. It switches on the tapped view's id and uses
     * the row's current text as the number, address or URL. For dial and email, resolveActivity
     * checks that some app can handle the intent; if none can, the tap does nothing. SENDTO with a
     * mailto URI limits the choice to email apps.
     */
    public void buttonHandler (View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cMainContact:
                //Main country line
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + cMain.getText()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.cSecondaryContact:
                //Secondary line
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + cSecond.getText()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    }
                break;
            case R.id.cEmailContact:
                // Main email line
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + cThird.getText()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    }
                break;
            case R.id.cOrgWebContact:
                // Website of the organisation
                // check for internet connectivity first
                if (NetworkChecker.isInternetAvailable(ContactActivity.this)) {
                    // load the website
                    Functions.goToWebsite(this,cFourth.getText().toString());
                } else {
                    // The website row needs a connection; offline, only this toast is shown.
                    Toast toast = Toast.makeText(this,"You need internet for this.", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }
}
