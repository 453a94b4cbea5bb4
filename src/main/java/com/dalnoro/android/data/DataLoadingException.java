package com.dalnoro.android.data;

/**
 * Checked exception for data that could not be loaded from the server or the local store.
 */
public class DataLoadingException extends Exception {

    public DataLoadingException(String detailMessage) {
        super(detailMessage);
    }

    public DataLoadingException(Throwable throwable) {
        super(throwable);
    }

}
