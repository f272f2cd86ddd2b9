package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo: the result of a finished request (for a download, the file
 * written) and the HTTP status.
 */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
