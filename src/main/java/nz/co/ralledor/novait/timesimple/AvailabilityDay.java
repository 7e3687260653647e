/*
 * Holds one calendar day of a staff member's availability: a Date, one int each for the AM, PM and
 * night slots, a record id and two flags. The adapter reads the slot values as 0 to 3, writes
 * changes back through the setters and clears the pushed flag. Both the display string and the
 * MM/dd/yyyy string are built once from the Date.
 */
package nz.co.ralledor.novait.timesimple;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

class AvailabilityDay {

    private Date mDateAvailability;
    private int mAMAvailability;
    private int mPMAvailability;
    private int mNIGHTAvailability;
    private int mRecordID;

    private boolean mPushed;
    private boolean hadAPIData;

    private String mFormattedDate;
    private String mFormattedAPIDate;

    /**
     * Both date strings are built here and never rebuilt, and no setter replaces the Date, so they
     * stay in step with it. A new day starts with mPushed true and hadAPIData false.
     */
    AvailabilityDay(Date date, int amAvailability, int pmAvailability, int nightAvailability, int recordID) {
        mDateAvailability = date;
        mAMAvailability = amAvailability;
        mPMAvailability = pmAvailability;
        mNIGHTAvailability = nightAvailability;
        mRecordID = recordID;

        formatDate(mDateAvailability);
        formatAPIDate(mDateAvailability);

        mPushed = true;
        hadAPIData = false;
    }

    Date getAvailabilityDate() {
        return mDateAvailability;
    }

    boolean getHadAPIData() {
        return hadAPIData;
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed into
     * the primitive field.
     */
    void setHadAPIData(Boolean apiData) {
        hadAPIData = apiData;
    }

    boolean getPushed() {
        return mPushed;
    }

    void setPushed(boolean pushed) {
        mPushed = pushed;
    }

    int getAMAvailability() {
        return mAMAvailability;
    }

    void setAMAvailability(int availability) {
        mAMAvailability = availability;
    }

    int getRecordId() {
        return mRecordID;
    }

    void setRecordId(int id) {
        mRecordID = id;
    }

    int getPMAvailability() {
        return mPMAvailability;
    }

    void setPMAvailability(int availability) {
        mPMAvailability = availability;
    }

    int getNIGHTAvailability() {
        return mNIGHTAvailability;
    }

    void setNIGHTAvailability(int availability) {
        mNIGHTAvailability = availability;
    }

    /**
     * Formats the date with Android's DateFormat and parses the text back, so a day shown as "07"
     * yields 7. getMonth and getYear work the same way with "MM" and "yyyy".
     */
    int getDay() {
        return Integer.parseInt(DateFormat.format("dd", mDateAvailability).toString());
    }

    int getMonth() {
        return Integer.parseInt(DateFormat.format("MM", mDateAvailability).toString());
    }

    int getYear() {
        return Integer.parseInt(DateFormat.format("yyyy", mDateAvailability).toString());
    }

    /**
     * Date.equals compares exact millisecond values, so this is true only when the stored Date
     * holds the same instant that getTodayDateNZ returns.
     */
    boolean isToday() {
        return mDateAvailability.equals(DateFunctions.getTodayDateNZ());
    }

    /**
     * The test is strictly earlier than getYesterdayDate, and the adapter uses it to lock a row's
     * buttons.
     */
    boolean isBeforeYesterday() {
        return mDateAvailability.before(DateFunctions.getYesterdayDate());
    }

    private void formatDate(Date date) {
        // SimpleDateFormat without a Locale uses the device's default locale and time zone, so the
        // day and month names follow the device language.
        SimpleDateFormat df = new SimpleDateFormat("EEEE d, MMMM yyyy");
        mFormattedDate = df.format(date);
    }

    String getFormattedDate() {
        return mFormattedDate;
    }

    private void formatAPIDate(Date date) {
        // Zero-padded month, day, then four-digit year: day 7 of month 3 gives "03/07/" followed
        // by the year.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        mFormattedAPIDate = df.format(date);
    }

    String getFormattedAPIDate() {
        return mFormattedAPIDate;
    }
}
