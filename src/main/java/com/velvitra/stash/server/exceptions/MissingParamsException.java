/*
 * A checked exception with no added state; its constructors only hand the message and cause to
 * Exception.
 */
package com.velvitra.stash.server.exceptions;

public class MissingParamsException extends Exception {
    public MissingParamsException() {
        super();
    }

    public MissingParamsException(String message) {
        super(message);
    }

    public MissingParamsException(Throwable throwable) {
        super(throwable);
    }

    public MissingParamsException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
