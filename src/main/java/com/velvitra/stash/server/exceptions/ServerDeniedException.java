/*
 * A checked exception adding nothing to Exception; its four constructors forward the message and
 * cause as given.
 */
package com.velvitra.stash.server.exceptions;

public class ServerDeniedException extends Exception {
    public ServerDeniedException() {
        super();
    }

    public ServerDeniedException(String message) {
        super(message);
    }

    public ServerDeniedException(Throwable throwable) {
        super(throwable);
    }

    public ServerDeniedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
