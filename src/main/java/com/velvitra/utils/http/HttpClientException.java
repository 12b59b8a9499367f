package com.velvitra.utils.http;

import java.io.IOException;

/**
 * The request could not be sent or its answer read; the cause is the last I/O failure.
 */
public class HttpClientException extends HttpException {

    public HttpClientException(IOException cause) {
        super(cause);
    }
}
