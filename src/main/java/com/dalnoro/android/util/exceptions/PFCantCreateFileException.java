/*
 * Checked exception with no behavior of its own; its four constructors forward an optional message
 * and cause straight to Exception.
 */
package com.dalnoro.android.util.exceptions;

public class PFCantCreateFileException extends Exception {

    public PFCantCreateFileException() {
        super();
    }

    public PFCantCreateFileException(String detailMessage) {
        super(detailMessage);
    }

    public PFCantCreateFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PFCantCreateFileException(Throwable throwable) {
        super(throwable);
    }

}
