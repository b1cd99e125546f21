/*
 * Part of the plain stand-in for the first-generation Facebook SDK: the error a login dialog
 * reports when it cannot be shown.
 */
package com.bravemex.aap.facebook;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes only the message; the SDK's DialogError also takes an error code and failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
