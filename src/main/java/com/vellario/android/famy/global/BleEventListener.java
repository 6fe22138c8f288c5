/*
 * Callbacks for Bluetooth LE events: a scan result, a connection with its characteristics found,
 * app registration success or failure, and a disconnection.
 */
package com.vellario.android.famy.global;

import android.bluetooth.BluetoothDevice;

public interface BleEventListener {
	void onScanResultInvoked(BluetoothDevice device);
	void onConnectAndFoundCharacteristics();
	void onAppRegisteredInvokedWithSuccess();
	void onAppRegisteredInvokedWithFailure();
	void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice bluetoothDevice);
}
