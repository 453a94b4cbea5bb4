package com.dalnoro.android.util.exceptions;

/**
 * Checked exception for failed image and file work of the newer screens.
 */
public class PFException extends Exception {

    public PFException() {
        super();
    }

    public PFException(String detailMessage) {
        super(detailMessage);
    }

    public PFException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PFException(Throwable throwable) {
        super(throwable);
    }

}
