/*
 * Resolves directories for cache and icon files. It prefers external storage when it is mounted
 * and otherwise falls back to the app's internal cache directory. It also extracts a file
 * extension from a path. Non-empty directory results end with a separator, so a file name can be
 * appended directly.
 */
package com.dradeto.base.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    private static final String ROOT_DIR = "my";
    private static final String ICON = "icon";
    private static final String CACHE = "cache";

    /*获取缓存目录*/
    public static String getCachePath() {
        return getCache(CACHE);
    }

    /*获取图标目录*/
    public static String getIconPath() {
        return getCache(ICON);
    }

    // SD卡可用时使用SD卡目录，否则使用应用内部缓存目录
    private static String getCache(String cache) {
        return isSDAvailable() ? getSDCache(cache) : getDataCache(cache);
    }

    private static String getDataCache(String cache) {
        return AnnieApplication.getContext().getCacheDir().getAbsolutePath() + File.separator + cache + File.separator;
    }

    private static String getSDCache(String cache) {
        // If the external folder cannot be created, this returns an empty string rather than the
        // internal path, so callers must handle "".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR + File.separator + cache + File.separator;
        if (!createDirs(path) ){
            path = "";
        }
        return path;
    }

    // 创建目录，目录已存在时直接返回true
    private static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        // An existing directory counts as success; otherwise mkdirs also creates any missing
        // parent folders.
        return file.exists() && file.isDirectory() ? true : file.mkdirs();
    }

    private static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 以下方法是获取文件后缀名的方法：Url的格式是： http://890.jpg
    public static String getFileFormat(String filePath){
        if (TextUtils.isEmpty(filePath))
            return "";
        int point = filePath.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole string. For
        // "a/b.jpg", point is 3 and the result is "jpg".
        return filePath.substring(point + 1);
    }

}
