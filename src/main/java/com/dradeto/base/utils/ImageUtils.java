/*
 * Generates unique, time-ordered names for temporary image files.
 */
package com.dradeto.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具
 */
public class ImageUtils {

    private static long lastTime;

    /**
     * 临时图片的文件名（不含扩展名），由当前时间到毫秒组成，例如 IMG_20150612_153045_123；
     * 同一毫秒内再次调用时顺延一毫秒，保证每次得到的名字不同
     */
    public static synchronized String getTempFileName() {
        // If the clock reports the same or an earlier millisecond, say 1000 twice, the second call
        // uses 1001.
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA);
        return "IMG_" + format.format(new Date(time));
    }
}
