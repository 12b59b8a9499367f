/*
 * A checked exception with no state of its own; its four constructors pass the message and cause
 * straight to Exception, so callers must declare or catch it.
 */
package com.velvitra.stash.server.exceptions;

/**
 * Exception for when the session is invalid.
 */
public class InvalidSessionException extends Exception {

    public InvalidSessionException() {
        super();
    }

    public InvalidSessionException(String message) {
        super(message);
    }

    public InvalidSessionException(Throwable throwable) {
        super(throwable);
    }

    public InvalidSessionException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
