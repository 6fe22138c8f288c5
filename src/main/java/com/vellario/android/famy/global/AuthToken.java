/*
 * Holds the four parsed parts of a decrypted token, one field each.
 */
package com.vellario.android.famy.global;

/**
 * A decrypted local auth token "id/int/int/long".
 */
public class AuthToken {
	public String id;
	public int firstNumber;
	public int secondNumber;
	public long longValue;
}
