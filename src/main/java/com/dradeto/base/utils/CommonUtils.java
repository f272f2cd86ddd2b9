/*
 * Static helpers built on the application Context from AnnieApplication: resource lookups,
 * dp-to-pixel conversion, device and channel identifiers, copying the stored login phone number
 * into preferences, detaching views and running code on the main thread. The helpers that use the
 * static context need AnnieApplication.onCreate to have run first.
 */
package com.dradeto.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dradeto.v1.db.dao.DbDao;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * Both resource helpers go through the static application context; if they are called before
     * it is set, they throw NullPointerException.
     */
    public static int getColor(int resId) {
        return AnnieApplication.getContext().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return AnnieApplication.getContext().getResources().getString(resId);
    }

    /**
     * Multiplies dp by the display density and truncates the result: 10dp at density 1.5 gives
     * 15px, and 3dp gives 4.5, which becomes 4.
     */
    public static int dp2px(Context ctx, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    /**
     * 设备标识；无权读取IMEI时用ANDROID_ID
     */
    public static String getIMEI(Context ctx) {
        String id = null;
        // Without the phone-state permission, getDeviceId throws SecurityException, a
        // RuntimeException; it can also return null, and both cases fall back to ANDROID_ID.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (RuntimeException e) {
            // 没有READ_PHONE_STATE权限
        }
        if (id == null) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * 渠道名，取自manifest的UMENG_CHANNEL
     */
    public static String getMarket() {
        Context ctx = AnnieApplication.getContext();
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A missing channel key makes get() return null, which String.valueOf turns into
                // the text "null"; an empty string comes back only when there is no metadata or
                // the package lookup fails.
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 把token表中登录的手机号写入"phoneNumber"
     */
    public static void setPhoneNum() {
        Context ctx = AnnieApplication.getContext();
        Cursor cursor = DbDao.getInstance(ctx).getInfo("token");
        // Only the first row's first column is used; with no rows nothing is written, and any
        // earlier phoneNumber value stays.
        if (cursor.moveToNext()) {
            SpUtil.putStr(ctx, "phoneNumber", cursor.getString(0));
        }
        cursor.close();
    }

    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; on any other
        // thread it is posted to the application Handler and runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            AnnieApplication.getHandler().post(runnable);
        }
    }
}
