/*
 * Binds a list of TimesheetShift records to RecyclerView cards, showing client name, formatted
 * date and shift type, with an icon chosen from the type string. Tapping a card parses the shift's
 * date and start time. A shift whose start lies after DateFunctions.getToday() only raises a
 * toast; an earlier one opens TimesheetsReviewActivity with the shift's fields passed as intent
 * extras. The adapter holds the list it was given, so the row count and each bind follow that
 * list's current contents.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimesheetsRecyclerViewAdapter extends RecyclerView.Adapter<TimesheetsRecyclerViewAdapter.ViewHolder> {

    /**
     * Rows are read by position from the caller's own list reference, so later changes to that
     * list show up on the next count or bind.
     */
    private ArrayList<TimesheetShift> mShifts;
    /**
     * Used for drawables, the toast and starting the review activity.
     */
    private Context mContext;

    TimesheetsRecyclerViewAdapter(ArrayList<TimesheetShift> mShifts, Context mContext) {
        this.mShifts = mShifts;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recycler_view_timesheet, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TimesheetShift shift = mShifts.get(position);
        holder.shiftLocation.setText(shift.getClientName());
        holder.shiftDate.setText(shift.getFormattedDate());
        String temp_type = shift.getShiftType();
        holder.shiftType.setText(temp_type);
        // Only the exact strings "AM" and "PM" pick their icons; any other type, including other
        // letter case, gets the night icon.
        switch (temp_type) {
            case "AM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_am));
                break;
            case "PM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_pm));
                break;
            default:
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_night));
                break;
        }

        // The listener captures this position's shift, so when a recycled holder is rebound, the
        // listener is replaced and the new row's shift is used.
        holder.reviewShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month-first date, then 24-hour time; DateFormat.parse(String) need not consume
                // the whole text, so trailing seconds such as ":00" after the minutes are ignored.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                //Convert string in date and time to dates
                Date shift_time = null;
                try {
                    shift_time = sdf.parse(shift.getDate() + " " + shift.getStartTime());
                } catch (ParseException ignored) {
                }

                // If parsing failed, shift_time stays null and the tap does nothing: no toast and
                // no navigation.
                if (shift_time != null) {
                    if (shift_time.after(DateFunctions.getToday())) {
                        Toast.makeText(mContext, "This shift hasn't started yet\nPlease select a current shift.", Toast.LENGTH_LONG).show();

                    } else {

                        // These keys must match the ones read back with getStringExtra in
                        // TimesheetsReviewActivity.getIncomingIntent.
                        Intent intent = new Intent(mContext, TimesheetsReviewActivity.class);

                        intent.putExtra("shift_id", shift.getShiftID());
                        intent.putExtra("shift_client_id", shift.getClientID());
                        intent.putExtra("shift_date", shift.getDate());
                        intent.putExtra("shift_start_time", shift.getStartTime());
                        intent.putExtra("shift_finish_time", shift.getFinishTime());
                        intent.putExtra("shift_type", shift.getShiftType());
                        intent.putExtra("shift_notes", shift.getNotes());
                        intent.putExtra("shift_location", shift.getClientName());

                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShifts.size();
    }


    /**
     * Looks up the row's child views once per inflated row so that each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView shiftLocation;
        TextView shiftDate;
        TextView shiftType;
        ImageView imageShiftType;
        LinearLayout reviewShift;
        CardView cardViewLayout;

        private ViewHolder(View itemView) {
            super(itemView);

            shiftLocation = itemView.findViewById(R.id.location);
            shiftDate = itemView.findViewById(R.id.date);
            shiftType = itemView.findViewById(R.id.shift_type);

            imageShiftType = itemView.findViewById(R.id.shift_type_image);

            // The click listener goes on this inner layout, not on the card.
            reviewShift = itemView.findViewById(R.id.relative_layout_scheduler);
            cardViewLayout = itemView.findViewById(R.id.timesheet_recycler_relative_layout);

        }
    }

}
