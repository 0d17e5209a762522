/*
 * Binds event_list_item rows straight from the Cursor row passed with each onBindViewHolder call,
 * looking up every column by name on each bind. It sets the title, the icon, a time-left text
 * colored by nearness, the priority, action and finished or repeat icons, and a background color.
 * A row is animated the first time a position beyond any earlier one is bound. The hosting Context
 * must implement RecyclerViewClickListener, which receives row taps and delete taps.
 */
package com.telreno.countdown_for_events.adapters;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.utils.PrefsWrapper;
import com.telreno.countdown_for_events.utils.ResArrays;
import com.telreno.countdown_for_events.utils.TimeTextMaker;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;

public class EventRecyclerAdapter extends CursorRecyclerViewAdapter<EventRecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public EventRecyclerAdapter(Context context, Cursor cursor) {
        super(cursor);
        // Fills the listener field declared further down; the cast throws if the context does not
        // implement the interface.
        listener = (RecyclerViewClickListener) context;
        this.context = context;
    }

    public interface RecyclerViewClickListener {
        void onItemClick(long id, View transitionView);

        void onDeleteButtonClick(long id, int listItemPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mIcon;
        public TextView mTimeLeft;
        public ImageButton mDeleteButton;
        ImageView whatToDoImageView;
        ImageView priorityImageView;
        ImageView finishedImageView;
        RelativeLayout container;
        boolean isLollipop;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);
            mTextView = itemView.findViewById(R.id.event_title);
            mIcon = itemView.findViewById(R.id.event_list_item_big_icon);
            mTimeLeft = itemView.findViewById(R.id.event_time_left);
            mDeleteButton = itemView.findViewById(R.id.event_list_item_delete_button);

            whatToDoImageView = itemView.findViewById(R.id.event_list_item_what_todo_icon);
            priorityImageView = itemView.findViewById(R.id.event_list_item_priority_icon);
            finishedImageView = itemView.findViewById(R.id.event_list_item_finished_icon);

            isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {

        // Get element from your dataset at this position
        // and replace the contents of the view with that element
        boolean useYears = PrefsWrapper.getShowYearsPref(context);

        // Column names must match the cursor's projection, since getColumnIndex returns -1 for a
        // name it lacks.
        holder.mTextView.setText(cursor.getString(cursor.getColumnIndex("title")));

        // day_icon is an index into ResArrays.iconIds; an out-of-range value throws.
        holder.mIcon.setImageResource(ResArrays.iconIds[cursor.getInt(cursor.getColumnIndex("day_icon"))]);

        if (holder.isLollipop) {
            holder.mIcon.setTransitionName(context.getResources().getString(R.string.transition_icon));
        }

        // Current time cut to the start of its minute, so coloring changes only on minute
        // boundaries.
        final Long now = new MutableDateTime().secondOfMinute().set(0).millisOfSecond().set(0).getMillis();

        final Long endingTime = cursor.getLong(cursor.getColumnIndex("ending_time"));

        holder.mTimeLeft.setText(TimeTextMaker.makeTimeLeftString(endingTime, context, useYears));

        Long timeLeft = endingTime - now;

        LocalDate firstDay = new LocalDate(now);
        LocalDate endingDay = new LocalDate(endingTime);

        Days days = Days.daysBetween(firstDay, endingDay);
        int daysLeft = days.getDays();

        // E.g. now 10:00 and ending 18:00 the same day: timeLeft is 28,800,000 ms, below
        // 86,400,000, and daysLeft is 0, so accent. If it ends at 01:00 the next day, daysLeft is
        // 1 and the color is primary_dark.
        if (timeLeft <= 0) {

            holder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.secondary_text));
        } else if (timeLeft < 86400 * 1000L && daysLeft == 0) {

            holder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.accent));
        } else {

            holder.mTimeLeft.setTextColor(context.getResources().getColor(R.color.primary_dark));
        }

        ImageView priorityImage = holder.priorityImageView;
        ImageView toDoImage = holder.whatToDoImageView;
        ImageView finishedImage = holder.finishedImageView;

        // Hidden with INVISIBLE so its space stays and the other icons keep their place.
        if (1 == (cursor.getInt(cursor.getColumnIndex("show_icon")))) {

            int notifPriority = (cursor.getInt(cursor.getColumnIndex("notif_priority")));

            // PRIORITY_HIGH and every other non-MAX, non-DEFAULT value fall to the low icon.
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


        // A value outside 0 to 3 leaves a recycled holder's earlier action icon in place.
        int whatToDo = cursor.getInt(cursor.getColumnIndex("what_todo"));
        if (whatToDo == 0) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_notification);
        } else if (whatToDo == 1) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_alarm);
        } else if (whatToDo == 2) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_sms);
        } else if (whatToDo == 3) {
            toDoImage.setImageResource(R.drawable.ic_event_item_what_todo_icon_nothing);
        }

        int isEventFinished = cursor.getInt(cursor.getColumnIndex("event_finished"));
        int repeatEvent = cursor.getInt(cursor.getColumnIndex("repeat_event"));

        // Reset first, because a recycled holder may still be GONE from an earlier row.
        finishedImage.setVisibility(View.VISIBLE);

        // Finished takes precedence; a repeat_event of 0 or more shows the renew icon, and a
        // negative one hides the view.
        if (isEventFinished == 1) {

            finishedImage.setImageResource(R.drawable.ic_event_item_icon_finished);

        } else if (repeatEvent >= 0) {

            finishedImage.setImageResource(R.drawable.ic_event_item_renew_icon);
        } else {
            finishedImage.setVisibility(View.GONE);
        }

        int color = cursor.getInt(cursor.getColumnIndex("event_color"));
        holder.container.setBackgroundResource(ResArrays.colorIds[color]);

        // Position of the cursor row being bound, captured both for the delete callback and for
        // deciding the animation.
        final int position = cursor.getPosition();
        // The id comes from getItemId for this position rather than from a column read here.
        long id = getItemId(position);
        setAnimation(holder.itemView, position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                View transitionView = view.findViewById(R.id.event_list_item_big_icon);
                listener.onItemClick(id, transitionView);
            }
        });
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reports the position captured at bind time, so it can be out of date if rows
                // shift without this holder being rebound.
                listener.onDeleteButtonClick(id, position);
            }
        });

    }

    /**
     * Animates only when position exceeds lastPosition. Scrolling back up or rebinding a seen row
     * shows no animation, and because lastPosition only grows, swapping in a new cursor does not
     * replay it for positions already passed.
     */
    private void setAnimation(View viewToAnimate, int position) {

        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.event_list_item_animation);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    RecyclerViewClickListener listener;

    /**
     * Passes the cursor straight to the superclass and returns whatever it returns.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {

        return super.swapCursor(newCursor);

    }

}
