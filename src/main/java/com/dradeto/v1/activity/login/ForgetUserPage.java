package com.dradeto.v1.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.ConstantUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.Url;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：先为手机号获取重置验证码，再用手机号、验证码和新密码重置密码，成功后回到登录页。
 */
public class ForgetUserPage extends BasicActivity implements View.OnClickListener {

    private LinearLayout llBack;
    private TextView tvTitle;

    private EditText et_phone_number;
    private EditText et_verification_code;
    private EditText et_password;
    private Button btn_get_verification_code;
    private Button btn_submit;
    private ImageView img_not_verfication;//收不到验证码

    private String number, verification, password;

    private TimeCount time;
    private Gson gson = new Gson();

    //客服对话框
    private Dialog mDialog;
    private View alertView;
    private Button bt_contacts;

    private final int RESET_SUCCESS = 100;//重置成功，回到登录页

    /**
     * The success HUD stays two seconds before the page closes. LoginUserPage opened this page
     * without finishing, so closing it returns to logging in.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_SUCCESS) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annie_forget);
        initView();
        initListener();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_function);
        tvTitle.setText("找回密码");

        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        img_not_verfication = (ImageView) findViewById(R.id.img_not_verfication);

        // 60 s in total, one tick per second for the button text.
        time = new TimeCount(60000, 1000);

        alertView = View.inflate(this, R.layout.alert_customer_service, null);
        bt_contacts = (Button) alertView.findViewById(R.id.bt_contacts);
        mDialog = new Dialog(this, R.style.Theme_Transparent);
    }

    private void initListener() {
        llBack.setOnClickListener(this);
        btn_get_verification_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        img_not_verfication.setOnClickListener(this);
        bt_contacts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        number = et_phone_number.getText().toString().trim();
        verification = et_verification_code.getText().toString().trim();
        password = et_password.getText().toString().trim();
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_get_verification_code:
                sendResetCode();
                break;
            case R.id.btn_submit:
                resetPassword();
                break;
            case R.id.img_not_verfication:
                mDialog.setContentView(alertView);
                mDialog.show();
                break;
            case R.id.bt_contacts: {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // ACTION_DIAL only fills in the number; the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ConstantUtil.CONTACT_NUMBER));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

    /**
     * 获取重置密码的验证码
     */
    private void sendResetCode() {
        if (TextUtils.isEmpty(number) || number.length() != 11) {
            ProgressHUD.showHud(this, "请输入正确的手机号", -1);
            et_phone_number.requestFocus();
            return;
        }
        showProgressHud(null);
        RequestParams params = new RequestParams();
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("cell_number", number);
        params.put("androidParam", gson.toJson(paramsMap));
        NetUtil.post(Url.SEND_PASSWORD_RESET_CODE, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissHud(null);
                try {
                    JSONObject json = new JSONObject(responseString);
                    if ("success".equals(json.getString("status"))) {
                        // The countdown starts only once the server confirms the send.
                        time.start();
                        ToastUtils.showToast("验证码已发送，请注意接收!");
                        et_verification_code.requestFocus();
                    } else {
                        String msg = json.getString("message");
                        if (msg.equals("ip_msg_count_outflow")) {
                            ProgressHUD.showHud(ForgetUserPage.this, "您的手机获取短信次数过多", -1);
                        } else if (msg.equals("telNo_msg_count_outflow")) {
                            ProgressHUD.showHud(ForgetUserPage.this, "您的手机号码获取短信次数过多", -1);
                        } else if (msg.equals("cell_number_not_registered")) {
                            ProgressHUD.showHud(ForgetUserPage.this, "该手机号码尚未注册", -1);
                            et_phone_number.requestFocus();
                        } else {
                            ProgressHUD.showHud(ForgetUserPage.this, "获取验证码失败，请稍后再试!", -1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissHud(null);
                ToastUtils.showToast("获取验证码失败，请稍后再试!");
            }
        });
    }

    /**
     * 用手机号、验证码和新密码重置密码
     */
    private void resetPassword() {
        if (number.isEmpty()) {
            ProgressHUD.showHud(this, "请填写手机号码", -1);
        } else if (verification.isEmpty()) {
            ProgressHUD.showHud(this, "请填写验证码", -1);
        } else if (password.isEmpty()) {
            ProgressHUD.showHud(this, "请填写新密码", -1);
        } else if (!password.matches("^\\w{6,18}$")) {
            ProgressHUD.showHud(this, "密码长度只能是6-18位，并且不能包含非法字符", -1);
        } else {
            showProgressHud(btn_submit);
            RequestParams params = new RequestParams();
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("cell_number", number);
            paramsMap.put("reset_code", verification);
            paramsMap.put("password", password);
            params.put("androidParam", gson.toJson(paramsMap));
            NetUtil.post(Url.RESET_PASSWORD_WITH_RESET_CODE, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    dismissHud(btn_submit);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        if ("success".equals(json.getString("status"))) {
                            ProgressHUD.showHud(ForgetUserPage.this, "密码重置成功，请重新登录", -1);
                            handler.sendEmptyMessageDelayed(RESET_SUCCESS, 2000);
                        } else {
                            String msg = json.getString("message");
                            if (msg.equals("cell_reset_pair_not_exist") || msg.equals("cell_reset_pair_incorrect")) {
                                ProgressHUD.showHud(ForgetUserPage.this, "您输入的验证码不正确", -1);
                                et_verification_code.requestFocus();
                            } else if (msg.equals("cell_reset_pair_timeout")) {
                                ProgressHUD.showHud(ForgetUserPage.this, "验证码已超时无效", -1);
                            } else if (msg.equals("cell_number_not_registered")) {
                                ProgressHUD.showHud(ForgetUserPage.this, "该手机号码尚未注册", -1);
                                et_phone_number.requestFocus();
                            } else {
                                ProgressHUD.showHud(ForgetUserPage.this, "重置密码失败，请重试！", -1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dismissHud(btn_submit);
                    ToastUtils.showToast("重置密码失败，请稍后再试!");
                }
            });
        }
    }

    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_get_verification_code.setClickable(true);
            btn_get_verification_code.setBackgroundColor(CommonUtils.getColor(R.color.verification_able));
            btn_get_verification_code.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_verification_code.setClickable(false);
            btn_get_verification_code.setBackgroundColor(CommonUtils.getColor(R.color.verification_unable));
            btn_get_verification_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

    // 点击输入框以外的地方收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(et_phone_number, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_phone_number.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
