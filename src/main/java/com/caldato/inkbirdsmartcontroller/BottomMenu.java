/*
 * Bottom navigation bar with three entries, each a label and icon pair, built by inflating its
 * layout into this LinearLayout. A tap on any entry's area is forwarded to a single ClickCallback.
 * The three *Selected methods each turn one entry's label and icon blue. Nothing here turns an
 * entry back to another colour.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomMenu extends LinearLayout implements View.OnClickListener {

    private TextView myDevTV, addDevTV, personalTV;
    private ImageView myDevIV, addDevIV, personalIV;
    private ClickCallback clickCallback;

    public BottomMenu(Context context) {
        // Delegates with null attributes so that bars created in code and bars inflated from a
        // layout share one setup.
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // With attachToRoot true, the layout's children are added to this view, and the returned
        // view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.bottom_menu, this, true);

        myDevTV = (TextView) view.findViewById(R.id.tv_MyDev);
        addDevTV = (TextView) view.findViewById(R.id.tv_AddDev);
        personalTV = (TextView) view.findViewById(R.id.tv_Personal);
        myDevIV = (ImageView) view.findViewById(R.id.iv_MyDev);
        addDevIV = (ImageView) view.findViewById(R.id.iv_AddDev);
        personalIV = (ImageView) view.findViewById(R.id.iv_Personal);

        view.findViewById(R.id.lo_MyDev).setOnClickListener(this);
        view.findViewById(R.id.lo_AddDev).setOnClickListener(this);
        view.findViewById(R.id.lo_Personal).setOnClickListener(this);
    }

    public void MyDevSelected(){
        myDevTV.setTextColor(getResources().getColor(R.color.text_blue));
        myDevIV.setImageResource(R.drawable.ui_mydevice_blue);
    }

    public void AddDevSelected() {
        addDevTV.setTextColor(getResources().getColor(R.color.text_blue));
        addDevIV.setImageResource(R.drawable.ui_adddevice_blue);
    }

    public void PersonalSelected(){
        personalTV.setTextColor(getResources().getColor(R.color.text_blue));
        personalIV.setImageResource(R.drawable.ui_personal_blue);
    }

    public interface ClickCallback {
        void OnMyDevClick();
        void OnAddDevClick();
        void OnPersonalClick();
    }

    /**
     * Must be set before the bar can be tapped, since onClick calls it without a null check.
     */
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }


    @Override
    public void onClick(View v) {
        // Ids other than the three entry areas are ignored.
        switch (v.getId()) {
            case R.id.lo_MyDev:
                clickCallback.OnMyDevClick();
                break;
            case R.id.lo_AddDev:
                clickCallback.OnAddDevClick();
                break;
            case R.id.lo_Personal:
                clickCallback.OnPersonalClick();
                break;
        }
    }
}
