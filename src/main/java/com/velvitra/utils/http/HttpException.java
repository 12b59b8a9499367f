package com.velvitra.utils.http;

import java.io.IOException;

/** A request that did not get a usable answer. */
public class HttpException extends IOException {
    /**
     * As an IOException, it is caught by any handler of I/O failures.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
