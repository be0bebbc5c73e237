package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * T2 of a temperature task (tv_Task_T2).
 */
public class TaskT2InputFragment extends TempInputFragment {
    public TaskT2InputFragment() {
        super(R.id.tv_Task_T2, false);
    }
}
