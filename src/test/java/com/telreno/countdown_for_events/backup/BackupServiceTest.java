/*
 * Robolectric tests that drive MainActivity's backup and load menu items end to end. The activity
 * queues a BackupService start; runBackupService picks that request out of the queue, runs it
 * synchronously, and idles the main looper so the service's result reaches the screen as a toast.
 * setUp marks external storage as mounted and computes where the backup file should appear. The
 * tests check that file, the toast text, and the rows shown or stored after a restore. load chains
 * the menu click, the confirm dialog and the service run, so it needs an already launched
 * activity.
 */
package com.telreno.countdown_for_events.backup;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.telreno.countdown_for_events.BaseActivity;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.db.DbHelper;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.events.MainScreen;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.CursorToEventsUtil;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    private Application app;
    private File backupFile;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
        // Without a mounted state the service would see no external storage, and none of the file
        // paths below could be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path the tests expect the service to write to. failedCopiesReportFailure plants a
        // directory here to make both copies fail.
        backupFile = new File(Environment.getExternalStorageDirectory(), "countdown_for_events/" + DbHelper.DATABASE_NAME);
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    /** Runs the BackupService that MainActivity started, as the system would, then lets its broadcast land. */
    private void runBackupService() {
        Intent intent;
        // Other services may have been started first, so queued starts are skipped until the
        // BackupService one comes up.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!BackupService.class.getName().equals(intent.getComponent().getClassName()));
        // The intent is handled directly rather than through the system's worker thread, so the
        // copy is done before the following lines run.
        Robolectric.buildService(BackupService.class, intent).create().get().onHandleIntent(intent);
        MainScreen.idle();
    }

    private void load(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_load);
        MainScreen.clickPositive(main, MainActivity.LOAD_EVENTS_DIALOG);
        runBackupService();
    }

    @Test
    public void backupThenLoadBringsDeletedEventBack() {
        // Without this grant, the backup item asks for the permission and starts no service, as
        // the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainScreen.insert(app, "One", new DateTime().plusDays(3).getMillis(), 0, 0);
        MainScreen.insert(app, "Two", new DateTime().plusDays(4).getMillis(), 0, 0);
        MainActivity main = MainScreen.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_backup);
        runBackupService();
        assertTrue(backupFile.exists());
        assertEquals(app.getString(R.string.backup_save_events_saved_to) + backupFile.getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());

        // Deleting row 0 removes "One", so only the backup file can bring it back.
        MainScreen.delete(main, 0);
        assertEquals(singletonList("Two"), MainScreen.titles(main));

        load(main);
        // Both titles are back in their original order, which shows the whole table was replaced
        // from the file.
        assertEquals(asList("One", "Two"), MainScreen.titles(main));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.backup_load_events_loaded_from)));
    }

    @Test
    public void loadBringsPastEventsUpToDate() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long ended = new DateTime().minusDays(2).getMillis();
        EventDB db = new EventDB(app);
        db.openWritableDB();
        long oneOff = db.insertRow("Past", 0, 0, 0, ended, ended, 0, 0, 0, "", "", -1, 1, 0, 0);
        // This row differs from the one-off only in its twelfth argument. With ended two days
        // before creation, one-day steps reach the creation time after two days, which is already
        // past by the time of the load, so a third step lands the next occurrence one day ahead:
        // ended plus three days.
        long daily = db.insertRow("Daily", 0, 0, 0, ended, ended, 0, 0, 0, "", "", 1, 1, 0, 0);
        MainActivity main = MainScreen.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_backup);
        runBackupService();

        load(main);
        db.openWritableDB(); // the restore closed the connection db held

        Event past = CursorToEventsUtil.cursorToEvent(db.getOneRow(oneOff));
        // The one-off row keeps its past end and is only flagged as finished.
        assertEquals(1, past.getEventFinished());
        Event next = CursorToEventsUtil.cursorToEvent(db.getOneRow(daily));
        assertEquals(new DateTime(ended).plusDays(3).getMillis(), next.getEnded());
    }

    @Test
    public void failedCopiesReportFailure() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A folder where the backup file belongs: neither copy can open it.
        assertTrue(backupFile.mkdirs());
        MainActivity main = MainScreen.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_backup);
        runBackupService();
        // A failed copy reports the SD-card failure string instead of the saved-to path.
        assertEquals(app.getString(R.string.save_to_sd_card_failed), ShadowToast.getTextOfLatestToast());

        load(main);
        // startsWith is used because the message text goes on after the fixed prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.backup_load_something_went_wrong)));
    }

    @Test
    public void loadWithoutBackupFileSaysSo() {
        MainActivity main = MainScreen.launch().get();

        load(main);

        // With nothing stored at the backup path, load reports that there are no saved events
        // instead of trying a copy.
        assertEquals(app.getString(R.string.backup_load_no_saved_events_present), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupWithoutPermissionAsksForItAndWritesNothing() {
        MainActivity main = MainScreen.launch().get();

        shadowOf(main).clickMenuItem(R.id.action_backup);

        // The request must name exactly the storage permission array that BaseActivity declares.
        assertArrayEquals(BaseActivity.STORAGE_PERMISSION_ARRAY,
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        Intent started;
        // Drains every queued service start; none of them may be a BackupService, since the
        // missing permission must stop the backup before it starts.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(BackupService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertFalse(backupFile.exists());
    }
}
