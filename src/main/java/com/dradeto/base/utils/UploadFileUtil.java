/*
 * Uploads files and text fields as one multipart/form-data POST over HttpURLConnection, on a new
 * thread for each call. uploadFile captures the listener set on the shared singleton and starts
 * the thread. upload first checks every file, reports the total size, writes the text parts, then
 * writes the file parts with progress, closes the body with the final boundary and reports the
 * result. readAll collects the response body, and sendResult delivers the outcome but does nothing
 * when there is no listener.
 */
package com.dradeto.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：把若干文件和表单参数一起以 multipart/form-data 提交到服务器。
 * 上传在后台线程进行，进度和结果通过 OnUploadProcessListener 回调（回调在后台线程，界面操作需切回主线程）。
 * 地址经 NetUtil.getUrl 处理，与其他请求到达同一个服务器。
 */
public class UploadFileUtil {

    /**
     * 上传成功，message为服务器返回的内容
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * 要上传的文件不存在
     */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /**
     * 请求失败（网络异常或服务器返回错误码），message以"fail"开头
     */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    /**
     * 文件超过大小限制
     */
    public static final int UPLOAD_FILE_SIZE_ERROR_CODE = 4;

    /**
     * 单个文件的大小上限
     */
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * Used for both the connect and read timeouts, 20 000 ms each.
     */
    private static final int TIME_OUT = 20 * 1000;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    private static UploadFileUtil instance;

    /**
     * One listener is shared by every caller of the singleton; setting a new one replaces the
     * previous one for later uploads.
     */
    private OnUploadProcessListener onUploadProcessListener;

    private UploadFileUtil() {
    }

    public static synchronized UploadFileUtil getInstance() {
        if (instance == null) {
            instance = new UploadFileUtil();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * 在后台线程上传
     *
     * @param url     上传地址（路径，或以Url.SERVER_PREFIX开头的完整地址）
     * @param fileMap 文件 -> 表单字段名
     * @param params  其余表单字段
     */
    public void uploadFile(final String url, final Map<File, String> fileMap, final Map<String, String> params) {
        // Read here on the caller's thread, so a later setOnUploadProcessListener call does not
        // redirect the callbacks of an upload already started.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread() {
            @Override
            public void run() {
                // getUrl is applied on the upload thread, so url accepts the same forms as NetUtil
                // paths.
                upload(NetUtil.getUrl(url), fileMap, params, listener);
            }
        }.start();
    }

    private void upload(String url, Map<File, String> fileMap, Map<String, String> params, OnUploadProcessListener listener) {
        long totalSize = 0;
        // All files are checked before any connection opens; the first missing or oversized file
        // ends the upload with onUploadDone alone, and initUpload is never called. A file of
        // exactly 10 485 760 bytes passes because the test is strictly greater. fileMap must be
        // non-null.
        for (File file : fileMap.keySet()) {
            if (file == null || !file.exists()) {
                sendResult(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "fail: file not exists");
                return;
            }
            if (file.length() > MAX_FILE_SIZE) {
                sendResult(listener, UPLOAD_FILE_SIZE_ERROR_CODE, "fail: file too large");
                return;
            }
            // Two files of 3 MiB and 2 MiB give initUpload(5242880); an empty map gives 0, and
            // only the text fields are sent.
            totalSize += file.length();
        }
        if (listener != null) {
            listener.initUpload(totalSize);
        }

        // A random UUID as the boundary makes it unlikely to occur inside any part's content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder part = new StringBuilder();
                    // Each text part is --boundary, a Content-Disposition naming the field, a
                    // content type, a blank line, the value and CRLF; a null value is sent as
                    // empty text.
                    part.append(PREFIX).append(boundary).append(LINE_END);
                    part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    part.append(LINE_END);
                    part.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
                    out.write(part.toString().getBytes("UTF-8"));
                }
            }
            int uploaded = 0;
            for (Map.Entry<File, String> entry : fileMap.entrySet()) {
                File file = entry.getKey();
                // Guessed from the file name's extension, for example image/jpeg for .jpg; an
                // unknown extension falls back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                StringBuilder part = new StringBuilder();
                part.append(PREFIX).append(boundary).append(LINE_END);
                part.append("Content-Disposition: form-data; name=\"").append(entry.getValue())
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                part.append("Content-Type: ").append(contentType).append(LINE_END);
                part.append(LINE_END);
                out.write(part.toString().getBytes("UTF-8"));

                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // uploaded counts across all files, so progress values climb to the
                        // initUpload total; it counts bytes written to the connection's stream,
                        // not bytes confirmed by the server.
                        uploaded += len;
                        if (listener != null) {
                            listener.onUploadProcess(uploaded);
                        }
                    }
                } finally {
                    in.close();
                }
                // The CRLF after the file bytes ends the part, so the next boundary starts on its
                // own line.
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The boundary followed by "--" marks the end of the whole multipart body.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode sends the request if it has not gone yet and waits for the reply;
            // only 200 counts as success, so other 2xx codes are reported as errors.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                sendResult(listener, UPLOAD_SUCCESS_CODE, readAll(conn.getInputStream()));
            } else {
                sendResult(listener, UPLOAD_SERVER_ERROR_CODE, "fail: http " + code);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // IOExceptions from connecting, writing or reading the response all end here, possibly
            // after initUpload and some progress calls have already happened.
            sendResult(listener, UPLOAD_SERVER_ERROR_CODE, "fail: " + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path after the connection was opened, failures included.
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // The response is decoded as UTF-8 whatever charset the server declares.
        return bytes.toString("UTF-8");
    }

    private void sendResult(OnUploadProcessListener listener, int responseCode, String message) {
        if (listener != null) {
            listener.onUploadDone(responseCode, message);
        }
    }

    /**
     * 上传过程的回调，均在上传线程中调用
     */
    public interface OnUploadProcessListener {
        /**
         * 上传结束
         *
         * @param responseCode 结果码，见 UPLOAD_*_CODE
         * @param message      成功时为服务器返回的内容，失败时以"fail"开头的说明
         */
        void onUploadDone(int responseCode, String message);

        /**
         * 上传中
         *
         * @param uploadSize 已上传的字节数
         */
        void onUploadProcess(int uploadSize);

        /**
         * 开始上传
         *
         * @param fileSize 要上传的文件总字节数
         */
        void initUpload(long fileSize);
    }
}
