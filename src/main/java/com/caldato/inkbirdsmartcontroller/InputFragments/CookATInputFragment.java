/*
 * Cooking-temperature picker that edits the AT text view; an empty or zero field opens at the
 * app's default AT.
 */
package com.caldato.inkbirdsmartcontroller.InputFragments;

import com.caldato.inkbirdsmartcontroller.InkbirdSmartController;
import com.caldato.inkbirdsmartcontroller.R;

/**
 * AT of the cooking settings (tv_CookParams_AT).
 */
public class CookATInputFragment extends CookInputFragment {
    public CookATInputFragment() {
        super(R.id.tv_CookParams_AT);
    }

    @Override
    int def() {
        return InkbirdSmartController.getDefAT();
    }
}
