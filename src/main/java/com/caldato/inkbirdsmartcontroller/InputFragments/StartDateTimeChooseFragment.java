package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * Start of a temperature task (tv_TempTask_Start).
 */
public class StartDateTimeChooseFragment extends DateTimeChooseFragment {
    public StartDateTimeChooseFragment() {
        super(R.id.tv_TempTask_Start);
    }
}
