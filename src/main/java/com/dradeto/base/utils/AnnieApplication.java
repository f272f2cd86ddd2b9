/*
 * Application subclass that, at process start, keeps the application Context and a main-thread
 * Handler in static fields, sets up the shared ImageLoader with default display options, and
 * copies the bundled region database from assets into the files directory. Other classes reach the
 * context and the handler through the static getters, which return null until onCreate has run.
 */
package com.dradeto.base.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用入口：保存全局上下文和主线程的Handler，并初始化图片加载器
 */
public class AnnieApplication extends Application {

    private static Context context;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Created in onCreate, which runs on the main thread, so this Handler posts runnables to
        // the main looper; CommonUtils.runOnUiThread relies on that.
        handler = new Handler();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(ImageDisplayOpts.normalOpts)
                .build();
        // ImageLoader must be initialised before any display call, so this happens once at
        // application start.
        ImageLoader.getInstance().init(config);
        copyCityDb();
    }

    /**
     * 地区库 china_city.db 随应用放在 assets 中，AddressDao 从 files 目录只读打开它，首次启动时复制过去
     */
    private void copyCityDb() {
        File file = new File(getFilesDir(), "china_city.db");
        // An existing file is kept as it is, so the copy runs only when the file is absent,
        // normally on first launch.
        if (file.exists()) {
            return;
        }
        try {
            InputStream in = getAssets().open("china_city.db");
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is written as soon as it is read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
