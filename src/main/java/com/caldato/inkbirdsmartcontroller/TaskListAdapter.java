/*
 * Binds schedule entries to list rows, where each entry is one fixed-layout string. The adapter
 * builds an InnerViewHolder for each row view and passes every string to initData. initData slices
 * the string by position into mode, PT, two temperatures, and start and end text, then fills the
 * row's views.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tuya.smart.android.base.BaseListArrayAdapter;
import com.tuya.smart.android.base.ViewHolder;

import java.util.List;

public class TaskListAdapter extends BaseListArrayAdapter<String> {
    public TaskListAdapter(Context context, int viewId, List<String> datas) {
        super(context, viewId, datas);
    }

    @Override
    protected ViewHolder view2Holder(View contentView) {
        return new InnerViewHolder(contentView);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, String data) {
        viewHolder.initData(data);
    }

    /**
     * Looks up all row views once in its constructor, so each later bind only sets text and
     * visibility.
     */
    private class InnerViewHolder extends ViewHolder<String> {

        public TextView controlModel;
        public TextView start;
        public TextView end;
        public TextView T1;
        public TextView T2;
        public TextView pt;
        public LinearLayout ptlayout;
        public TextView unit0,unit1;

        public InnerViewHolder(View contentView) {
            super(contentView);
            ptlayout = (LinearLayout) contentView.findViewById(R.id.lo_TaskItem_PT);
            controlModel = (TextView) contentView.findViewById(R.id.tv_TempControl_Model);
            start = (TextView) contentView.findViewById(R.id.tv_TempControl_StartTime);
            end = (TextView) contentView.findViewById(R.id.tv_TempControl_EndTime);
            T1 = (TextView) contentView.findViewById(R.id.tv_TempControl_T1);
            T2 = (TextView) contentView.findViewById(R.id.tv_TempControl_T2);
            pt = (TextView) contentView.findViewById(R.id.tv_TempPT);
            unit0 = (TextView) contentView.findViewById(R.id.tv_Unit0_TaskList);
            unit1 = (TextView) contentView.findViewById(R.id.tv_Unit1_TaskList);

            // The unit labels are set here and not in initData, so binding a new string to this
            // holder does not refresh them.
            unit0.setText(InkbirdSmartController.getUnit());
            unit1.setText(InkbirdSmartController.getUnit());
        }

        @Override
        public void initData(String data) {
            // The string must be at least 32 characters long: 2 for the mode, 2 for PT in hex, 6
            // each for T1 and T2, 16 for the start text, and the rest for the end text. A shorter
            // string throws StringIndexOutOfBoundsException.
            String TheControlModel = data.substring(0, 2);
            String PT = data.substring(2, 4);
            String T1 = data.substring(4, 10);
            String T2 = data.substring(10, 16);
            String StartTime = data.substring(16, 32);
            String EndTime = data.substring(32, data.length());

            // Only "00" (cool, PT row shown) and "01" (heat, PT row hidden) are handled, and any
            // other mode leaves the label and PT row as they were. PT is read as hex, so "0A" is
            // shown as "10".
            if (TheControlModel.equals("00")) {
                this.controlModel.setText("Temperature|Cool");
                ptlayout.setVisibility(View.VISIBLE);
                this.pt.setText(Integer.toString(Integer.parseInt(PT, 16)));
            } else if (TheControlModel.equals("01")) {
                this.controlModel.setText("Temperature|Heat");
                ptlayout.setVisibility(View.GONE);
            }

            this.T1.setText(HexUtil.HexStringToSignedTemp(T1));
            this.T2.setText(HexUtil.HexStringToSignedTemp(T2));

            this.start.setText(StartTime);
            this.end.setText(EndTime);
        }
    }
}
