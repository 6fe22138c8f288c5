/*
 * Flat mutable record of one post: its author, position, text and counters, filled field by field.
 * attachInfo starts null, the numeric fields start at zero and regDate starts at 0L until
 * assigned.
 */
package com.vellario.android.famy.global;

/**
 * One social post (get_social_info / get_social_list).
 */
public class SocialInfo {
	public int socialSn;
	public double latitude;
	public double longitude;
	public int poiSn;
	public String type;
	public String sort;
	public String language;
	public String country;
	public String appInfo;
	public int usn;
	public String userName;
	public String userImage;
	public String userPath;
	public String socialPath;
	public String position;
	public String subject;
	public String content;
	public String address;
	public String progress;
	public String[] attachInfo;
	public boolean more;
	public int replyCount;
	public int goodCount;
	public long regDate;
}
