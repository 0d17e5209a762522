package com.telreno.countdown_for_events.widgets.config.mid;

import com.telreno.countdown_for_events.widgets.config.small.PictureFragment;

public class MidPictureFragment extends PictureFragment {

    public static MidPictureFragment newInstance(int drawableRes) {
        return withDrawable(new MidPictureFragment(), drawableRes);
    }

    public interface OnFragmentInteractionListener extends PictureFragment.OnFragmentInteractionListener {
    }
}
