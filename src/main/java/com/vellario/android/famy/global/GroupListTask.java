/*
 * Runs a filtered Bluetooth LE scan through BluetoothLeScanner and hands each result to
 * BleUtils.setBleScanInfo. The adapter, scanner, context and scan mode are static and shared by
 * every instance; each constructor call replaces the shared context. startBleScan picks a scan
 * mode from the BleUtils mode flags, may switch Bluetooth on and wait before scanning, and sets
 * BleUtils.isScanning. stopBleScan clears that flag and stops only under set conditions, and
 * restartBleScan runs stop, then start 500 ms later.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GroupListTask {

    static BluetoothAdapter bluetoothAdapter = null;
    static BluetoothLeScanner leScanner = null;
    static Context context;
    static int scanMode = 0;

    public GroupListTask(Context context) {
        this.context = context;

	    if (bluetoothAdapter == null)
	        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (leScanner == null && bluetoothAdapter != null)
	        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    // Filters on Apple (0x004C) manufacturer data, matching only the 16-byte beacon UUID part
    private List<ScanFilter> buildScanFilters() {

        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

        for (int i = 0; i < ServerConfig.SERVER_SETTINGS.BEACON_UUID.size(); i++) {
            byte[] originalmanufactureData = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
            // A standard UUID without dashes is 32 hex digits, giving 16 bytes; fewer than 16
            // makes the arraycopy below throw.
            byte[] manufactureData = hexStringToByteArray(ServerConfig.SERVER_SETTINGS.BEACON_UUID.get(i).uuid.replace("-", ""));
            System.arraycopy(manufactureData, 0, originalmanufactureData, 2, 16);
            // -1 is 0xFF, so every bit of that byte must match; a 0 mask byte is ignored.
            byte[] maskmanufacturedata = { 0,0,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,0,0,0,0,0 };

            ScanFilter filter = new ScanFilter.Builder()
                    .setManufacturerData(0x004C, originalmanufactureData, maskmanufacturedata)
                    .build();

            scanFilters.add(filter);
        }

        byte[] originalmanufactureData = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

        byte[] manufactureData = hexStringToByteArray("68669844-06A5-3309-6484-8892A3000978".replace("-", ""));
        System.arraycopy(manufactureData, 0, originalmanufactureData, 2, 16);
        byte[] maskmanufacturedata = {0,0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0 };

        // This filter is built but not added to the list
        ScanFilter filter = new ScanFilter.Builder()
                .setManufacturerData(0x004C, originalmanufactureData, maskmanufacturedata)
                .build();

        // Name filters match the advertised name exactly. A result is reported when it matches any
        // filter in the list.
        ScanFilter filter2 = new ScanFilter.Builder()
                .setDeviceName("LINK")
                .build();

        scanFilters.add(filter2);

        ScanFilter filter3 = new ScanFilter.Builder()
                .setDeviceName("GPER")
                .build();

        scanFilters.add(filter3);

        ScanFilter filter4 = new ScanFilter.Builder()
                .setDeviceName("KEYCO")
                .build();

        scanFilters.add(filter4);

        return scanFilters;
    }

	/**
	 * Each pair of hex digits becomes one byte, the first digit as the high four bits: "4C" gives
	 * 4*16+12 = 76. Input needs even length and only hex digits.
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

    public void restartBleScan(boolean isBluetoothOn) {

	    if (AppUtil.checkDeviceApi18(context)) {

		    if (bluetoothAdapter == null)
			    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		    if (bluetoothAdapter != null) {

			    // Passing true makes the stop ignore the search, register and connect modes.
			    stopBleScan(true);

			    // new Handler() binds to the calling thread's Looper, so this must be called on a
			    // thread that has one.
			    Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
				    @Override
				    public void run() {

					    startBleScan(isBluetoothOn);
				    }
			    }, 500);
		    }
	    }
    }

    public boolean startBleScan(boolean isBluetoothOn) {

	    boolean result = false;
    	BleUtils.scanResultCount = 0;
	    BleUtils.scanCycleCount = 0;
	    if (AppUtil.checkDeviceApi18(context)) {

		    if (bluetoothAdapter == null)
			    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		    if (bluetoothAdapter != null) {

			    // Search, register or connect mode gets low-latency scanning; otherwise balanced
			    // when MyLocationService.keepBleScan is set, else low power. The static scanMode
			    // is read again when a delayed start runs.
			    if (!BleUtils.isSearchMode && !BleUtils.isRegisterMode && !BleUtils.isConnectMode) {
				    if (MyLocationService.keepBleScan)
					    scanMode = ScanSettings.SCAN_MODE_BALANCED;
				    else
					    scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
			    }
			    else {
				    scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
			    }

			    // Bluetooth is requested on and the scan starts 5000 ms later, once the adapter
			    // has had time to come up. true is returned at once, before the delayed code
			    // checks the UUID list or the scanner.
			    if (isBluetoothOn && !bluetoothAdapter.isEnabled()) {
				    bluetoothAdapter.enable();

				    Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {

						    if (ServerConfig.SERVER_SETTINGS.BEACON_UUID == null || ServerConfig.SERVER_SETTINGS.BEACON_UUID.size() <= 0) {

							    return;
						    }
						    if (leScanner == null)
							    leScanner = bluetoothAdapter.getBluetoothLeScanner();

						    if (leScanner == null)
							    return;

						    BleUtils.isScanning = true;

						    ScanSettings scanSetting = new ScanSettings.Builder().setScanMode(scanMode).build();
						    leScanner.startScan(buildScanFilters(), scanSetting, scanCallback);

						    BleUtils.setBleGeofenceInit(context);
					    }
				    }, 5000);
				    result = true;

			    } else if (bluetoothAdapter.isEnabled()){

			    	// With Bluetooth on, the scan starts only when beacon UUIDs exist, yet true is
			    	// returned either way unless no scanner can be obtained. false comes back when
			    	// the adapter is off and isBluetoothOn is false, or the API check fails.
			    	if (ServerConfig.SERVER_SETTINGS.BEACON_UUID != null && ServerConfig.SERVER_SETTINGS.BEACON_UUID.size() > 0) {

					    if (leScanner == null)
						    leScanner = bluetoothAdapter.getBluetoothLeScanner();

					    if (leScanner == null)
						    return result;

					    BleUtils.isScanning = true;

					    ScanSettings scanSetting = new ScanSettings.Builder().setScanMode(scanMode).build();
					    leScanner.startScan(buildScanFilters(), scanSetting, scanCallback);
					    BleUtils.setBleGeofenceInit(context);
				    }
				    result = true;
			    }
		    }
	    }

        return result;
    }

    public void stopBleScan(boolean isBluetoothOn) {
        // Cleared first, even when the conditions below keep the scan running.
        BleUtils.isScanning = false;

	    if (AppUtil.checkDeviceApi18(context)) {

		    if (bluetoothAdapter == null)
			    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		    if (bluetoothAdapter != null) {

			    if (leScanner == null)
				    leScanner = bluetoothAdapter.getBluetoothLeScanner();

			    if (leScanner == null)
				    return;

			    // Nothing stops while keepBleScan is set or Bluetooth is off. Otherwise true
			    // always stops, and false stops only when no search, register or connect mode is
			    // active.
			    if (!MyLocationService.keepBleScan && bluetoothAdapter.isEnabled()
					    && (isBluetoothOn || (!BleUtils.isSearchMode && !BleUtils.isRegisterMode && !BleUtils.isConnectMode))) {

				    // stopScan needs the same callback object given to startScan, and that
				    // callback belongs to this instance.
				    leScanner.stopScan(scanCallback);
			    }
		    }
	    }
    }

    /**
     * Reports each device with its RSSI and raw advertisement bytes; results with no device are
     * dropped.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
	    @Override
	    public void onScanResult(int callbackType, ScanResult result) {

		    BluetoothDevice device = result.getDevice();

	        if (device != null)
	    	    BleUtils.setBleScanInfo(device, result.getRssi(), result.getScanRecord().getBytes());
    	}
    };
}
