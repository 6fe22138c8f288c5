/*
 * Plain holder of one server reply; Code and Message start as empty strings, not null.
 */
package com.vellario.android.famy.global;

/**
 * Reply of one server call: IsOk when the server answered OK, with its code and message.
 */
public class ApiResult {
	public boolean IsOk;
	public String Code = "";
	public String Message = "";
	public int Usn;
	public long RegDate;
	public String Phone;
	public String ExtMessage;
	public int CodeSn;
}
