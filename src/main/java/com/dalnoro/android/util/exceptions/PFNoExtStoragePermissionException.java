/*
 * Checked exception carrying no extra state; its four constructors accept nothing, a message, a
 * cause or both, and pass them to Exception.
 */
package com.dalnoro.android.util.exceptions;

public class PFNoExtStoragePermissionException extends Exception {

    public PFNoExtStoragePermissionException() {
        super();
    }

    public PFNoExtStoragePermissionException(String detailMessage) {
        super(detailMessage);
    }

    public PFNoExtStoragePermissionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PFNoExtStoragePermissionException(Throwable throwable) {
        super(throwable);
    }

}
