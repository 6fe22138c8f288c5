/*
 * Static state shared by the scanners and the screens: mode flags, counters, and a map of seen
 * devices by MAC address. setBleGeofenceInit clears the map at the start of a scan, and
 * setBleScanInfo adds or updates one entry per advertisement. Screens read the map through
 * getBeaconList copies, and getBleGagePerRange scales a signal level for display.
 */
package com.vellario.android.famy.global;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Scan state the BLE scanners (GroupListTask, LostDeviceTask) share, and the devices they have
 * seen, by address.
 */
public class BleUtils {

	public static boolean isScanning = false;
	public static boolean isSearchMode = false;
	public static boolean isRegisterMode = false;
	public static boolean isConnectMode = false;
	public static int scanResultCount = 0;
	public static int scanCycleCount = 0;

	/**
	 * Keeps devices in the order they were first seen. Every access synchronizes on the map
	 * itself.
	 */
	static final LinkedHashMap<String, BeaconInfo> beaconList = new LinkedHashMap<String, BeaconInfo>();

	/** A new scan starts with no device seen. */
	public static void setBleGeofenceInit(Context context) {
		synchronized (beaconList) {
			beaconList.clear();
		}
	}

	/** One advertisement: the device's entry counts it and keeps its latest signal. */
	public static void setBleScanInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Counted before the lock, on every advertisement including repeats from the same device.
		scanResultCount++;
		synchronized (beaconList) {
			BeaconInfo info = beaconList.get(device.getAddress());
			if (info == null) {
				info = new BeaconInfo();
				info.macAddress = device.getAddress();
				info.deviceSn = device.getAddress();
				// A device without a name is stored with "" so rows never show null.
				info.deviceName = device.getName() == null ? "" : device.getName();
				beaconList.put(device.getAddress(), info);
			}
			info.connectCount++;
			info.rssi = rssi;
			info.gage = rssi;
			// rssiSum divided by scanCount gives the mean signal: readings of -60 and -70 give a
			// sum of -130 over 2, so -65.
			info.rssiSum += rssi;
			info.scanCount++;
			info.lastSeen = System.currentTimeMillis();
		}
	}

	public static ArrayList<BeaconInfo> getBeaconList() {
		synchronized (beaconList) {
			// A copy of the list, so callers can iterate without the lock; the BeaconInfo objects
			// inside are still the shared ones.
			return new ArrayList<BeaconInfo>(beaconList.values());
		}
	}

	/** A signal of -100 dBm or less is 0, -40 dBm or more is the full range. */
	public static int getBleGagePerRange(double gage, int range) {
		// Clamps gage + 100 to 0..60, then scales it: gage -70 with range 10 gives 30 * 10 / 60 =
		// 5, and -30 is clamped to 60, giving the full 10.
		return (int) (Math.max(0, Math.min(60, gage + 100)) * range / 60);
	}
}
