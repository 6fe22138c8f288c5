package com.vellario.android.famy.global;

/**
 * A pending location request read from the message table.
 */
public class ChatMessage {
	public int a;
	public int b;
	public int c;
	public String h;
	public long i;
}
