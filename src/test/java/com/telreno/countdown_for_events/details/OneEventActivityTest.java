/*
 * Robolectric tests that fill in a new event in OneEventActivity through its real widgets and read
 * back what it returns. The helpers open the icon and colour pickers, check each dialog's title,
 * click a grid cell, and confirm that the dialog closed. They also move spinners and set the end
 * through the activity's date and time callbacks. After each UI action the main looper is idled,
 * so posted listeners and dialog shows have run before any assertion. Saving goes through the
 * floating button and yields either an OK result holding a parcelled Event or, for an impossible
 * lead time, a warning dialog.
 */
package com.telreno.countdown_for_events.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.events.MainScreen;
import com.telreno.countdown_for_events.fragments.BeforeDialogFragment;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.ResArrays;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new event in OneEventActivity, opened as MainActivity's add button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OneEventActivityTest {

    private Application app;
    private OneEventActivity one;

    @Before
    public void setUp() {
        TestSupport.resetDb();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // whatever the activity posted while starting.
        one = Robolectric.buildActivity(OneEventActivity.class, new Intent(app, OneEventActivity.class)).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, such as dialog shows and spinner selection
        // callbacks, which would otherwise stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openIconPicker() {
        // The icon button is opened by dispatching an ACTION_UP touch event, while the colour
        // button below is opened with performClick.
        one.findViewById(R.id.event_icon_image_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private void openColorPicker() {
        one.findViewById(R.id.event_color_button).performClick();
        idle();
    }

    /** The grid of the picker shown under tag, after checking its title. */
    private GridView grid(String tag, int titleRes) {
        // The pickers are framework DialogFragments looked up by tag through getFragmentManager,
        // not the support manager.
        DialogFragment picker = (DialogFragment) one.getFragmentManager().findFragmentByTag(tag);
        assertTrue(picker.getDialog().isShowing());
        View decor = picker.getDialog().getWindow().getDecorView();
        // alertTitle is the title view inside the dialog's layout; checking it shows the right
        // picker opened under the tag.
        assertEquals(app.getString(titleRes), ((TextView) decor.findViewById(R.id.alertTitle)).getText().toString());
        return MainScreen.find(decor, GridView.class);
    }

    private void pick(String tag, int titleRes, int position) {
        DialogFragment picker = (DialogFragment) one.getFragmentManager().findFragmentByTag(tag);
        // The position is passed as both item position and id, so the picker's listener sees the
        // same index either way.
        grid(tag, titleRes).performItemClick(null, position, position);
        idle();
        // After a pick, the dialog either no longer exists or is hidden; both count as closed.
        assertFalse(picker.getDialog() != null && picker.getDialog().isShowing());
    }

    private void select(int spinnerId, int position) {
        ((Spinner) one.findViewById(spinnerId)).setSelection(position);
        // Spinner selection is delivered through a posted callback, so the activity only sees the
        // new choice after this idle.
        idle();
    }

    private void setEnd(DateTime end) {
        // Android date callbacks take a zero-based month while Joda's month is one-based, so March
        // (3) is passed as 2.
        one.onDateSet(null, end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        // Only hour and minute are set, so the stored end has no seconds; the tests pick ends with
        // whole minutes or compare loosely.
        one.onTimeSet(null, end.getHourOfDay(), end.getMinuteOfHour());
    }

    private void save() {
        one.findViewById(R.id.one_event_fab).performClick();
        idle();
    }

    @Test
    public void iconPickerSetsChosenIcon() {
        openIconPicker();
        // The icon grid offers exactly ResArrays.FREE_ICONS cells.
        assertEquals(ResArrays.FREE_ICONS, grid("icon_picker_dialog", R.string.icon_picker_title).getAdapter().getCount());
        pick("icon_picker_dialog", R.string.icon_picker_title, 5);

        ImageButton icon = one.findViewById(R.id.event_icon_image_button);
        // Grid position 5 must show the drawable iconIds[5], and the saved icon is that same index
        // (see position 7 saving 7 below).
        assertEquals(ResArrays.iconIds[5], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void colorPickerSetsChosenColour() {
        openColorPicker();
        assertEquals(ResArrays.colorCircleIds.length, grid("color_picker_dialog", R.string.color_picker_title).getAdapter().getCount());
        pick("color_picker_dialog", R.string.color_picker_title, 4);

        MaterialButton color = one.findViewById(R.id.event_color_button);
        assertEquals(ResArrays.colorCircleIds[4], shadowOf(color.getIcon()).getCreatedFromResId());
    }

    @Test
    public void saveReturnsEventWithEveryChoice() {
        // Seconds and milliseconds are zeroed because setEnd passes only hour and minute, so
        // end.getMillis() matches the saved end exactly.
        DateTime end = new DateTime().plusDays(3).withTime(14, 30, 0, 0);
        ((EditText) one.findViewById(R.id.event_title_edit_text)).setText("Exam");
        setEnd(end);
        openIconPicker();
        pick("icon_picker_dialog", R.string.icon_picker_title, 7);
        openColorPicker();
        pick("color_picker_dialog", R.string.color_picker_title, 2);
        ((CheckBox) one.findViewById(R.id.one_event_checkbox_show_notification)).setChecked(true);
        select(R.id.one_event_priority_spinner, 0); // high
        select(R.id.one_event_what_to_do_spinner, 1); // alarm
        select(R.id.one_event_before_spinner, 1); // 15 minutes before
        ((CheckBox) one.findViewById(R.id.one_event_checkbox_repeat_function)).setChecked(true);
        select(R.id.one_event_repeat_spinner, 2); // weekly

        save();

        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertTrue(one.isFinishing());
        Event event = shadowOf(one).getResultIntent().getParcelableExtra(Event.class.getCanonicalName());
        assertEquals("Exam", event.getTitle());
        assertEquals(end.getMillis(), event.getEnded());
        assertEquals(7, event.getIcon());
        assertEquals(2, event.getColor());
        assertEquals(1, event.getShow());
        // Spinner position 0 (high) is stored as priority 2; positions are not stored as they are.
        assertEquals(2, event.getPriority());
        assertEquals(1, event.getWhatToDo());
        // The "15 minutes before" spinner position 1 is saved as 1.
        assertEquals(1, event.getEndedTimeDiff());
        assertEquals(2, event.getRepeat());
        // The 15-minute alert is still to come.
        assertEquals(0, event.getFired());
        // The event lies three days ahead, so it is not yet marked finished.
        assertEquals(0, event.getEventFinished());
    }

    @Test
    public void retickedBoxesSaveWhatTheirSpinnersShow() {
        setEnd(new DateTime().plusDays(3));
        CheckBox action = one.findViewById(R.id.one_event_checkbox_what_to_do);
        CheckBox repeat = one.findViewById(R.id.one_event_checkbox_repeat_function);
        repeat.setChecked(true);
        select(R.id.one_event_repeat_spinner, 2); // weekly
        // Each box is unticked and ticked again; the saved values must then match what the
        // spinners show, not a value cleared on untick.
        for (CheckBox box : new CheckBox[]{action, repeat}) {
            box.setChecked(false);
            box.setChecked(true);
        }
        idle();

        save();

        Event event = shadowOf(one).getResultIntent().getParcelableExtra(Event.class.getCanonicalName());
        // The action spinner was never moved, so its position 0 is what is saved, while repeat
        // keeps the weekly value 2.
        assertEquals(0, event.getWhatToDo());
        assertEquals(2, event.getRepeat());
    }

    @Test
    public void leadTimeBeforeNowRefusesSave() {
        // With the end 10 minutes away and the alert an hour before it, the alert time lies 50
        // minutes in the past, so save must refuse.
        setEnd(new DateTime().plusMinutes(10));
        select(R.id.one_event_before_spinner, 3); // 1 hour before

        save();

        BeforeDialogFragment dialog = (BeforeDialogFragment) one.getFragmentManager().findFragmentByTag(OneEventActivity.BEFORE_DIALOG);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(app.getString(R.string.before_dialog_message),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal keeps the activity open and returns no result.
        assertFalse(one.isFinishing());
    }

    @Test
    public void batteryPromptKeepsNotificationOnlyWhenExempt() {
        CheckBox show = one.findViewById(R.id.one_event_checkbox_show_notification);
        View ongoing = one.findViewById(R.id.one_event_ongoing_spinner);
        View priority = one.findViewById(R.id.one_event_priority_spinner);
        // The first pass leaves the app not exempt and the second leaves it exempt, so both
        // outcomes of the same prompt are checked.
        for (boolean exempt : new boolean[]{false, true}) {
            show.setChecked(false);
            show.setChecked(true);
            idle();
            // Ticking the box shows the whitelist prompt, and its positive button sends the user
            // to the battery optimisation settings for a result.
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals(app.getString(R.string.app_to_whitelist),
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            ShadowActivity.IntentForResult request = shadowOf(one).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, request.intent.getAction());
            assertEquals(OneEventActivity.REQUEST_WHITE_LIST_CODE, request.requestCode);

            // The settings screen is left with the app exempt or not; either way it cancels.
            shadowOf(app.getSystemService(PowerManager.class))
                    .setIgnoringBatteryOptimizations(app.getPackageName(), exempt);
            // The result is always CANCELED, so the activity must decide from PowerManager's
            // exemption state alone, not from the result code.
            shadowOf(one).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            idle();
            // Not exempt: the ongoing and priority spinners are hidden and the box is unticked
            // again. Exempt: they are shown and the box stays ticked.
            int shown = exempt ? View.VISIBLE : View.GONE;
            assertEquals(shown, ongoing.getVisibility());
            assertEquals(shown, priority.getVisibility());
            assertEquals(exempt, show.isChecked());
        }

        // Once exempt, ticking the box again offers no prompt.
        show.setChecked(false);
        show.setChecked(true);
        idle();
        // Two dialogs were shown, one per loop pass, so this third tick added no prompt.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
