/*
 * A time picker dialog that snaps the minute to quarter-hour steps. Each minute change reaches
 * updateDisplay, which rounds the minute and writes it back. While writing, it swaps in a listener
 * that ignores events, so setCurrentMinute does not re-enter the rounding. getRoundedMinute
 * applies the same one-past-a-step rule as a static helper.
 */
package com.quareVel.system;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class IntervalTimePickerDialog extends TimePickerDialog {
    /**
     * The time picker interval in minutes
     */
    public static final int TIME_PICKER_INTERVAL = 15;

    private boolean mIgnoreEvent = false;

    /**
     * Installed while updateDisplay writes the minute, so the picker's resulting change event is
     * dropped instead of rounded again.
     */
    private TimePicker.OnTimeChangedListener NullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Do nothing
        }
    };

    /**
     * Put back after each write, so the next change the user makes is rounded.
     */
    private TimePicker.OnTimeChangedListener StartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            updateDisplay(view, hourOfDay, minute);
        }
    };

    public IntervalTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,
                                    int hourOfDay, int minute, boolean is24HourView) {

        super(context, callBack, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        updateDisplay(timePicker, hourOfDay, minute);
    }

    /***
     * Rounding minute to TIME_PICKER_INTERVAL
     */
    public static int getRoundedMinute(int minute) {
        if (minute % TIME_PICKER_INTERVAL != 0) {
            int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
            // Rounds down to the step unless the minute is exactly one past it. For example, 16
            // has floor 15 and becomes 30, while 14 becomes 0.
            minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);

            // A minute of 46 reaches 60 and wraps to 0. The hour is not advanced here.
            if (minute == 60) minute = 0;
        }
        return minute;
    }

    /**
     * Snaps the picker's minute to a 15-minute step, moving to the next step
     * when the minute is one past the current step.
     */
    private void updateDisplay(TimePicker timePicker, int hourOfDay, int minute) {
        timePicker.setOnTimeChangedListener(NullTimeChangedListener);

        int rmin = -1;
        if (minute >= 45 && minute <= 59) {
            rmin = 45;
        } else if (minute >= 30){
            rmin = 30;
        } else if (minute >= 15){
            rmin = 15;
        }else if (minute>0){
            rmin =0;
        }else {
            // Minute 0 stays 0, as getRoundedMinute(0) gives. Other examples:
            // 14→0, 16→30, and 46→0 with the hour unchanged.
            rmin = 0;
        }

        // dif is how far past the step the minute lies. Only a dif of 1 moves up, so 31 becomes 45
        // and 32 becomes 30.
        int dif = minute - rmin;
        if (dif == 1) {
            if (minute >= 45 && minute <= 59) {
                rmin = 0;
            } else if (minute >= 30){
                rmin = 45;
            } else if (minute >= 15){
                rmin = 30;
            }else if (minute>0){
                rmin =15;
            }else {
                rmin = 15;
            }
        }

        timePicker.setCurrentMinute(rmin);
        // Restored last, after the new minute is set, so the write above is not rounded a second
        // time.
        timePicker.setOnTimeChangedListener(StartTimeChangedListener);
    }
}
