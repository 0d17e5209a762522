/*
 * Supplies the style-preview pager with one fragment per preview drawable. A page's index in the
 * array is the value the config activity saves as the widget's layout choice. That saved index
 * later selects a layout from WidgetConfigActivity.widgetLayoutIds, so the order of the two arrays
 * must match.
 */
package com.telreno.countdown_for_events.widgets.config.small;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreno.countdown_for_events.R;

public class PictureAdapter extends FragmentPagerAdapter {

    private int[] Images = new int[]{
            R.drawable.widget_1x1_transparent_white_preview,
            R.drawable.widget_1x1_transparent_black_preview,
            R.drawable.widget_1x1_white_green_preview,
            R.drawable.widget_1x1_blue_white_preview,
            R.drawable.widget_1x1_green_orange_preview,
            R.drawable.widget_1x1_gray_white_preview
    };

    public PictureAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position stays within getCount's range, 0 to 5 for these six images, so the array is
        // indexed without a bounds check.
        return PictureFragment.newInstance(Images[position]);
    }

    @Override
    public int getCount() {
        return Images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return super.instantiateItem(viewGroup, position);
    }
}
