/*
 * One member's schedule record, keyed by usn and groupSn; every field starts at zero or false.
 */
package com.vellario.android.famy.global;

/**
 * Notify-location setting of one member (pref SETTING_NOTIFY_LOCATION).
 */
public class SyncState {
	public int usn;
	public int groupSn;
	public boolean isEnable;
	public int interval;
	public int weekday;
	public int start;
	public int end;
}
