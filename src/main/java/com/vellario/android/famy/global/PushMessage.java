/*
 * Plain data object with only public fields and no behavior; numbers default to 0 and strings to
 * null until set, so readers must allow for fields a message leaves out.
 */
package com.vellario.android.famy.global;

/**
 * A message pushed to or dispatched inside the app.
 */
public class PushMessage {
	public int messageType;
	public int usn;
	public int toUsn;
	public int groupSn;
	public int actionUsn;
	public int mode;
	public String message;
	public String attachName;
	public String attachPath;
	public String name;
	public String toName;
	public String phone;
	public String toPhone;
	public String messageNotify;
	public String imgName;
	public String locationCrypto;
	public String messageResponse;
	public String link;
	public String linkName;
	public long regDate;
	public long locationDate;
	public double latitude;
	public double longitude;
	public float accuracy;
}
