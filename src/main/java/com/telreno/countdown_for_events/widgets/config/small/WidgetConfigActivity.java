/*
 * Lets the user set up a small home-screen widget by choosing a style page in a preview pager,
 * then tapping an event in a list loaded from the event database. onCreate first records a
 * cancelled result and reads the widget id from the launching intent. It then connects the list to
 * a cursor loader and the pager to the picture adapter. Tapping an event saves the page index,
 * event id, title and end time in preferences keyed by widget id, asks the provider to redraw, and
 * returns OK. While the activity is resumed, an adapter observer opens the new-event dialog
 * whenever the list is empty.
 */
package com.telreno.countdown_for_events.widgets.config.small;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.db.EventCursorLoader;
import com.telreno.countdown_for_events.db.EventDB;
import com.telreno.countdown_for_events.fragments.CreateNewEventDialogFragment;
import com.telreno.countdown_for_events.utils.DividerItemDecoration;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.widgets.WidgetPreviewViewPager;
import com.telreno.countdown_for_events.widgets.WidgetRecyclerAdapter;

import java.lang.ref.WeakReference;

public class WidgetConfigActivity extends AppCompatActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        WidgetRecyclerAdapter.RecyclerViewClickListener,
        PictureFragment.OnFragmentInteractionListener,
        ViewPager.OnPageChangeListener {

    /**
     * Id under which the event cursor loader is registered with the framework loader manager.
     */
    public static final int LOADER_ID = 1545;
    private int mAppWidgetId;
    /**
     * Holds the activity only through a weak reference, so a message still in the queue does not
     * keep a finished activity alive.
     */
    private WeakHandler handler = new WeakHandler(this);
    private static final int MSG_SHOW_DIALOG = 2983;
    public static final String NEW_EVENT_DIALOG = "new_event_dialog";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private WidgetRecyclerAdapter mAdapter;
    private EventDB db;
    /**
     * Indexed by the pager page that onItemClick saves and WidgetProvider reads back, so entry i
     * must match preview i in PictureAdapter; for example, page 1 selects the
     * transparent-and-black layout.
     */
    public static int[] widgetLayoutIds = new int[]{R.layout.widget_1x1_transparent_and_white,
            R.layout.widget_1x1_transparent_and_black, R.layout.widget_1x1_white_and_darkgreen,
            R.layout.widget_1x1_purple_and_white, R.layout.widget_1x1_green_and_orange,
            R.layout.widget_1x1_gray_and_white};
    /**
     * A new observer is created in each onResume and unregistered in onPause, so no more than one
     * is registered at a time.
     */
    private RecyclerView.AdapterDataObserver observer;
    private WidgetConfigActivity activity;
    private WidgetPreviewViewPager myPager;
    private AppCompatImageView rightButton;
    private AppCompatImageView leftButton;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so that leaving by back, or through the early finish in
        // getWidgetIdFromIntent, reports RESULT_CANCELED to the widget host.
        setResultCancel();
        setContentView(R.layout.activity_widget_1x1_config);
        // May call finish() when no widget id is present, but onCreate keeps going and still
        // builds the views after that.
        getWidgetIdFromIntent();
        activity = this;


        mRecyclerView = findViewById(R.id.widget_config_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts without a cursor; the loader callbacks swap one in once the data is loaded.
        mAdapter = new WidgetRecyclerAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        drawDividers();

        db = new EventDB(this);
        // The database stays open for the activity's whole life because the loader reads through
        // it; onDestroy closes it.
        db.openWritableDB();
        getLoaderManager().initLoader(LOADER_ID, null, this);

        PictureAdapter adapter = new PictureAdapter(getSupportFragmentManager());
        myPager = findViewById(R.id.pager);
        myPager.setAdapter(adapter);
        myPager.setOnPageChangeListener(this);
        myPager.setCurrentItem(0);
        final GestureDetector tapGestureDetector = new GestureDetector(this, new TapGestureListener());
        // Every touch goes to the gesture detector, and false is returned so the pager still
        // receives the event and can swipe.
        myPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tapGestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        rightButton = findViewById(R.id.view_pager_activity_button_right);
        rightButton.setOnClickListener(this);

        leftButton = findViewById(R.id.view_pager_activity_button_left);
        leftButton.setOnClickListener(this);
    }

    private void getWidgetIdFromIntent() {
        /*
         * This method extracts widget ID from the Intent.
         * We need it to tell Android which widget we configuring
         */

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is absent, which leads to the
            // finish below.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The cancel result set at the start of onCreate carried id 0; it now gets the real id.
            setResultCancel();
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Also reached when extras are null, because the field's default of 0 equals
            // INVALID_APPWIDGET_ID.
            finish();
        }
    }

    private void updateWidget() {
        /*
         * This method calls Android to redraw the widget
         */
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // A loading placeholder is pushed first so the widget shows something until the broadcast
        // below has the provider draw the real content.
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.loading);
        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        // Make an intent to call WidgetProvider's onUpdate()
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
                WidgetProvider.class);
        // The provider's onUpdate loops over this array, so only this one widget is redrawn.
        int[] ints = new int[]{mAppWidgetId};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ints);
        sendBroadcast(intent);
    }

    private void setResultAndFinish() {
        /*
         * This method sets the requested result for Android GUI
         * and finishes the activity
         */
        Intent returnIntent = new Intent();
        // The widget host needs the same id back in an OK result to keep the new widget.
        returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setResultCancel() {
        /*
         * By default controller sets result cancelilng which is useful
         * for closing activity with error
         */
        Intent returnIntent = new Intent();
        // On the first call, from onCreate, mAppWidgetId is still 0; getWidgetIdFromIntent calls
        // this again once the id is read.
        returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_CANCELED, returnIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.view_pager_activity_button_left:
                previousPage();
                break;
            case R.id.view_pager_activity_button_right:
                nextPage();
                break;
            default:break;
        }
    }

    /**
     * Runs when an event row is tapped, and writes all four preferences before updateWidget so the
     * provider reads the new choice.
     */
    @Override
    public void onItemClick(long eventId, String title, long endTime, int position) {
        /*
         * After user chosed and created from theme style and event we apply requested styles
         * and complete the configuration with result and finish()
         */

        int layoutId = myPager.getCurrentItem();
        PrefsWrapper.setWidgetLayoutIdPref(this, mAppWidgetId, layoutId);
        // Narrowed to int for storage, so an event id above Integer.MAX_VALUE would wrap to a
        // different value.
        PrefsWrapper.setEventIdForWidgetPref(this, mAppWidgetId, (int) eventId);
        // The title and end time are cached so the provider can still draw the widget when the
        // event row cannot be read.
        PrefsWrapper.setTitleForWidget(this, mAppWidgetId, title);
        PrefsWrapper.setEndedForWidget(this, mAppWidgetId, endTime);
        updateWidget();
        setResultAndFinish();
    }

    private void drawDividers() {
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Called through initLoader for LOADER_ID; the loader reads through the db opened just
        // before in onCreate.
        return new EventCursorLoader(this, db, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader resets, so the list does not keep showing
        // data the loader has let go.
        mAdapter.swapCursor(null);
    }

    protected void onResume() {
        super.onResume();
        // Opens the new-event dialog when the list has no events, so the user has something to
        // pick; going through the handler shows it from a later message instead of inside the
        // adapter callback.
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAdapter.getItemCount() == 0)
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
            }
        };
        mAdapter.registerAdapterDataObserver(observer);
    }


    @Override
    protected void onDestroy() {
        // Closed only here, once the loader and list no longer read from it.
        db.closeDB();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // The null check covers a pause that comes before any onResume has created an observer.
        if (observer != null)
            mAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * The no-argument Handler constructor uses the current thread's looper, so messages run on the
     * thread that created the activity.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<WidgetConfigActivity> weakActivity;

        public WeakHandler(WidgetConfigActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WidgetConfigActivity activity;
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    // A null referent means the activity has already been collected, so no dialog
                    // is shown.
                    activity = weakActivity.get();
                    if (activity != null) {
                        CreateNewEventDialogFragment dialogFragment = new CreateNewEventDialogFragment();
                        // Uses the framework fragment manager, not the support one that hosts the
                        // pager's fragments.
                        dialogFragment.show(activity.getFragmentManager(), NEW_EVENT_DIALOG);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }



    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Claims single taps but takes no action on them, and touches still reach the pager because
     * the touch listener returns false.
     */
    class TapGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * Wraps past the last page back to the first; with 6 pages, moving on from page 5 gives page
     * 0.
     */
    private void nextPage() {
        int currentItem = myPager.getCurrentItem();
        int count = myPager.getAdapter().getCount();
        currentItem++;
        if (currentItem >= count)
            currentItem = 0;
        myPager.setCurrentItem(currentItem, true);
    }

    /**
     * Unlike nextPage it does not wrap: on page 0 it computes -1 and leaves the page as it is.
     */
    private void previousPage() {
        int currentItem = myPager.getCurrentItem();
        currentItem--;
        if (currentItem >= 0)
            myPager.setCurrentItem(currentItem, true);
    }

}
