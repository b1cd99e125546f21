/*
 * Part of the plain stand-in for the first-generation Facebook SDK: an error answered by
 * Facebook. The stand-in never raises it, since it never reaches Facebook.
 */
package com.bravemex.aap.facebook;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
