/*
 * Mutable record of one beacon's identity, signal, alarm, location and scan counters, drawn by
 * BeaconListAdapter and BeaconSelectAdapter.
 */
package com.vellario.android.famy.global;

import java.util.Date;

class BeaconInfo {

    String deviceId = "";
    String uuid = "";
    String minor = "";
    int zoneSn = 0;
    String macAddress = "";
    int groupSn = 0;
    String deviceSn = "";
    String deviceName = "";
    int batteryType = 0;
    int rssi = 0;
    int sosFlag = 0;
    int signalLevel = 0;
    int status = 0;
    double gage = 0.0;
    String memo = "";
    double latitude = 0.0;
    double longitude = 0.0;
    int radius = 0;
    /**
     * Starts at 1; BeaconListAdapter shows the checked icon and battery gage only when this is
     * above 1.
     */
    int connectCount = 1;
    String ownerName = "";
    int alarmType = 0;
    int alarmLevel = 0;
    String alarmTime = "";
    long lastSeen = 0L;
    /**
     * Both timestamps are epoch milliseconds taken when the object is built.
     */
    long createdTime = (new Date()).getTime();
    long updatedTime = (new Date()).getTime();
    int beaconSn = 0;
    String type = "";
    int ownUsn = 0;
    int bleSn = 0;
    String password = "";
    int groupCount = 0;
    int rssiSum = 0;
    int powerSum = 0;
    int scanCount = 0;
    String action = "";
}
