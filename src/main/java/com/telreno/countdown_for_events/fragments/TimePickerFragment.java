/*
 * Builds a TimePickerDialog whose result goes to the hosting OneEventActivity, following the
 * device's 12- or 24-hour setting.
 */
package com.telreno.countdown_for_events.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.telreno.countdown_for_events.details.OneEventActivity;

import org.joda.time.DateTime;

/*
    Time picker preset to the "set_time" argument, or to the current time
    if no arguments were given
 */
public class TimePickerFragment extends DialogFragment {

    public TimePickerFragment(){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hours;
        int minutes;

        Bundle bundle = getArguments();

        DateTime dateTime;

        if(bundle != null){
            // If arguments exist but lack "set_time", getLong returns 0, and the picker shows the
            // epoch time in the local zone.
            long set_time = bundle.getLong("set_time");
            dateTime = new DateTime(set_time);
        }else{
            dateTime = new DateTime();
        }

        // Only the hour (0–23) and minute are taken; the date part of the timestamp is ignored.
        hours = dateTime.getHourOfDay();
        minutes = dateTime.getMinuteOfHour();

        // The host is cast to OneEventActivity as the time-set listener; any other host throws
        // ClassCastException.
        return new TimePickerDialog(getActivity(), (OneEventActivity)getActivity(), hours, minutes, DateFormat.is24HourFormat(getActivity()));
    }
}
