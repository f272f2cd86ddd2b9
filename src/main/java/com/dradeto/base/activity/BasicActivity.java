package com.dradeto.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.Token;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetWorkUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 所有activity的基类
 */
public class BasicActivity extends Activity {

    /**
     * 显示正在加载的伪模态对话框
     */
    private ProgressHUD mHud;
    /**
     * 上下文
     */
    private Context mCtx;
    /**
     * token
     */
    private static Token token = getToken();
    /**
     * 数据库Dao类
     */
    private static DbDao dbDao;

    /**
     * 显示对话框
     */
    protected Dialog alert;
    /**
     * 安妮对话框
     */
    protected Dialog dialogBasic;
    /**
     * 确定按钮
     */
    protected Button btnRight;
    /**
     * 取消按钮
     */
    protected Button btnLeft;
    /**
     * 取消按钮
     */
    protected Button btnAnnieLeft;
    /**
     * 确定按钮
     */
    protected Button btnAnnieRight;
    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mCtx = this;
        pageName = mCtx.toString();
        // This keeps the text between the last dot and the '@' of the default toString. For
        // example, "com.dradeto.x.LoginActivity@41a2b3c" becomes "LoginActivity". A subclass
        // toString without '@' would make substring throw.
        pageName = pageName.substring(pageName.lastIndexOf(".") + 1, pageName.indexOf("@"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must be the same string passed to onPageEnd in onPause, so start and end
        // pair up per page.
        MobclickAgent.onPageStart(pageName); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 在token和params参数对应的集合中添加token
     *
     * @param paramsMap 在token和params参数对应的集合
     */
    protected void addToken2Params(Map<String, Object> paramsMap) {
        // This puts the Token object, not a string, and it is the cached value from the last
        // getToken call.
        paramsMap.put("token", token);
    }

    /**
     * 必定会被初始化一次
     *
     * @return token
     */
    public static Token getToken() {
        // This also runs while the class loads, through the static token initializer. So the
        // database must be reachable when any subclass is first used.
        if (dbDao == null) {
            dbDao = DbDao.getInstance(AnnieApplication.getContext());
        }
        Cursor cursor = dbDao.getInfo("token");
        String tokenStr = null;
        // Only the first row is read, from column index 1. With no row, null is passed to the
        // parser.
        if (cursor.moveToNext()) {
            tokenStr = cursor.getString(1);
        }
        cursor.close();
        // This overwrites the shared static token, so every activity's addToken2Params uses the
        // newly read value afterwards.
        token = JsonUtil.parseJsonToBean(tokenStr, Token.class);
        return token;
    }

    /**
     * 判断点击位置是否在输入框之外，是则需要隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only EditText views are tested; any other view never asks to hide the keyboard.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on the border counts as outside. For
            // example, with left=0 and width=100, only x in (0,100) is inside.
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 隐藏键盘
     */
    protected void setEditorAction(List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // The keyboard is hidden for every editor action. The event is consumed only
                    // for an Enter key event; for IME actions with a null event, default handling
                    // continues.
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });
        }
    }

    /**
     * 安妮专用对话框
     */
    protected void showAnnieDialog(int imageUp, int imgDown, String title, String info, String textLeft, String textRight) {
        dialogBasic = new Dialog(mCtx, R.style.Theme_Transparent);
        View dialogView = getLayoutInflater().inflate(R.layout.toast_annie_authentication, null);
        btnAnnieLeft = (Button) dialogView.findViewById(R.id.btn_left);
        btnAnnieRight = (Button) dialogView.findViewById(R.id.btn_right);
        ImageView imgAnnie = (ImageView) dialogView.findViewById(R.id.img_hud_annie);
        ImageView imgCard = (ImageView) dialogView.findViewById(R.id.img_hud_card);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);

        tvTitle.setText(title);
        tvInfo.setText(info);
        btnAnnieLeft.setText(textLeft);
        btnAnnieRight.setText(textRight);
        imgAnnie.setImageResource(imageUp);
        // 0 means no second image. INVISIBLE keeps its space, so the layout does not shift.
        if (imgDown == 0) {
            imgCard.setVisibility(View.INVISIBLE);
        } else {
            imgCard.setImageResource(imgDown);
        }
        // Only the left button dismisses the dialog. The right button is exposed through btnAnnieRight for
        // the caller to wire.
        btnAnnieLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBasic.dismiss();
            }
        });

        dialogBasic.setContentView(dialogView);
        dialogBasic.show();
    }


    protected void showAlertDialog(final int contentId, int cancelResId, int confirmResId) {
        // Each call replaces alert with a new Dialog, so the field always refers to the latest
        // one.
        alert = new Dialog(mCtx, R.style.Theme_Transparent);
        View alertView = getLayoutInflater().inflate(R.layout.toast_window, null);

        TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
        btnLeft = (Button) alertView.findViewById(R.id.btn_left);
        // -1 hides the cancel button, and GONE also removes its space.
        if (cancelResId == -1) {
            btnLeft.setVisibility(View.GONE);
        } else {
            String cancelMsg = CommonUtils.getString(cancelResId);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(cancelMsg);

            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 统计
                    showUmengStatistic(contentId);
                    alert.dismiss();
                }
            });
        }
        // No listener is set here; the caller attaches one to btnRight after this call.
        btnRight = (Button) alertView.findViewById(R.id.btn_right);
        tvTitle.setText(CommonUtils.getString(contentId));
        btnRight.setText(CommonUtils.getString(confirmResId));
        alert.setContentView(alertView);
        alert.show();
    }

    /**
     * This is a hook that does nothing by default. Subclasses override it to record which alert,
     * by contentId, was cancelled.
     */
    protected void showUmengStatistic(int contentId) {
        // 在各自界面重写此方法并统计
    }

    /**
     * 显示正在加载
     * 应该在具体执行网络请求之前调用
     * 设置button的按钮颜色
     */
    protected void showProgressHud(View view) {
        // Each call replaces mHud, so dismissHud closes only the most recent HUD.
        mHud = ProgressHUD.showLong(this, "正在加载");
        if (view != null) {
            // The view is greyed and made unclickable until dismissHud restores it.
            view.setBackgroundColor(CommonUtils.getColor(R.color.verification_unable));
            view.setClickable(false);
        }

    }

    /**
     * 隐藏正在加载
     * 应该在callback中会掉的方法中调用
     * 设置button的按钮颜色
     *
     * @param view 需要颜色恢复的view
     */
    protected void dismissHud(View view) {
        // This does nothing if no HUD was shown or it is already closed.
        if (mHud != null && mHud.isShowing()) {
            mHud.dismiss();

        }

        if (view != null) {
            view.setBackgroundColor(CommonUtils.getColor(R.color.verification_able));
            view.setClickable(true);
        }
    }

    /**
     * 获取网络状态的方法
     */
    protected void checkUserNetStatus() {
        String userNetWork = NetWorkUtil.GetNetworkType(AnnieApplication.getContext());

        // An empty type means no connection.
        if (TextUtils.isEmpty(userNetWork)) {
            ToastUtils.showToast("目前没有网络，可能会影响您的正常使用！");
        }

        if (userNetWork.equals("2G")) {
            ToastUtils.showToast("您正在使用2G网络，可能会影响您的正常使用！");
        }

        if (userNetWork.equals("3G")) {
            ToastUtils.showToast("您正在使用3G网络，网络不稳定的情况下可能会影响您的正常使用！");
        }

    }
}
