/*
 * Checked exception whose three constructors pass a message, a cause or both to Exception; it has
 * no no-argument constructor.
 */
package com.dalnoro.android.util.exceptions;

public class PFDataReadingException extends Exception {

    public PFDataReadingException(String detailMessage) {
        super(detailMessage);
    }

    public PFDataReadingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PFDataReadingException(Throwable throwable) {
        super(throwable);
    }

}
