/*
 * Copies fields between server response objects and local beans for devices and gateways. dev and
 * gw build beans from responses; devWrap adds the data point values and then calls buildSchema;
 * devResp and devRespWrap map back the other way. The reverse mapping copies fewer fields than dev
 * does: product code, UI type, app RN version, rnFind and supportGroup are not set on the
 * response, so a round trip through dev and devResp loses them.
 */
package com.tuya.smart.android.device.utils;

import com.tuya.smart.android.device.api.response.DevResp;
import com.tuya.smart.android.device.api.response.GwDevResp;
import com.tuya.smart.android.device.bean.DevBean;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwBean;

public class RespMapper {
    /**
     * Each field is copied by reference, and a null argument throws a NullPointerException at the
     * first getter.
     */
    public static DevBean dev(DevResp dev) {
        DevBean devBean = new DevBean();
        devBean.setAbility(dev.getAbility());
        devBean.setIcon(dev.getIcon());
        devBean.setIconUrl(dev.getIconUrl());
        devBean.setDevId(dev.getDevId());
        devBean.setIsOnline(dev.getIsOnline());
        devBean.setName(dev.getName());
        devBean.setProductCode(dev.getProductCode());
        devBean.setSchema(dev.getSchema());
        devBean.setUi(dev.getUi());
        devBean.setVerSw(dev.getVerSw());
        devBean.setUiType(dev.getUiType());
        devBean.setProductId(dev.getProductId());
        devBean.setAppRnVersion(dev.getAppRnVersion());
        devBean.setRnFind(dev.getRnFind());
        devBean.setSupportGroup(dev.isSupportGroup());
        return devBean;
    }

    /**
     * The local key copied here goes with the bean, along with the protocol and base values pv and
     * bv.
     */
    public static GwBean gw(GwDevResp gwDevResp) {
        GwBean gwBean = new GwBean();
        gwBean.setGwId(gwDevResp.getGwId());
        gwBean.setName(gwDevResp.getName());
        gwBean.setIsOnline(gwDevResp.getIsOnline());
        gwBean.setIsActive(gwDevResp.getIsActive());
        gwBean.setIsShare(gwDevResp.getIsShare());
        gwBean.setAbility(gwDevResp.getAbility());
        gwBean.setVerSw(gwDevResp.getVerSw());
        gwBean.setIcon(gwDevResp.getIcon());
        gwBean.setIconUrl(gwDevResp.getIconUrl());
        gwBean.setLocalKey(gwDevResp.getLocalKey());
        gwBean.setPv(gwDevResp.getPv());
        gwBean.setBv(gwDevResp.getBv());
        return gwBean;
    }

    public static DevWrapperBean devWrap(DevResp dev) {
        DevWrapperBean devWrapperBean = new DevWrapperBean();
        devWrapperBean.setDps(dev.getDps());
        devWrapperBean.setDevBean(dev(dev));
        // Called last, once both the dps and the device bean are in place.
        devWrapperBean.buildSchema();
        return devWrapperBean;
    }

    /**
     * Dps are not copied here; devRespWrap sets them on top of this result.
     */
    public static DevResp devResp(DevBean devBean) {
        DevResp devResp = new DevResp();
        devResp.setIsOnline(devBean.getIsOnline());
        devResp.setAbility(devBean.getAbility());
        devResp.setIcon(devBean.getIcon());
        devResp.setIconUrl(devBean.getIconUrl());
        devResp.setName(devBean.getName());
        devResp.setSchema(devBean.getSchema());
        devResp.setUi(devBean.getUi());
        devResp.setVerSw(devBean.getVerSw());
        devResp.setDevId(devBean.getDevId());
        devResp.setProductId(devBean.getProductId());
        return devResp;
    }

    public static DevResp devRespWrap(DevWrapperBean devWrapperBean) {
        // Builds the base response from the wrapped bean, then adds the dps that devResp leaves
        // out.
        DevResp devResp = devResp(devWrapperBean.getDevBean());
        devResp.setDps(devWrapperBean.getDps());
        return devResp;
    }
}
