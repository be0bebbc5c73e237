/*
 * Wi-Fi helpers around WifiManager: building a WifiConfiguration for an SSID and password by
 * security type, and reading the SSID of the current connection.
 */
package com.tuya.smart.android.device.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tuya.smart.android.device.enums.WifiSecurityEnum;

import java.util.List;

public class WiFiUtil {
    /**
     * Config for the network; a saved config of the same SSID is removed first.
     *
     * @param security a WifiSecurityEnum type
     * @return null for an unknown security type
     */
    public static WifiConfiguration createWifiConfig(WifiManager wm, String ssid, String password, int security) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a quoted SSID, and the saved-network check below compares this
        // quoted form, so both rely on the quotes.
        config.SSID = "\"" + ssid + "\"";
        if (security == WifiSecurityEnum.NONE.getType()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == WifiSecurityEnum.WEP.getType()) {
            // A quoted WEP key is read as ASCII text; only key slot 0 is filled, and it is
            // selected for transmission.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (security == WifiSecurityEnum.WPA.getType()) {
            // A quoted pre-shared key is taken as a passphrase; without quotes Android would read
            // it as a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // An unknown type returns here, before any saved network is touched.
            return null;
        }
        List<WifiConfiguration> saved = wm.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration c : saved) {
                if (config.SSID.equals(c.SSID)) {
                    // Every saved config with the same quoted SSID is removed, not just the first.
                    // The new config is only returned, not added to WifiManager here.
                    wm.removeNetwork(c.networkId);
                }
            }
        }
        return config;
    }

    /**
     * SSID of the current network without the quotes WifiInfo adds.
     */
    public static String getSSID(WifiManager wm) {
        WifiInfo info = wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // length > 1 keeps a lone quote character from being cut to an empty string. Example:
        // "\"Home\"" becomes Home, while an unquoted SSID is returned unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
