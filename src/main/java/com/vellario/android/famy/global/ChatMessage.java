/*
 * Holder of one message row: id, group, target member, status and time.
 */
package com.vellario.android.famy.global;

/**
 * A pending location request read from the message table.
 */
public class ChatMessage {
	public int id;
	public int groupSn;
	public int tusn;
	public String status;
	public long regDate;
}
