/*
 * Plain record whose constructor copies its five arguments into the public fields in the order
 * messageType, groupSn, usn, count, status.
 */
package com.vellario.android.famy.global;

/**
 * Unread message count of one member for one message type.
 */
public class MessageSummary {
	public int MessageType;
	public int GroupSn;
	public int Usn;
	public int Count;
	public int Status;

	public MessageSummary(int messageType, int groupSn, int usn, int count, int status) {
		MessageType = messageType; GroupSn = groupSn; Usn = usn; Count = count; Status = status;
	}
}
