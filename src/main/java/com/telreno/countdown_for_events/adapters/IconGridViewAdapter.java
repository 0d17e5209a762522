/*
 * Fills a grid with the first ResArrays.FREE_ICONS entries of ResArrays.iconIds. Each is loaded
 * through Glide into a fixed-size square ImageView, which is reused when the grid passes one back.
 */
package com.telreno.countdown_for_events.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.utils.ResArrays;

public class IconGridViewAdapter extends BaseAdapter {
    private Context mContext;

    public IconGridViewAdapter(Context c) {
        mContext = c;
    }

    /**
     * Returns the position as a boxed Integer, so the selected item is the index into iconIds.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every cell reports id 0, so callers must identify icons by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        ImageView imageView;
        // Sizing and padding happen only for a new view; a recycled one keeps its square layout
        // params.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            int size = (int) mContext.getResources().getDimension(R.dimen.grid_view_image_size);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(2,2,2,2);
        } else {
            imageView = (ImageView) convertView;
        }

        // Glide loads the drawable resource into the view; a recycled view only gets the new load
        // request.
        Glide.with(mContext).load(ResArrays.iconIds[position]).into(imageView);
        return imageView;
    }

    public int getCount() {
        // Only the free icons are offered; ResArrays.iconIds must hold at least that many entries.
        return ResArrays.FREE_ICONS;
    }
}
