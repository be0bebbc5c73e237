package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.caldato.inkbirdsmartcontroller.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time of a task (fragment_date_time_choose), written as the 16 characters
 * "yyyy-MM-dd HH:mm" (local time, 24 h) that the task string holds.
 */
abstract class DateTimeChooseFragment extends InputFragment {
    private DatePicker date;
    private TimePicker time;

    DateTimeChooseFragment(int target) {
        super(R.layout.fragment_date_time_choose, R.id.btn_DateChoose_Confirm, 0, target);
    }

    @Override
    void init(View v, String current) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(current));
        } catch (ParseException e) {
            // empty field: start from now
        }
        date = (DatePicker) v.findViewById(R.id.dp_DatePicker);
        // The device counts from 2000-01-01 UTC.
        date.setMinDate(946684800000L);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        time = (TimePicker) v.findViewById(R.id.tp_TimePicker);
        time.setIs24HourView(true);
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        time.setMinute(c.get(Calendar.MINUTE));
    }

    @Override
    String value() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1,
                date.getDayOfMonth(), time.getHour(), time.getMinute());
    }
}
