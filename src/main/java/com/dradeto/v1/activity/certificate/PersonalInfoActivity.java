/*
 * Runs the personal-information step of the certification flow. It collects name, ID-card number,
 * occupation and employer or school name, validates them, and posts them to the server. On success
 * it moves to the next certification screen or leaves the flow. The "authFail" extra picks both
 * the layout and the routing mode. In that mode the boolean list from the intent says which later
 * steps still need redoing, and the same array is passed along to them. onResume can prefill the
 * form from the server through getPersonalInfo, and may lock the identity fields.
 */
package com.dradeto.v1.activity.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.RegexUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证流程：个人基本信息
 */
public class PersonalInfoActivity extends BasicActivity implements View.OnClickListener{

    private EditText et_personal_name;//姓名
    private EditText et_personal_id;//身份证号
    private EditText et_personal_company;//单位或学校名称
    private LinearLayout ll_worker;//职业——工作
    private LinearLayout ll_student;//职业——学生
    private TextView tv_worker;
    private TextView tv_student;
    private ImageView iv_worker;
    private ImageView iv_student;
    private Button bt_personal_confirm;//确认按钮
    private LinearLayout ll_back;//返回按钮
    /**
     * Starts at 1 (work), so a user who never taps either option still passes the occupation check
     * in addUserInfo. Only setStudent and setWorker change it afterwards.
     */
    private int occupation = 1;//0：学生；1：工作
    private String name;
    private String idCard;
    private String company;
    /**
     * The initial value is never used: initView and onResume both overwrite it from the intent
     * before any click can read it.
     */
    private boolean authFail = true;//是否为认证失败后的再次认证
    private boolean isFromOrder = false;//是否是由订单之前的认证跳转过来的
    /**
     * Index 0 requests a server prefill and is cleared once used. Indexes 1, 2 and 3 are checked
     * in that order after a successful submit to pick the real-name, bank-card or contact step.
     */
    private boolean[] authFailLists;//认证失败的序列
    /**
     * Index 0 requests a prefill, index 1 decides whether the list is forwarded to the real-name
     * step, and index 2 decides whether the prefilled identity fields stay editable.
     */
    private boolean[] authedLists;//已经完成认证的序列
    private TextView tv_cancel;//放弃认证按钮
    private TextView tv_place;//“单位”或者“学校”

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again on every resume. The saved info is fetched from the server
        // once: its flag is then cleared, so a later resume keeps any unsent edits.
        authFail = getIntent().getBooleanExtra("authFail", false);
        isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
        if (authFail) {
            authFailLists = getIntent().getBooleanArrayExtra("authFailList");
            // A prefill happens only when the array exists, is non-empty and its first flag is
            // true. A missing extra simply leaves the form blank.
            if (authFailLists != null && authFailLists.length > 0 && authFailLists[0]) {
                getPersonalInfo(false);
                authFailLists[0] = false;
            }
        } else {
            authedLists = getIntent().getBooleanArrayExtra("authedList");
            if (authedLists != null && authedLists.length > 0 && authedLists[0]) {
                // The flag is inverted into isClickable. For example, authedLists = [true, false,
                // true] fetches the saved info and locks name, ID and occupation, while [true,
                // false, false] fetches it but leaves everything editable.
                getPersonalInfo(!authedLists[2]);
                authedLists[0] = false;
            }
        }
    }

    private void initEvent() {
        bt_personal_confirm.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        ll_worker.setOnClickListener(this);
        ll_student.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void initView() {
        // This has to be read before setContentView because the two layouts differ. Every
        // findViewById below expects its id in whichever layout was chosen.
        authFail = getIntent().getBooleanExtra("authFail", false);
        if (authFail) {
            setContentView(R.layout.activity_personal_info_error);
        } else {
            setContentView(R.layout.activity_personal_info);
        }
        et_personal_name = (EditText) findViewById(R.id.et_personal_name);
        et_personal_id = (EditText) findViewById(R.id.et_personal_id);
        ll_worker = (LinearLayout) findViewById(R.id.ll_worker);
        ll_student = (LinearLayout) findViewById(R.id.ll_student);
        et_personal_company = (EditText) findViewById(R.id.et_personal_company);
        bt_personal_confirm = (Button) findViewById(R.id.bt_personal_confirm);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_worker = (ImageView) findViewById(R.id.iv_worker);
        tv_worker = (TextView) findViewById(R.id.tv_worker);
        iv_student = (ImageView) findViewById(R.id.iv_student);
        tv_student = (TextView) findViewById(R.id.tv_student);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_place = (TextView) findViewById(R.id.tv_place);
        List<EditText> editList = new ArrayList<>();
        editList.add(et_personal_name);
        editList.add(et_personal_id);
        editList.add(et_personal_company);
        setEditorAction(editList);
    }

    @Override
    public void onClick(View v) {
        // All three inputs are re-read and trimmed on every click, before the switch. addUserInfo
        // therefore validates the text as it stands at the moment Confirm is tapped.
        name = et_personal_name.getText().toString().trim();
        idCard = et_personal_id.getText().toString().trim();
        company = et_personal_company.getText().toString().trim();
        switch(v.getId()) {
            case R.id.ll_back:
                // Back and cancel log different analytics events but share the same confirmation
                // dialog. Neither closes the page directly.
                UMengUtil.personalReturn(this);
                popAlert();
                break;
            case R.id.tv_cancel:
                UMengUtil.personalCancel(this);
                popAlert();
                break;
            case R.id.ll_worker:
                setWorker();
                break;
            case R.id.ll_student:
                setStudent();
                break;
            case R.id.bt_personal_confirm:
                addUserInfo();
                break;
        }
    }

    /**
     * 弹出dialog，确认是否放弃认证
     * */
    private void popAlert() {
        // The base activity's dialog exposes btnLeft and btnRight, and fresh listeners are
        // attached each time the dialog is shown. The right button only dismisses it and keeps the
        // user on the form; the left one dismisses it and finishes this activity.
        showAlertDialog(R.string.order_basic_info, R.string.btn_not_buy, R.string.btn_go_complete);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtil.dialogCertificateStayConfirm(PersonalInfoActivity.this);
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengUtil.dialogCertificateStayCancel(PersonalInfoActivity.this);
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * 添加用户信息--提交
     * */
    private void addUserInfo() {
        // Checks run in a fixed order: emptiness of all three fields first, then the ID format,
        // then occupation. Only the first failing check shows a message.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(company)) {
            if (!RegexUtil.isId(idCard)) {
                ProgressHUD.showHud(this, "您的身份证号格式有误!", -1);
                // Focus moves to the ID field so the user can correct it straight away.
                et_personal_id.requestFocus();
            } else if (occupation != 0 && occupation != 1) {
                ProgressHUD.showHud(this, "请选择职业", R.drawable.hud_error);
            } else {
                UMengUtil.personalConfirm(this);
                // The HUD is tied to the confirm button and is dismissed at the start of both
                // network callbacks, whether the request succeeds or fails.
                showProgressHud(bt_personal_confirm);
                RequestParams params = new RequestParams();
                // The fields and the token are gathered in a map and serialized by Gson into one
                // JSON string. That string is then sent as the single form field "androidParam".
                // Occupation is serialized as a number, e.g. "occupation":0 for a student.
                Map<String, Object> paramMap = new HashMap<>();//参数集合
                paramMap.put("userName", name);
                paramMap.put("idCard", idCard);
                paramMap.put("occupation", occupation);
                paramMap.put("company", company);
                addToken2Params(paramMap);
                Gson gson = new Gson();
                String paramStr = gson.toJson(paramMap);
                params.put("androidParam", paramStr);
                NetUtil.post("/v1/annieAuthProcess/add_user_basic_info.shtml", params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        dismissHud(bt_personal_confirm);
                        try {
                            JSONObject resultJson = new JSONObject(responseString);
                            // A response without a "status" key throws JSONException. The catch
                            // below only prints it, so the user sees no message.
                            String status = resultJson.getString("status");
                            if ("success".equals(status)) {
                                // In re-auth mode the first true flag among indexes 1 to 3 wins.
                                // For example, [false, false, true, true] opens the bank-card
                                // step, and the contact step is reached later from there. When all
                                // three are false, the flow leaves through toNextActivity.
                                if (authFail) {
                                    if (authFailLists[1]) {
                                        Intent intent = new Intent(PersonalInfoActivity.this, RealNameCertificate.class);
                                        intent.putExtra("authFailList", authFailLists);
                                        intent.putExtra("authFail", true);
                                        intent.putExtra("isFromOrder", isFromOrder);
                                        startActivity(intent);
                                    } else if (authFailLists[2]) {
                                        Intent intent = new Intent(PersonalInfoActivity.this, BankCardCertificate.class);
                                        intent.putExtra("authFailList", authFailLists);
                                        intent.putExtra("authFail", true);
                                        intent.putExtra("isFromOrder", isFromOrder);
                                        startActivity(intent);
                                    } else if (authFailLists[3]) {
                                        Intent intent = new Intent(PersonalInfoActivity.this, ContactInfoActivity.class);
                                        intent.putExtra("authFailList", authFailLists);
                                        intent.putExtra("authFail", true);
                                        intent.putExtra("isFromOrder", isFromOrder);
                                        startActivity(intent);
                                    } else {
                                        toNextActivity();
                                    }
                                } else {
                                    Intent intent = new Intent(PersonalInfoActivity.this, RealNameCertificate.class);
                                    // The list goes to the real-name step only when it has at
                                    // least two entries and index 1 is true. Otherwise that step
                                    // starts without it.
                                    if (authedLists != null && authedLists.length > 1 && authedLists[1]) {
                                        intent.putExtra("authedList", authedLists);
                                    }
                                    startActivity(intent);
                                }
                            } else {
                                // Any status other than "success" counts as failure, and the user
                                // is asked to submit again.
                                ProgressHUD.showHud(PersonalInfoActivity.this, "添加用户信息失败，请重新添加", R.drawable.hud_error);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dismissHud(bt_personal_confirm);
                        ToastUtils.showToast("请求服务器失败");
                    }
                });
            }
        } else {
            ProgressHUD.showHud(this, "所有输入项都不能为空", R.drawable.hud_error);
        }
    }

    /**
     * 根据参数判断跳到订单页面、管理员页面还是购买页面
     * */
    private void toNextActivity() {
        Intent intent;
        // isFromOrder takes precedence over the stored admin flag. A user who came from an order
        // always returns to the order list, marked as a re-authentication.
        if (isFromOrder) {
            intent = new Intent(PersonalInfoActivity.this, OrderList.class);
            intent.putExtra("isFromOrder", true);
            intent.putExtra("isReAuth", true);
        } else {
            if (SpUtil.getBoolean(this, "isAdmin", false)) {
                // The re-auth flag is saved in shared preferences before MainActivity opens at
                // index 2. It is a persistent value for other screens to read, not an intent
                // extra.
                SpUtil.putBoolean(this, "isAdminReAuth", true);
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("index", 2);
            } else {
                intent = new Intent(this, ProductDetails.class);
                // The product id comes from shared preferences and falls back to "0" when none was
                // stored.
                intent.putExtra("id", SpUtil.getStr(this, "productId", "0"));
                intent.putExtra("isReCertificate", true);
                intent.putExtra("isSelectedFlag", true);
            }
        }
        startActivity(intent);
    }

    /**
     * 选择——学生
     * */
    private void setStudent() {
        iv_worker.setImageResource(R.drawable.icon_circle1);
        iv_student.setImageResource(R.drawable.icon_circle2);
        tv_student.setTextColor(CommonUtils.getColor(R.color.verification_able));
        tv_worker.setTextColor(CommonUtils.getColor(R.color.verification_unable));
        tv_place.setText("所在学校：");
        et_personal_company.setHint("请填写学校全名");
        // The value 0 matches userType 0 in the server response read by getPersonalInfo. Restoring
        // saved data and a manual tap therefore go through the same method.
        occupation = 0;
    }

    /**
     * 选择--工作
     * */
    private void setWorker() {
        iv_worker.setImageResource(R.drawable.icon_circle2);
        iv_student.setImageResource(R.drawable.icon_circle1);
        tv_worker.setTextColor(CommonUtils.getColor(R.color.verification_able));
        tv_student.setTextColor(CommonUtils.getColor(R.color.verification_unable));
        tv_place.setText("所在单位：");
        et_personal_company.setHint("请填写公司全名");
        // The value 1 matches userType 1 from the server, the same value occupation starts with.
        occupation = 1;
    }
    @Override
    public void onBackPressed() {
        // Without this override the system back key would finish the page immediately. Here it
        // asks for confirmation, as the on-screen back button does.
        UMengUtil.personalReturn(this);
        popAlert();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击编辑框之外的地方隐藏输入法键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden using the name field's window token. Every view in this
            // window shares that token, so this closes the keyboard whichever field opened it.
            if (isShouldHideInput(et_personal_name, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(et_personal_name.getWindowToken(), 0);
                }
            }
            // ACTION_DOWN goes through the normal Activity dispatch, which also calls
            // onUserInteraction. Every other action is handed straight to the window, with
            // onTouchEvent as the fallback when no view consumes it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 获取认证时暂存的个人信息
     * */
    private void getPersonalInfo(final boolean isClickable) {
        RequestParams params = new RequestParams();
        Map<String, Object> paramMap = new HashMap<>();//参数集合
        // Only the token is sent; the server identifies whose saved data to return from it.
        addToken2Params(paramMap);
        Gson gson = new Gson();
        String paramStr = gson.toJson(paramMap);
        params.put("androidParam", paramStr);
        NetUtil.post("/v1/annieAuthProcess/get_user_base_info.shtml", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    String status = resultJson.getString("status");
                    if ("success".equals(status)) {
                        JSONObject json = resultJson.getJSONObject("message");
                        // All four values are read before any field is filled. If any key is
                        // missing, JSONException skips the whole prefill and no field is changed.
                        String owner = json.getString("owner");
                        String identityId = json.getString("identityId");
                        int userType = json.getInt("userType");
                        String organize = json.getString("organize");
                        et_personal_name.setText(owner);
                        et_personal_id.setText(identityId);
                        et_personal_company.setText(organize);
                        // When locked, name, ID and both occupation options stop responding and
                        // are greyed. The company field stays editable in every case.
                        if (!isClickable) {
                            et_personal_name.setTextColor(CommonUtils.getColor(R.color.text_black_gray));
                            et_personal_id.setTextColor(CommonUtils.getColor(R.color.text_black_gray));
                            et_personal_name.setEnabled(false);
                            et_personal_id.setEnabled(false);
                            ll_worker.setClickable(false);
                            ll_student.setClickable(false);
                        }
                        // A userType other than 0 or 1 leaves occupation and the selector
                        // untouched, so the default of 1 or the user's earlier choice remains.
                        if (userType == 1) {
                            setWorker();
                        } else if (userType == 0) {
                            setStudent();
                        }
                    } else {
                        // The server's own "message" text is shown. If that key is also missing,
                        // the catch below swallows the error silently.
                        ToastUtils.showLongToast("获取个人信息失败：" + resultJson.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure leaves the form as it was, empty or with edits, and the user
                // can still fill it in by hand.
                ToastUtils.showToast("请求服务器失败");
            }
        });
    }


}
