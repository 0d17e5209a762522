/*
 * Configuration screen for a 3x1 event widget. It lists events from EventDB through a loader and
 * shows the widget styles as pager pages. A tap on a list row saves the event, its title, its
 * ending time and the current page as the widget's layout, then has BigWidgetProvider redraw and
 * returns RESULT_OK. Until then the result stays RESULT_CANCELED, so the host does not keep the
 * widget if the screen is left any other way. An empty event list opens the new-event dialog
 * through WeakHandler.
 */
package com.telreno.countdown_for_events.widgets.config.big;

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

public class BigWidgetConfigActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        WidgetRecyclerAdapter.RecyclerViewClickListener,
        BigPictureFragment.OnFragmentInteractionListener,
        ViewPager.OnPageChangeListener {


    /**
     * Indexed by the pager position saved in onItemClick; BigWidgetProvider picks an entry from
     * here when drawing, and the order matches the preview drawables in BigPictureAdapter.
     */
    public static int[] widgetLayoutIds = {
            R.layout.widget_3x1_winter,
            R.layout.widget_3x1_desert
            };

    /**
     * Parallel to widgetLayoutIds: BigWidgetProvider uses these entries instead when
     * TouchWizDetector.isAlternativeMargins returns true, so both arrays need the same length and
     * order.
     */
    public static int[] widgetLayoutIdsTouchWiz = {

            R.layout.widget_3x1_winter_touch_wiz,
            R.layout.widget_3x1_desert_touch_wiz
            };

    private static final int MSG_SHOW_DIALOG = 2983;

    public static final String NEW_EVENT_DIALOG = "new_event_dialog";
    public static final int LOADER_ID = 1545;


    /**
     * Defaults to 0, the value of AppWidgetManager.INVALID_APPWIDGET_ID, so missing extras also
     * trip the check in getWidgetIdFromIntent.
     */
    private int mAppWidgetId;

    private RecyclerView mRecyclerView;
    private WidgetRecyclerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EventDB db;

    private RecyclerView.AdapterDataObserver observer;
    private BigWidgetConfigActivity activity;
    private AppCompatImageView rightButton;
    private AppCompatImageView leftButton;
    private WidgetPreviewViewPager myPager;
    private WeakHandler handler = new WeakHandler(this);


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so a back press or an early finish reports cancellation to the
        // widget host.
        setResultCancel();
        setContentView(R.layout.activity_widget_3x1_config);
        getWidgetIdFromIntent();

        activity = this;

        mRecyclerView = findViewById(R.id.widget_config_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts without a cursor; onLoadFinished supplies one when the loader delivers the event
        // rows.
        mAdapter = new WidgetRecyclerAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);

        drawDividers();

        // The database must be open before initLoader, because onCreateLoader hands this instance
        // to EventCursorLoader; onDestroy closes it.
        db = new EventDB(this);
        db.openWritableDB();

        getLoaderManager().initLoader(LOADER_ID, null, this);

        BigPictureAdapter adapter = new BigPictureAdapter(getSupportFragmentManager());

        myPager = findViewById(R.id.pager);
        myPager.setAdapter(adapter);
        myPager.setOnPageChangeListener(this);
        myPager.setCurrentItem(0);

        GestureDetector gestureDetector = new GestureDetector(this, new TapGestureListener());

        // Returning false lets the pager still handle its own swipes; the gesture detector only
        // observes the touch events.
        myPager.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return false;
        });

        rightButton = findViewById(R.id.view_pager_activity_button_right);
        rightButton.setOnClickListener(this);

        leftButton = findViewById(R.id.view_pager_activity_button_left);
        leftButton.setOnClickListener(this);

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
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; if the activity is gone, the dialog is skipped.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<BigWidgetConfigActivity> weakActivity;

        public WeakHandler(BigWidgetConfigActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    BigWidgetConfigActivity activity = weakActivity.get();
                    if (activity != null) {
                        CreateNewEventDialogFragment dialogFragment = new CreateNewEventDialogFragment();
                        // Uses the framework FragmentManager, not the support one that the pager
                        // uses.
                        dialogFragment.show(activity.getFragmentManager(), NEW_EVENT_DIALOG);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Consumes confirmed single taps on the pager but takes no action on them.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return true;
        }
    }

    private void getWidgetIdFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The cancel result set at the start of onCreate carried id 0; it now gets the real id.
            setResultCancel();
        }


        // finish() only schedules the close, so the rest of onCreate still runs with the invalid
        // id.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * Shows the loading layout at once, then broadcasts ACTION_APPWIDGET_UPDATE for this single id
     * so that BigWidgetProvider.onUpdate draws the real layout from the preferences written in
     * onItemClick.
     */
    private void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.loading);
        appWidgetManager.updateAppWidget(mAppWidgetId, views);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, BigWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId});
        sendBroadcast(intent);
    }

    /**
     * RESULT_OK together with the widget id tells the host to keep the new widget.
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
    public void onClick(final View v) {
        // Only the two arrow buttons register this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.view_pager_activity_button_left:
                previousPage();
                break;
            case R.id.view_pager_activity_button_right:
                nextPage();
                break;
        }
    }

    @Override
    public void onItemClick(long id, String title, long ended, int icon) {

        // The current pager page becomes the layout index. All preferences are written before
        // updateWidget, because the provider reads them while redrawing.
        int position = myPager.getCurrentItem();
        PrefsWrapper.setWidgetLayoutIdPref(this, mAppWidgetId, position);

        // The row id is narrowed to int for storage. Title and ending time are saved as well, so
        // the provider can still draw the widget when the row is no longer found.
        PrefsWrapper.setEventIdForWidgetPref(this, mAppWidgetId, (int) id);
        PrefsWrapper.setTitleForWidget(this, mAppWidgetId, title);
        PrefsWrapper.setEndedForWidget(this, mAppWidgetId, ended);
        updateWidget();
        setResultAndFinish();

    }

    private void drawDividers() {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        return new EventCursorLoader(this, db, null, null);
    }


    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // The adapter drops the cursor that the loader is about to release.
        mAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is resumed and removed in onPause, so the new-event
        // dialog is requested only when the adapter reports a full change with zero items while
        // the screen is visible.
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mAdapter.getItemCount() == 0) {
                    handler.sendEmptyMessage(MSG_SHOW_DIALOG);
                }
            }
        };

        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    protected void onDestroy() {
        db.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (observer != null) {
            mAdapter.unregisterAdapterDataObserver(observer);
        }

    }

    @Override
    public void onFragmentInteraction(final Uri uri) {

    }

    /**
     * Wraps around: with 2 pages, moving on from page 1 gives 2, which is not below 2, so page 0
     * is shown.
     */
    private void nextPage() {
        int currentPage = myPager.getCurrentItem();
        int totalPages = myPager.getAdapter().getCount();
        currentPage++;
        int nextPage = currentPage >= totalPages ? 0 : currentPage;
        myPager.setCurrentItem(nextPage, true);
    }

    /**
     * Does not wrap: on page 0 the value becomes -1, and the page stays where it is.
     */
    private void previousPage() {
        int currentPage = myPager.getCurrentItem();
        currentPage--;
        if (currentPage >= 0) {
            myPager.setCurrentItem(currentPage, true);
        }
    }
}
