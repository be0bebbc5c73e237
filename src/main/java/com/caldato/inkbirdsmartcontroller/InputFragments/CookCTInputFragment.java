/*
 * Cooking-temperature picker that edits the CT text view; an empty or zero field opens at the
 * app's default CT.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.InkbirdSmartController;
import com.caldato.inkbirdsmartcontroller.R;

/**
 * CT of the cooking settings (tv_CookParams_CT).
 */
public class CookCTInputFragment extends CookInputFragment {
    public CookCTInputFragment() {
        super(R.id.tv_CookParams_CT);
    }

    @Override
    int def() {
        return InkbirdSmartController.getDefCT();
    }
}
