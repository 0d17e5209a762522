/*
 * Builds a DatePickerDialog whose result goes to the hosting OneEventActivity.
 */
package com.telreno.countdown_for_events.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.telreno.countdown_for_events.details.OneEventActivity;

import org.joda.time.DateTime;

/*
    Date picker preset to the "set_date" argument, or to the current date
    if no arguments were given
 */
public class DatePickerFragment extends DialogFragment {

    public DatePickerFragment(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year;
        int month;
        int day;

        Bundle bundle = getArguments();
        DateTime dateTime;
        if(bundle != null){
            // If arguments exist but lack "set_date", getLong returns 0 and the picker opens on
            // the epoch date.
            long set_date = bundle.getLong("set_date");
            dateTime = new DateTime(set_date);
        }else{
            dateTime = new DateTime();
        }

        year = dateTime.getYear();
        // Joda months run from 1 to 12 and DatePickerDialog months from 0 to 11, so March (3)
        // becomes 2.
        month = dateTime.getMonthOfYear() - 1;
        day = dateTime.getDayOfMonth();

        // The host activity is cast to OneEventActivity as the date-set listener; any other host
        // throws ClassCastException.
        return new DatePickerDialog(getActivity(), (OneEventActivity)getActivity(), year, month, day);
    }
}
