/*
 * Shows the first-run screen: a three-page slider with dot indicators that advances every four
 * seconds, the app version, and a login button that opens SignInActivity. The rest_view layout is
 * made visible by a Handler two seconds after creation. On every start, a stored token together
 * with a stored staff id sends the user straight to BookedShiftsActivity, so this screen is
 * skipped.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

public class SliderActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView[] dots;
    private int dotsCount;
    private Timer timer;

    /**
     * Runs on the main thread. It is posted with a 2000 ms delay in onCreate, after restView has
     * been assigned, so the runnable never sees a null view.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            restView.setVisibility(View.VISIBLE);
        }
    };

    private RelativeLayout restView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        TextView requestLogin = findViewById(R.id.requestLogin);

        Functions.FBAdditionalInfo(this);

        // The same version literal that SignInActivity uses for its update check.
        String versionCode = "3.4.4";
        TextView version = findViewById(R.id.version_number);
        version.setText(versionCode);
        sliderViewSetup();

        restView = findViewById(R.id.rest_view);
        handler.postDelayed(runnable, 2000);

    }

    private void sliderViewSetup() {
        //Slides
        viewPager = findViewById(R.id.viewPager_login);

        //Dots
        LinearLayout dotsLayout = findViewById(R.id.slider_dots);
        SliderAdapter sliderAdapter = new SliderAdapter(this);
        viewPager.setAdapter(sliderAdapter);

        // One dot is created per page reported by the adapter, three with the current arrays.
        dotsCount = sliderAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {

            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_dot_slider_nonactive));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 8 px of space on its left and right.
            params.setMargins(8, 0, 8, 0);

            dotsLayout.addView(dots[i], params);

        }

        // Page 0 starts as the active dot because the pager opens on the first page; this index
        // requires the adapter to have at least one page.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_dot_slider_active));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset to inactive first, so exactly one dot, the one for the
                // selected page, ends up active.
                for (int j = 0; j < dotsCount; j++) {
                    dots[j].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_dot_slider_nonactive));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_dot_slider_active));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The timer runs on its own thread, first after 4000 ms and then every 4000 ms, until
        // onDestroy cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new MyTimerTask(), 4000, 4000);

        FancyButton loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SliderActivity.this, SignInActivity.class);
                startActivity(intent);
            }
        });

    }

    // Advances the slider to the next page, wrapping around after the last one
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // ViewPager may only be changed on the main thread, so the page change is posted
            // there.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hard-coded for three pages: 0 goes to 1, 1 to 2 and 2 back to 0; any other
                    // index is left as it is.
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            viewPager.setCurrentItem(1);
                            break;
                        case 1:
                            viewPager.setCurrentItem(2);
                            break;
                        case 2:
                            viewPager.setCurrentItem(0);
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reads the "token" saved by SignInActivity, which is set to "0" when a staff record is
        // marked finished.
        String token = Preferences.getDefaults("token", this);
        moveToNextScreen(token);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its thread, so no further page changes are posted after
        // destruction.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    private void moveToNextScreen(String token) {

        String filemaker_id = Preferences.getDefaults("filemaker_id", this);
        // Skips the slider only when the token is set and not "0" and a non-empty filemaker_id is
        // stored; in that case the task is cleared so Back cannot return here.
        if (token != null && !token.equals("0") && filemaker_id != null && !filemaker_id.equals("")) {

            Intent intent = new Intent(this, BookedShiftsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}
