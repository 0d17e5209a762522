/*
 * Supplies the widget configuration pager with one page per preview image. Each page is a
 * HugePictureFragment built from that image's drawable.
 */
package com.telreno.countdown_for_events.widgets.config.huge;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreno.countdown_for_events.R;

public class HugePictureAdapter extends FragmentPagerAdapter {

    /**
     * Preview order must match HugeWidgetConfigActivity.widgetLayoutIds, because the selected page
     * index is saved as the widget's layout choice and later indexes those arrays.
     */
    private int[] Images = {
            R.drawable.widget_4x1_transparent_preview,
            R.drawable.widget_4x1_black_preview
    };

    public HugePictureAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return HugePictureFragment.newInstance(Images[position]);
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
