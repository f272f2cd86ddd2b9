package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException: why a download failed (the HTTP status in the message when
 * the server answered).
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(exceptionCode + " " + detailMessage);
    }
}
