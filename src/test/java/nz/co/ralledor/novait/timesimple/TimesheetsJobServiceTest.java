/*
 * Robolectric tests run the background job that pushes a timesheet queued while offline. setUp
 * submits yesterday's Mr Tane shift offline, which leaves shift 1005 submitted but not received
 * and job 1005 pending. runPendingJob then starts the service with that job's parameters, and the
 * tests check through the shadow whether the job finished and asked to be rescheduled, along with
 * the server records, the local row and sent mail.
 */
package nz.co.ralledor.novait.timesimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class TimesheetsJobServiceTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signInAnna(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Every test starts from this queued state, with the network still off.
        TimesheetsFlowTest.submitOffline("Mr Tane", -1);
    }

    @Test
    public void queuedTimesheetIsPushedOnceTheNetworkIsBack() throws Exception {
        TimesheetsFlowTest.online();
        ShadowJobService job = runPendingJob();

        // The push is asynchronous, so the test waits until the job reports that it has finished.
        AppTestSupport.waitUntil(job::getIsJobFinished);
        assertFalse(job.getIsRescheduleNeeded());
        assertEquals("Mary Brown", AppTestSupport.records("TSTimesheets", "ShiftID", "1005").get(0).getString("TSShiftManagersName"));
        assertTrue(ShiftDatabase.getInstance(app).shiftDao().findShiftById("1005").getReceived());
        MimeMessage mail = AppTestSupport.mails(1)[0];
        assertEquals("Confirmation of Timesheet Sent", mail.getSubject());
        assertEquals(AppTestSupport.ANNA, mail.getAllRecipients()[0].toString());

        // A second run after success pushes nothing new: it finishes at once without a reschedule,
        // and the server keeps exactly one record.
        ShadowJobService again = runPendingJob();
        assertTrue(again.getIsJobFinished());
        assertFalse(again.getIsRescheduleNeeded());
        assertEquals(1, AppTestSupport.records("TSTimesheets", "ShiftID", "1005").size());
    }

    @Test
    public void noNetworkOrARefusedSessionReschedulesTheJob() throws Exception {
        ShadowJobService offline = runPendingJob();
        // With no network the job finishes but asks to be rescheduled.
        assertTrue(offline.getIsJobFinished() && offline.getIsRescheduleNeeded());

        TimesheetsFlowTest.online();
        // With the network back but the key revoked, the session request is refused.
        Preferences.setDefaults("APIKEY", "revoked", app);
        ShadowJobService refused = runPendingJob();
        AppTestSupport.waitUntil(refused::getIsJobFinished);
        assertTrue(refused.getIsRescheduleNeeded());
        // The report mail names the job service, unlike the refusal mail sent from the signature
        // screen.
        assertEquals("getAuthTokenForPush - TimesheetJobService Issue", AppTestSupport.mails(1)[0].getSubject());
        assertTrue(AppTestSupport.records("TSTimesheets", "ShiftID", "1005").isEmpty());
        // Nothing was pushed, so the row stays not received for a later run.
        assertFalse(ShiftDatabase.getInstance(app).shiftDao().findShiftById("1005").getReceived());
    }

    @Test
    public void aJobWhoseShiftASignOutRemovedFinishes() {
        // Deleting the database removes shift 1005, and the job then finishes without a
        // reschedule.
        Functions.deleteDatabase(app);
        TimesheetsFlowTest.online();
        ShadowJobService job = runPendingJob();
        assertTrue(job.getIsJobFinished());
        assertFalse(job.getIsRescheduleNeeded());
    }

    /** Does what the host does: starts the service with the parameters of the scheduled job. */
    private ShadowJobService runPendingJob() {
        // Reads back the job the offline submit scheduled under the shift's numeric id.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1005);
        // The parameters are built by reflection from the job's id and extras, with nulls, zeros
        // and falses for the rest; the argument list must match the constructor on the platform
        // level the tests run against.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        TimesheetsJobService service = Robolectric.setupService(TimesheetsJobService.class);
        // onStartJob returns true, which means the work continues in the background and the job
        // must later be finished through jobFinished, whose outcome the shadow records.
        assertTrue(service.onStartJob(params));
        return shadowOf(service);
    }
}
