package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Base of the input dialogs. Each one starts from the text of one TextView of the host screen and
 * on confirm writes the new value back into it, in the format the host parses, and closes.
 */
abstract class InputFragment extends DialogFragment {
    private final int layout, confirm, cancel, target;

    /**
     * cancel is 0 for layouts without a cancel button.
     */
    InputFragment(int layout, int confirm, int cancel, int target) {
        this.layout = layout;
        this.confirm = confirm;
        this.cancel = cancel;
        this.target = target;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(layout, container, false);
        init(v, host().getText().toString());
        v.findViewById(confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null keeps the dialog open; the subclass has told the user why.
                String text = value();
                if (text != null) {
                    host().setText(text);
                    dismiss();
                }
            }
        });
        if (cancel != 0) {
            v.findViewById(cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        return v;
    }

    TextView host() {
        return (TextView) getActivity().findViewById(target);
    }

    /**
     * Fills the pickers from the host's current text.
     */
    abstract void init(View v, String current);

    /**
     * The text to write, or null to keep the dialog open.
     */
    abstract String value();

    static NumberPicker picker(View v, int id, int min, int max, int value) {
        NumberPicker p = (NumberPicker) v.findViewById(id);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(Math.max(min, Math.min(max, value)));
        return p;
    }

    /**
     * A "+"/"-" picker: value 0 is "+", 1 is "-".
     */
    static NumberPicker signPicker(View v, int id, boolean negative) {
        NumberPicker p = picker(v, id, 0, 1, negative ? 1 : 0);
        p.setDisplayedValues(new String[]{"+", "-"});
        return p;
    }

    static double parse(String text, double def) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
