/*
 * Plain record with public fields only; the code here reads and writes them directly with no
 * checks.
 */
package com.vellario.android.famy.global;

/**
 * One notice / event / popup row (notice_list).
 */
public class NoticeItem {
	public int noticeId;
	public String type;
	public String subject;
	public long regDate;
	public boolean isVisible;
	public String label;
	public int sortOrder;
	public String url;
	public boolean isActivityLink;
}
