/*
 * Adapter for a list of strings. view2Holder wraps each row in an InnerViewHolder that finds the
 * row's name text view, and bindView passes each item to that holder's initData, which sets the
 * row label.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tuya.smart.android.base.BaseListArrayAdapter;
import com.tuya.smart.android.base.ViewHolder;

import java.util.ArrayList;

public class SlaverListAdapter extends BaseListArrayAdapter<String> {
    public SlaverListAdapter(Context context, int layoutId, ArrayList<String> data) {
        super(context, layoutId, data);
    }

    @Override
    protected ViewHolder view2Holder(View convertView) {
        return new InnerViewHolder(convertView);
    }

    @Override
    protected void bindView(ViewHolder holder, String object) {
        holder.initData(object);
    }

    public class InnerViewHolder extends ViewHolder<String> {
        public TextView tv_device;

        public InnerViewHolder(View itemView) {
            super(itemView);
            tv_device = (TextView) itemView.findViewById(R.id.tv_Slaver_Name);
        }

        @Override
        public void initData(String data) {
            // The item string is not shown; the label is "Zigbee Controller " followed by the
            // adapter's getCurrentPosition() value.
            tv_device.setText("Zigbee Controller "+SlaverListAdapter.this.getCurrentPosition());
        }
    }
}
