/*
 * Robolectric tests of MainActivity's event list. Events are added either through OneEventActivity
 * via MainScreen helpers or by writing rows straight into EventDB before launch. The tests then
 * check the shown titles and row views against what stored() reads back from the database, and a
 * posted notification against the delete dialog. Each test resets the shared DbHelper, so rows
 * never carry over between tests.
 */
package com.telreno.countdown_for_events.events;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.CursorToEventsUtil;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    /**
     * Reads every row through a new EventDB connection and closes the cursor before returning.
     * Index 0 is taken to be the first event inserted.
     */
    private List<Event> stored() {
        EventDB db = new EventDB(app);
        db.openWritableDB();
        Cursor cursor = db.getAllRows();
        List<Event> events = CursorToEventsUtil.cursorToList(cursor);
        cursor.close();
        return events;
    }

    @Test
    public void listStartsEmptyAndShowsEventsAddedThroughOneEventActivity() {
        MainActivity main = MainScreen.launch().get();
        assertTrue(MainScreen.titles(main).isEmpty());

        // The assertions below tie 10 to the row's time-left text, and 3 and 2 to the stored icon
        // and colour.
        MainScreen.add(main, "Exam", 10, 3, 2);
        // An empty title is saved with OneEventActivity's default title.
        MainScreen.add(main, "", 20, 5, 1);

        assertEquals(asList("Exam", app.getString(R.string.new_event_title)), MainScreen.titles(main));
        List<String> left = MainScreen.rows(main, R.id.event_time_left);
        // The row's text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(left.get(0), left.get(0).contains("10"));
        assertTrue(left.get(1), left.get(1).contains("20"));
        assertEquals(3, stored().get(0).getIcon());
        assertEquals(2, stored().get(0).getColor());
    }

    @Test
    public void clickingARowEditsThatEvent() {
        MainActivity main = MainScreen.launch().get();
        MainScreen.add(main, "Exam", 10, 0, 0);

        MainScreen.row(main, 0).performClick();
        // The edited title replaces the old one and the count stays 1, so editing updates the
        // clicked record instead of adding one.
        MainScreen.save(main, one -> ((EditText) one.findViewById(R.id.event_title_edit_text)).setText("Final exam"));

        assertEquals(singletonList("Final exam"), MainScreen.titles(main));
        assertEquals(1, stored().size());
    }

    @Test
    public void deleteDialogRemovesRowRecordAndNotification() {
        long first = MainScreen.insert(app, "First", new DateTime().plusDays(3).getMillis(), 0, 0);
        MainScreen.insert(app, "Second", new DateTime().plusDays(4).getMillis(), 0, 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the first row's id so the test can check that deleting
        // the event also cancels it.
        notifications.notify((int) first, new Notification());
        MainActivity main = MainScreen.launch().get();

        MainScreen.delete(main, 0);

        assertEquals(singletonList("Second"), MainScreen.titles(main));
        assertEquals("Second", stored().get(0).getTitle());
        assertEquals(1, stored().size());
        assertNull(shadowOf(notifications).getNotification((int) first));
    }

    @Test
    public void sortChoiceReordersRows() {
        // The last argument is the colour: 1 here and 4 for Red. Descending colour order therefore
        // puts Red first and ascending puts Blue first.
        MainScreen.insert(app, "Blue", new DateTime().plusDays(10).getMillis(), 0, 1);
        MainScreen.insert(app, "Red", new DateTime().plusDays(5).getMillis(), 0, 4);
        MainActivity main = MainScreen.launch().get();

        sortBy(main, 0); // Colour (descending)
        assertEquals(asList("Red", "Blue"), MainScreen.titles(main));
        sortBy(main, 1); // Colour (ascending)
        assertEquals(asList("Blue", "Red"), MainScreen.titles(main));
    }

    @Test
    public void rowShowsTheIconOfTheEditorsPriority() {
        EventDB db = new EventDB(app);
        db.openWritableDB();
        long ending = new DateTime().plusDays(3).getMillis();
        // OneEventActivity stores 2 for high and -2 for low.
        db.insertRow("High", 0, 0, 1, 0, ending, 2, 3, 0, "", "", -1, 1, 0, 0);
        // The two rows differ only in priority and their fifth argument.
        db.insertRow("Low", 0, 0, 1, 1, ending, -2, 3, 0, "", "", -1, 1, 0, 0);
        MainActivity main = MainScreen.launch().get();

        assertEquals(R.drawable.ic_priority_high_24, priorityIcon(main, 0));
        assertEquals(R.drawable.ic_priority_low_24, priorityIcon(main, 1));
    }

    /**
     * Reads which drawable resource the priority icon of a given row was built from.
     */
    private int priorityIcon(MainActivity main, int position) {
        ImageView icon = MainScreen.row(main, position).findViewById(R.id.event_list_item_priority_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void sortBy(MainActivity main, int option) {
        shadowOf(main).clickMenuItem(R.id.action_sort);
        MainScreen.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        MainScreen.idle();
    }
}
