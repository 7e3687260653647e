/*
 * Builds JSON request bodies for the API by string concatenation. Find queries carry criteria, a
 * sort order and a record limit, while fieldData bodies write availability or timesheet records.
 * Values passed through quote become escaped JSON strings. Others are spliced in unchanged, so
 * they must already be valid JSON values such as numbers. Each method returns one complete object
 * as a string.
 */
package nz.co.ralledor.novait.timesimple;

import org.json.JSONObject;

/*
    Write all the JSONs called by API as final strings here
 */

class CreateJSON {

    /**
     * String.valueOf first turns null into the text null, so a null argument yields the JSON
     * string "null", not a JSON null. Quotes, backslashes and control characters are escaped.
     */
    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * One criterion object holds StaffID, OrgID and Transfered set to the literal "=". Results are
     * sorted by ShiftDate and then Start, both ascending, with a limit of 120 sent as a string.
     */
    static String shifts(String staffIdValue, String OrgIDValue) {
        return "{"+
                "\"query\":"+
                    "[{"+
                        "\"StaffID\":"+quote(staffIdValue)+","+
                        "\"OrgID\":"+quote(OrgIDValue)+","+
                        "\"Transfered\":"+"\"=\""+
                    "}],"+
                "\"sort\":[{\"fieldName\":\"ShiftDate\",\"sortOrder\":\"ascend\"},{\"fieldName\":\"Start\",\"sortOrder\":\"ascend\"}],"+
                "\"limit\":\"120\""+
                "}";
    }

    /**
     * StaffID, OrgID and the three availability values go in unquoted, as their string form. The
     * date and Modified_By are quoted.
     */
    static String setAvailabilityPushJsonBody(AvailabilityDay dateInstance, String staffId, String orgId, String modifiedBy) {
        return "{"+
                "\"fieldData\":"+
                    "{"+
                        "\"StaffID\":"+staffId+","+
                        "\"OrgID\":"+orgId+","+
                        "\"Date\":"+quote(dateInstance.getFormattedAPIDate())+","+
                        "\"AM\":"+dateInstance.getAMAvailability()+","+
                        "\"PM\":"+dateInstance.getPMAvailability()+","+
                        "\"Night\":"+dateInstance.getNIGHTAvailability()+","+
                        "\"Modified_By\":"+quote(modifiedBy)+
                    "}"+
                "}";
    }

    /**
     * Both IDs are spliced in unquoted. Results come newest Date first, at most 400 records.
     */
    static String getAvailability(String staffIdValue, String OrgIDValue) {
        return "{"+
                "\"query\":"+
                "[{" +
                    "\"StaffID\":"+staffIdValue+","+
                    "\"OrgID\":"+OrgIDValue+
                "}],"+
                "\"sort\":[{\"fieldName\":\"Date\",\"sortOrder\":\"descend\"}],"+
                "\"limit\":\"400\"}";

    }

    /**
     * The body has a single StaffID criterion, spliced in unquoted, and no sort or limit.
     */
    static String getStaffDetails(String staffIdValue) {
        return "{"+
                "\"query\":"+
                    "["+
                        "{"+"\"StaffID\":"+staffIdValue+"}"+
                    "]"+
                "}";
    }

    /**
     * Every value is quoted, and zzTSConnection is always the fixed string "1". The local
     * variables only rename parameters to the field keys they fill.
     */
    static String setTimesheetPushJsonBody(String users_email,String shiftId, String clientId, String staffId, String orgId, String shiftDate,
                                           String shiftStart, String shiftEnd, String break_minutes, String notes, String signature_b64_img,
                                           String manager_name, String geopoint, String connectivity, String temp_allow_deny_used, String rating) {

        //Define all values to update on timesheets records ...
        String CreatedBy = users_email;
        String ShiftID = shiftId;
        String ClientID = clientId;
        String StaffID = staffId;
        String OrgID = orgId;
        String ShiftDate = shiftDate;
        String TimeStart = shiftStart;
        String TimeFinish = shiftEnd;
        String TSBreak = break_minutes;
        String TSShiftNotes = notes;
        String zzTSTempAllowDeny = temp_allow_deny_used;
        String TSShiftManagersSignature = signature_b64_img;
        String TSShiftManagersName = manager_name;

        return "{" +
                "\"fieldData\":{" +
                "\"CreatedBy\":" + quote(CreatedBy) + "," +
                "\"ShiftID\":" + quote(ShiftID) + "," +
                "\"ClientID\":" + quote(ClientID) + "," +
                "\"StaffID\":" + quote(StaffID) + "," +
                "\"OrgID\":" + quote(OrgID) + "," +
                "\"ShiftDate\":" + quote(ShiftDate) + "," +
                "\"TimeStart\":" + quote(TimeStart) + "," +
                "\"TimeFinish\":" + quote(TimeFinish) + "," +
                "\"TSBreak\":" + quote(TSBreak) + "," +
                "\"TSShiftNotes\":" + quote(TSShiftNotes) + "," +
                "\"zzTSConnection\":\"1\"," +
                "\"TSGeolocation\":" + quote(geopoint) + "," +
                "\"TSConnectivity\":" + quote(connectivity) + "," +
                // allow temp
                "\"zzTSTempAllowDeny\":" + quote(zzTSTempAllowDeny) + "," +
                //rating
                "\"TSRating\":" + quote(rating) + "," +
                // manager info
                "\"TSShiftManagersSignature\":" + quote(TSShiftManagersSignature) + "," +
                "\"TSShiftManagersName\":" + quote(TSShiftManagersName) +
                "}" +
                "}";
    }

    /**
     * Queries by OrgID alone, spliced in unquoted, with no sort or limit.
     */
    static String getContactInfo(String value_OrgID) {
        return "{"+
                "\"query\":"+
                "[{" +
                "\"OrgID\":"+value_OrgID+
                "}]}";
    }
}
