package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * H2 of the humidity settings (tv_Hum_H2), 0..100 %.
 */
public class HumH2InputFragment extends IntegerInputFragment {
    public HumH2InputFragment() {
        super(R.id.tv_Hum_H2, 0, 100, 50, true);
    }
}
