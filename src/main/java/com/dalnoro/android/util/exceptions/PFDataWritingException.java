/*
 * Checked exception with no extra state; its three constructors hand a message, a cause or both to
 * Exception, and none takes no arguments.
 */
package com.dalnoro.android.util.exceptions;

public class PFDataWritingException extends Exception {

    public PFDataWritingException(String detailMessage) {
        super(detailMessage);
    }

    public PFDataWritingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PFDataWritingException(Throwable throwable) {
        super(throwable);
    }

}
