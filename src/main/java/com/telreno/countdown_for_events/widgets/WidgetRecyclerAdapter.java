/*
 * Binds event rows from a cursor to the list items of the widget picker, showing each title and an
 * icon looked up in ResArrays.iconIds. A tap hands the row's id, title, ending time and icon index
 * to the listener. The listener is the Context passed to the constructor, so the host activity
 * must implement RecyclerViewClickListener.
 */
package com.telreno.countdown_for_events.widgets;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.adapters.CursorRecyclerViewAdapter;
import com.telreno.countdown_for_events.utils.ResArrays;

public class WidgetRecyclerAdapter extends CursorRecyclerViewAdapter<WidgetRecyclerAdapter.ViewHolder> {

    Context context;
    RecyclerViewClickListener listener;

    public WidgetRecyclerAdapter(Context context,
                                 Cursor cursor) {
        super(cursor);
        // The cast throws ClassCastException if the context does not implement
        // RecyclerViewClickListener; BigWidgetConfigActivity implements it.
        this.listener = (RecyclerViewClickListener) context;
        this.context = context;
    }

    @Override
    public WidgetRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_event_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final Cursor cursor) {

        // The stored day_icon value is used directly as an index into ResArrays.iconIds, so it
        // must fall within that array.
        final int icon = cursor.getInt(cursor.getColumnIndex("day_icon"));

        viewHolder.mTextView.setText(cursor.getString(cursor.getColumnIndex("title")));
        viewHolder.mIcon.setImageResource(ResArrays.iconIds[icon]);

        // Title and ending time are kept on the holder, so the click handler reports the values of
        // the row currently bound to it.
        viewHolder.title = cursor.getString(cursor.getColumnIndex("title"));
        viewHolder.ended = cursor.getLong(cursor.getColumnIndex("ending_time"));

        // The id and icon are captured on each bind, and the click listener is replaced on every
        // rebind, so a recycled holder never reports an earlier row.
        final long id = getItemId(cursor.getPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(id, viewHolder.title, viewHolder.ended, icon);
            }
        });
    }

    @Override
    public Cursor swapCursor(final Cursor cursor) {
        return super.swapCursor(cursor);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView mIcon;
        RelativeLayout container;
        public String title;
        public long ended;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.widget_item_container);
            mTextView = itemView.findViewById(R.id.widget_event_title);
            mIcon = itemView.findViewById(R.id.widget_event_list_item_big_icon);
        }

    }

    public interface RecyclerViewClickListener {

        void onItemClick(long id, String title, long ended, int icon);

    }
}
