/*
 * A yes/no confirmation dialog for deleting an event. The host activity receives a "yes" through
 * DeleteEventListener, which is bound in onAttach and checked there. "No" only closes the dialog.
 */
package com.telreno.countdown_for_events.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.telreno.countdown_for_events.R;

public class DeleteEventDialogFragment extends DialogFragment {

    /**
     * Holds the host activity assigned in onAttach.
     */
    Activity activity;

    /*
        Custom listener to check for user button click
     */
    public interface DeleteEventListener{
        /**
         * Receives this fragment itself, so the host can tell which dialog was confirmed.
         */
        public void onDialogPositiveClick(DialogFragment dialogFragment);
    }

    /*
        Instance of DeleteEventListener
     */
    DeleteEventListener mListener;

    /**
     * Relies on onAttach having run first, because the positive button calls mListener.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.dialog_delete_event_message));
        builder.setPositiveButton(getActivity().getString(R.string.dialog_delete_event_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mListener was set in onAttach, which the framework runs before the dialog is
                // built.
                mListener.onDialogPositiveClick(DeleteEventDialogFragment.this);
            }
        });
        // The empty handler still shows a "no" button; AlertDialog dismisses itself on click.
        builder.setNegativeButton(getActivity().getString(R.string.dialog_delete_event_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /*
        Checking to see that activity implements DeleteEventListener interface
        so it wouldn't go unnoticed
     */
    @Override
    public void onAttach(Activity activity) {
        // The superclass call comes first, as the framework requires for lifecycle overrides.
        super.onAttach(activity);
        try{
            // A host that does not implement DeleteEventListener fails here at attach time rather
            // than later on a click.
            mListener = (DeleteEventListener)activity;
        }catch (ClassCastException e) {
            // The new exception names the host activity in its message.
            throw new ClassCastException(activity.toString() + " must implement DeleteEventListener");
        }
        this.activity = activity;
    }
}
