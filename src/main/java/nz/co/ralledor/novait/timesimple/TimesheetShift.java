/*
 * Holds one timesheet shift's details and derives display values from its date and start time when
 * it is built. The date, parsed as MM/dd/yyyy, gives a day-first form and a weekday-and-month
 * label. The HH:mm start time is sorted into AM, PM or NIGHT against three boundary times. The
 * constructor throws ParseException when the date or start time does not parse. The remaining
 * members hold values for callers to read or replace.
 */
package nz.co.ralledor.novait.timesimple;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class TimesheetShift {

    private String mShiftID;
    private String mShiftOrgID;
    private String mDesignation;
    private String mNotes;
    private String mClientName;
    private String mClientID;
    private String mFinishTime;
    private String mStartTime;
    private String mShiftDate;
    private String mFormattedNZDate;
    private String mFormattedDate;
    private String mShiftType;
    private String mSupervisorName;
    private Double mMealBreak;
    private Bitmap mSignature;
    private Date mStartDateTime;

    private Boolean mTimesheetsAttached;

    /**
     * A per-instance formatter, so parsed times are hour and minute on the same base day and
     * compare by clock time alone.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

    private String mAmStart = "06:00";
    private String mPmStart = "12:15";
    private String mNightStart = "19:15";
    /**
     * These boundaries are parsed during field initialisation. Java allows that only because the
     * sole constructor declares ParseException.
     */
    private Date mStartAMShift = formatter.parse(mAmStart);
    private Date mStartPMShift = formatter.parse(mPmStart);
    private Date mStartNIGHTShift = formatter.parse(mNightStart);

    //Constructor
    TimesheetShift(String shiftID, String orgID, String shiftDate, String startTime, String finishTime, String notes,
                   Double mealBreak, String clientName, String designation, String clientID, String supervisorName,
                   Boolean timesheetsAttached) throws ParseException {
        this.mShiftID = shiftID;
        this.mShiftOrgID = orgID;
        this.mShiftDate = shiftDate;
        this.mStartTime = startTime;
        this.mFinishTime = finishTime;
        this.mDesignation = designation;
        this.mClientID = clientID;
        this.mSupervisorName = supervisorName;
        this.mNotes = notes;
        // A null meal break leaves mMealBreak at its null default.
        if(mealBreak != null){
            this.mMealBreak = mealBreak;
        }
        this.mClientName = clientName;
        setFormattedDate(shiftDate);
        setFormattedNZDate(shiftDate);
        // The boolean result is discarded. Because this parses startTime without catching, an
        // unparsable start time makes the constructor throw before setFormattedTime, which would
        // swallow the error.
        shiftBeforeSixAM(startTime);
        setFormattedTime(mStartTime);

        this.mTimesheetsAttached = timesheetsAttached;
    }

    /**
     * Returns true for a start such as "05:30" and false for "06:00". It also overwrites
     * mStartDateTime.
     */
    boolean shiftBeforeSixAM(String shiftStart) throws ParseException {

        mStartDateTime = formatter.parse(shiftStart);

        return mStartDateTime.before(mStartAMShift);
    }

    /**
     * Cases: "05:00" is NIGHT (before 06:00), "19:15" is NIGHT, "06:00" and "12:14" are AM, and
     * "12:15" and "19:14" are PM. Every parsed time lands in exactly one branch.
     */
    private void setFormattedTime(String shiftStart) {

        try {
            mStartDateTime = formatter.parse(shiftStart);

            if (mStartDateTime.before(mStartAMShift)) {
                mShiftType = "NIGHT";
            } else if (mStartDateTime.compareTo(mStartNIGHTShift)==0 || mStartDateTime.after(mStartNIGHTShift)) {
                mShiftType = "NIGHT";
            } else if (mStartDateTime.compareTo(mStartAMShift)==0 || (mStartDateTime.after(mStartAMShift) && mStartDateTime.before(mStartPMShift))) {
                mShiftType = "AM";
            } else if ((mStartDateTime.compareTo(mStartPMShift)==0) || (mStartDateTime.after(mStartPMShift) && mStartDateTime.before(mStartNIGHTShift))) {
                mShiftType = "PM";
            }
        } catch (ParseException e) {
            //Shift type stays unset when the start time can't be parsed
        }
    }

    String getShiftType() {
        return mShiftType;
    }

    String getOrgID(){
        return mShiftOrgID;
    }

    String getStartTime() {
        return mStartTime;
    }

    String getFinishTime() {
        return mFinishTime;
    }

    String getDate(){
        return mShiftDate;
    }

    String getClientID(){
        return mClientID;
    }

    void setSupervisorName(String supervisorName) {
        this.mSupervisorName = supervisorName;
    }

    String getSupervisorName(){
        return mSupervisorName;
    }

    String getFormattedNZDate(){
        return mFormattedNZDate;
    }

    private void setFormattedNZDate(String shiftDate) throws ParseException {

        // Reorders the month-first input into day-first, keeping the four-digit year.
        Date date = new SimpleDateFormat("MM/dd/yyyy").parse(shiftDate);
        mFormattedNZDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    String getFormattedDate(){
        return mFormattedDate;
    }

    private void setFormattedDate(String shiftDate) throws ParseException {
        Date date = new SimpleDateFormat("MM/dd/yyyy").parse(shiftDate);
        // Produces weekday, day number and full month name in the default locale, with no year.
        mFormattedDate = new SimpleDateFormat("EEEE d, MMMM").format(date);
    }

    String getClientName(){
        return mClientName;
    }

    String getNotes(){
        return mNotes;
    }

    void setNotes(String notes){
        this.mNotes = notes;
    }

    Double getMealBreak(){
        return mMealBreak;
    }

    void setMealBreak(Double mealBreak){
        this.mMealBreak = mealBreak;
    }

    Bitmap getSignature(){
        return mSignature;
    }

    void setSignature(Bitmap signature){
        this.mSignature = signature;
    }

    String getShiftID(){
        return this.mShiftID;
    }

    String getDesignation(){
        return mDesignation;
    }

    void setDesignation(String designation){
        this.mDesignation = designation;
    }

    /**
     * Unboxes the stored Boolean, so a non-null value must have been given to the constructor or
     * setter before this is called.
     */
    boolean getTimesheetAttached(){
        return this.mTimesheetsAttached;
    }

    void setTimesheetAttached(Boolean attached){
        this.mTimesheetsAttached = attached;
    }
}
