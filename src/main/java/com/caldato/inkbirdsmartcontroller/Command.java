/*
 * Builds controller command payloads as hex strings. Each starts with a one-byte opcode, usually
 * followed by a MAC and arguments, and CommandTrans wraps it into a JSON object. Opcode 00 is used
 * by TimeSynchronize, 02 by SelectDev, 03 by GlobalControl, 04 by ConnectDevice and 05 by
 * DisConnectDevice. Opcode 01 carries a sub-code: 0001 in TempControl, 0101 in HumControl, 0201 in
 * Cooking and 0301 in TimeControl.
 */
package com.caldato.inkbirdsmartcontroller;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class  Command {

    public static String TimeSynchronize(){
        // seconds since 2000-01-01 00:00:00 UTC
        long currentTime = (System.currentTimeMillis() /1000) - 946684800L;
        // Long.toHexString gives lowercase hex without padding (for example, 3600 seconds becomes
        // "e10") before the value is passed through HexUtil.LongStringTrans.
        String timeStamp = HexUtil.LongStringTrans(Long.toHexString(currentTime));
        return CommandTrans("00" + timeStamp);
    }

    public static String SelectDev(String mac){
        return CommandTrans("02" + mac);
    };

    public static String ConnectDevice(){
        return CommandTrans("04");
    }
    public static String DisConnectDevice(){
        return CommandTrans("05");
    }

    public static String GlobalControl(String mac,Boolean DisOrEn){
        String command = "03";
        // true appends 01 and false appends 00 after the MAC.
        if(DisOrEn == true){
            command = CommandTrans(command + mac +"01");
        }else if(DisOrEn == false){
            command = CommandTrans(command + mac +"00");
        }
        return command;
    }

    public static String TimeControl(String mac,String hour, String minute){
        String hourHex = HexUtil.stringToHexString(hour);
        String minuteHex = HexUtil.stringToHexString(minute);
        return CommandTrans("01" + mac + "0301" + hourHex + minuteHex);
    }

    public static String TempControl(String mac, String temp, String cookTime){
        String command;
        // A null cookTime leaves the time bytes off the command.
        if(cookTime != null){
            command = CommandTrans("01" + mac + "0001" + temp + cookTime);
        }else{
            command = CommandTrans("01" + mac + "0001" + temp);
        }
        return command;
    }

    public static String HumControl(String mac, String hum){
        return CommandTrans("01"+ mac + "0101" + hum);
    }

    public static String Cooking(String mac, String time){
        return CommandTrans("01"+ mac + "0201" + time);
    }








    public static String CommandTrans(String Todata){

        // The hex string is turned into bytes, encoded with Base64.encodeBase64 and stored as text
        // under key "1".
        byte[] encodedBytes = Base64.encodeBase64(HexUtil.hexStringToBytes(Todata));
        String base64Text = new String(encodedBytes);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("1", base64Text);
        return JSONObject.toJSONString(data);
    }
;
}
