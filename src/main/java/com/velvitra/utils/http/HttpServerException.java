package com.velvitra.utils.http;

/** The server answered with a status other than 200. */
public class HttpServerException extends HttpException {

    public HttpServerException(int statusCode, String message) {
        // For example, 404 and "Not Found" give the message "404 Not Found".
        super(statusCode + " " + message);
    }

}
