/*
 * Turns a Cursor into a list of Event objects at construction and again in swapCursor, then binds
 * each Event to an event_list_item row. Each row shows the title, the icon, a time-left text
 * colored by how near the end is, and icons for priority, action and finished or repeat state, on
 * a background color. The hosting Context must implement RecyclerViewClickListener. Row taps and
 * delete-button taps go to it with the event's id. removeItem edits only the in-memory list and
 * then redraws every row.
 */
package com.telreno.countdown_for_events.adapters;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.model.Event;
import com.telreno.countdown_for_events.utils.CursorToEventsUtil;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.TimeTextMaker;

import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;

public class EventAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    /**
     * Rows are read from this list, not from the cursor, so the positions passed to
     * onBindViewHolder and removeItem index into it.
     */
    ArrayList<Event> mData;
    RecyclerViewClickListener listener;
    Context context;

    public EventAdapter(Context context, Cursor cursor) {
        mData = CursorToEventsUtil.cursorToList(cursor);
        // The cast throws ClassCastException when the context does not implement
        // RecyclerViewClickListener, so a wrong host fails at construction rather than at the
        // first click.
        listener = (RecyclerViewClickListener) context;
        this.context = context;
    }

    public interface RecyclerViewClickListener {
        void onItemClick(long id, View transitionView);

        void onDeleteButtonClick(long id, int adapterPosition);
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from ArrayList;
     * notifyDataSetChanged then rebinds every visible row, not just the ones after the gap.
     */
    public void removeItem(int adapterPosition) {
        mData.remove(adapterPosition);
        notifyDataSetChanged();
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mIcon;
        public TextView mTimeLeft;
        public ImageButton mDeleteButton;
        ImageView whatToDoImageView;
        ImageView priorityImageView;
        ImageView finishedImageView;
        RelativeLayout container;
        boolean isLollipop;

        public EventViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            mTextView = itemView.findViewById(R.id.event_title);
            mIcon = itemView.findViewById(R.id.event_list_item_big_icon);
            mTimeLeft = itemView.findViewById(R.id.event_time_left);
            mDeleteButton = itemView.findViewById(R.id.event_list_item_delete_button);

            whatToDoImageView = itemView.findViewById(R.id.event_list_item_what_todo_icon);
            priorityImageView = itemView.findViewById(R.id.event_list_item_priority_icon);
            finishedImageView = itemView.findViewById(R.id.event_list_item_finished_icon);

            // Worked out once per holder so that binding calls setTransitionName only on API 21
            // and up, where that method exists.
            isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);

        EventViewHolder vh = new EventViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(EventViewHolder holder, int i) {

        final EventViewHolder myHolder = holder;
        // Get element from your dataset at this position
        // and replace the contents of the view with that element
        boolean useYears = PrefsWrapper.getShowYearsPref(context);

        myHolder.mTextView.setText(mData.get(i).getTitle());
        // The stored icon value is an index into ResArrays.iconIds; a value outside the array
        // throws ArrayIndexOutOfBoundsException.
        myHolder.mIcon.setImageResource(ResArrays.iconIds[mData.get(i).getIcon()]);

        if (myHolder.isLollipop) {
            myHolder.mIcon.setTransitionName(context.getResources().getString(R.string.transition_icon));
        }

        // Current time cut to the start of its minute, e.g. 10:15:42.900 becomes 10:15:00.000, so
        // the color checks below change only on minute boundaries.
        final Long now = new MutableDateTime().secondOfMinute().set(0).millisOfSecond().set(0).getMillis();

        final Long endingTime = mData.get(i).getEnded();


        myHolder.mTimeLeft.setText(TimeTextMaker.makeTimeLeftString(endingTime, context, useYears));

        Long timeLeft = endingTime - now;

        LocalDate firstDay = new LocalDate(now);
        LocalDate endingDay = new LocalDate(endingTime);

        // LocalDate drops the time of day, so this counts calendar-date changes in the default
        // time zone, not whole 24-hour spans.
        Days days = Days.daysBetween(firstDay, endingDay);
        int daysLeft = days.getDays();

        // Ended or ending exactly now gives secondary_text; under 24 hours and on the same date
        // gives accent; anything else gives primary_dark. E.g. now 22:00 and ending 01:00 the next
        // day: timeLeft is 3 h, below 86,400,000 ms, but daysLeft is 1, so primary_dark.
        if (timeLeft <= 0) {
            myHolder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.secondary_text));
        } else if (timeLeft < 86400 * 1000L && daysLeft == 0) {
            myHolder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.accent));
        } else {
            myHolder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.primary_dark));
        }

        //ImageViews for notification priority, what_todo and event_finished
        ImageView priorityImage = myHolder.priorityImageView;
        ImageView toDoImage = myHolder.whatToDoImageView;
        ImageView finishedImage = myHolder.finishedImageView;


        // INVISIBLE rather than GONE keeps the icon's space, so the other row icons keep their
        // place when no priority is shown.
        if (1 == mData.get(i).getShow()) {

            int notifPriority = (mData.get(i).getPriority());

            // Only PRIORITY_MAX and PRIORITY_DEFAULT have their own icons; every other value,
            // PRIORITY_HIGH included, falls to the low icon.
            if (notifPriority == Notification.PRIORITY_MAX) {
                priorityImage.setImageResource(R.drawable.ic_priority_high_24);
            } else if (notifPriority == Notification.PRIORITY_DEFAULT) {
                priorityImage.setImageResource(R.drawable.ic_priority_middle_24);
            } else {
                priorityImage.setImageResource(R.drawable.ic_priority_low_24);
            }

            priorityImage.setVisibility(View.VISIBLE);

        } else {
            //Otherwise set ImageView graphics to invisible
            priorityImage.setVisibility(View.INVISIBLE);
        }

        int whatToDo = mData.get(i).getWhatToDo();
        // A value outside 0 to 3 sets no image, so a recycled holder keeps the action icon of the
        // row it showed before.
        if (whatToDo == 0) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_notification);
        } else if (whatToDo == 1) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_alarm);
        } else if (whatToDo == 2) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_sms);
        } else if (whatToDo == 3) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_nothing);
        }

        int isEventFinished = mData.get(i).getEventFinished();
        int repeatEvent = mData.get(i).getRepeat();

        // Reset to VISIBLE first because a recycled holder may still be GONE from an earlier row.
        finishedImage.setVisibility(View.VISIBLE);

        // Finished wins over repeat; a repeat value of 0 or more shows the renew icon, and a
        // negative one hides the view and frees its space.
        if (isEventFinished == 1) {

            finishedImage.setImageResource(R.drawable.ic_event_item_icon_finished);

        } else if (repeatEvent >= 0){

            finishedImage.setImageResource(R.drawable.ic_event_item_renew_icon);
        }else {
            finishedImage.setVisibility(View.GONE);
        }

        // The stored color is an index into ResArrays.colorIds, used as the row background.
        myHolder.container.setBackgroundResource(ResArrays.colorIds[mData.get(i).getColor()]);

        // The event's database id, captured so both click listeners report it, not the row
        // position.
        final long id = mData.get(i).getId();
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's big icon goes to the listener as the view to animate from.
                View toolBar = view.findViewById(R.id.event_list_item_big_icon);
                listener.onItemClick(id, toolBar);
            }
        });

        myHolder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //get the position of the clicked element(view)
                listener.onDeleteButtonClick(id, myHolder.getAdapterPosition());
            }
        });


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return mData.size();
    }

    public void swapCursor(Cursor newCursor) {
        // A null cursor empties the current list; otherwise a freshly built list replaces it.
        // Either way every row rebinds.
        if (newCursor == null) {
            mData.clear();
        }else{
            mData = CursorToEventsUtil.cursorToList(newCursor);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the event's id; the click callbacks use Event.getId instead.
        return position;
    }

}
