/*
 * Holds one Calendar that starts at the current time, or at initDateTime when it parses with the
 * pattern. The pickers start from that Calendar and write every change back into it. Each change
 * retitles the dialog with the formatted value, and 确 定 copies the same text into the TextView.
 * Because the Calendar is shared, a later call starts from the last pick, even one abandoned with
 * 取 消.
 */
package com.dortatia.ren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortatia.ren.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog that writes the pick as "yyyy年MM月dd日 HH:mm" into a TextView.
 */
public class DateTimePickDialogUtil {
    private static final String PATTERN = "yyyy年MM月dd日 HH:mm";
    private final Activity activity;
    private final Calendar calendar = Calendar.getInstance();
    private AlertDialog dialog;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        try {
            // A string that does not match the pattern is logged and leaves the Calendar at the
            // current time; a null string throws instead.
            calendar.setTime(new SimpleDateFormat(PATTERN).parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void dateTimePickDialog(final TextView inputDate) {
        View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (picker, year, month, day) -> {
                    calendar.set(year, month, day);
                    // Picker callbacks come only from user input after show has assigned dialog,
                    // so dialog is set here.
                    dialog.setTitle(format());
                });
        timePicker.setIs24HourView(true);
        // Hour and minute are set before the listener is attached; setting them afterwards could
        // fire it while dialog is still null.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            dialog.setTitle(format());
        });
        dialog = new AlertDialog.Builder(activity).setTitle(format()).setView(view)
                .setPositiveButton("确 定", (d, which) -> inputDate.setText(format()))
                .setNegativeButton("取 消", null)
                .show();
    }

    private String format() {
        // A new formatter is created on each call, and it uses the default time zone, as
        // Calendar.getInstance does.
        return new SimpleDateFormat(PATTERN).format(calendar.getTime());
    }
}
