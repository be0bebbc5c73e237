package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * Calibration offset of the temperature settings (tv_Temp_CA).
 */
public class TempCAInputFragment extends TempInputFragment {
    public TempCAInputFragment() {
        super(R.id.tv_Temp_CA, true);
    }
}
