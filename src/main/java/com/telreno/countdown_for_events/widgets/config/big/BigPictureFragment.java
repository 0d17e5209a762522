package com.telreno.countdown_for_events.widgets.config.big;

import com.telreno.countdown_for_events.widgets.config.small.PictureFragment;

public class BigPictureFragment extends PictureFragment {

    public static BigPictureFragment newInstance(int drawableRes) {
        return withDrawable(new BigPictureFragment(), drawableRes);
    }

    public interface OnFragmentInteractionListener extends PictureFragment.OnFragmentInteractionListener {
    }
}
