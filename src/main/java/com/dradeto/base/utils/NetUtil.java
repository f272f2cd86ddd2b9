/*
 * Sends all asynchronous HTTP requests through one shared AsyncHttpClient with a 20-second
 * timeout, resolving each path against the server address, which the annie.server system property
 * can override. get and post pass the response to the caller's handler, while getVisitStatistics
 * fires a request whose result is ignored.
 */
package com.dradeto.base.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求：路径拼在服务器地址之后。
 * 系统属性 annie.server 可替换 Url.SERVER_PREFIX（例如指向本机的测试服务器）。
 */
public class NetUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient() {
        /**
         * 每个请求用自己的 HttpContext（共用的上层 context 仍提供 cookie）：
         * 同时进行的请求共用一个 context 时，会读到别的请求已释放的连接而失败
         */
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext with the shared context as parent keeps this request's attributes
            // separate, while lookups it lacks, such as the cookie store, fall through to the
            // parent.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    static {
        client.setTimeout(20 * 1000);
    }

    /**
     * 服务器地址，默认为 Url.SERVER_PREFIX
     */
    public static String getServer() {
        return System.getProperty("annie.server", Url.SERVER_PREFIX);
    }

    /**
     * 以服务器地址开头的完整地址改指当前服务器；其余路径拼在服务器地址之后
     */
    public static String getUrl(String path) {
        // With default prefix P and override server S, both P + "a" and plain "a" become S + "a";
        // any other full address gets S prepended as well.
        if (path.startsWith(Url.SERVER_PREFIX)) {
            path = path.substring(Url.SERVER_PREFIX.length());
        }
        return getServer() + path;
    }

    public static void get(String path, TextHttpResponseHandler handler) {
        client.get(getUrl(path), handler);
    }

    public static void post(String path, RequestParams params, TextHttpResponseHandler handler) {
        client.post(getUrl(path), params, handler);
    }

    /**
     * 访问统计，结果不影响页面
     *
     * @param type   1：商品组 2：商品
     * @param id     商品组或商品的id
     * @param source 访问来源页面
     */
    public static void getVisitStatistics(Context ctx, int type, Object id, int source) {
        // The query text is appended directly, so VISIT_STATISTIC must end where a parameter can
        // begin; id is concatenated through its string form, so a null id gives "null".
        String path = Url.VISIT_STATISTIC + "type=" + type + "&id=" + id + "&source=" + source
                + "&app_type=android";
        get(path, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }
        });
    }
}
