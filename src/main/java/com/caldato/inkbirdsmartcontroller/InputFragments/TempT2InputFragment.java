package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * T2 of the temperature settings (tv_Temp_T2).
 */
public class TempT2InputFragment extends TempInputFragment {
    public TempT2InputFragment() {
        super(R.id.tv_Temp_T2, false);
    }
}
