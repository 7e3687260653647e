package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** This Recycler View is to display the daily availability of the staff member for a given month.
 * Here we configure and generate the button colour information for the detail screen
 * Each AM, PM, Night button cycles and updates the availability value for that day */

public class AvailabilityRecyclerViewAdapter extends RecyclerView.Adapter<AvailabilityRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference. Button taps change these same AvailabilityDay objects, so the caller sees
     * the edits.
     */
    private ArrayList<AvailabilityDay> mAvailabilityDays;
    private Context mContext;

    /**
     * Shared by every row. Each click handler writes it before reading it, so it only holds the
     * result of the latest tap.
     */
    private int availability;

    AvailabilityRecyclerViewAdapter(ArrayList<AvailabilityDay> availDays, Context context) {
        mAvailabilityDays = availDays;
        mContext = context;
    }

    @Override
    public AvailabilityRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_recycler_view_availability_day, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AvailabilityRecyclerViewAdapter.ViewHolder holder, int position) {
        // get the data from the current day being ran through adapter
        final AvailabilityDay currentDay = mAvailabilityDays.get(position);
        final String currentDesc = currentDay.getFormattedDate();
        // Captured at bind time. A handler gets this value back unchanged only when its button's
        // colour is none of grey, green or orange.
        final int am = currentDay.getAMAvailability();
        final int pm = currentDay.getPMAvailability();
        final int night = currentDay.getNIGHTAvailability();

        holder.date.setText(currentDesc);

        // set colours
        initializeButtonColours(holder,am,pm,night);

        // if date is in the past
        disableButtonsFromThePast(holder,currentDay);

        /// -------- AM Premade Option Code ---------
        holder.amButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                availability = setAvailabilityAndButtonColour(holder.amButton, am);

                // Update the availability of the current day
                currentDay.setAMAvailability(availability);

                // Copies the new value into every AvailabilityActivity.mDaysAPI entry whose Date
                // is exactly equal. If no entry matches, nothing is copied.
                for(int i = 0; i < AvailabilityActivity.mDaysAPI.size(); i++){

                    // Get the current day
                    AvailabilityDay availDay = AvailabilityActivity.mDaysAPI.get(i);

                    // If the current date matches the one we are adding, then update the API Availability so we can push back to database
                    if (availDay.getAvailabilityDate().equals(currentDay.getAvailabilityDate())) {
                        availDay.setAMAvailability(availability);
                    }
                }
                // Mark the day as not yet pushed to the database.
                currentDay.setPushed(false);
            }
        });

        /// -------- PM Premade Option Code ---------
        holder.pmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                availability = setAvailabilityAndButtonColour(holder.pmButton, pm);

                // Update the availability of the current day
                currentDay.setPMAvailability(availability);

                for(int i = 0; i < AvailabilityActivity.mDaysAPI.size(); i++){

                    // Get the current day
                    AvailabilityDay availDay = AvailabilityActivity.mDaysAPI.get(i);

                    // If the current date matches the one we are adding, then update the API Availability so we can push back to database
                    if (availDay.getAvailabilityDate().equals(currentDay.getAvailabilityDate())) {
                        availDay.setPMAvailability(availability);
                    }
                }
                // Mark the day as not yet pushed to the database.
                currentDay.setPushed(false);
            }
        });

        /// -------- NIGHT Premade Option Code ---------
        holder.nightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                availability = setAvailabilityAndButtonColour(holder.nightButton, night);

                // Update the availability of the current day
                currentDay.setNIGHTAvailability(availability);

                for(int i = 0; i < AvailabilityActivity.mDaysAPI.size(); i++){

                    // Get the current day
                    AvailabilityDay availDay = AvailabilityActivity.mDaysAPI.get(i);

                    // If the current date matches the one we are adding, then update the API Availability so we can push back to database
                    if (availDay.getAvailabilityDate().equals(currentDay.getAvailabilityDate())) {
                        availDay.setNIGHTAvailability(availability);
                    }
                }

                // Mark the day as not yet pushed to the database.
                currentDay.setPushed(false);
            }
        });
    }

    private void disableButtonsFromThePast(AvailabilityRecyclerViewAdapter.ViewHolder holder, AvailabilityDay currentDay) {
        // Days before yesterday are greyed out and locked. Yesterday, today and later days stay
        // editable.
        if (currentDay.isBeforeYesterday()) {

            holder.amButton.setEnabled(false);
            holder.pmButton.setEnabled(false);
            holder.nightButton.setEnabled(false);

            holder.amButton.setTextColor(Color.parseColor("#dfe4ea"));
            holder.pmButton.setTextColor(Color.parseColor("#dfe4ea"));
            holder.nightButton.setTextColor(Color.parseColor("#dfe4ea"));

            holder.amButton.setBackgroundColor(Color.parseColor("#f1f2f6"));
            holder.pmButton.setBackgroundColor(Color.parseColor("#f1f2f6"));
            holder.nightButton.setBackgroundColor(Color.parseColor("#f1f2f6"));

        } else {
            // Rows are recycled, so a holder last used for a past day must be re-enabled here. A
            // booked slot (2) stays locked, as changeButtonColours set it.
            holder.amButton.setEnabled(currentDay.getAMAvailability() != 2);
            holder.pmButton.setEnabled(currentDay.getPMAvailability() != 2);
            holder.nightButton.setEnabled(currentDay.getNIGHTAvailability() != 2);
        }
    }

    private void initializeButtonColours(ViewHolder holder, int am, int pm, int night) {
        changeButtonColours(holder.amButton, am);
        changeButtonColours(holder.pmButton, pm);
        changeButtonColours(holder.nightButton, night);
    }

    /**
     * Any value outside 0 to 3 changes nothing, so a recycled button keeps its previous colours.
     */
    private void changeButtonColours(Button currentButton, int availValue) {
        // 0 = grey
        // 1 = green
        // 2 = black (button disabled)
        // 3 = orange

        if (availValue == 0) {
            currentButton.setBackgroundColor(Color.parseColor("#bdc3c7"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentButton.setEnabled(true);

        } else if (availValue == 1) {
            currentButton.setBackgroundColor(Color.parseColor("#A4E375"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentButton.setEnabled(true);

        } else if (availValue == 2) {
            currentButton.setBackgroundColor(Color.parseColor("#000000"));
            currentButton.setTextColor(Color.parseColor("#FFFFFF"));
            currentButton.setEnabled(false);

        } else if (availValue == 3) {
            currentButton.setBackgroundColor(Color.parseColor("#EB4E1E"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentButton.setEnabled(true);
        }
    }

    // Cycles the button grey -> green -> orange -> grey and returns the matching availability value
    private int setAvailabilityAndButtonColour(Button currentButton, int currentAvailability) {

        // The background is a ColorDrawable only after setBackgroundColor has run. With any other
        // background this cast throws ClassCastException.
        int color = ((ColorDrawable) currentButton.getBackground()).getColor();

        // The next state comes from the current colour, not the stored code. These hex values must
        // match changeButtonColours exactly, or the tap does nothing.
        if (color == Color.parseColor("#bdc3c7")) {
            currentButton.setBackgroundColor(Color.parseColor("#A4E375"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentAvailability = 1;

        } else if (color == Color.parseColor("#A4E375")) {
            currentButton.setBackgroundColor(Color.parseColor("#EB4E1E"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentAvailability = 3;

        } else if (color == Color.parseColor("#EB4E1E")) {
            currentButton.setBackgroundColor(Color.parseColor("#bdc3c7"));
            currentButton.setTextColor(Color.parseColor("#000000"));
            currentAvailability = 0;
        }
        return currentAvailability;
    }

    @Override
    public int getItemCount() {
        return mAvailabilityDays.size();
    }

    /**
     * Inner ViewHolder Class
     **/

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView date;

        Button amButton;
        Button pmButton;
        Button nightButton;

        RelativeLayout relativeLayoutDay;

        ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder and reused on every bind.
            date = itemView.findViewById(R.id.date);

            amButton = itemView.findViewById(R.id.am_button);
            pmButton = itemView.findViewById(R.id.pm_button);
            nightButton = itemView.findViewById(R.id.night_button);

            relativeLayoutDay = itemView.findViewById(R.id.relative_layout_day);
        }
    }
}
