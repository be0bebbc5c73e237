/*
 * Binds each gateway row of a list to a name, a status line and an icon. bindView first loads the
 * nickname stored locally for that gateway into the shared name field. The holder's initData then
 * reads that field, so the nickname must be loaded before initData runs. Rows with no nickname get
 * "Controller_" plus the tail of the gateway name. The colours and status text show whether the
 * gateway is offline, online in the cloud, or controllable on the local network.
 */
package com.caldato.inkbirdsmartcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.android.base.BaseListArrayAdapter;
import com.tuya.smart.android.base.ViewHolder;
import com.tuya.smart.android.device.bean.GwBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;

import java.util.List;

public class DeviceListAdapter extends BaseListArrayAdapter<GwWrapperBean> {

    private static final String TAG = "DeviceListAdapter";

    private Context context;
    /**
     * Holds only the nickname of the row being bound; each bind overwrites it just before initData
     * reads it.
     */
    public String name;

    public DeviceListAdapter(Context context, int resource, List<GwWrapperBean> data) {
        super(context, resource, data);
        this.context=context;
    }

    @Override
    protected ViewHolder view2Holder(View convertView) {

        return new InnerViewHolder(convertView);
    }

    @Override
    protected void bindView(ViewHolder holder, GwWrapperBean data) {
        //获取网关名称
        String gwName = data.getGwBean().getName();
        //通过shareperference和网关名称，从本地获取网关设置的昵称
        SharedPreferences sp = context.getSharedPreferences(gwName,Context.MODE_PRIVATE);
        // The preference file and the key are both named after the gateway name; an empty string
        // means no nickname was saved.
        name = sp.getString(gwName,"");

        holder.initData(data);
    }

    public class InnerViewHolder extends ViewHolder<GwWrapperBean>{

        public TextView tv_device;
        public TextView tv_device_status;
        public ImageView deviceImage;

        public InnerViewHolder(View contentView) {
            super(contentView);
            tv_device = (TextView) contentView.findViewById(R.id.tv_device);
            tv_device_status = (TextView) contentView.findViewById(R.id.tv_device_status);
            deviceImage = (ImageView) contentView.findViewById(R.id.iv_Device_Image);
        }

        @Override
        public void initData(GwWrapperBean gwWrapperBean) {

            GwBean gwBean=gwWrapperBean.getGwBean();

            // Keeps the gateway name from character 15 on, e.g. a 19-character name gives its last
            // four; the name must be at least 15 characters long.
            String nameSuffix = gwBean.getName().substring(15, gwBean.getName().length());
            String shownName;
            if (name.equals("")){
                shownName = "Controller_"+nameSuffix;
            }
            else
                shownName = name;

            tv_device.setText(shownName);  //显示网关名称
            if (gwWrapperBean.isCloudOnline()){
                tv_device.setTextColor(0xFF1E90FF);
                tv_device_status.setTextColor(0xFF4173A8);
                deviceImage.setBackgroundResource(R.drawable.sbgn_blue);
                // Online gateways show "OnLine" when intranet control is set, and "Cloud OnLine"
                // otherwise.
                if (gwWrapperBean.isIntranetControl())
                    tv_device_status.setText("Status: OnLine");
                else
                    tv_device_status.setText("Status: Cloud OnLine");
            }
            else {
                tv_device.setTextColor(0xFFCCCCCC);
                tv_device_status.setText("Status: OffLine");
                tv_device_status.setTextColor(0xFFCCCCCC);
                deviceImage.setBackgroundResource(0);
            }

        }


    }
}
