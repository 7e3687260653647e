package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Binds BookedSingleShift rows. mShifts is the caller's list held by reference, so changes to it
 * show only after a notify call.
 */
public class BookedShiftRecyclerViewAdapter extends RecyclerView.Adapter<BookedShiftRecyclerViewAdapter.ViewHolder>{

    private ArrayList<BookedSingleShift> mShifts;
    private Context mContext;

    BookedShiftRecyclerViewAdapter(ArrayList<BookedSingleShift> shifts, Context context) {
        mShifts = shifts;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate line layout from XML file
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recycler_view_booked_shifts, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Get shift from mShifts object by position
        final BookedSingleShift shift = mShifts.get(position);
        String shiftSentence = shift.getClientName();
        holder.shiftLocation.setText(shiftSentence); //set shift location from the list of shifts on XML layout
        final String date = shift.getFormattedDate(); // get date and set from the list of shifts on XML layout
        holder.dateShift.setText(date);
        final String shiftType = shift.getShiftType(); // get shift type from list
        holder.shiftType.setText(shiftType);   //set shift type from the list of shifts on XML layout
        //pick the icon matching the shift type
        switch (shiftType) {
            case "AM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_am));
                break;
            case "PM":
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_pm));
                break;
            // Anything other than "AM" or "PM", including "NIGHT", gets the night icon.
            default:
                holder.imageShiftType.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_shift_night));
                break;
        }
        //set on click listener on view holder in recycler view
        holder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext starts the detail screen here, besides loading the drawables above.
                Intent shiftsIntent = new Intent(mContext, BookedSingleShiftActivity.class);
                //Setting information shift by shift to pass to
                //BookedSingleShiftActivity with intents
                shiftsIntent.putExtra("shift_type",shift.getFormattedShiftType());
                shiftsIntent.putExtra("shift_date",date);//value passing
                shiftsIntent.putExtra("shift_time",shift.getFormattedTimeSchedule());
                shiftsIntent.putExtra("shift_hours",shift.getShiftHours());
                shiftsIntent.putExtra("shift_location",shift.getClientName());
                shiftsIntent.putExtra("shift_client_fullName",shift.getClientFullName());
                shiftsIntent.putExtra("shift_client_phone", shift.getClientPhoneNumber());
                shiftsIntent.putExtra("shift_client_address", shift.getClientAddress());
                mContext.startActivity(shiftsIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShifts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateShift, shiftLocation, shiftType, moreDetailsShift;
        CardView cardViewLayout;
        ImageView imageShiftType;

        /**
         * Every ID must exist in custom_recycler_view_booked_shifts. Otherwise the field is null
         * and onBindViewHolder throws.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            dateShift = itemView.findViewById(R.id.date);
            shiftType = itemView.findViewById(R.id.shift_type);
            cardViewLayout = itemView.findViewById(R.id.scheduler_recycler_relative_layout);
            shiftLocation = itemView.findViewById(R.id.location);
            moreDetailsShift = itemView.findViewById(R.id.get_details_shift);
            imageShiftType = itemView.findViewById(R.id.shift_type_image);
        }
    }
}
