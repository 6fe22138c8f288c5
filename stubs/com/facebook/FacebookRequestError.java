// Stand-in for Facebook SDK 3.x's FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
