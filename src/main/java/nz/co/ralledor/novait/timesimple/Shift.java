/*
 * Room entity for one shift, stored as a row of a table named after the class, which the ShiftDao
 * queries name directly. It keeps when the shift ran, which client and staff member it belongs to,
 * and flags for whether it was submitted and received and whether a timesheet is attached. Date,
 * times and hours are kept as text; only the three flags and the meal break have other types. The
 * constructor sets every field except staffDesignation, and package-private getters and setters
 * expose each one.
 */
package nz.co.ralledor.novait.timesimple;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Shift {
    @PrimaryKey
    @NonNull
    private String id;
    private String date;
    private String startTime;
    private String finishTime;
    private String hours;
    private String clientId;
    private String clientName;
    private String clientFullName;
    private String clientPhone;
    private String clientType;
    private String clientAddressOne;
    private String clientAddressTwo;
    private String clientAddressThree;
    /**
     * Primitive like received and timesheetAttached, so it is never null and defaults to false.
     */
    private boolean submitted;
    private boolean received;
    private String staffName;
    private String staffId;
    private String OrgID;
    /**
     * Not a constructor parameter, so it stays null on a new Shift until setStaffDesignation is
     * called.
     */
    private String staffDesignation;
    private String notes;
    /**
     * Boxed Double, so a meal break can be null, unlike the three flags.
     */
    private Double mealBreak;
    private String managerName;
    private String signature;
    private String geolocation;
    private String connectivity;
    private String perms;
    private String rating;
    private boolean timesheetAttached;

    /**
     * Takes the flags as Boolean and unboxes them into primitive fields, so passing null for
     * submitted, received or timesheetAttached throws NullPointerException. Every other argument
     * is stored as given, with no checks.
     */
    Shift(String id, String date, String startTime, String finishTime, String hours, String clientId, String clientName, String clientFullName, String clientPhone, String clientType, String clientAddressOne, String clientAddressTwo, String clientAddressThree, Boolean submitted, Boolean received, String staffName, String staffId, String OrgID, String notes,
          Double mealBreak, String managerName, String signature, String geolocation, String connectivity, String perms, String rating, Boolean timesheetAttached) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.hours = hours;
        this.clientId = clientId;
        this.clientName = clientName;
        this.clientFullName = clientFullName;
        this.clientPhone = clientPhone;
        this.clientType = clientType;
        this.clientAddressOne = clientAddressOne;
        this.clientAddressTwo = clientAddressTwo;
        this.clientAddressThree = clientAddressThree;
        this.submitted = submitted;
        this.received = received;
        this.staffName = staffName;
        this.staffId = staffId;
        this.OrgID = OrgID;
        this.notes = notes;
        this.mealBreak = mealBreak;
        this.managerName = managerName;
        this.signature = signature;
        this.geolocation = geolocation;
        this.connectivity = connectivity;
        this.perms = perms;
        this.rating = rating;
        this.timesheetAttached = timesheetAttached;
    }

    String getId() {
        return id;
    }

    /**
     * Changing the id changes which row updateShift targets, since Room updates by primary key; an
     * id that matches no stored row updates nothing.
     */
    void setId(String id) {
        this.id = id;
    }

    String getDate() {
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    String getStartTime() {
        return startTime;
    }

    void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    String getFinishTime() {
        return finishTime;
    }

    void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    String getHours() {
        return hours;
    }

    void setHours(String hours) {
        this.hours = hours;
    }

    String getClientId() {
        return clientId;
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    String getClientName() {
        return clientName;
    }

    void setClientName(String clientName) {
        this.clientName = clientName;
    }

    String getClientFullName() {
        return clientFullName;
    }

    void setClientFullName(String clientFullName) {
        this.clientFullName = clientFullName;
    }

    String getClientPhone() {
        return clientPhone;
    }

    void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    String getClientType() {
        return clientType;
    }

    void setClientType(String clientType) {
        this.clientType = clientType;
    }

    String getClientAddressOne() {
        return clientAddressOne;
    }

    void setClientAddressOne(String clientAddressOne) {
        this.clientAddressOne = clientAddressOne;
    }

    String getClientAddressTwo() {
        return clientAddressTwo;
    }

    void setClientAddressTwo(String clientAddressTwo) {
        this.clientAddressTwo = clientAddressTwo;
    }

    String getClientAddressThree() {
        return clientAddressThree;
    }

    void setClientAddressThree(String clientAddressThree) {
        this.clientAddressThree = clientAddressThree;
    }

    boolean getSubmitted() {
        return submitted;
    }

    void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    boolean getReceived() {
        return received;
    }

    void setReceived(boolean received) {
        this.received = received;
    }

    String getStaffName() {
        return staffName;
    }

    void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    String getStaffId() {
        return staffId;
    }

    void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    String getOrgID() {
        return OrgID;
    }

    void setOrgID(String OrgID) {
        this.OrgID = OrgID;
    }

    String getStaffDesignation() {
        return staffDesignation;
    }

    void setStaffDesignation(String staffDesignation) {
        this.staffDesignation = staffDesignation;
    }

    String getNotes() {
        return notes;
    }

    void setNotes(String notes) {
        this.notes = notes;
    }

    Double getMealBreak() {
        return mealBreak;
    }

    void setMealBreak(Double mealBreak) {
        this.mealBreak = mealBreak;
    }

    String getManagerName() {
        return managerName;
    }

    void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    String getSignature() {
        return signature;
    }

    void setSignature(String signature) {
        this.signature = signature;
    }

    String getGeolocation() {
        return geolocation;
    }

    void setGeolocation(String geolocation) {
        this.geolocation = geolocation;
    }

    String getConnectivity() {
        return connectivity;
    }

    void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    String getPerms() {
        return perms;
    }

    void setPerms(String perms) {
        this.perms = perms;
    }

    String getRating() {
        return rating;
    }

    void setRating(String rating) {
        this.rating = rating;
    }

    boolean getTimesheetAttached() {
        return timesheetAttached;
    }

    void setTimesheetAttached(boolean timesheetAttached) {
        this.timesheetAttached = timesheetAttached;
    }
}
