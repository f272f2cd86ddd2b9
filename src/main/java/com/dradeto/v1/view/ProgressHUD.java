/*
 * Small centered dialog in the ProgressHUD style, with both forms built by create from the
 * progress_hud layout. showLong shows a spinning loader that cannot be cancelled and must be
 * dismissed by the caller. showHud shows a message with an optional icon and closes itself after
 * HUD_TIME. A null or empty message hides the text line.
 */
package com.dradeto.v1.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.utils.AnnieApplication;

/**
 * 半透明的加载/提示框
 */
public class ProgressHUD extends Dialog {

    /**
     * 提示框显示的时间
     */
    private static final long HUD_TIME = 1500;

    public ProgressHUD(Context context) {
        super(context, R.style.ProgressHUD);
    }

    private static ProgressHUD create(Context context, CharSequence message) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setContentView(R.layout.progress_hud);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.message);
        if (message == null || message.length() == 0) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
        // Centers the window and sets the dim behind it to 0.2.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * 显示转圈的加载框，直到dismiss
     */
    public static ProgressHUD showLong(Context context, CharSequence message) {
        ProgressHUD dialog = create(context, message);
        // Not cancelable, so the back key cannot close it; the caller has to keep the returned
        // dialog and dismiss it.
        dialog.setCancelable(false);
        ImageView spinner = (ImageView) dialog.findViewById(R.id.spinnerImageView);
        spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.spinner));
        dialog.show();
        return dialog;
    }

    /**
     * 显示一条提示，片刻后自动消失
     *
     * @param iconRes 提示图标，-1为不显示图标
     */
    public static ProgressHUD showHud(Context context, CharSequence message, int iconRes) {
        final ProgressHUD dialog = create(context, message);
        // Reuses the spinner ImageView as the icon; with iconRes -1 it is hidden and only the text
        // shows.
        ImageView icon = (ImageView) dialog.findViewById(R.id.spinnerImageView);
        if (iconRes == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }
        dialog.show();
        AnnieApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The HUD can be closed before the delay ends, for example with the back key, so
                // dismiss runs only if it is still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, HUD_TIME);
        return dialog;
    }
}
