package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * T1 of the temperature settings (tv_Temp_T1).
 */
public class TempT1InputFragment extends TempInputFragment {
    public TempT1InputFragment() {
        super(R.id.tv_Temp_T1, false);
    }
}
