/*
 * Robolectric tests that open the BLE scan or monitor screen through MainActivity's BLE menu, then
 * call the shadow adapter's registered scan callbacks by hand as if devices were seen. setUp
 * prepares the family and starts MainActivity, then declares the BLE feature and enables the
 * adapter, so every screen opens from the same state. open checks the intent MainActivity sent
 * before building that screen, and firstRow runs the main looper so the list has refreshed before
 * it is read. Each test destroys its screen to check which scan callbacks remain registered.
 */
package com.vellario.android.famy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The BLE screens opened from MainActivity's BLE menu, with Robolectric's Bluetooth shadow as the radio. */
@RunWith(RobolectricTestRunner.class)
public class BleScreensTest extends StandInTest {
	private BluetoothAdapter adapter;
	private BluetoothDevice tag;

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		MainActivityTest.prepareFamily(ctx);
		main = MainActivityTest.startMain();
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One fixed address gives one device object that every report reuses, so repeated reports
		// refer to the same device.
		tag = adapter.getRemoteDevice("00:11:22:33:44:55");
	}

	/** Opens the screen MainActivity's BLE menu sends to: the monitor for oneself, the scan for member B. */
	private <T extends BleDeviceScan> ActivityController<T> open(Class<T> screen) {
		// Selecting position 1 makes member B the menu's target, so the same menu sends the scan
		// screen instead of the monitor.
		if (screen == BleDeviceScan.class)
			MainActivityTest.select(main, 1);
		Intent sent = MainActivityTest.click(main, R.id.menu_ble_scan);
		// Fails here if the menu picked the other screen, before that screen is built.
		assertEquals(screen.getName(), sent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, sent).setup();
	}

	/** The row the list shows for the first device, after the screen's refresh. */
	private String firstRow(BleDeviceScan screen) {
		// Idles one second of virtual time so the list refresh that the screen posts has run
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = screen.findViewById(R.id.list_ble_device);
		// Exactly one row is expected, so repeated reports of one device must collapse into a
		// single entry.
		assertEquals(1, list.getAdapter().getCount());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_beacon_sn)).getText().toString();
	}

	@Test
	public void scanListsEveryDeviceAroundWithItsSignal() {
		ActivityController<BleDeviceScan> c = open(BleDeviceScan.class);
		// The scan screen registers a legacy LE scan callback during setup; the test takes that
		// callback to act as the radio.
		BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		// The same device is reported twice with rssi -70 and an empty record, and the screen
		// shows it once as "(50%)".
		radio.onLeScan(tag, -70, new byte[0]);
		radio.onLeScan(tag, -70, new byte[0]);
		assertTrue(firstRow(c.get()).endsWith("00:11:22:33:44:55 (50%)"));
		c.destroy();
		// Destroying the screen must unregister its callback, so none may remain.
		assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void monitorOpensOnAPhoneWithoutBluetooth() {
		// A static switch on the shadow adapter: with no Bluetooth support the monitor must still
		// open and show the off text.
		org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<BleDeviceMonitor> c = open(BleDeviceMonitor.class);
		assertEquals(ctx.getString(R.string.ble_off), ((TextView) c.get().findViewById(R.id.text_ble_state)).getText().toString());
		c.destroy();
	}

	@Test
	public void monitorSeesTheFamilyDevicesAndCanKeepScanning() {
		ActivityController<BleDeviceMonitor> c = open(BleDeviceMonitor.class);
		// Unlike the scan screen, the monitor registers through BluetoothLeScanner, so its
		// callback comes from the scanner's shadow.
		ScanCallback radio = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
		// ScanRecord.parseFromBytes is not public API, so reflection calls it to build a record
		// from fixed bytes.
		ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
				ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{5, 9, 'G', 'P', 'E', 'R'}));
		// One result with rssi -40 and timestamp 0 goes through the monitor's callback.
		radio.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(tag, record, -40, 0));
		assertTrue(firstRow(c.get()).contains("00:11:22:33:44:55"));
		// Checking keep-scan before destroy sets MyLocationService.keepBleScan, and destroy then
		// leaves exactly one scan callback registered.
		c.get().findViewById(R.id.check_keep_scan).performClick();
		c.destroy();
		assertTrue(MyLocationService.keepBleScan);
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
		// Resets the static flag so later tests do not start with scanning kept on.
		MyLocationService.keepBleScan = false;
	}
}
