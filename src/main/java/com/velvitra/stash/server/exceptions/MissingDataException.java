/*
 * A checked exception adding no fields; each constructor forwards the optional message and cause
 * to Exception unchanged.
 */
package com.velvitra.stash.server.exceptions;

public class MissingDataException extends  Exception {
    public MissingDataException() {
        super();
    }

    public MissingDataException(String message) {
        super(message);
    }

    public MissingDataException(Throwable throwable) {
        super(throwable);
    }

    public MissingDataException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
