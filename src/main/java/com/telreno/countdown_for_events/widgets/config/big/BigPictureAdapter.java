/*
 * Supplies the preview pages of the 3x1 widget configuration pager, one BigPictureFragment per
 * drawable in Images. The current page becomes the saved layout choice, so the drawables should
 * keep the same order as BigWidgetConfigActivity.widgetLayoutIds.
 */
package com.telreno.countdown_for_events.widgets.config.big;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telreno.countdown_for_events.R;

/**
 * PagerAdapter for loading fragments for pager view.
 */
public class BigPictureAdapter extends FragmentPagerAdapter {

    /**
     * array with pics recources id's. Add values if need
     */
    private int[] Images = {

            R.drawable.widget_3x1_winter,
            R.drawable.widget_3x1_desert };

    /**
     * constructor *
     * @param fm - FragmentManager
     */
    public BigPictureAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        // The position comes from the pager, which asks only for values from 0 to getCount() minus
        // one.
        return BigPictureFragment.newInstance(Images[position]);
    }

    @Override
    public int getCount() {
        return Images.length;

    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        return super.instantiateItem(container, position);
    }
}
