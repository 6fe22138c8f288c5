// Stand-in for Facebook SDK 3.x's SessionState.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's SessionState also has CREATED_TOKEN_LOADED, OPENING and CLOSED_LOGIN_FAILED.
	 */
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
