/*
 * Checked exception with a message and optional cause, caught next to PFException when a server
 * load fails.
 */
package com.dalnoro.android.common.exceptions;

/**
 * Represent dalnoro server exceptions
 * 
 */
public class PFNotFoundException extends Exception {

	public PFNotFoundException(String detailMessage) {
		super(detailMessage);
	}	
	
	public PFNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
