/*
 * Signs a user in with a phone number and password, then finishes the activity and, depending on a
 * saved preference, opens the main screen. onClick copies the trimmed input into fields, and
 * login() checks it and posts it to the token endpoint. The response callbacks never change the UI
 * themselves; they send codes to the handler, which shows errors or runs the success chain. That
 * chain shows a dialog, stores the token in preferences and the database, waits 2000 ms, sends the
 * push registration id, then dismisses the dialog and leaves.
 */
package com.dradeto.v1.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import cn.jpush.android.api.JPushInterface;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ShowDialog;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.db.dao.DbDao;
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
 * Handles clicks from all four clickable views itself, keyed by view id in onClick.
 */
public class LoginUserPage extends BasicActivity implements View.OnClickListener {

    private TextView tv_register;//登录框的注册按钮
    private Button btn_login;//登录按钮
    private ImageView img_forget_pwd;//忘记密码

    private TextView tv_cancel;//登录框上方的取消按钮

    private EditText et_phone_number;
    private EditText et_password;
    /**
     * Filled by onClick before any branch runs, then read by login() and later by addTokenToDB(),
     * so they hold the input as it was at the last click.
     */
    private String phone_number;
    private String password;

    //报错
    private LinearLayout ll_login_error;
    private TextView tv_login_error;

    /**
     * Values for Message.what that the handler switches on; each must be unique or two cases would
     * collide.
     */
    private final int LOGIN_SUCCESS = 100;//登录成功的标识
    private final int LOGIN_SUCCESSMSG = 111;
    private final int LOGIN_ERROR = 101;//登录失败的标识（密码输入失败）
    private final int LOGIN_NULL = 102;//登录失败的标识（用户不存在）
    private final int NET_CONNECT_FAIL = 103;//网络异常
    /**
     * Sent whether the registration request succeeds or fails, so it only marks that the request
     * has finished.
     */
    private final int SEND_REGISTER_SUCCESS = 104;//推送注册ID已提交

    /**
     * Preferences file "config": read for "looking" and written by addTokenToDB() with the login
     * state.
     */
    private SharedPreferences sp;//存储登陆状态
    private DbDao dbDao;
    private Dialog dialog;
    /**
     * Token payload string from the last successful login, set just before LOGIN_SUCCESS is sent
     * so addTokenToDB() can read it.
     */
    private String resStr;

    /**
     * Created on the activity's thread, so every case here runs on the UI thread even when sent
     * from the network callbacks.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS://登录成功
                    dialog = ShowDialog.showAlertDialog(LoginUserPage.this, "登录成功！\n欢迎回来");
                    // Runs before the delayed step, so the stored token is already in place when
                    // the registration request builds its parameters.
                    addTokenToDB();
                    // The delay keeps the success dialog on screen for two seconds before the
                    // registration step starts.
                    handler.sendEmptyMessageDelayed(LOGIN_SUCCESSMSG, 2000);
                    break;
                case LOGIN_ERROR://密码输入错误
                    ll_login_error.setVisibility(View.VISIBLE);
                    tv_login_error.setText("密码输入有误，请重新输入！");
                    break;
                case LOGIN_NULL://用户名不存在
                    ll_login_error.setVisibility(View.VISIBLE);
                    tv_login_error.setText("用户不存在！");
                    break;
                case NET_CONNECT_FAIL://网络故障
                    ll_login_error.setVisibility(View.VISIBLE);
                    tv_login_error.setText("当前网络异常，无法登录！");
                    break;
                case LOGIN_SUCCESSMSG:
                    // Push registration id from the JPush SDK, sent so the server can link this
                    // device to the signed-in account.
                    final String registration_id = JPushInterface.getRegistrationID(LoginUserPage.this);
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("registration_id", registration_id);
                    addToken2Params(paramsMap);
                    // 获得请求参数
                    RequestParams params = new RequestParams();
                    params.put("androidParam", new Gson().toJson(paramsMap));
                    // Both callbacks send the same code, so a failed upload never blocks leaving
                    // the login screen.
                    NetUtil.post("/v1/order/set_registration_id.shtml", params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            handler.sendEmptyMessage(SEND_REGISTER_SUCCESS);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            handler.sendEmptyMessage(SEND_REGISTER_SUCCESS);
                        }
                    });
                    break;
                case SEND_REGISTER_SUCCESS:
                    // The dialog may already be gone or may never have been created, so it is
                    // checked before dismissing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // If "looking" is true the page just closes and returns to the screen below;
                    // otherwise it opens MainActivity with tab index 2.
                    if (sp.getBoolean("looking", false)) {
                        finish();
                    } else {
                        Intent intent = new Intent(LoginUserPage.this, MainActivity.class);
                        intent.putExtra("index",2);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annie_login);
        dbDao = DbDao.getInstance(getApplicationContext());
        sp = getSharedPreferences("config", MODE_PRIVATE);
        tv_register = (TextView) findViewById(R.id.login_txt);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_password = (EditText) findViewById(R.id.et_password);
        img_forget_pwd = (ImageView) findViewById(R.id.img_forget_pwd);
        ll_login_error = (LinearLayout) findViewById(R.id.ll_login_error);
        tv_login_error = (TextView) findViewById(R.id.tv_login_error);
        tv_cancel = (TextView) findViewById(R.id.login_cancel);

        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        img_forget_pwd.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down the keyboard may be hidden first, and the event is still passed on so
        // the touched view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(et_phone_number, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_phone_number.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so every click, not just login, refreshes the saved input.
        phone_number = et_phone_number.getText().toString().trim();
        password = et_password.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.login_txt:
                UMengUtil.loginRegister(LoginUserPage.this);
                startActivity(new Intent(getApplicationContext(), RegisterUserPage.class));
                // Closing here means pressing back from registration does not return to this page.
                finish();
                break;
            case R.id.login_cancel:
                finish();
                break;

            case R.id.img_forget_pwd:
                // Unlike registration, this page stays open, so back returns to the login form.
                startActivity(new Intent(getApplicationContext(), ForgetUserPage.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // Empty after trimming fails here, so input made only of spaces counts as missing.
        if (!phone_number.isEmpty() && !password.isEmpty()) {
            // Only the length is checked: any 11-character value passes, digits or not.
            if (!TextUtils.isEmpty(phone_number) && phone_number.length() == 11) {
                UMengUtil.login(LoginUserPage.this);
                // 获得请求参数
                RequestParams params = new RequestParams();
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("username", phone_number);
                paramMap.put("password", password);
                params.put("androidParam", new Gson().toJson(paramMap));
                // The progress overlay is shown on the button and removed first in both callbacks,
                // before any result is handled.
                showProgressHud(btn_login);
                NetUtil.post("/v1/get_token.shtml", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String responseString) {
                        dismissHud(btn_login);
                        try {
                            JSONObject json = new JSONObject(responseString);
                            // "payload" is kept in resStr for addTokenToDB(). A missing key throws
                            // and is shown like a failed request.
                            if ("success".equals(json.getString("status"))) {
                                Message msg = Message.obtain();
                                msg.what = LOGIN_SUCCESS;
                                resStr = json.getString("payload");
                                handler.sendMessage(msg);
                            } else {
                                // Only the exact message "password_doesnt_match" gives the
                                // wrong-password text; any other failure message is shown as an
                                // unknown user.
                                if (json.getString("message").trim().equals("password_doesnt_match")) {
                                    handler.sendEmptyMessage(LOGIN_ERROR);
                                } else {
                                    handler.sendEmptyMessage(LOGIN_NULL);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or lacks "status", "payload" or "message",
                            // is shown as a network error.
                            handler.sendEmptyMessage(NET_CONNECT_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        dismissHud(btn_login);
                        handler.sendEmptyMessage(NET_CONNECT_FAIL);
                    }
                });
            } else {
                // Focus goes back to the phone field so the user can correct it at once.
                ProgressHUD.showHud(LoginUserPage.this, "请输入正确的手机号", -1);
                et_phone_number.requestFocus();
            }
        } else {
            ProgressHUD.showHud(LoginUserPage.this, "所有选项都必须填写", -1);
        }
    }

    private void addTokenToDB() {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isLogin", true);
        edit.putInt("index", 2);
        // Milliseconds divided by 100,000,000 before the int cast, so the value only changes about
        // every 27.8 hours; for example 250,000,000 ms gives 2.
        int curTimeInt = (int) (System.currentTimeMillis() / 100000000);
        edit.putInt("sysTime", curTimeInt);
        edit.putString("tokenStr", resStr);
        try {
            // If the payload is not a JSON object, the database insert is skipped, but the
            // preference edits made above and below are still committed.
            JSONObject json = new JSONObject(resStr);
            // The phone number is added into the stored token JSON and also kept as its own
            // column.
            json.put("username", phone_number);
            HashMap<String, String> maps = new HashMap<>();
            maps.put("token", json.toString());
            maps.put("phonenumber", phone_number);
            dbDao.addInfo(maps, "token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        edit.putString("phoneNumber", phone_number);
        // commit() writes synchronously, so the values are stored before the handler goes on to
        // the delayed step.
        edit.commit();
    }

}
