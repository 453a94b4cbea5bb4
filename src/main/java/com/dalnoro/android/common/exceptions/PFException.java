package com.dalnoro.android.common.exceptions;

/**
 * Checked exception of the older screens; callers show getMessage() to the user.
 */
public class PFException extends Exception {

	public PFException(String detailMessage) {
		super(detailMessage);
	}

	public PFException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
