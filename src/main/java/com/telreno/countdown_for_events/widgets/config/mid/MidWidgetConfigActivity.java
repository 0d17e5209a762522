/*
 * Configures a newly placed 2x1 countdown widget: the user swipes a pager to pick a style, then
 * taps an event in a list. The list is filled by a cursor loader reading the event database, which
 * stays open for the activity's lifetime. A tap stores the page index and the event's id, title,
 * end time and icon in per-widget preferences. It then shows a loading layout, broadcasts an
 * update to MidWidgetProvider and returns RESULT_OK. While the screen is resumed, an empty event
 * list triggers a create-event dialog through a weakly held handler.
 */
package com.telreno.countdown_for_events.widgets.config.mid;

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

public class MidWidgetConfigActivity extends AppCompatActivity implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        WidgetRecyclerAdapter.RecyclerViewClickListener,
        MidPictureFragment.OnFragmentInteractionListener,
        ViewPager.OnPageChangeListener
{

    public static final int LOADER_ID = 1545;
    private EventDB db;
    private int mAppWidgetId;
    /**
     * Indexed by the saved pager position. MidWidgetProvider clamps the index to this array's
     * length and uses the same index into the TouchWiz array, so both arrays must keep the same
     * length and order.
     */
    public static int[] widgetLayoutIds = {R.layout.widget_2x1_material, R.layout.widget_2x1_transparent};
    public static int[] widgetLayoutIdsTouchWiz = {R.layout.widget_2x1_material_touch_wiz, R.layout.widget_2x1_transparent_touch_wiz};

    private RecyclerView mRecyclerView;
    private WidgetRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private AppCompatImageView leftButton;
    private AppCompatImageView rightButton;

    private MidWidgetConfigActivity activity;
    private WidgetPreviewViewPager myPager;
    public static final String NEW_EVENT_DIALOG = "new_event_dialog";
    private static final int MSG_SHOW_DIALOG = 2983;
    /**
     * Messages posted here outlive adapter callbacks, so the handler reaches the activity only
     * through a weak reference.
     */
    private WeakHandler handler = new WeakHandler(this);
    private RecyclerView.AdapterDataObserver observer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel before anything else, so leaving the screen at any point before an event is
        // picked reports the widget as not configured.
        setResultCancel();
        setContentView(R.layout.activity_widget_3x1_config);
        // On a missing id this calls finish(), which only schedules closing, so the rest of
        // onCreate still runs.
        getWidgetIdFromIntent();
        activity = this;
        mRecyclerView = findViewById(R.id.widget_config_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with no cursor; the loader swaps one in when the query finishes.
        mAdapter = new WidgetRecyclerAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);

        drawDividers();

        db = new EventDB(this);
        // Kept open so the loader can read through it; closed in onDestroy.
        db.openWritableDB();

        //initializing loader
        getLoaderManager().initLoader(LOADER_ID, null, this);


        MidPictureAdapter adapter = new MidPictureAdapter(getSupportFragmentManager());
        myPager = findViewById(R.id.pager);
        myPager.setAdapter(adapter);
        myPager.setOnPageChangeListener(this);
        myPager.setCurrentItem(0);

        // The detector's result is ignored and onTouch returns false, so the pager still receives
        // every event and swipes keep working.
        final GestureDetector tapGestureDetector = new GestureDetector(this, new TapGestureListener());
        myPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                return false;
            }
        });


        rightButton = findViewById(R.id.view_pager_activity_button_right);
        rightButton.setOnClickListener(this);

        leftButton = findViewById(R.id.view_pager_activity_button_left);
        leftButton.setOnClickListener(this);
    }

    private void getWidgetIdFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the host sent extras without an id, which
            // the check below turns into finish().
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The cancel result set at the start of onCreate carried id 0; it now gets the real id.
            setResultCancel();
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Shows the loading layout at once, then sends ACTION_APPWIDGET_UPDATE to MidWidgetProvider
     * for this single id. The provider reads the preferences, so they must already be written when
     * this runs.
     */
    private void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.loading);
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, MidWidgetProvider.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {mAppWidgetId});
        this.sendBroadcast(updateIntent);
    }

    /**
     * RESULT_OK carrying the widget id tells the host that configuration succeeded and the widget
     * should stay.
     */
    private void setResultAndFinish() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void setResultCancel() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_pager_activity_button_left: {
                previousPage();
                break;
            }
            case R.id.view_pager_activity_button_right: {
                nextPage();
                break;
            }
        }
    }

    @Override
    public void onItemClick(long eventId, String eventTitle, long eventEndTime, int eventIconIndex) {
        // The page index (0 or 1) becomes the layout preference. Title, end time and icon are
        // copied too, so the provider can still draw the widget when the event row can no longer
        // be read.
        int pagerItem = myPager.getCurrentItem();
        PrefsWrapper.setWidgetLayoutIdPref(this, mAppWidgetId, pagerItem);
        PrefsWrapper.setEventIdForWidgetPref(this, mAppWidgetId, (int) eventId);
        PrefsWrapper.setIconForWidget(this, mAppWidgetId, eventIconIndex);
        PrefsWrapper.setTitleForWidget(this, mAppWidgetId, eventTitle);
        PrefsWrapper.setEndedForWidget(this, mAppWidgetId, eventEndTime);
        // Order is required: preferences first, then the update that reads them, then the OK
        // result and finish.
        updateWidget();
        setResultAndFinish();
    }

    private void drawDividers() {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new EventCursorLoader(this, db, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh observer is registered on every resume and removed in onPause, so the empty-list
        // dialog is offered only while the screen is in front. It is posted through the handler
        // rather than shown inside the adapter's change notification.
        observer = new RecyclerView.AdapterDataObserver(){
            @Override
            public void onChanged() {
                super.onChanged();
                if(mAdapter.getItemCount() == 0){
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                }
            }
        };
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate, after the loader no longer needs it.
        db.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(observer != null) mAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * Wraps around: with two pages, pressing right on index 1 gives 2, which is at least the
     * count, so it goes back to 0.
     */
    private void nextPage() {
        int currentPage = myPager.getCurrentItem();
        int totalPages = myPager.getAdapter().getCount();
        int nextItem = currentPage + 1;
        if (nextItem >= totalPages) nextItem = 0;

        myPager.setCurrentItem(nextItem, true);

    }

    /**
     * Does not wrap: on index 0 the target is -1, so the pager stays put.
     */
    private void previousPage() {
        int currentPage = myPager.getCurrentItem();
        int nextItem = currentPage - 1;
        if (nextItem >= 0) {
            myPager.setCurrentItem(nextItem, true);
        }
    }


    /**
     * These callbacks stay empty because the chosen page is read only when an event is clicked, so
     * neither preview interactions nor pager movement need handling.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Claims single taps by returning true, but the touch listener ignores the detector's result,
     * so this changes nothing for the pager.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return true;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. A dialog message delivered after
     * the activity has been collected is dropped.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<MidWidgetConfigActivity> weakActivity;

        public WeakHandler(MidWidgetConfigActivity activity){
            this.weakActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_DIALOG: {
                    final MidWidgetConfigActivity activity = weakActivity.get();
                    if (activity != null) {
                        CreateNewEventDialogFragment eventDialog = new CreateNewEventDialogFragment();
                        eventDialog.show(activity.getFragmentManager(), NEW_EVENT_DIALOG);
                    }

                    break;
                }
                default:
                    break;
            }

        }
    }
}
