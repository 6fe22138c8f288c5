/*
 * Its defaults describe a running service: available, type NORMAL, an empty message and zero
 * from/to times.
 */
package com.vellario.android.famy.global;

/**
 * Service availability from the server status check.
 */
public class ServerStatus {
	public boolean isAvailable = true; // a plain reply (not an error or SERVER_STOP) means the service is up
	public String type = "NORMAL";
	public long fromTime;
	public long toTime;
	public String message = "";
}
