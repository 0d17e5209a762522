package com.telreno.countdown_for_events.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.adapters.ColorGridViewAdapter;

/**
 * Grid of colours; the tapped position goes to the host's ColorPickerListener, which is checked in
 * onAttach.
 */
public class ColorPickerFragment extends DialogFragment {

    /*
        Custom listener to get the chosen colour's index in ResArrays.colorCircleIds
     */
    public interface ColorPickerListener{
        void onDialogPositiveClick(DialogFragment dialog, Integer which);
    }

    ColorPickerListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth((int) getResources().getDimension(R.dimen.grid_view_image_size));
        gridView.setAdapter(new ColorGridViewAdapter(getActivity()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onDialogPositiveClick(ColorPickerFragment.this, position);
                dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.color_picker_title);
        builder.setView(gridView);
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            mListener = (ColorPickerListener)activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ColorPickerListener");
        }
    }
}
