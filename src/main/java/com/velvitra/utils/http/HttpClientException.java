package com.velvitra.utils.http;

/** The request could not be made: the last I/O failure is the cause. */
public class HttpClientException extends HttpException {
    /**
     * Thrown when no response was obtained at all.
     */
    public HttpClientException(Throwable cause) {
        super(cause);
    }
}
