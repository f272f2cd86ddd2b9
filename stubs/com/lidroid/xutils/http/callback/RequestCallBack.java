package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils' RequestCallBack: HttpUtils calls these on the main thread.
 */
public abstract class RequestCallBack<T> {

    /**
     * Progress: total is the content length (-1 when the server does not say), current the bytes
     * so far. Called at least once, when the transfer ends.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
