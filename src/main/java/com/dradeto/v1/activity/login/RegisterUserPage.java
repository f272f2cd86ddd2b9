/*
 * Drives phone-number sign-up: the user asks for an SMS code, then submits number, code and
 * password. On success the screen logs in with the same credentials, saves the returned token,
 * uploads the push registration ID and leaves. Every click goes through onClick, which first
 * copies the three text fields into number, verification and password; the handler later reads
 * those copies. The server replies chain through the handler messages LOGIN_SUCCESS,
 * LOGIN_SUCCESSMSG and SEND_REGISTER_SUCCESS, in that order. resStr is reused: it first holds the
 * code-request reply, then the token payload that addTokenToDB stores.
 */
package com.dradeto.v1.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.ConstantUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ShowDialog;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.h5.RegisterUserProtocol;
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

public class RegisterUserPage extends BasicActivity implements View.OnClickListener
{
    private EditText et_phonenumber, et_verification_code, et_password;

    private Button btn_get_verification_code;

    private Button btn_register;

    private TextView tv_login;

    private TextView tv_cancel;

    /**
     * Sixty-second resend lock for the code button. It is created in initView and started only
     * after a code request succeeds.
     */
    private TimeCount time;

    /**
     * url is overwritten by each request branch just before it posts.
     */
    private String url, response_str;

    /**
     * Trimmed copies of the fields, refreshed at the start of every onClick whatever view was
     * clicked. Sign-up, token fetch and storage all read these, not the EditTexts.
     */
    private String number, verification, password;

    /**
     * Each parameter map is serialized by this Gson into one JSON string, sent as the androidParam
     * field.
     */
    private Gson gson = new Gson();

    /**
     * Success alert opened after sign-up; it stays up through the token steps and is closed in
     * SEND_REGISTER_SUCCESS.
     */
    private Dialog dialog;

    private ImageView img_agreement;

    private JSONObject response_json;

    private DbDao dbDao;

    private SharedPreferences sp;

    private ImageView img_not_verfication;

    /**
     * Inflated once in initView and shown inside mDialog when the code-not-received icon is
     * tapped.
     */
    private View alertView;

    private Button bt_contacts;

    private Dialog mDialog;

    /**
     * Shared reply buffer: set by the code request, then replaced by the token payload that
     * addTokenToDB parses.
     */
    private String resStr;

    /**
     * Handler message codes. LOGIN_SUCCESS is sent after sign-up, LOGIN_SUCCESSMSG two seconds
     * after the token is saved, and SEND_REGISTER_SUCCESS when the push ID upload ends either way.
     */
    private final int LOGIN_SUCCESS = 100;

    private final int LOGIN_SUCCESSMSG = 111;

    private final int SEND_REGISTER_SUCCESS = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The private "config" preferences: addTokenToDB writes login data here and
        // SEND_REGISTER_SUCCESS reads the "looking" flag.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        dbDao = DbDao.getInstance(getApplicationContext());

        // initView must run first, because it sets the layout and finds the views that
        // initListener attaches to.
        initView();
        initListener();
    }

    // 点击屏幕关闭软键盘
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On a finger-down, hides the keyboard when isShouldHideInput returns true for the phone
        // field, then dispatches the touch normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (isShouldHideInput(et_phonenumber, ev))
            {

                // The service lookup can return null, so the keyboard is hidden only when a
                // manager exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Any other action goes to the window first and falls back to onTouchEvent when the window
        // does not consume it.
        if (getWindow().superDispatchTouchEvent(ev))
            return true;
        return onTouchEvent(ev);
    }

    private void initListener()
    {
        // All seven clickable views share onClick. These calls need initView done first, or the
        // fields are still null.
        btn_get_verification_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        img_agreement.setOnClickListener(this);
        img_not_verfication.setOnClickListener(this);
        bt_contacts.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void initView()
    {
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.annie_register);

        // 60,000 ms total with a 1,000 ms tick gives about sixty onTick calls before onFinish
        // re-enables the button.
        time = new TimeCount(60000, 1000);// Millis

        tv_login = (TextView) findViewById(R.id.login_txt);
        et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);

        btn_register = (Button) findViewById(R.id.register_btn);
        btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
        img_agreement = (ImageView) findViewById(R.id.agree_section3);
        img_not_verfication = (ImageView) this.findViewById(R.id.img_not_verfication);
        tv_cancel = (TextView) this.findViewById(R.id.login_cancel);

        alertView = View.inflate(this, R.layout.alert_customer_service, null);
        // bt_contacts is in the inflated alert layout, not the content view, so it is looked up on
        // alertView.
        bt_contacts = (Button) alertView.findViewById(R.id.bt_contacts);

        // The transparent-themed dialog is built once and gets alertView as content each time it
        // is shown.
        if (mDialog == null)
        {
            mDialog = new Dialog(this, R.style.Theme_Transparent);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Values are trimmed, so leading or trailing spaces never count toward the emptiness and
        // length checks below.
        number = et_phonenumber.getText().toString().trim();
        verification = et_verification_code.getText().toString().trim();
        password = et_password.getText().toString().trim();

        switch (v.getId())
        {
            case R.id.bt_contacts: {
                // The alert is closed first so it is not left over the screen on return.
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                if (mDialog != null && mDialog.isShowing())
                {
                    mDialog.dismiss();
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ConstantUtil.CONTACT_NUMBER));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
                break;

            case R.id.btn_get_verification_code: {
                url = "/v1/registration/get_cell_confirmation_code.shtml";

                // The phone check is on length alone: 11 characters pass, while 10 or 12 go to the
                // error branch.
                if (!TextUtils.isEmpty(number) && number.length() == 11)
                {
                    // The progress HUD is shown here and dismissed in both callbacks.
                    showProgressHud(null);

                    RequestParams params = new RequestParams();
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("cell_number", number);
                    params.put("androidParam", gson.toJson(paramsMap));

                    NetUtil.post(url, params, new TextHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString)
                        {
                            // The HUD is dismissed before parsing, so it closes even when the
                            // reply is not valid JSON.
                            dismissHud(null);

                            resStr = responseString;
                            JSONObject json;
                            try
                            {
                                json = new JSONObject(resStr);
                                // getString throws JSONException when "status" is absent; the
                                // catch below then just prints it.
                                String status = json.getString("status");
                                if (status.equals("success"))
                                {
                                    // The countdown starts only on success, so a failed request
                                    // leaves the button usable for a retry.
                                    time.start();
                                    ToastUtils.showToast("验证码已发送，请注意接收!");

                                    et_verification_code.requestFocus();
                                    et_verification_code.setSelected(true);
                                }
                                else
                                    if (status.equals("fail"))
                                    {
                                        // Four server messages map to HUD texts. Any other "fail"
                                        // message, or a status other than success or fail, shows
                                        // nothing.
                                        if (json.getString("message").equals("ip_msg_count_outflow"))
                                        {
                                            ProgressHUD.showHud(RegisterUserPage.this, "您的手机获取短信次数过多",
                                                    -1);
                                        }
                                        else
                                            if (json.getString("message").equals("telNo_msg_count_outflow"))
                                            {
                                                ProgressHUD.showHud(RegisterUserPage.this, "您的手机号码获取短信次数过多",
                                                        -1);
                                            }
                                            else
                                                if (json.getString("message").equals(
                                                        "cell_number_already_registered"))
                                                {
                                                    ProgressHUD.showHud(RegisterUserPage.this, "您的手机号码已被注册",
                                                            -1);
                                                }
                                                else
                                                    if ("cell_number_not_supported".equals(json
                                                            .getString("message")))
                                                    {
                                                        ProgressHUD.showHud(RegisterUserPage.this, "您的号码暂不支持",
                                                                -1);
                                                    }
                                    }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                        {
                            dismissHud(null);
                            // Network or HTTP failure only shows a toast; the timer is not
                            // started.
                            ToastUtils.showToast("获取验证码失败，请稍后再试!");
                        }
                    });
                }
                else
                {
                    // Wrong length or empty input: warns and puts the cursor back in the phone
                    // field.
                    ProgressHUD.showHud(this, "请输入正确的手机号", -1);
                    et_phonenumber.requestFocus();

                }
            }
                break;

            case R.id.img_not_verfication: {
                // The alert's content is set on every tap, then shown; the guard skips the tap if
                // either object is missing.
                if (mDialog != null && alertView != null)
                {
                    mDialog.setContentView(alertView);
                    mDialog.show();
                }
            }
                break;

            case R.id.login_txt: {
                // Records the analytics event, opens the login screen and finishes this one, so
                // Back does not return here.
                UMengUtil.registerLogin(this);
                startActivity(new Intent(getApplicationContext(), LoginUserPage.class));
                finish();
            }
                break;

            case R.id.register_btn:
                // Checks run in order, and only the first failing one is shown: phone, then code,
                // then password presence, then password format.
                if (number.isEmpty())
                {
                    ProgressHUD.showHud(this, "请填写手机号码", -1);
                }
                else
                    if (verification.isEmpty())
                    {
                        ProgressHUD.showHud(this, "请填写验证码", -1);
                    }
                    else
                        if (password.isEmpty())
                        {
                            ProgressHUD.showHud(this, "请填写密码", -1);
                        }
                        else if (!password.matches("^\\w{6,18}$"))
                        {
                            ProgressHUD.showHud(this, "密码长度只能是6-18位，并且不能包含非法字符", -1);
                        }
                        else
                        {// 如果输入无误，向后台请求注册
                            UMengUtil.register(this);
                            // The button is passed to both showProgressHud and dismissHud for the
                            // lifetime of this request.
                            showProgressHud(btn_register);

                            url = "/v1/registration/register_cell_with_confirmation_code.shtml";
                            RequestParams params = new RequestParams();
                            Map<String, Object> paramsMap = new HashMap<String, Object>();

                            paramsMap.put("cell_number", number);
                            paramsMap.put("confirmation_code", verification);
                            paramsMap.put("password", password);
                            paramsMap.put("from_client", 3);
                            params.put("androidParam", gson.toJson(paramsMap));

                            NetUtil.post(url, params, new TextHttpResponseHandler()
                            {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString)
                                {
                                    dismissHud(btn_register);
                                    response_str = responseString;
                                    try
                                    {
                                        // get("status") throws when the key is absent, and the
                                        // broad catch below prints it; no HUD text is shown then.
                                        response_json = new JSONObject(response_str);

                                        if (response_json.get("status").equals("success"))
                                        {
                                            // The alert stays open while the handler fetches the
                                            // token and uploads the push ID.
                                            dialog = ShowDialog.showAlertDialog(RegisterUserPage.this,
                                                    "注册成功\nAnnie 带你逛好货");
                                            // The handler runs the login step with the number and
                                            // password copied at this click.
                                            handler.sendEmptyMessage(LOGIN_SUCCESS);
                                        }
                                        else
                                        {
                                            String msg = response_json.getString("message");
                                            // Known failure messages get a specific text, and the
                                            // matching field gets focus; anything else falls
                                            // through to the generic retry text.
                                            if (msg.equals("cell_number_pair_not_support"))
                                            {
                                                ProgressHUD.showHud(RegisterUserPage.this, "您的号码暂不支持",
                                                        -1);
                                                et_phonenumber.requestFocus();
                                            }
                                            else
                                                if (msg.equals("cell_confirmation_pair_not_exist")
                                                        || msg.equals("cell_confirmation_pair_incorrect"))
                                                {
                                                    ProgressHUD.showHud(RegisterUserPage.this, "您输入的验证码不正确",
                                                            -1);
                                                    et_verification_code.requestFocus();
                                                }
                                                else
                                                    if (msg.equals("cell_confirmation_pair_timeout"))
                                                    {
                                                        ProgressHUD.showHud(RegisterUserPage.this, "验证码已超时无效",
                                                                -1);
                                                    }
                                                    else
                                                        if (msg.equals("cell_number_already_registered"))
                                                        {
                                                            ProgressHUD.showHud(RegisterUserPage.this, "您的手机号码已被注册",
                                                                    -1);
                                                            et_phonenumber.requestFocus();
                                                        }
                                                        else
                                                        {
                                                            ProgressHUD.showHud(RegisterUserPage.this, "注册失败，请重试！",
                                                                    -1);
                                                        }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                                {
                                    dismissHud(btn_register);
                                    // Transport or HTTP failure closes the HUD and asks the user
                                    // to contact support.
                                    ToastUtils.showToast("注册失败，请联系客服人员！");
                                }
                            });
                        }
                break;

            case R.id.agree_section3: {
                // Opens the agreement page on top; this screen is not finished, so Back returns to
                // it.
                startActivity(new Intent(this, RegisterUserProtocol.class));
            }
                break;
            case R.id.login_cancel: {
                // Cancel just closes the screen; nothing has been stored at this point.
                finish();
            }
        }
    }

    /**
     * Drives the resend button: greyed, unclickable and counting down while running, then red and
     * clickable again when done.
     */
    private class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            // Runs once when the 60 seconds end, undoing what onTick set.
            btn_get_verification_code.setClickable(true);
            btn_get_verification_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_red));
            btn_get_verification_code.setText("重新获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Each tick re-applies the disabled state and label. For example, 59,400 ms left shows
            // 59, because of integer division by 1000.
            btn_get_verification_code.setClickable(false);

            btn_get_verification_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_gray));
            btn_get_verification_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

    /**
     * Runs the three post-sign-up steps in sequence. A plain Handler binds to the thread building
     * the activity, so these messages run on the main thread.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case LOGIN_SUCCESS: {
                    RequestParams params = new RequestParams();
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    // Logs in with the same number and password just registered, taken from the
                    // copies made in onClick.
                    paramMap.put("username", number);
                    paramMap.put("password", password);
                    params.put("androidParam", gson.toJson(paramMap));
                    NetUtil.post("/v1/get_token.shtml", params, new TextHttpResponseHandler()
                    {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString)
                        {
                            JSONObject json;
                            try
                            {
                                json = new JSONObject(responseString);
                                if ("success".equals(json.getString("status")))
                                {
                                    // resStr must hold the payload before addTokenToDB runs,
                                    // because that method parses it as a JSON object.
                                    resStr = json.getString("payload");
                                    // 将token写到数据库和配置文件
                                    addTokenToDB();

                                    Message message = Message.obtain();
                                    message.what = LOGIN_SUCCESSMSG;
                                    // The two-second delay keeps the success alert on screen
                                    // before the push ID step.
                                    handler.sendMessageDelayed(message, 2000);

                                }
                                else
                                {
                                    // When the token cannot be fetched, the login page opens
                                    // without finishing this one, and the success dialog stays as
                                    // it is. A failed request does the same.
                                    startActivity(new Intent(RegisterUserPage.this, LoginUserPage.class));
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3)
                        {
                            // A failed token request also opens the login page and leaves this
                            // screen and its alert in place.
                            startActivity(new Intent(RegisterUserPage.this, LoginUserPage.class));
                        }
                    });
                }

                    break;

                case LOGIN_SUCCESSMSG:// 上传极光推送注册ID
                    // Reads the push SDK's registration ID for this device so the server can link
                    // it to the new login.
                    String registrationID = JPushInterface.getRegistrationID(RegisterUserPage.this);// 获取极光推送注册ID

                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("registration_id", registrationID);
                    // The token is added to the map before serialization, so the upload carries
                    // the login just saved.
                    addToken2Params(paramsMap);
                    RequestParams params = new RequestParams();
                    params.put("androidParam", gson.toJson(paramsMap));

                    NetUtil.post("/v1/order/set_registration_id.shtml", params, new TextHttpResponseHandler()
                    {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1, String arg2)
                        {

                            // Success and failure both move on, so a failed upload does not keep
                            // the user on this screen.
                            handler.sendEmptyMessage(SEND_REGISTER_SUCCESS);
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3)
                        {
                            handler.sendEmptyMessage(SEND_REGISTER_SUCCESS);
                        }
                    });

                    break;
                case SEND_REGISTER_SUCCESS:

                    // Closes the success alert opened after sign-up, if it is still showing.
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    // With "looking" set in config, the screen only finishes; otherwise it opens
                    // MainActivity with index 2 and then finishes.
                    if (sp.getBoolean("looking", false))
                    {
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(RegisterUserPage.this, MainActivity.class);
                        intent.putExtra("index", 2);
                        startActivity(intent);
                        finish();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Marks the user logged in within config and stores the token in both config and the database.
     * It must run after resStr holds the token payload.
     */
    private void addTokenToDB()
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isLogin", true);

        edit.putInt("index", 2);

        // Current time in units of 100,000,000 ms, cast to int; for example 250,000,000 ms becomes
        // 2.
        int curTime = (int) (System.currentTimeMillis() / 100000000);
        edit.putInt("sysTime", curTime);

        edit.putString("tokenStr", resStr);// 保存请求回来的token

        JSONObject newJson;
        try
        {
            // The payload is copied into a new object with the username added. If it is not valid
            // JSON, the database write is skipped but the preference edits below are still
            // committed.
            newJson = new JSONObject(resStr);
            newJson.put("username", number);

            HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("token", newJson.toString());
            maps.put("phonenumber", number);
            // Stores the enriched token JSON and the phone number as one entry under "token".
            dbDao.addInfo(maps, "token");
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        edit.putString("phoneNumber", number);// 保存手机号码
        // commit writes synchronously, so the login data is on disk before the delayed
        // LOGIN_SUCCESSMSG step runs.
        edit.commit();
    }
}
