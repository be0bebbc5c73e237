package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * T1 of a temperature task (tv_Task_T1).
 */
public class TaskT1InputFragment extends TempInputFragment {
    public TaskT1InputFragment() {
        super(R.id.tv_Task_T1, false);
    }
}
