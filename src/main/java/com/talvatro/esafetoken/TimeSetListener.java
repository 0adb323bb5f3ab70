/*
 * Time picker callback that writes the chosen hour and minute into UpdateTime's shared calendar,
 * keeping the calendar's other fields. It then applies the resulting epoch milliseconds through
 * UpdateTime.applyServerTime, the same path the server sync uses.
 */
package com.talvatro.esafetoken;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

    final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		final UpdateTime activity;

		TimeSetListener(UpdateTime updateTime) {
			activity = updateTime;
		}

		@Override
		public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            activity.calendar.set(Calendar.MINUTE, minute);
            UpdateTime.applyServerTime(activity, activity.calendar.getTimeInMillis());
		}
	};
