package com.vellario.android.famy.global;

/**
 * Location option of a member (get_location_option).
 */
public class LocationOption {
	public String schedule;
}
