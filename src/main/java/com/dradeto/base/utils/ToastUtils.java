/*
 * Shows messages as toasts centred on screen, using the application context so callers need no
 * Context of their own. The plain and long variants share one static Toast. The hud and dialog
 * variants each inflate a custom layout into a fresh Toast on every call.
 */
package com.dradeto.base.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeto.R;

public class ToastUtils {

    private static Toast  toast;

    /**
     * 以youToast的方法弹出
     * @param text
     */
    public static void showToast(String text) {
        // The shared toast is created only once. The text given to makeText is replaced by setText
        // straight after. The duration is reset on each call, so a toast first made by
        // showLongToast still shows short here.
        if (toast  == null ) {
            toast = Toast.makeText(AnnieApplication.getContext(), text, Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLongToast(String text) {
        if (toast  == null ) {
            toast = Toast.makeText(AnnieApplication.getContext(), text, Toast.LENGTH_LONG);
        }
        toast.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @SuppressLint("NewApi")
    public static void showHud(String text) {
        View layout =  View.inflate(AnnieApplication.getContext(), R.layout.progress_hud,null);
        // setAlpha needs API 11, which the NewApi suppression above covers. A value of 0.8 leaves
        // the hud slightly see-through.
        layout.setAlpha(0.8f);
        TextView message = (TextView)layout.findViewById(R.id.message);
        ImageView view = (ImageView)layout.findViewById(R.id.spinnerImageView);
        message.setText(text);
        Toast mtoast = new Toast(AnnieApplication.getContext());
        mtoast.setGravity(Gravity.CENTER, 0, 0);
        // Unlike showToast, every call builds a new Toast.
        mtoast.setDuration(Toast.LENGTH_SHORT);
        mtoast.setView(layout);
        mtoast.show();
    }

    public static void showDialog(String text) {
        // Builds its own layout and Toast on each call, like showHud, so it leaves the shared
        // toast used by showToast untouched.
        View layout =  View.inflate(AnnieApplication.getContext(), R.layout.dialog,null);
        TextView title = (TextView)layout.findViewById(R.id.add_score);
        title.setText(text);
        Toast mtoast = new Toast(AnnieApplication.getContext());
        mtoast.setGravity(Gravity.CENTER, 0, 0);
        mtoast.setDuration(Toast.LENGTH_SHORT);
        mtoast.setView(layout);
        mtoast.show();
    }
}
