/*
 * Supplies a grid with one square image per entry of ResArrays.colorCircleIds. An ImageView the
 * grid hands back for reuse is kept and only its image is replaced, and item and id lookups carry
 * nothing beyond the position.
 */
package com.telreno.countdown_for_events.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.utils.ResArrays;

public class ColorGridViewAdapter extends BaseAdapter {
    private Context mContext;

    public ColorGridViewAdapter(Context c) {
        mContext = c;
    }

    /**
     * Returns the position itself, boxed as an Integer, so a caller reading the selected item gets
     * the index into colorCircleIds.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every cell reports id 0, so ids cannot tell cells apart and callers must go by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ImageView imageView;
        // Size and 2-pixel padding are set only on a new view; a recycled view already has its
        // square layout params.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            int size = (int) mContext.getResources().getDimension(R.dimen.grid_view_image_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(2,2,2,2);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(ResArrays.colorCircleIds[position]);
        return imageView;
    }

    public int getCount() {
        return ResArrays.colorCircleIds.length;
    }
}
