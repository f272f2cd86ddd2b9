package com.dradeto.base.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 网络请求：路径拼在服务器地址之后。
 * 系统属性 annie.server 可替换 Url.SERVER_PREFIX（例如指向本机的测试服务器）。
 */
public class NetUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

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
