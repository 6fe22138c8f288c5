/*
 * Plain holder of one decrypted location: coordinates in degrees and its timestamp.
 */
package com.vellario.android.famy.global;

/**
 * A location decrypted from a "lat/lon/timestamp" crypto string.
 */
public class AdInfo {
	public double latitude;
	public double longitude;
	public long timestamp;
}
