/*
 * A checked exception with no fields of its own; its constructors pass the message and cause to
 * Exception.
 */
package com.velvitra.stash.server.exceptions;

public class ServerException extends Exception {
    public ServerException() {
        super();
    }

    public ServerException(String message) {
        super(message);
    }

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    public ServerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
