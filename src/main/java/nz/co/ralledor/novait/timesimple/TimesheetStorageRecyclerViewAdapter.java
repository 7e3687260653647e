/*
 * Binds each listed TimesheetShift to a card showing its client name, formatted date and
 * shift-type label and icon, and lets a tap resend that single timesheet. A tap runs
 * getAuthTokenForPush and then pushTimesheet on a new Volley queue. On success the database row is
 * marked received and the shift is removed from mShifts, the same list object the activity holds,
 * and then the session is deleted. Unlike the activity's batch send, there is no progress dialog
 * and no restart, and failures are only logged or leave the card as it was.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimesheetStorageRecyclerViewAdapter extends RecyclerView.Adapter<TimesheetStorageRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the list object the activity passed in, not a copy, so removals here change the
     * activity's list too.
     */
    private ArrayList<TimesheetShift> mShifts;
    private Context mContext;
    private String userFilemakerID, OrgID;
    /**
     * Static, and reassigned by each constructor call; the push callbacks read and update rows
     * through it.
     */
    private static ShiftDatabase shiftsDatabase;

    TimesheetStorageRecyclerViewAdapter(ArrayList<TimesheetShift> shifts, Context context) {
        mShifts = shifts;
        mContext = context;
        // Read once per adapter; the activity builds a new adapter on each load, which picks up
        // changed values.
        userFilemakerID = Preferences.getDefaults("filemaker_id", mContext);
        OrgID = Preferences.getDefaults("OrgID", mContext);
        shiftsDatabase = ShiftDatabase.getInstance(mContext);
    }

    @Override
    public TimesheetStorageRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_recycler_view_timesheet_storage, parent, false);
        return new TimesheetStorageRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimesheetStorageRecyclerViewAdapter.ViewHolder holder, final int position) {
        final TimesheetShift shift = mShifts.get(position);

        holder.shiftLocation.setText(shift.getClientName());
        holder.shiftDate.setText(shift.getFormattedDate());
        String shiftType = shift.getShiftType();
        holder.shiftType.setText(shiftType);
        // "AM" and "PM" each get their own icon; any other label gets the night icon.
        switch (shiftType) {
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

        // The listener is set again on every bind, so a recycled card sends whichever shift is
        // currently bound to it.
        holder.reviewShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestQueue queue = Volley.newRequestQueue(mContext);
                // The push's response removes the row by its shift id, as the bound index may be
                // stale by then.
                getAuthTokenForPush(queue, shift);
            }
        });

    }

    /**
     * Posts to the URL from FilemakerAPI.AuthSelect("CS") with Basic auth from the stored API key.
     * It then builds the push body for the tapped shift and sends it with the returned token.
     */
    private void getAuthTokenForPush(RequestQueue q, final TimesheetShift shiftToGet) {
        final RequestQueue queue = q;

        String authUrl = FilemakerAPI.AuthSelect("CS", mContext);
        StringRequest initialAuthRequest = new StringRequest(Request.Method.POST, authUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String authToken = "";

                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject jobj = jObj.optJSONObject("response");
                            // If the reply has no "response" object, getString is called on null
                            // and throws; the outer catch ends the tap with no request sent.
                            authToken = jobj.getString("token");

                            // The push and the session deletion go through the token request's queue.
                            String employeeName = Preferences.getDefaults("staff_display_name", mContext);
                            try {

                                // The full row is fetched from the database by id, because the
                                // body needs fields such as signature and geolocation that
                                // TimesheetShift does not hold.
                                Shift shift = shiftsDatabase.shiftDao().findShiftById(shiftToGet.getShiftID());
                                    String shiftId = shift.getId();
                                    String clientId = shift.getClientId();
                                    String shiftDate = shift.getDate();
                                    String startTime = shift.getStartTime();
                                    String finishTime = shift.getFinishTime();
                                    String mealBreak = String.valueOf(shift.getMealBreak());
                                    String notes = shift.getNotes();
                                    String signature = shift.getSignature();
                                    String managerName = shift.getManagerName();
                                    String geolocation = shift.getGeolocation();
                                    String insertFrom = "StorageActivity";
                                    String perms = shift.getPerms();
                                    String rating = shift.getRating();
                                    String finalAuthToken = authToken;
                                    String jsonData = CreateJSON.setTimesheetPushJsonBody(employeeName, shiftId, clientId, userFilemakerID, OrgID, shiftDate, startTime, finishTime, mealBreak, notes, signature, managerName, geolocation, insertFrom, perms, rating);
                                    pushTimesheet(jsonData, queue, finalAuthToken, shift.getId());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Preferences.getDefaults("staff_display_name", mContext);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                String APIKEY = Preferences.getDefaults("APIKEY", mContext);
                headers.put("Authorization", "Basic " + APIKEY);

                return headers;
            }
        };
        queue.add(initialAuthRequest);
    }

    /**
     * Posts one body with the token as a Bearer header. An empty token returns before any request,
     * so there is no session to delete.
     */
    private void pushTimesheet(String jsonData, RequestQueue q, String token, final String shiftID) throws JSONException {
        final RequestQueue queue = q;
        String authToken;
        if (token.equals("")) {
            return;
        } else {
            authToken = token;
        }
        final String finalAuthToken = authToken;
        String url = mContext.getString(R.string.filemaker_url_push_timesheet);
        JSONObject data = new JSONObject(jsonData);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Shift shift = shiftsDatabase.shiftDao().findShiftById(shiftID);
                            shift.setReceived(true);
                            shiftsDatabase.shiftDao().updateShift(shift);
                            // Removes the pushed shift by its id after marking it received in
                            // the database, so the card disappears without reloading the screen.
                            for (int i = 0; i < mShifts.size(); i++) {
                                if (shiftID.equals(mShifts.get(i).getShiftID())) {
                                    mShifts.remove(i);
                                    break;
                                }
                            }
                            // All cards are redrawn, because the index of the removed shift is not
                            // passed back.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The session is deleted after every successful answer, whether or not the
                        // database update succeeded.
                        FilemakerAPI.deleteSession(finalAuthToken, queue, mContext);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Functions.printVolleyError(error);
                // On error the shift stays listed and unsent, so it can be tapped again.
                FilemakerAPI.deleteSession(finalAuthToken, queue, mContext);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + finalAuthToken);

                return headers;
            }
        };
        // A zero timeout and a negative retry count, so Volley does not send a push a second time.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));

        queue.add(jsonRequest);

    }

    @Override
    public int getItemCount() {
        return mShifts.size();
    }


    /**
     * Looks up the card's views once per inflation, so binding only sets values and the click
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView shiftLocation, shiftDate, shiftType;
        ImageView imageShiftType;
        LinearLayout reviewShift;
        CardView cardViewLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            shiftLocation = itemView.findViewById(R.id.location);
            shiftDate = itemView.findViewById(R.id.date);
            shiftType = itemView.findViewById(R.id.shift_type);
            imageShiftType = itemView.findViewById(R.id.shift_type_image);
            reviewShift = itemView.findViewById(R.id.relative_layout_scheduler);
            cardViewLayout = itemView.findViewById(R.id.timesheet_recycler_relative_layout);


        }
    }

}
