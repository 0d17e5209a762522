/*
 * Builds a single-button alert dialog whose positive button starts MainActivity. The message and
 * button text come from string resources.
 */
package com.telreno.countdown_for_events.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.telreno.countdown_for_events.R;
import com.telreno.countdown_for_events.events.MainActivity;

/*
    Dialog whose positive button opens MainActivity
 */
public class CreateNewEventDialogFragment extends DialogFragment {

    /**
     * An empty public constructor lets the framework recreate the fragment, for example after
     * rotation.
     */
    public CreateNewEventDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.create_new_event_dialog_message));
        builder.setPositiveButton(getActivity().getString(R.string.create_new_event_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // AlertDialog dismisses itself after a button click, so only the activity start is
                // needed here.
                startActivity(intent);
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
