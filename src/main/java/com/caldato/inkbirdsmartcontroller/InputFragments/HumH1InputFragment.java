package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.R;

/**
 * H1 of the humidity settings (tv_Hum_H1), 0..100 %.
 */
public class HumH1InputFragment extends IntegerInputFragment {
    public HumH1InputFragment() {
        super(R.id.tv_Hum_H1, 0, 100, 50, true);
    }
}
