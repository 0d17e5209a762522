/*
 * Runs one full widget placement for each of the four widget sizes. Each parameter row gives the
 * config activity, its provider, and the ids of the title view and the counter view. The main test
 * inserts an event ten days ahead and creates a widget with the loading layout. It opens the
 * config activity with the configure intent, waits for the list, moves the style pager, and picks
 * the event. It then checks the activity result and the saved prefs and gives the update broadcast
 * to the provider. After that it checks the drawn views, moves the event to twenty days ahead,
 * redraws through WidgetUpdater, and finally deletes the widget and checks its prefs. Loaders here
 * run on a real background thread, so waitFor polls the main looper until the expected state
 * appears.
 */
package com.telreno.countdown_for_events.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.TestSupport;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.widgets.config.big.BigWidgetConfigActivity;
import com.telreno.countdown_for_events.widgets.config.big.BigWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.huge.HugeWidgetConfigActivity;
import com.telreno.countdown_for_events.widgets.config.huge.HugeWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.mid.MidWidgetConfigActivity;
import com.telreno.countdown_for_events.widgets.config.mid.MidWidgetProvider;
import com.telreno.countdown_for_events.widgets.config.small.WidgetConfigActivity;
import com.telreno.countdown_for_events.widgets.config.small.WidgetProvider;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each widget size placed as the launcher places it: the config activity picks an event and a
 * style, the provider draws it, WidgetUpdater redraws it, and deleting it clears its prefs.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetConfigTest {

    /**
     * Runs are named by index, so 0 to 3 are small, mid, big and huge in the order of the rows
     * below.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{index}")
    public static Collection<Object[]> sizes() {
        return Arrays.asList(new Object[][]{
                {WidgetConfigActivity.class, WidgetProvider.class, R.id.small_widget_title_view, R.id.small_widget_counter_view},
                {MidWidgetConfigActivity.class, MidWidgetProvider.class, R.id.mid_widget_title_view, R.id.mid_widget_day_number_textview},
                {BigWidgetConfigActivity.class, BigWidgetProvider.class, R.id.big_widget_title_view, R.id.big_widget_counter_view},
                {HugeWidgetConfigActivity.class, HugeWidgetProvider.class, R.id.huge_widget_title_textview, R.id.huge_widget_time_textview}});
    }

    private final Class<? extends Activity> activityClass;
    private final Class<? extends AppWidgetProvider> providerClass;
    private final int titleViewId;
    /**
     * For the huge size this is the time view, not a day number view, but its text must still
     * start with the day count.
     */
    private final int daysViewId;
    private Context context;
    private EventDB db;

    public WidgetConfigTest(Class<? extends Activity> activityClass,
                            Class<? extends AppWidgetProvider> providerClass, int titleViewId, int daysViewId) {
        this.activityClass = activityClass;
        this.providerClass = providerClass;
        this.titleViewId = titleViewId;
        this.daysViewId = daysViewId;
    }

    @Before
    public void setUp() {
        TestSupport.resetDb();
        context = RuntimeEnvironment.getApplication();
        db = new EventDB(context);
        db.openWritableDB();
    }

    @After
    public void tearDown() {
        TestSupport.resetDb();
    }

    @Test
    public void configureDrawUpdateAndDelete() {
        // The second argument, 3, is the icon index that the mid widget's icon is checked against
        // further down; the end is 10 days ahead.
        long eventId = db.insertRow("Trip", 3, 0, 0, System.currentTimeMillis(),
                new DateTime().plusDays(10).getMillis(), 0, 0, 0, "", "", -1, 0, 0, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The widget starts with the loading layout, so any title and count found later were drawn
        // by the provider.
        int widgetId = widgets.createWidget(providerClass, R.layout.loading);

        Activity activity = launchConfig(widgetId);
        RecyclerView list = activity.findViewById(R.id.widget_config_recycler_view);
        // The list holds exactly one row once the loader has finished, since only one event was
        // inserted.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.widget_event_title)).getText().toString());

        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager goes right to page 1, back left to 0, then right again, so page 1 is the style
        // chosen; this is the 1 stored as the layout pref below.
        activity.findViewById(R.id.view_pager_activity_button_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.view_pager_activity_button_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.view_pager_activity_button_right).performClick();

        // Clicking the row picks the event, and the idle lets the activity finish and set its
        // result.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The event id is stored as an int, so the long row id is cast before the comparison.
        assertEquals((int) eventId, PrefsWrapper.getEventIdForWidgetPref(context, widgetId));
        assertEquals(1, PrefsWrapper.getLayoutResForWidgetPref(context, widgetId));

        // Robolectric hands the activity's explicit update broadcast to every provider with a
        // matching filter, so the broadcast is checked and then given to this size's provider only.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is taken as the update sent by the config activity.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(providerClass.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[]{widgetId}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // A new provider instance built with its no-arg constructor gets the update directly, so
        // only this size draws.
        ReflectionHelpers.callConstructor(providerClass).onReceive(context, update);

        View widget = widgets.getViewFor(widgetId);
        assertEquals("Trip", ((TextView) widget.findViewById(titleViewId)).getText().toString());
        // The counter begins with the day count: 10 for the event that ends ten days ahead.
        assertTrue(((TextView) widget.findViewById(daysViewId)).getText().toString().startsWith("10"));
        if (providerClass == MidWidgetProvider.class) {
            ImageView icon = widget.findViewById(R.id.mid_widget_icon_image_view);
            // getCreatedFromResId gives the drawable resource the icon was loaded from, which must
            // be entry 3 of iconIds.
            assertEquals(ResArrays.iconIds[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Only the database changes here, so a count starting with 20 shows that the redraw read
        // the new ending.
        db.updateEndedRow(eventId, new DateTime().plusDays(20).getMillis());
        WidgetUpdater.updateWidgets(context);
        widget = widgets.getViewFor(widgetId);
        assertTrue(((TextView) widget.findViewById(daysViewId)).getText().toString().startsWith("20"));

        // After deletion the prefs read as -1 for the event, an empty title and a 0 ending, not
        // the values saved above.
        ReflectionHelpers.callConstructor(providerClass).onDeleted(context, new int[]{widgetId});
        assertEquals(-1, PrefsWrapper.getEventIdForWidgetPref(context, widgetId));
        assertEquals("", PrefsWrapper.getTitleForWidget(context, widgetId));
        assertEquals(0L, PrefsWrapper.getEndedForWidget(context, widgetId));
    }

    @Test
    public void emptyListOffersNewEvent() {
        // No events are inserted here, so the config list stays empty.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(providerClass, R.layout.loading);
        Activity activity = launchConfig(widgetId);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("new_event_dialog") != null);
        // waitFor returns without error at its deadline, so this assertion is what fails if the
        // dialog never appears.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("new_event_dialog"));
    }

    private Activity launchConfig(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, activityClass)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The loader reads the events on a background thread; its result arrives on the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 5 seconds in nanoseconds, measured with nanoTime.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            // Each round runs any messages the background loader has posted to the main looper,
            // including the delivery of its result.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background thread time to work between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
