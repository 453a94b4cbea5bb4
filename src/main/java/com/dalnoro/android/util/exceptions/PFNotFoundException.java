/*
 * Checked exception that always requires a message, optionally with a cause, both passed to
 * Exception.
 */
package com.dalnoro.android.util.exceptions;

public class PFNotFoundException extends Exception {

    public PFNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public PFNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
