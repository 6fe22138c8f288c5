/*
 * Starts, stops and restarts a Bluetooth LE scan through the older BluetoothAdapter.startLeScan
 * call, with no filters and no scan mode. Every device heard is passed with its RSSI and raw
 * record to BleUtils.setBleScanInfo. The adapter and context are static and shared, and each
 * constructor call replaces both.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

@SuppressLint("NewApi")
public class LostDeviceTask {

    static BluetoothAdapter bluetoothAdapter = null;
    static Context context;

    public LostDeviceTask(Context context) {
        this.context = context;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

	public void restartBleScan(boolean isBluetoothOn) {

		if (AppUtil.checkDeviceApi18(context)) {

			if (bluetoothAdapter == null)
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter != null) {

				stopBleScan(true);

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

			    if (isBluetoothOn && !bluetoothAdapter.isEnabled()) {

				    // The scan waits 5000 ms for Bluetooth to come up; true is returned before the
				    // delayed code checks the beacon UUID list.
				    bluetoothAdapter.enable();

				    Handler handler = new Handler();
				    handler.postDelayed(new Runnable() {
					    @Override
					    public void run() {

						    if (ServerConfig.SERVER_SETTINGS.BEACON_UUID == null || ServerConfig.SERVER_SETTINGS.BEACON_UUID.size() <= 0) {

						    	return;
						    }

						    BleUtils.isScanning = true;
						    bluetoothAdapter.startLeScan(leScanCallback);
						    BleUtils.setBleGeofenceInit(context);
					    }
				    }, 5000);
				    result = true;

			    } else if (bluetoothAdapter.isEnabled()){

			    	// The UUID list decides whether to scan, though the scan itself uses no
			    	// filter.
			    	if (ServerConfig.SERVER_SETTINGS.BEACON_UUID != null && ServerConfig.SERVER_SETTINGS.BEACON_UUID.size() > 0) {

					    BleUtils.isScanning = true;
					    bluetoothAdapter.startLeScan(leScanCallback);
					    BleUtils.setBleGeofenceInit(context);
				    }
				    result = true;
			    }
		    }
	    }

        return result;
    }

    public void stopBleScan(boolean isBluetoothOn) {
        BleUtils.isScanning = false;

	    if (AppUtil.checkDeviceApi18(context)) {

		    if (bluetoothAdapter == null)
			    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		    if (bluetoothAdapter != null) {

		    	// Stops only when keepBleScan is off and Bluetooth is on, and either true was
		    	// passed or no search, register or connect mode is active.
		    	if (!MyLocationService.keepBleScan && bluetoothAdapter.isEnabled()
					    && (isBluetoothOn || (!BleUtils.isSearchMode && !BleUtils.isRegisterMode && !BleUtils.isConnectMode))) {

				    bluetoothAdapter.stopLeScan(leScanCallback);
			    }
		    }
	    }
    }

    /**
     * stopLeScan must get this same callback object to end the scan started with it.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
    	@Override
    	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    		BleUtils.setBleScanInfo(device, rssi, scanRecord);
    	}
    };
}
