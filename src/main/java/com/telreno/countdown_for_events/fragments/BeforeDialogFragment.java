package com.telreno.countdown_for_events.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.telreno.countdown_for_events.R;

/*
    Tells why saving was refused: the lead-time alert would come before now,
    or the repeat period is not longer than the lead time
 */
public class BeforeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.before_dialog_message));
        // A null listener just lets the button close the dialog.
        builder.setPositiveButton(getActivity().getString(R.string.ok), null);
        return builder.create();
    }
}
