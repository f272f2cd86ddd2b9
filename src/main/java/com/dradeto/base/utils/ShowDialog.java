/*
 * Shows a transparent-themed dialog with a confirm icon and the given message. It returns the
 * dialog so the caller can dismiss it later.
 */
package com.dradeto.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.R;

public class ShowDialog {

    public static Dialog showAlertDialog(Context ctx, String showMsg) {
        View view = View.inflate(ctx, R.layout.toast_content, null);
        ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
        icon.setImageResource(R.drawable.icon_sure);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_top);
        tv_msg.setText(showMsg);
        // ctx must be able to host a window, such as an Activity, or show() fails.
        Dialog dialog = new Dialog(ctx, R.style.Theme_Transparent);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
