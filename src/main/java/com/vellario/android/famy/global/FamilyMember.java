/*
 * Plain holder of one notify-location row: member and group serials, times, a point with its
 * accuracy, and text fields; it has no behaviour.
 */
package com.vellario.android.famy.global;

/**
 * A notify-location row read from the message table.
 */
public class FamilyMember {
	public int memberSn;
	public int groupSn;
	public long regDate;
	public String name;
	public String imgName;
	public String message;
	public float accuracy;
	public double latitude;
	public double longitude;
	public int mode;
	public String path;
	public String status;
	public String address;
	public long locationDate;
}
