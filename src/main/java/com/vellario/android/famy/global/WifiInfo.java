/*
 * One Wi-Fi entry: network name, BSSID, channel and signal level, shown by WifiInfoAdapter.
 */
package com.vellario.android.famy.global;

class WifiInfo {

    String bssid = "";
    int channel = 0;
    int level = 0;
    String ssid = "";
}
