// Stand-in for Facebook SDK 3.x's FacebookAuthorizationException.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
