package nz.co.ralledor.novait.timesimple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
    Class that stores and calculates the date used on the app
 */

class DateFunctions {

    /**
     * Two calendar days back with the time of day kept. Calendar carries month and year changes.
     */
    static Date getDayBeforeYesterdayDate() {
        final Calendar cal = Calendar.getInstance();
        final int valueOfDaysDayBeforeYesterday = -2;
        cal.add(Calendar.DATE, valueOfDaysDayBeforeYesterday);
        Date ddbyDate = cal.getTime();
        return ddbyDate;
    }

    /**
     * Ten days back from now, time of day kept.
     */
    static Date getHistoryDate() {
        final Calendar cal = Calendar.getInstance();
        final int valueOfs_history_days = -10; //10 days back
        cal.add(Calendar.DATE, valueOfs_history_days);
        Date historyDate = cal.getTime();
        return historyDate;
    }

    static Date getYesterdayDate() {
        final Calendar cal = Calendar.getInstance();
        final int valueOfDaysYesterday = -1;
        // For add, DAY_OF_YEAR behaves the same as DATE.
        cal.add(Calendar.DAY_OF_YEAR, valueOfDaysYesterday);
        Date yDate = cal.getTime();
        return yDate;
    }

    static Date getToday() {
        // Includes the current time of day, unlike the two methods below.
        return Calendar.getInstance().getTime();
    }

    /**
     * Returns midnight today in the default time zone. getTodayDateUS returns the same instant,
     * since only the pattern differs. Returns null only if the parse fails.
     */
    static Date getTodayDateNZ() {
        // METHOD TO GET THE CURRENT DATE
        Date todayDateNZ;
        todayDateNZ = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        //format and parse again to drop the time of day
        String today = formatter.format(todayDateNZ);
        try {
            todayDateNZ = formatter.parse(today);
        } catch (ParseException ignored) {
            todayDateNZ = null;
        }
        return todayDateNZ;
    }

    static Date getTodayDateUS() {
        // METHOD TO GET THE CURRENT DATE
        Date todayDateUS;
        todayDateUS = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        //format and parse again to drop the time of day
        String today = formatter.format(todayDateUS);
        try {
            todayDateUS = formatter.parse(today);
        } catch (ParseException ignored) {
            todayDateUS = null;
        }
        return todayDateUS;
    }
}
