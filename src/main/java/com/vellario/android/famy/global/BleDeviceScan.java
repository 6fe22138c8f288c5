/*
 * Runs a LostDeviceTask scan for as long as the screen is open. Found devices pile up in BleUtils,
 * and a 1 s handler loop copies a snapshot of them into the list adapter and updates the status
 * line. Subclasses swap the scanner by overriding startScan, restartScan and stopScan; onCreate
 * calls startScan and onDestroy calls stopScan.
 */
package com.vellario.android.famy.global;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Searches the Bluetooth LE devices around for another member's device (USN, GROUP_SN): every
 * advertisement nearby is listed with its signal, refreshed each second while the screen is open.
 */
public class BleDeviceScan extends Activity {

	int usn;
	int groupSn;
	final ArrayList<BeaconInfo> beacons = new ArrayList<BeaconInfo>();
	BeaconListAdapter beaconAdapter;
	TextView stateText;
	LostDeviceTask lostDeviceTask;

	final Handler handler = new Handler();
	/**
	 * Each pass replaces the rows with a fresh copy from BleUtils, then posts itself again after
	 * 1000 ms. It keeps running until onDestroy removes it.
	 */
	final Runnable refresh = new Runnable() {
		public void run() {
			beacons.clear();
			beacons.addAll(BleUtils.getBeaconList());
			beaconAdapter.notifyDataSetChanged();
			// Shows the scanning text with the device count while BleUtils reports a scan,
			// otherwise the "off" text.
			stateText.setText(BleUtils.isScanning ? getString(R.string.ble_scanning, beacons.size()) : getString(R.string.ble_off));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ble_device_list);

		usn = getIntent().getIntExtra("USN", 0);
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);

		// An unknown member leaves the name part of the title empty.
		MemberInfo member = ServerApi.getMemberInfo(this, groupSn, usn);
		((TextView) findViewById(R.id.text_ble_title)).setText(getString(R.string.ble_devices_of, member == null ? "" : member.Name));
		stateText = (TextView) findViewById(R.id.text_ble_state);
		// Hidden here; BleDeviceMonitor shows it again after this method returns.
		findViewById(R.id.check_keep_scan).setVisibility(View.GONE);

		beaconAdapter = new BeaconListAdapter(this, R.layout.ble_device_row, beacons);
		((ListView) findViewById(R.id.list_ble_device)).setAdapter(beaconAdapter);

		findViewById(R.id.btn_ble_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restartScan();
			}
		});

		// The scan starts first, so the first refresh already reflects its state.
		startScan();
		handler.post(refresh);
	}

	/** The legacy scanner has no filters: any device around is found. */
	void startScan() {
		// A static flag shared with the scanners; it stays set until stopScan clears it.
		BleUtils.isSearchMode = true;
		lostDeviceTask = new LostDeviceTask(this);
		lostDeviceTask.startBleScan(true);
	}

	void restartScan() {
		lostDeviceTask.restartBleScan(true);
	}

	void stopScan() {
		BleUtils.isSearchMode = false;
		lostDeviceTask.stopBleScan(true);
	}

	@Override
	protected void onDestroy() {
		// Removing the loop first stops it from posting again after the screen is gone.
		handler.removeCallbacks(refresh);
		stopScan();
		super.onDestroy();
	}
}
