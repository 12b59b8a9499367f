// Part of the stand-in for the app's own backend (see StashServer): an error reply with the status
// codes ServerRequestBase maps to its exceptions.
package com.velvitra.stubserver;

final class ApiError extends Exception {
    static final int MISSING_PARAMS = 1;
    static final int MISSING_DATA = 2;
    static final int SERVER_ERROR = 3;
    static final int INVALID_SESSION = 4;
    static final int DENIED = 7;

    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
