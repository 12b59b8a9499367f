package com.velvitra.utils.http;

/**
 * A failed HTTP exchange of {@code HttpClient}.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
