package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * End of a temperature task (tv_TempTask_End). It starts from the task's start and must be later
 * than it.
 */
public class EndDateTimeChooseFragment extends DateTimeChooseFragment {
    public EndDateTimeChooseFragment() {
        super(R.id.tv_TempTask_End);
    }

    @Override
    void init(View v, String current) {
        super.init(v, current.isEmpty() ? start() : current);
    }

    @Override
    String value() {
        String end = super.value();
        // Both texts are "yyyy-MM-dd HH:mm", so they compare in time order.
        if (end.compareTo(start()) > 0) {
            return end;
        }
        Toast.makeText(getActivity(), "End time must be later than start time", Toast.LENGTH_SHORT).show();
        return null;
    }

    private String start() {
        return ((TextView) getActivity().findViewById(R.id.tv_TempTask_Start)).getText().toString();
    }
}
