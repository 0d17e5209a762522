/*
 * Configures a newly placed 4x1 countdown widget: the user picks a look from a swipeable preview
 * pager, then taps an event in a list. The widget id comes from the launching intent, and the
 * events come from EventDB through a cursor loader that feeds WidgetRecyclerAdapter. Tapping an
 * event saves the page index and the event details per widget id through PrefsWrapper, asks
 * HugeWidgetProvider to redraw that widget, and returns RESULT_OK. The database is opened in
 * onCreate and closed in onDestroy. While the activity is resumed, an adapter observer opens a
 * new-event dialog when the list turns out empty.
 */
package com.telreno.countdown_for_events.widgets.config.huge;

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
import androidx.fragment.app.FragmentPagerAdapter;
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

public class HugeWidgetConfigActivity extends AppCompatActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        WidgetRecyclerAdapter.RecyclerViewClickListener,
        HugePictureFragment.OnFragmentInteractionListener,
        ViewPager.OnPageChangeListener{
    /**
     * Identifies the event cursor loader within this activity's LoaderManager; onCreateLoader
     * ignores the id and always builds the same loader.
     */
    public static final int LOADER_ID = 1545;

    private HugeWidgetConfigActivity activity;
    private WeakHandler handler;

    private WidgetPreviewViewPager myPager;

    private int mAppWidgetId;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private WidgetRecyclerAdapter mAdapter;
    private EventDB db;
    private RecyclerView.AdapterDataObserver observer;
    private AppCompatImageView rightButton;
    private AppCompatImageView leftButton;
    /**
     * Indexed by the preview page the user picked, so the order must match HugePictureAdapter's
     * images. HugeWidgetProvider uses this array when TouchWizDetector does not report alternative
     * margins.
     */
    public static int[] widgetLayoutIds = {
            R.layout.widget_4x1_white,
            R.layout.widget_4x1_black
    };
    /**
     * Same order as widgetLayoutIds; HugeWidgetProvider picks from this array instead when
     * TouchWizDetector reports alternative margins.
     */
    public static int[] widgetLayoutIdsTouchWiz = {
            R.layout.widget_4x1_white_touch_wiz,
            R.layout.widget_4x1_black_touch_wiz
    };

    public static final String NEW_EVENT_DIALOG = "new_event_dialog";
    /**
     * The only message code WeakHandler acts on; any other code is ignored.
     */
    private static final int MSG_SHOW_DIALOG = 2983;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
        // Sets a canceled result first, so leaving the screen before choosing an event reports
        // failure to the widget host.
        setResultCancel();
        setContentView(R.layout.activity_widget_3x1_config);

        getWidgetIdFromIntent();

        activity = this;

        mRecyclerView = findViewById(R.id.widget_config_recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new WidgetRecyclerAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        drawDividers();

        db = new EventDB(this);
        // The database must be open before initLoader, because onCreateLoader hands db to the
        // EventCursorLoader.
        db.openWritableDB();
        getLoaderManager().initLoader(LOADER_ID, null, this);

        FragmentPagerAdapter adapterViewPager = new HugePictureAdapter(getSupportFragmentManager());
        myPager = findViewById(R.id.pager);
        myPager.setAdapter(adapterViewPager);
        myPager.setOnPageChangeListener(this);
        myPager.setCurrentItem(0);

        final GestureDetector tapGestureDetector =
                new GestureDetector(this, new TapGestureListener());
        myPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the pager still handles swipes
                // after the tap detector has seen the event.
                return false;
            }
        });

        rightButton = findViewById(R.id.view_pager_activity_button_right);
        rightButton.setOnClickListener(this);
        leftButton = findViewById(R.id.view_pager_activity_button_left);
        leftButton.setOnClickListener(this);
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
     * if the activity has been collected, the message is dropped. Created in onCreate, it runs its
     * messages on the main thread.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<HugeWidgetConfigActivity> weakActivity;

        public WeakHandler(HugeWidgetConfigActivity activity) {
            super();
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_DIALOG) {
                HugeWidgetConfigActivity activity = weakActivity.get();
                if (activity != null) {
                    CreateNewEventDialogFragment fragment =
                            new CreateNewEventDialogFragment();
                    fragment.show(activity.getFragmentManager(), NEW_EVENT_DIALOG);
                }
            }
        }
    }

    private void getWidgetIdFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, mAppWidgetId keeps its default 0, which equals INVALID_APPWIDGET_ID, so
        // the check below finishes the activity.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // The cancel result set at the start of onCreate carried id 0; it now gets the real id.
            setResultCancel();
        }
        // Если невозможно получить виджет ID, то заканчиваем работу
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();
    }

    private void updateWidget() {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Shows the loading layout at once, then sends an explicit ACTION_APPWIDGET_UPDATE for
        // this single id to HugeWidgetProvider. Its onUpdate then redraws the widget from the
        // preferences saved just before.
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.loading);
        appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
                HugeWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId});
        sendBroadcast(intent);

    }

    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setResultCancel() {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_CANCELED, intent);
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
    public void onItemClick(long eventId, String title, long endTime, int defaultIcon) {
        // The pager page index doubles as the layout choice: page 0 maps to widgetLayoutIds[0],
        // page 1 to widgetLayoutIds[1].
        int widgetLayoutId = myPager.getCurrentItem();
        PrefsWrapper.setWidgetLayoutIdPref(this, mAppWidgetId, widgetLayoutId);
        PrefsWrapper.setEventIdForWidgetPref(this, mAppWidgetId, (int) eventId);
        PrefsWrapper.setIconForWidget(this, mAppWidgetId, defaultIcon);
        PrefsWrapper.setTitleForWidget(this, mAppWidgetId, title);
        PrefsWrapper.setEndedForWidget(this, mAppWidgetId, endTime);
        // The preferences must be written before updateWidget, because the provider reads them
        // when it redraws.
        updateWidget();
        setResultAndFinish();
    }

    private void drawDividers() {
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST);
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built on the db opened in onCreate; the loader delivers its cursor to onLoadFinished.
        return new EventCursorLoader(this, db, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's hold on the old cursor, since the loader is about to make that data
        // unavailable.
        mAdapter.swapCursor(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh observer is registered on every resume and removed in onPause, so only the
        // visible activity reacts. When a change leaves zero events, the dialog request goes
        // through the handler rather than being shown inside the adapter callback.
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
        if (observer != null) mAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    public void onFragmentInteraction(Uri uri) {

    }

    private void nextPage() {
        int currentPosition = myPager.getCurrentItem();
        // Wraps past the end: with two pages, from page 1 the new position 2 is not below 2, so it
        // goes back to 0.
        int totalItemCount = myPager.getAdapter().getCount();
        int newPosition = currentPosition + 1;
        if (newPosition >= totalItemCount) {
            newPosition = 0;
        }
        myPager.setCurrentItem(newPosition, true);
    }

    private void previousPage() {
        int currentPosition = myPager.getCurrentItem();
        // Does not wrap: on page 0 the new position would be -1, so the pager stays where it is.
        int newPosition = currentPosition - 1;
        if (newPosition >= 0) {
            myPager.setCurrentItem(newPosition, true);
        }
    }
}
