package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * TS of the cooking settings (tv_CookParams_TS), whole minutes 0..65535.
 */
public class CookTSInputFragment extends IntegerInputFragment {
    public CookTSInputFragment() {
        super(R.id.tv_CookParams_TS, 0, 65535, 0, false);
    }
}
