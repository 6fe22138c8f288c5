/*
 * Holds one notice's id, title, type, state and display order.
 */
package com.vellario.android.famy.global;

class NoticeInfo {

	int noticeId = 0;
	String noticeTitle = "";
	int noticeType = 0;
	int noticeState = 0;
	int noticeOrder = 0;
}
