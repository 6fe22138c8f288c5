package com.vellario.android.famy.global;

/**
 * Service availability from the server status check.
 */
public class ServerStatus {
	public boolean isAvailable;
	public String type;
	public long fromTime;
	public long toTime;
	public String message;
}
