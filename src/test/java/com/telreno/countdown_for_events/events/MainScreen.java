/*
 * Helpers that drive the event list and the event editor through Robolectric in the way a user
 * would. launch() makes loader tasks run on the calling thread and then idles the main looper, so
 * the first rows are loaded before any read. Row reads idle the looper again and lay the list out
 * at a fixed size, so only rows that fit on that screen are seen. add() clicks the FAB and hands
 * over to save(), which takes the editor MainActivity just started, lets the caller edit it, saves
 * it, and passes the result back. The dialog helpers idle the looper, find the dialog fragment by
 * its tag, act on it, and idle once more.
 */
package com.telreno.countdown_for_events.events;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.details.OneEventActivity;

import org.joda.time.LocalDate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Drives MainActivity and OneEventActivity the way a user would, for the screen tests.
 */
public final class MainScreen {

    /** Loaders run their AsyncTask inline; idling the main looper delivers the results. */
    public static ActivityController<MainActivity> launch() {
        // This has to be set before setup() so that any AsyncTask started while the activity is
        // created also runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of one view in every shown row, top to bottom. */
    public static List<String> rows(Activity main, int textViewId) {
        // Only children attached by this layout are counted, so rows below the 1920 px height are
        // left out of the list.
        RecyclerView list = laidOut(main);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every shown row must hold a TextView with this id; otherwise findViewById gives null
            // and this line throws a NullPointerException.
            texts.add(((TextView) list.getChildAt(i).findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    public static List<String> titles(Activity main) {
        return rows(main, R.id.event_title);
    }

    public static View row(Activity main, int position) {
        // The index counts attached children, not adapter positions, so the two match only while
        // the first row is the first one shown.
        return laidOut(main).getChildAt(position);
    }

    private static RecyclerView laidOut(Activity main) {
        idle();
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        // A measure and layout at an exact 1080x1920 px make the RecyclerView attach its row
        // views, so getChildAt has something to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Inserts a row straight into the database, for screens that only need data present. */
    public static long insert(Context context, String title, long ending, int finished, int color) {
        EventDB db = new EventDB(context);
        db.openWritableDB();
        return db.insertRow(title, 0, 0, 0, System.currentTimeMillis(), ending, 0, 3, finished, "", "", -1, 1, 0, color);
    }

    /** Adds an event through the FAB and OneEventActivity's own save. */
    public static void add(MainActivity main, String title, int daysAhead, int icon, int color) {
        // The click queues the start of OneEventActivity, and save() reads that queued start.
        main.findViewById(R.id.main_activity_fab).performClick();
        save(main, one -> {
            ((EditText) one.findViewById(R.id.event_title_edit_text)).setText(title);
            LocalDate day = LocalDate.now().plusDays(daysAhead);
            // onDateSet takes a zero-based month but Joda months run 1 to 12, so 5 March is passed
            // as (year, 2, 5).
            one.onDateSet(null, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            one.findViewById(R.id.event_icon_image_button)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // The icon picker opened by the touch above is looked up by its tag only after pick()
            // has idled the looper.
            pick(one, "icon_picker_dialog", icon);
            one.findViewById(R.id.event_color_button).performClick();
            pick(one, "color_picker_dialog", color);
        });
    }

    /** Runs the OneEventActivity MainActivity just started, edits it, saves and hands the result back. */
    public static void save(MainActivity main, Consumer<OneEventActivity> edit) {
        // This takes the queued start off the queue, so a second save() without a new start gets
        // null and fails on the next line.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The editor is built from the same intent, so the extras MainActivity put in it reach it.
        OneEventActivity one = Robolectric.buildActivity(OneEventActivity.class, started.intent).setup().get();
        edit.accept(one);
        one.findViewById(R.id.one_event_fab).performClick();
        // receiveResult matches started.intent to its request code and delivers the editor's
        // result code and data to MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
        // Idling lets any reload caused by the result finish before the next row read.
        idle();
    }

    private static void pick(Activity activity, String tag, int position) {
        idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // The item view is passed as null and position serves as both position and id, so icon 3
        // picks the fourth cell of the grid.
        find(picker.getDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, position, position);
        idle();
    }

    /** The first view of that type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The search goes depth first: the root is checked first, then each child subtree in
        // order, so the topmost match nearest the start wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void clickPositive(Activity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void delete(MainActivity main, int position) {
        // row() idles and lays out the list first, then the delete confirmation is answered with
        // its positive button.
        row(main, position).findViewById(R.id.event_list_item_delete_button).performClick();
        clickPositive(main, MainActivity.DELETE_EVENT_DIALOG);
    }
}
