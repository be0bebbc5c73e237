package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * PT of a temperature task (tv_Task_TempPT), 0..10 minutes.
 */
public class TaskTempPTInputFragment extends IntegerInputFragment {
    public TaskTempPTInputFragment() {
        super(R.id.tv_Task_TempPT, 0, 10, 0, false);
    }
}
