package com.galvofen.yintong.pay.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Stand-in for the LianLian mobile pay SDK (billing; its pay service cannot be reached here).
 * pay() takes the signed pay info and answers through the caller's Handler: a Message whose what is
 * the caller's number and whose obj is the result JSON string (ret_code, ret_msg, result_pay...).
 * By default it answers "not paid" (ret_code 1006, the user left the payment). Only a test's own
 * call to setNextResultPaid(true) makes the next pay() answer paid (ret_code 0000); as the real
 * service does, a paid answer is first posted to the notify_url of the pay info, if it has one.
 */
public class MobileSecurePayer {

    private static boolean nextResultPaid;

    /**
     * For tests: the next pay() answers paid (true) or not paid (false); it applies once.
     */
    public static synchronized void setNextResultPaid(boolean paid) {
        nextResultPaid = paid;
    }

    private static synchronized boolean takeResultPaid() {
        boolean paid = nextResultPaid;
        nextResultPaid = false;
        return paid;
    }

    /**
     * @return true when the payment was started
     */
    public boolean pay(String payInfo, final Handler callback, final int myWhat, Activity activity) {
        final JSONObject info = BaseHelper.string2JSON(payInfo);
        final boolean paid = takeResultPaid();
        new Thread() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("oid_partner", info.optString("oid_partner"));
                    result.put("no_order", info.optString("no_order"));
                    result.put("money_order", info.optString("money_order"));
                    if (paid) {
                        result.put("ret_code", "0000");
                        result.put("ret_msg", "交易成功");
                        result.put("result_pay", "SUCCESS");
                        result.put("oid_paybill", UUID.randomUUID().toString().replace("-", ""));
                        notifyMerchant(info.optString("notify_url"), result.toString());
                    } else {
                        result.put("ret_code", "1006");
                        result.put("ret_msg", "用户中途取消支付操作");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.sendMessage(callback.obtainMessage(myWhat, result.toString()));
            }
        }.start();
        return true;
    }

    private static void notifyMerchant(String notifyUrl, String result) {
        if (notifyUrl == null || notifyUrl.length() == 0) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(result.getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
