package com.telreno.countdown_for_events.widgets.config.huge;

import com.telreno.countdown_for_events.widgets.config.small.PictureFragment;

public class HugePictureFragment extends PictureFragment {

    public static HugePictureFragment newInstance(int drawableRes) {
        return withDrawable(new HugePictureFragment(), drawableRes);
    }

    public interface OnFragmentInteractionListener extends PictureFragment.OnFragmentInteractionListener {
    }
}
