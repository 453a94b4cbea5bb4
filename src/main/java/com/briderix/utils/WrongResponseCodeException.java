package com.briderix.utils;

import java.io.IOException;

/*
 * Exception means that we got response from socket but with wrong response code
 * 
 */
public class WrongResponseCodeException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * Being an IOException, it reaches existing IOException handlers.
     */
    public WrongResponseCodeException(String msg) {
        super(msg);
    }

}
