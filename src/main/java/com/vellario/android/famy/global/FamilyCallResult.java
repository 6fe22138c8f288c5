package com.vellario.android.famy.global;

/**
 * Firmware version info of a device.
 */
public class FamilyCallResult {
	public String version;
	public int versionCode;
	public String firmwareUrl;
}
