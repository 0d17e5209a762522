package com.telreno.countdown_for_events.widgets.config.small;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One page of the widget style preview, showing the drawable it was given. The other sizes'
 * picture fragments reuse this one.
 */
public class PictureFragment extends Fragment {

    protected static final String ARG_DRAWABLE = "drawable_res";

    public static PictureFragment newInstance(int drawableRes) {
        return withDrawable(new PictureFragment(), drawableRes);
    }

    protected static <T extends PictureFragment> T withDrawable(T fragment, int drawableRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE, drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(getArguments().getInt(ARG_DRAWABLE));
        return imageView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
