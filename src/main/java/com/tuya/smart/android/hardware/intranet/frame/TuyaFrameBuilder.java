/*
 * Factory for outgoing frames: heartBeat() returns a new TuyaFrame on which only the HEART_BEAT
 * type is set.
 */
package com.tuya.smart.android.hardware.intranet.frame;

import com.tuya.smart.android.hardware.enums.FrameTypeEnum;

public class TuyaFrameBuilder {

    public static TuyaFrame heartBeat() {
        TuyaFrame tuyaFrame = new TuyaFrame();
        tuyaFrame.setType(FrameTypeEnum.HEART_BEAT.type);
        return tuyaFrame;
    }
}
