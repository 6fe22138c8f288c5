/*
 * Mutable state for one geofence entry: BLE scan and connection status with signal readings, plus
 * the group, member, policy, check-in and check-out flags, end date and radius. Strings start
 * empty and counters at zero.
 */
package com.vellario.android.famy.global;

class GeofenceInfo {
	int geofenceRegion = 0;
	int rssiLevel = 0;
	int deviceCount = 0;
	int scanCount = 0;
	String deviceName = "";
	int signalStrength = 0;
	String lastAddress = "";
	String lastUuid = "";
	boolean isScanning = false;
	boolean isConnected = false;
	boolean isGeofenceReady = false;
	long lastScanTime = 0L;
	int groupSn;
	int usn;
	int policySn;
	int bsn;
	String type = "";
	int step;
	String memberName = "";
	boolean checkIn;
	boolean checkOut;
	boolean alertVolume;
	long endDate;
	String deviceUuid = "";
	int publicType;
	int radius;
}
