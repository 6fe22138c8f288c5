/*
 * Reuses the whole BleDeviceScan screen but overrides its three scan hooks to drive a
 * GroupListTask instead of a LostDeviceTask. The keep-scan checkbox is shown and writes straight
 * into the static MyLocationService.keepBleScan, so the choice holds after this screen closes.
 */
package com.vellario.android.famy.global;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The user's own phone (USN, GROUP_SN): the family's Bluetooth LE devices (beacon UUIDs and the
 * tracker names) that its LE scan sees, and whether that scan keeps running in the background.
 */
public class BleDeviceMonitor extends BleDeviceScan {

	GroupListTask groupListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// super.onCreate hides this box, so it has to be shown again after that call.
		CheckBox keepScan = (CheckBox) findViewById(R.id.check_keep_scan);
		keepScan.setVisibility(View.VISIBLE);
		keepScan.setChecked(MyLocationService.keepBleScan);
		keepScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyLocationService.keepBleScan = isChecked;
			}
		});
	}

	@Override
	void startScan() {
		// super.onCreate calls startScan, so the task exists before restartScan or stopScan can
		// use it.
		groupListTask = new GroupListTask(this);
		groupListTask.startBleScan(true);
	}

	@Override
	void restartScan() {
		groupListTask.restartBleScan(true);
	}

	@Override
	void stopScan() {
		groupListTask.stopBleScan(false);
	}
}
