package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException: why a download failed, with the HTTP status when the server
 * answered (0 otherwise).
 */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
