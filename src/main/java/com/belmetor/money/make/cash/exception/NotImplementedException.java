package com.belmetor.money.make.cash.exception;

/**
 * Thrown where a case (a request id, a share type, a flavour) has no handling yet.
 */
public class NotImplementedException extends RuntimeException {

    public NotImplementedException() {
        super();
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
