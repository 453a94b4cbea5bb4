package com.dalnoro.android.data.server;

/**
 * The server refused to process a request; the message is the server's error text.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String detailMessage) {
        super(detailMessage);
    }

}
