package com.vellario.android.famy.global;

/**
 * A notify-location row read from the message table.
 */
public class FamilyMember {
	public int memberSn;
	public int groupSn;
	public long updatedAt;
	public String name;
	public String nickname;
	public String phone;
	public float batteryLevel;
	public double latitude;
	public double longitude;
	public int age;
	public String photoUrl;
	public String status;
	public String address;
	public long createdAt;
}
