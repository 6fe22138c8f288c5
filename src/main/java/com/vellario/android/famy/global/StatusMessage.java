/*
 * Pairs a numeric status code with its display text; both start unset.
 */
package com.vellario.android.famy.global;

/**
 * A progress status posted to the user.
 */
public class StatusMessage {
	public int Code;
	public String Text;
}
