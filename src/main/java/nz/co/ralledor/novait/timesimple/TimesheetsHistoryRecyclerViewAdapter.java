package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Binds TimesheetShift rows, showing client name, formatted date, shift type icon and sent status.
 */
public class TimesheetsHistoryRecyclerViewAdapter extends RecyclerView.Adapter<TimesheetsHistoryRecyclerViewAdapter.ViewHolder> {
    private static ShiftDatabase shiftsDatabase;


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView shiftLocation;
        TextView shiftDate;
        TextView shiftType;
        ImageView imageShiftType;
        LinearLayout reviewShift;
        CardView cardViewLayout;
        TextView timesheetAttached;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            shiftLocation = itemView.findViewById(R.id.location);
            shiftDate = itemView.findViewById(R.id.date);
            shiftType = itemView.findViewById(R.id.shift_type);
            imageShiftType = itemView.findViewById(R.id.shift_type_image);
            reviewShift = itemView.findViewById(R.id.relative_layout_scheduler);
            cardViewLayout = itemView.findViewById(R.id.timesheet_recycler_relative_layout);
            timesheetAttached = itemView.findViewById(R.id.timesheet_attached);
        }
    }

    //The data and context
    private ArrayList<TimesheetShift> mShifts; //the shifts to add
    /**
     * Used to resolve colors and drawables, so it must be a themed context such as the activity.
     */
    private Context mContext; //the context used for resources

    /**
     * changes the color of the given text view to the specified color
     *
     * @param view  the text view to change the color
     * @param color the color to change to
     */
    private void setTextViewDrawableColor(TextView view, int color) {
        // Tints every compound drawable set on the view and skips empty slots. color is a color
        // resource id, resolved through mContext.
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * This constructor is for initializing all the components for this recyclerview
     *
     * @param shifts  all the shifts to show
     * @param context The context used
     */
    TimesheetsHistoryRecyclerViewAdapter(ArrayList<TimesheetShift> shifts, Context context) {
        // Keeps the caller's list itself, not a copy. Changes the activity makes to the list show
        // up on the next bind.
        this.mShifts = shifts;
        this.mContext = context;
        shiftsDatabase = ShiftDatabase.getInstance(mContext);
    }

    /**
     * This method is responsible for getting the view for each shift item
     *
     * @return the view for the item
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Creating
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_recycler_view_timesheet_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * This holds the components in each object from the recycler view
     * and manages the visuals recycler views
     *
     * @param holder   The holder, for making references
     * @param position the index of each shift being added
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        //getting the shift from the given position
        final TimesheetShift shift = mShifts.get(position);

        // Bound rows must set every property in both branches of each choice below, because views
        // are recycled and would otherwise keep a previous row's values.
        shiftsDatabase.shiftDao().findShiftById(shift.getShiftID());

        holder.shiftLocation.setText(shift.getClientName());
        holder.shiftDate.setText(shift.getFormattedDate());

        //shift type: am/pm/night
        String shiftType = shift.getShiftType();
        holder.shiftType.setText(shiftType);

        // Any value other than "AM" or "PM" gets the night icon. A null type throws in the switch.
        switch (shiftType) {
            //AM
            case "AM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_am));
                break;

            //PM
            case "PM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_pm));
                break;

            //night shift
            default:
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_night));
        }

        // Both branches set the text, color and icon together. Setting only some of them would
        // leave a recycled row showing mixed status.
        if (shift.getTimesheetAttached()) {
            holder.timesheetAttached.setText("Successfully sent");
            holder.timesheetAttached.setTextColor(ContextCompat.getColor(mContext, R.color.available));
            holder.timesheetAttached.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_circle_black_24dp, 0, 0, 0);
        } else {
            holder.timesheetAttached.setText("Failed to send");
            holder.timesheetAttached.setTextColor(ContextCompat.getColor(mContext, R.color.TSRed));
            holder.timesheetAttached.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_highlight_off_black_24dp, 0, 0, 0);
        }
    }

    /**
     * returns the size of shifts to show
     *
     * @return the size of shifts to show
     */
    @Override
    public int getItemCount() {
        return mShifts.size();
    }

}
