/*
 * Holds one booked shift from raw record strings and derives display text at construction: a long
 * weekday date, a start/finish block, a location sentence and a shift type of AM, PM or NIGHT
 * chosen by start time. The constructor stores the raw fields first and then runs the formatting
 * setters, so the derived fields are ready once the object exists. setFormattedTime and
 * shiftBeforeSixAM share the HH:mm formatter and the three boundary times, and both overwrite
 * mStartDateTime. A date that does not parse aborts construction with ParseException.
 */
package nz.co.ralledor.novait.timesimple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class BookedSingleShift {

    private String mID, mDate, mStartTime, mClientName, mFormattedSentence, mFormattedDate, mFormattedTime, mShiftType;
    private Date mStartDateTime, mStartAMShift, mStartPMShift, mStartNIGHTShift;
    /**
     * Shift boundaries in HH:mm, parsed by the formatter below. That parse puts every time on the
     * same base day, so before and after compare time of day only. The classifier assumes AM < PM
     * < NIGHT.
     */
    private String mAmStart = "06:00", mPmStart =  "12:15", mNightStart = "19:15";
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    private String mFinishTime,mHours, mClientFullName, mClientPhone, mClientAddress1, mClientAddress2, mClientAddress3, mClientType, mOrgID;
    private boolean mTimesheetsAttached;

    // start times of each shift type; a parse failure propagates through the constructor
    {
        mStartAMShift = formatter.parse(mAmStart);
        mStartPMShift = formatter.parse(mPmStart);
        mStartNIGHTShift = formatter.parse(mNightStart);
    }

    /*
        CONSTRUCTORS
     */

    BookedSingleShift(String ID, String OrgID, String date, String start_time, String finish_time, String hours, String clientName, String clientFullName,
                      String clientPhone, String clientAddress1, String clientAddress2, String clientAddress3, String clientType, Boolean timesheetAttached) throws ParseException {
        //Variables assignment
        mID = ID;
        mOrgID = OrgID;
        mDate = date;
        mStartTime = start_time;
        mFinishTime = finish_time;
        mHours = hours;
        mClientName = clientName;
        mClientFullName = clientFullName;
        mClientPhone = clientPhone;
        mClientAddress1 = clientAddress1;
        mClientAddress2 = clientAddress2;
        mClientAddress3 = clientAddress3;
        mClientType = clientType;
        setFormattedDate(date);
        setFormattedTime(start_time, finish_time);
        setShiftSentence(clientName);
        mTimesheetsAttached = timesheetAttached;
    }

    /*
        SETTER METHODS
     */

    private void setFormattedTime(String startTime, String finishTime) {
        // Start times before 06:00, or at or after 19:15, are NIGHT. From 06:00 up to but not
        // including 12:15 is AM, and from 12:15 up to but not including 19:15 is PM. For example,
        // 05:30 and 20:00 give NIGHT, 12:00 gives AM and 12:15 gives PM.
        try {
            mStartDateTime = formatter.parse(startTime);
            if (mStartDateTime.before(mStartAMShift)) {
                mShiftType = "NIGHT";
            } else if (mStartDateTime.compareTo(mStartNIGHTShift) == 0 || mStartDateTime.after(mStartNIGHTShift)) {
                mShiftType = "NIGHT";
            } else if (mStartDateTime.compareTo(mStartAMShift) == 0 || (mStartDateTime.after(mStartAMShift) && mStartDateTime.before(mStartPMShift))) {
                mShiftType = "AM";
            } else {
                if (mStartDateTime.compareTo(mStartPMShift) == 0 || (mStartDateTime.after(mStartPMShift) && mStartDateTime.before(mStartNIGHTShift))) {
                    mShiftType = "PM";
                }
            }
        } catch (ParseException ignored) {}
        // This is built even when the start time fails to parse. In that case the exception is
        // dropped and mShiftType keeps its earlier value, which is null on a fresh object.
        mFormattedTime = "Start: "+startTime+"\n" + "Finish: "+finishTime;
    }

    /**
     * Uses the same HH:mm parse as the classifier and overwrites mStartDateTime. Unlike the
     * constructor path, a start time that does not parse throws here.
     */
    boolean shiftBeforeSixAM(String startTime) throws ParseException {
        mStartDateTime = formatter.parse(startTime);
        return mStartDateTime.before(mStartAMShift);
    }

    private void setShiftSentence(String clientName) {
        //Format the location sentence
        mFormattedSentence = "Location: "+clientName;
    }

    /*
        GETTER METHODS
     */
    String getID() {
        return mID;
    }

    public void setID(String ID) {
        this.mID = ID;
    }

    String getDate() {
        return mDate;
    }

    String getStartTime() { return mStartTime; }

    String getShiftHours() { return mHours; }

    String getClientName() {
        return mClientName;
    }

    String getFormattedDate() {
        return mFormattedDate;
    }

    String getClientFullName() { return mClientFullName; }

    String getClientPhoneNumber() { return mClientPhone;  }

    /**
     * With an empty third line, "A", "B", "" gives "A, B.". Otherwise a comma joins the third line
     * with no space, so "A", "B", "C" gives "A, B,C". mClientAddress3 must not be null, since
     * equals is called on it.
     */
    String getClientAddress() {
        String mAddressDot = ".";
        String mAddressComma = ",";
        String aThirdLine;
        if (mClientAddress3.equals("")) {
            aThirdLine = mAddressDot;
        } else {
            aThirdLine = mAddressComma;
        }
        return mClientAddress1 + "," + " " + mClientAddress2 + aThirdLine + mClientAddress3;
    }

    /**
     * Expects MM/dd/yyyy and rewrites it as weekday name, unpadded day number, comma, then month
     * name, in the default locale. The local formatter shadows the HH:mm field.
     */
    private void setFormattedDate(String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date dateStart = formatter.parse(date);
        SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE d, MMMM");
        mFormattedDate = dayFormatter.format(dateStart);
    }

    String getFormattedTime() {
        return mFormattedTime;
    }

    String getFormattedSentence() {
        return mFormattedSentence;
    }

    String getShiftType() {
        return mShiftType;
    }

    String getFormattedShiftType() {
        return mShiftType+" Shift";
    }

    String getFormattedTimeSchedule() {
        return mStartTime+" - "+mFinishTime;
    }

    boolean getTimesheetAttached() {
        return mTimesheetsAttached;
    }

    void setTimesheetAttached(Boolean timesheetAttached) {
       mTimesheetsAttached = timesheetAttached;
    }
}
