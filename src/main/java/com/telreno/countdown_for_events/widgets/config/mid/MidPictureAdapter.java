/*
 * Feeds the widget-style preview pager: each page is a MidPictureFragment built from one preview
 * drawable, and the page count is the number of drawables.
 */
package com.telreno.countdown_for_events.widgets.config.mid;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreno.countdown_for_events.R;

public class MidPictureAdapter extends FragmentPagerAdapter {
    /**
     * Order matters here. The selected page index is saved as the widget's layout choice and later
     * indexes MidWidgetConfigActivity.widgetLayoutIds, so entry 0 (material) and entry 1
     * (transparent) must line up with that array.
     */
    private int[] Images = new int[]{
            R.drawable.widget_2x1_material_preview,
            R.drawable.widget_2x1_transparent_preview,
    };

    public MidPictureAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MidPictureFragment.newInstance(Images[position]);
    }

    @Override
    public int getCount() {
        return Images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
