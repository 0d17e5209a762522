package com.telreno.countdown_for_events.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the widget config screens, one preview page per widget style.
 */
public class WidgetPreviewViewPager extends ViewPager {

    public WidgetPreviewViewPager(Context context) {
        super(context);
    }

    public WidgetPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
