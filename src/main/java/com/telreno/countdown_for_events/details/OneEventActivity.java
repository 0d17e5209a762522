/*
 * Edits one countdown event, or starts a new one, and hands the result back in an intent aimed at
 * MainActivity. onCreate fills the plain fields from saved state, from an Event parcel in the
 * launching intent, or from defaults, then builds the views from them. Each checkbox, spinner,
 * picker dialog and dialog callback writes straight back into those fields, and endTime holds the
 * chosen end moment. The floating button checks the reminder timing, packs the fields into a new
 * Event and sets it as the RESULT_OK extra. Back, home and a finished save all leave through
 * finishActivity, which picks the exit animation.
 */
package com.telreno.countdown_for_events.details;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.telreno.countdown_for_events.App;
import com.telreno.countdown_for_events.BaseActivity;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.events.MainActivity;
import com.telreno.countdown_for_events.fragments.BeforeDialogFragment;
import com.telreno.countdown_for_events.fragments.ColorPickerFragment;
import com.telreno.countdown_for_events.fragments.DatePickerFragment;
import com.telreno.countdown_for_events.fragments.IconPickerFragment;
import com.telreno.countdown_for_events.fragments.TimePickerFragment;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.RepeatTimeMaker;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.ShowCaseMaker;
import com.telreno.countdown_for_events.utils.TimeTextMaker;
import com.telreno.countdown_for_events.utils.analytics.Analytics;
import com.telreno.countdown_for_events.utils.analytics.AnalyticsTags;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class OneEventActivity extends BaseActivity
        implements View.OnClickListener,
        IconPickerFragment.IconPickerListener,
        ColorPickerFragment.ColorPickerListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Fragment tags; onDialogPositiveClick compares the returning dialog's tag against the icon
     * and color tags to decide which field the chosen index belongs to.
     */
    private static final String ICON_PICKER_DIALOG = "icon_picker_dialog";
    private static final String COLOR_PICKER_DIALOG = "color_picker_dialog";
    public static final String DATE_PICKER_DIALOG = "date_picker_dialog";
    public static final String TIME_PICKER_DIALOG = "time_picker_dialog";
    public static final String BEFORE_DIALOG = "before_dialog";

    private CheckBox showNotification;
    private Spinner ongoingSpinner;
    private Spinner prioritySpinner;
    private Spinner whatToDoSpinner;
    private Spinner beforeSpinner;
    private Spinner repeatSpinner;

    private CheckBox setActionCheckBox;
    private CheckBox repeatCheckBox;

    private Button dateButton;
    private Button timeButton;

    private MaterialButton colorButton;
    private ImageButton iconButton;

    private EditText titleEditText;
    private EditText descriptionEditText;

    /**
     * The end moment being edited; the date and time callbacks change its fields in place, and its
     * millis become ended on save and in saved state.
     */
    private MutableDateTime endTime;

    /**
     * Drives the icon press animation; SpringListener turns its value into the icon's scale.
     */
    private Spring mScaleSpring;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private final SpringListener mSpringListener = new SpringListener();

    private FloatingActionButton mFab;
    private Analytics analytics;

    /**
     * Icon index as it was when editing began; finishActivity compares it with icon.
     */
    private int mInitialIcon;

    /**
     * Request code for the battery optimization settings screen, matched again in
     * onActivityResult.
     */
    public static final int REQUEST_WHITE_LIST_CODE = 2432;

    /**
     * New events carry -888, the same value onCreate assigns when no event is passed in; it goes
     * into the saved Event unchanged and, cast to int, serves as the notification id cancelled on
     * save.
     */
    long eventID = -888;
    String title;
    /**
     * Millisecond timestamps; on save created becomes the current time and ended is read from
     * endTime.
     */
    long ended;
    long created;
    /**
     * Icon and color are indexes into ResArrays.iconIds and ResArrays.colorCircleIds, so they must
     * stay within those arrays.
     */
    int icon;
    int eventColor;
    /**
     * Position in the ongoing spinner, written back by its selection listener.
     */
    int ongoing;
    /**
     * 1 when the show-notification box is ticked, 0 otherwise; 0 hides the ongoing and priority
     * spinners.
     */
    int show;
    int whatToDo; // 3 - do not do anything
    int priority; //-2 - low, 0 - default, 2 - high
    int eventFinished; // 0 - active, 1 - finished
    String description;
    int repeat; // -1 == never repeat
    /**
     * Set on save to 1 or 0 from the action and before-offset choices, and stored in the Event as
     * is.
     */
    int fired;
    /**
     * Position in the before spinner; RepeatTimeMaker.getMillisInDiff turns it into the reminder
     * offset in millis, and 0 is also the value the code resets to.
     */
    int endedTimeDiff;

    /**
     * Writes every field under the keys onCreate reads back; ended is taken from endTime rather
     * than the field so date and time picks made since the last save survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("eventId", eventID);
        outState.putString("title", title);
        outState.putLong("created", created);
        outState.putLong("ended", endTime.getMillis());
        outState.putInt("icon", icon);
        outState.putInt("initial_icon", mInitialIcon);
        outState.putInt("ongoing", ongoing);
        outState.putInt("show", show);
        outState.putInt("what_todo", whatToDo);
        outState.putInt("priority", priority);
        outState.putString("description", description);
        outState.putInt("finished", eventFinished);
        outState.putInt("repeat_mode", repeat);
        outState.putInt("event_fire", fired);
        outState.putInt("event_before_time", endedTimeDiff);
        outState.putInt("event_color", eventColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        analytics = ((App)getApplication()).getAnalytics();

        // Starts at the current minute with seconds and millis cleared; for a new event this value
        // becomes both ended and created.
        endTime = new MutableDateTime();
        endTime.setSecondOfMinute(0);
        endTime.setMillisOfSecond(0);
        // Saved state takes precedence over the intent, so a recreated screen keeps its edits
        // instead of reloading the original event.
        if (savedInstanceState != null) {
            eventID = savedInstanceState.getLong("eventId", eventID);
            title = savedInstanceState.getString("title", title);
            created = savedInstanceState.getLong("created", created);
            ended = savedInstanceState.getLong("ended", ended);

            icon = savedInstanceState.getInt("icon", icon);
            // mInitialIcon keeps the icon from before any edit, so finishActivity can tell whether
            // the icon changed.
            mInitialIcon = savedInstanceState.getInt("initial_icon", icon);
            ongoing = savedInstanceState.getInt("ongoing", ongoing);
            show = savedInstanceState.getInt("show", show);
            whatToDo = savedInstanceState.getInt("what_todo", whatToDo);
            priority = savedInstanceState.getInt("priority", priority);
            description = savedInstanceState.getString("description", description);
            eventFinished = savedInstanceState.getInt("finished", eventFinished);
            // A missing key means -1, the never-repeat value that leaves the repeat box unticked.
            repeat = savedInstanceState.getInt("repeat_mode", -1);
            fired = savedInstanceState.getInt("event_fire", 0);
            endedTimeDiff = savedInstanceState.getInt("event_before_time", 0);
            eventColor = savedInstanceState.getInt("event_color", 0);
        } else {
            // The parcel key is the Event class's canonical name, the same key onClick uses for
            // the result extra.
            Event event = getIntent().getParcelableExtra(Event.class.getCanonicalName());
            if (event != null) {
                eventID = event.getId();
                title = event.getTitle();
                ended = event.getEnded();
                created = event.getCreated();

                icon = event.getIcon();
                mInitialIcon = icon;
                ongoing = event.getOngoing();
                show = event.getShow();
                whatToDo = event.getWhatToDo();
                priority = event.getPriority();
                description = event.getDescription();
                eventFinished = event.getEventFinished();
                repeat = event.getRepeat();
                fired = event.getFired();
                endedTimeDiff = event.getEndedTimeDiff();
                eventColor = event.getColor();
            }else {
                eventID = -888;
                title = "";
                ended = endTime.getMillis();
                created = ended;
                icon = 0;
                mInitialIcon = icon;
                ongoing = 0;
                show = 0;
                whatToDo = 0;
                priority = 0;
                description = "";
                eventFinished = 0;
                repeat = -1;
                fired = 0;
                endedTimeDiff = 0;
                eventColor = 0;
            }
        }

        // All three branches meet here, so the buttons built below always show the restored or
        // loaded end time.
        endTime.setMillis(ended);

        titleEditText = findViewById(R.id.event_title_edit_text);
        titleEditText.setText(title);
        descriptionEditText = findViewById(R.id.event_description_edit_text);
        descriptionEditText.setText(description);

        mScaleSpring = mSpringSystem.createSpring();
        // Rebound's spring with tension 80 and friction 6.
        mScaleSpring.setSpringConfig(new SpringConfig(80., 6.));

        iconButton = findViewById(R.id.event_icon_image_button);
        iconButton.setImageResource(ResArrays.iconIds[icon]);

        // Press drives the spring to 1, shrinking the icon through SpringListener; release or
        // cancel drives it back to 0 and opens the icon picker. Returning true for every action
        // keeps the whole gesture on this view.
        iconButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mScaleSpring.setEndValue(1f);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mScaleSpring.setEndValue(0f);
                        showIconPickerDialog();
                        return true;
                }
                return true;
            }
        });

        colorButton = findViewById(R.id.event_color_button);
        colorButton.setOnClickListener(this);
        colorButton.setIconResource(ResArrays.colorCircleIds[eventColor]);

        showNotification = findViewById(R.id.one_event_checkbox_show_notification);
        // Each box is set before its listener is attached, so the initial state does not run
        // onCheckedChanged.
        showNotification.setChecked(show == 1);
        showNotification.setOnCheckedChangeListener(this);

        setActionCheckBox = findViewById(R.id.one_event_checkbox_what_to_do);
        // Ticked for every action value except 3.
        setActionCheckBox.setChecked(whatToDo != 3);
        setActionCheckBox.setOnCheckedChangeListener(this);

        repeatCheckBox = findViewById(R.id.one_event_checkbox_repeat_function);
        // Ticked for any repeat mode of 0 or more.
        repeatCheckBox.setChecked(repeat >= 0);
        repeatCheckBox.setOnCheckedChangeListener(this);

        // These read the fields restored above, so they must run after them.
        prepareDateButton();
        prepareTimeButton();

        prepareWhatToDoSpinner();
        preparePrioritySpinner();
        prepareOngoingSpinner();
        prepareRepeatSpinner();
        prepareTimeDiffSpinner();

        mFab = findViewById(R.id.one_event_fab);
        if (mFab != null) {
            mFab.setOnClickListener(this);
        }
        new ShowCaseMaker(this).displayFirstShowcase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is only attached while resumed and is removed in onPause.
        mScaleSpring.addListener(mSpringListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScaleSpring.removeListener(mSpringListener);
    }

    /**
     * Maps the spring value from 0..1 onto a scale of 1..0.6; a value of 0.5 gives 0.8.
     */
    private class SpringListener extends SimpleSpringListener {
		@Override
        public void onSpringUpdate(Spring spring) {
            // Shrink the icon from full size down to 60% as the spring moves to 1
            float scale = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0., 1., 1., 0.6);
            iconButton.setScaleX(scale);
            iconButton.setScaleY(scale);
        }
    }

    /**
     * Spinner positions equal whatToDo values; only 0 and 1 set a selection here, and 3 hides the
     * spinner. The selection listener stores the chosen position back into whatToDo.
     */
    private void prepareWhatToDoSpinner(){
        whatToDoSpinner = findViewById(R.id.one_event_what_to_do_spinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_what_to_do, R.layout.spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        whatToDoSpinner.setAdapter(spinnerArrayAdapter);
        if(whatToDo < 2) whatToDoSpinner.setSelection(whatToDo, true);
        if(whatToDo == 3) whatToDoSpinner.setVisibility(View.GONE);
        whatToDoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                whatToDo = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The position picked is stored directly as endedTimeDiff; the spinner is hidden when the
     * action is 3, matching the unticked action box.
     */
    private void prepareTimeDiffSpinner(){
        beforeSpinner = findViewById(R.id.one_event_before_spinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_alarm_before, R.layout.spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beforeSpinner.setAdapter(spinnerArrayAdapter);
        beforeSpinner.setSelection(endedTimeDiff, true);
        beforeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                endedTimeDiff = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if(whatToDo == 3) beforeSpinner.setVisibility(View.GONE);
    }

    /**
     * With repeat below 0 no selection is made and the spinner is hidden; ticking the repeat box
     * later reads whatever position it shows.
     */
    private void prepareRepeatSpinner(){
        repeatSpinner = findViewById(R.id.one_event_repeat_spinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_repeat, R.layout.spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(spinnerArrayAdapter);
        if(repeat >= 0) repeatSpinner.setSelection(repeat, true);
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeat = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (repeat < 0) {
            repeatSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Position stored directly as ongoing; hidden while notifications are off.
     */
    private void prepareOngoingSpinner() {
        ongoingSpinner = findViewById(R.id.one_event_ongoing_spinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_ongoing, R.layout.spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ongoingSpinner.setAdapter(spinnerArrayAdapter);
        ongoingSpinner.setSelection(ongoing, true);
        ongoingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ongoing = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (show == 0) {
            ongoingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Priority values map to spinner positions as 2 to 0, 0 to 1 and -2 to 2; any other value
     * lands on position 1, and the listener then writes 0. For example -2 selects position 2, and
     * picking position 2 writes -2 back.
     */
    private void preparePrioritySpinner() {
        prioritySpinner = findViewById(R.id.one_event_priority_spinner);
        ArrayAdapter<CharSequence> spinnerArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_priority, R.layout.spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(spinnerArrayAdapter);
        int position;
        switch (priority) {
            case 2:
                position = 0;
                break;
            case -2:
                position = 2;
                break;
            default:
                position = 1;
        }
        prioritySpinner.setSelection(position, true);
        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) priority = 2;
                else if (position == 1) priority = 0;
                else priority = -2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (show == 0) {
            prioritySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Pattern gives a two-digit day, full month name and four-digit year; onDateSet uses the same
     * pattern, so both must change together.
     */
    private void prepareDateButton(){
        dateButton = findViewById(R.id.event_date_picker_button);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMMM yyyy");
        dateButton.setText(formatter.print(endTime));
        findViewById(R.id.event_date_picker_button).setOnClickListener(this);
    }

    /**
     * Label is built by TimeTextMaker from endTime's hour and minute, as onTimeSet does after a
     * pick.
     */
    private void prepareTimeButton(){
        timeButton = findViewById(R.id.event_time_picker_button);
        timeButton.setText(TimeTextMaker.makeTimeForButton(endTime.getHourOfDay(),
                endTime.getMinuteOfHour()));
        findViewById(R.id.event_time_picker_button).setOnClickListener(this);
    }

    /**
     * Shown under its tag so onDialogPositiveClick can route the chosen index to icon.
     */
    private void showIconPickerDialog() {
        IconPickerFragment fragment = new IconPickerFragment();
        fragment.show(getFragmentManager(), ICON_PICKER_DIALOG);
    }

    private void showColorPickerDialog(){
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.show(getFragmentManager(), COLOR_PICKER_DIALOG);
    }

    /**
     * Color, date and time buttons open their dialogs; the floating button runs the save path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_color_button:
                showColorPickerDialog();
                break;
            case R.id.event_date_picker_button:
                showDatePickerDialog();
                break;
            case R.id.event_time_picker_button:
                showTimePickerDialog();
                break;
            case R.id.one_event_fab:
                // Empty title or description fall back to string resources, so the saved Event
                // always has text.
                title = String.valueOf(titleEditText.getText());
                description = String.valueOf(descriptionEditText.getText());

                if (title == null || title.length() < 1) title = getString(R.string.new_event_title);

                if (description == null || description.length() < 1) {
                    description = getString(R.string.one_event_description);
                }
                // Notifications turned off: any notification already posted under this event's id
                // is cancelled.
                if (show == 0) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) notificationManager.cancel((int)eventID);
                }

                Intent intent = new Intent(this, MainActivity.class);
                // created becomes the save time; the event counts as active only if its end lies
                // after it.
                created = new DateTime().getMillis();
                ended = endTime.getMillis();

                if (ended > created) {
                    eventFinished = 0; //active
                } else {
                    eventFinished = 1;
                }
                // Both spans are measured from the current time: the reminder offset chosen in the
                // before spinner and the length of the chosen repeat mode.
                long timeBeforeAlarm = RepeatTimeMaker.getMillisInDiff(new MutableDateTime(), endedTimeDiff);
                long repeatTime = RepeatTimeMaker.getRepeatTime(new MutableDateTime(), repeat);
                if(whatToDo != 3) {
                    // With an action set, saving is refused when the reminder moment has already
                    // passed or the repeat span is no longer than the offset. For example end
                    // 10:00 with a 30 minute offset saved at 9:45: 9:45 is past 9:30, so the
                    // dialog shows. Unticking the two boxes runs onCheckedChanged, which resets
                    // action, repeat and offset, and the activity stays open for another try.
                    if(created > ended - timeBeforeAlarm || repeatTime <= timeBeforeAlarm) {
                        showBeforeTimeDialog();
                        setActionCheckBox.setChecked(false);
                        repeatCheckBox.setChecked(false);
                        beforeSpinner.setSelection(0);
                        endedTimeDiff = 0;
                        fired = 1;
                        return;
                    }
                    // With an action set, fired is 1 for a zero offset and 0 for any other.
                    if (endedTimeDiff == 0) {
                        fired = 1;
                    } else {
                        fired = 0;
                    }
                }else{
                    fired = 1; //do not do anything
                    // The repeat box is unticked when the reminder moment is already past; its
                    // listener sets repeat to -1 before the Event is built.
                    if(created > ended - timeBeforeAlarm) repeatCheckBox.setChecked(false);
                }
                // Arguments follow the Event constructor's order, so adding a field means changing
                // both.
                Event event = new Event(eventID, title, icon, ongoing, show,
                        created, ended, priority, whatToDo, eventFinished,
                        description, "", repeat, fired, endedTimeDiff, eventColor);
                intent.putExtra(Event.class.getCanonicalName(), event);
                // Result goes to the caller of this activity; the intent only carries the event
                // extra.
                setResult(RESULT_OK, intent);
                finishActivity();
        }
    }

    /**
     * Each box shows or hides its spinners and updates its field; every change then shows the
     * floating button.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.one_event_checkbox_repeat_function:
                if (isChecked) {
                    repeatSpinner.setVisibility(View.VISIBLE);
                    // Turning repeat on takes the mode the spinner shows, since re-showing it
                    // fires no selection callback.
                    repeat = repeatSpinner.getSelectedItemPosition();
                } else {
                    repeatSpinner.setVisibility(View.GONE);
                    repeat = -1;
                }
                break;
            case R.id.one_event_checkbox_show_notification:
                if (isChecked) {
                    show = 1;
                    ongoingSpinner.setVisibility(View.VISIBLE);
                    prioritySpinner.setVisibility(View.VISIBLE);

                    // Asks for the battery optimization exemption only when the app lacks it and
                    // PrefsWrapper still allows the prompt.
                    if (!appWhiteListed() && PrefsWrapper.showWhitelistDialog(this)) showWhiteListDialog();
                } else {
                    show = 0;
                    ongoingSpinner.setVisibility(View.GONE);
                    prioritySpinner.setVisibility(View.GONE);
                }
                break;
            case R.id.one_event_checkbox_what_to_do:
                if (isChecked) {
                    whatToDoSpinner.setVisibility(View.VISIBLE);
                    beforeSpinner.setVisibility(View.VISIBLE);
                    // The spinner may already show the action, so no selection callback sets it.
                    whatToDo = whatToDoSpinner.getSelectedItemPosition();
                }else{
                    // Unticking stores 3, resets the offset to 0 and returns both spinners to
                    // their first item.
                    whatToDo = 3;
                    whatToDoSpinner.setVisibility(View.GONE);
                    whatToDoSpinner.setSelection(0);
                    endedTimeDiff = 0;
                    beforeSpinner.setVisibility(View.GONE);
                    beforeSpinner.setSelection(0);
                }
                break;
            default:
                break;
        }
        showFloatingButton();
    }

    /**
     * Below Android M there is no battery optimization, so the app counts as exempt; the package
     * name here must match the app's own.
     */
    private boolean appWhiteListed(){
        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return powerManager != null && powerManager.isIgnoringBatteryOptimizations("com.telreno.countdown_for_events");
        }
        return true;
    }

    /**
     * Does nothing below Android M; if no settings screen handles the intent, the failure is
     * logged and a toast shown, leaving notifications ticked.
     */
    private void openPowerSettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            try {
                startActivityForResult(intent, REQUEST_WHITE_LIST_CODE);
            } catch (ActivityNotFoundException e) {
                analytics.event(AnalyticsTags.Action.WHITE_LIST_ACTIVITY_NOT_FOUND, null);
                Toast.makeText(this, getString(R.string.settings_activity_not_found),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Notifications stay on only when the app came back exempt from the whitelist request.
        // Every other outcome reaching this method turns them off, unticks their box and hides
        // their spinners.
        if(requestCode == REQUEST_WHITE_LIST_CODE && appWhiteListed()){
            analytics.event(AnalyticsTags.Action.WHITE_LIST_DIALOG_SUCCESS, null);
            // Records through PrefsWrapper that the dialog has been seen.
            PrefsWrapper.seenWhitelistDialog(this);
            show = 1;
            ongoingSpinner.setVisibility(View.VISIBLE);
            prioritySpinner.setVisibility(View.VISIBLE);

        }else{
            analytics.event(AnalyticsTags.Action.WHITE_LIST_DIALOG_FAILED, null);
            // Unticking here also runs onCheckedChanged's off branch, which sets the same field
            // and visibility.
            showNotification.setChecked(false);
            show = 0;
            ongoingSpinner.setVisibility(View.GONE);
            prioritySpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The button may be absent from the layout, hence the null check.
     */
    private void showFloatingButton(){
        if (mFab != null) {
            mFab.show();
        }
    }

    /**
     * OK opens the power settings, whose outcome comes back through onActivityResult; Cancel only
     * records that the dialog was seen. Each choice and the showing itself are logged to
     * analytics.
     */
    private void showWhiteListDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.app_to_whitelist));
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
            analytics.event(AnalyticsTags.Action.WHITE_LIST_DIALOG_OK, null);
            openPowerSettings();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
            analytics.event(AnalyticsTags.Action.WHITE_LIST_DIALOG_CANCEL, null);
            PrefsWrapper.seenWhitelistDialog(getApplicationContext());
        });

        analytics.event(AnalyticsTags.Action.WHITE_LIST_DIALOG_SHOW, null);
        builder.create().show();
    }

    private void showBeforeTimeDialog(){
        BeforeDialogFragment dialogFragment = new BeforeDialogFragment();
        dialogFragment.show(getFragmentManager(), BEFORE_DIALOG);
    }

    /**
     * Hands the picker the current end time under "set_date"; the chosen date returns through
     * onDateSet.
     */
    private void showDatePickerDialog(){
        DialogFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("set_date", endTime.getMillis());
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), DATE_PICKER_DIALOG);
    }

    /**
     * Same as the date picker but under "set_time"; the result returns through onTimeSet.
     */
    private void showTimePickerDialog(){
        DialogFragment fragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("set_time", endTime.getMillis());
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), TIME_PICKER_DIALOG);
    }

    /**
     * which is an index into the matching ResArrays table; only a color change shows the floating
     * button here.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, Integer which) {
        if(dialog.getTag().equals(ICON_PICKER_DIALOG)) {
            iconButton.setImageResource(ResArrays.iconIds[which]);
            icon = which;
        }else if(dialog.getTag().equals(COLOR_PICKER_DIALOG)){
            colorButton.setIconResource(ResArrays.colorCircleIds[which]);
            eventColor = which;
            showFloatingButton();
        }
    }

    /**
     * DatePicker months count from 0 and Joda's from 1, so 0 becomes January as 1. Hour and minute
     * are left as they were.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        endTime.setYear(year);
        endTime.setMonthOfYear(month + 1);
        endTime.setDayOfMonth(day);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMMM yyyy");
        dateButton.setText(formatter.print(endTime));
    }

    /**
     * Only hour and minute change, so seconds stay as loaded.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeButton.setText(TimeTextMaker.makeTimeForButton(hourOfDay, minute));
        endTime.setHourOfDay(hourOfDay);
        endTime.setMinuteOfHour(minute);
    }

    /**
     * Home leaves like back, without setting a result; other items go unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finishActivity();
            return true;
        }
        return false;
    }

    /**
     * Leaves without saving; nothing here calls setResult.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Shared element transitions need Lollipop, so older versions always finish with the slide
     * animation.
     */
    private void finishActivity(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shared element transition only fits while the icon is unchanged
            if (mInitialIcon == icon) {
                supportFinishAfterTransition();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }else{
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

}
