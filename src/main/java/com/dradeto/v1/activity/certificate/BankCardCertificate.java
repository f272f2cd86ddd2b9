/*
 * Drives bank-card binding. The typed number is stripped of spaces and regex-checked, then a BIN
 * lookup returns the bank name and card type, and only card type 2 goes on. For that card, a
 * signed payment payload is fetched and handed, with card_no added, to MobileSecurePayer, which
 * reports back to payHandler. On ret_code "0000" the card, bank name, token and an FMAgent black
 * box are posted, and a "success" reply makes mHandler route onward. The callbacks share cardId,
 * bankName, token and the authFail/authFailLists/isFromOrder state read from the intent extras.
 */
package com.dradeto.v1.activity.certificate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fraudmetrix.android.FMAgent;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.Token;
import com.dradeto.base.utils.AnnieApplication;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.RegexUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.listener.BankCardTextWatcher;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.galvofen.yintong.pay.utils.BaseHelper;
import com.galvofen.yintong.pay.utils.MobileSecurePayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 界面：银行卡绑定认证
 * 
 */
public class BankCardCertificate extends BasicActivity implements View.OnClickListener {

    private EditText et_bankid;
    /**
     * Card number with all spaces removed; set in addBankCard and read later by both handlers, so
     * it must be set before the SUCCESS_CARD_TYPE message is sent.
     */
    private String cardId;
    private Token token;
    private String tokenStr;
    /**
     * Bank name from the BIN lookup reply, sent as issuing_bank in the bind request after a
     * successful payment.
     */
    private String bankName;
    private ImageView img_support;
    private Button bt_next;
    private LinearLayout ll_back;
    /**
     * True when the activity was opened for re-authentication; it selects the error layout in
     * initView and the routing in mHandler.
     */
    private boolean authFail;
    private TextView tv_cancel;
    /**
     * Flags passed by the caller: index 2 requests a prefill of the card number in onResume, and
     * index 3 sends a finished bind on to ContactInfoActivity instead of toNextActivity.
     */
    private boolean[] authFailLists;
    private boolean isFromOrder;

    /**
     * Used both as the card_type value that counts as a debit card and as the message code that
     * starts payment.
     */
    private static final int SUCCESS_CARD_TYPE = 2;
    private static final int TO_NEXT_PAGE = 3;
    /**
     * Runs on the main thread and is driven by messages from addBankCard (SUCCESS_CARD_TYPE) and
     * from the bind callback (TO_NEXT_PAGE).
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TO_NEXT_PAGE) {
                // A re-authentication passes the flag array and flags on to ContactInfoActivity
                // only when index 3 is set; otherwise it goes straight back to the order, main or
                // product screen.
                if (authFail) {
                    if (authFailLists[3]) {
                        Intent intent = new Intent(BankCardCertificate.this, ContactInfoActivity.class);
                        intent.putExtra("authFailList", authFailLists);
                        intent.putExtra("authFail", true);
                        intent.putExtra("isFromOrder", isFromOrder);
                        startActivity(intent);
                    } else {
                        toNextActivity(false);
                    }
                } else {
                    // A first-time binding always continues to ContactInfoActivity without extras.
                    Intent intent = new Intent(BankCardCertificate.this, ContactInfoActivity.class);
                    startActivity(intent);
                }

            } else if (msg.what == SUCCESS_CARD_TYPE) {
                // The request body holds only the token as JSON under androidParam; the card
                // number is not sent here but merged into the reply below.
                RequestParams params = new RequestParams();
                Map<String, Object> paramMap = new HashMap<String, Object>();
                addToken2Params(paramMap);
                Gson gson = new Gson();
                String paramStr = gson.toJson(paramMap);
                params.put("androidParam", paramStr);
                // 获取连连支付签名。
                NetUtil.post("/v1/order/get_lianLian_payment_info_check_bankCard.shtml", params, new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        String content = responseString;
                        try {
                            JSONObject contentJson = new JSONObject(content);
                            // Adds card_no to the server's signed payment JSON so the payer gets
                            // both. If the body is not JSON, the flow stops with a toast and no
                            // payment starts.
                            content = contentJson.put("card_no", cardId).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showLongToast("访问服务器失败");
                            return;
                        }
                        MobileSecurePayer msp = new MobileSecurePayer();
                        // The payer answers asynchronously by sending a message to payHandler,
                        // which handles only what == 1.
                        msp.pay(content, payHandler, 1, BankCardCertificate.this);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        ToastUtils.showLongToast("访问服务器失败");
                    }
                });
            }
        };
    };

    /**
     * Built while the activity is constructed, so it exists before any payment can start.
     */
    private Handler payHandler = createHandler();

    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                // Assumes msg.obj is the payer's result string, parsed into JSON by BaseHelper.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 成功
                        if ("0000".equals(retCode)) {
                            ToastUtils.showToast("恭喜您，支付成功");
                            RequestParams params = new RequestParams();
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("token", token);
                            paramMap.put("debit_card_number", cardId);
                            paramMap.put("issuing_bank", bankName);
                            // FMAgent.onEvent() supplies the black_box value sent with the card
                            // details.
                            String blackBox = FMAgent.onEvent();
                            paramMap.put("black_box", blackBox);
                            Gson gson = new Gson();
                            String paramStr = gson.toJson(paramMap);
                            params.put("androidParam", paramStr);
                            NetUtil.post("/v2/registration/add_bank_account.shtml", params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    dismissHud(null);
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String retStr = jsonObject.getString("status");
                                        // On "success", routing is handed to mHandler as
                                        // TO_NEXT_PAGE; otherwise message is read.
                                        if ("success".equals(retStr)) {
                                            // 银行卡绑定成功，进入联系人信息页面
                                            mHandler.sendEmptyMessage(TO_NEXT_PAGE);
                                        } else {
                                            String msg = jsonObject.getString("message");
                                            // Only "already_checked_failed" and
                                            // "check_token_error" produce a HUD; any other message
                                            // shows nothing.
                                            if ("already_checked_failed".equals(msg)) {
                                                ProgressHUD.showHud(BankCardCertificate.this, "您的这张卡已经绑定过，请换张其他银行卡进行认证", R.drawable.hud_error);
                                            } else if ("check_token_error".equals(msg)) {
                                                ProgressHUD.showHud(BankCardCertificate.this, "token验证失败", R.drawable.hud_error);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast("第一次付款成功后，通知服务器失败~");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    dismissHud(null);
                                    ToastUtils.showToast("第一次付款成功后，通知服务器失败~");

                                }

                            });
                        } else if ("2008".equals(retCode)) {
                            // 交易状态码== 2008。等待连连通知。
                            String resulPay = objContent.optString("result_pay");
                            // Code 2008 shows a dialog only when result_pay equals "PROCESSING",
                            // ignoring case; any other result_pay shows nothing.
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                BaseHelper.showDialog(BankCardCertificate.this, "提示", new StringBuilder(String.valueOf(objContent.optString("ret_msg"))).append("交易状态码：")
                                        .append(retCode).toString());
                            }
                        } else {
                            // Any other code shows ret_msg followed by the code, for example
                            // ret_msg "X" and code "Y" become "X，交易状态码:Y".
                            BaseHelper.showDialog(BankCardCertificate.this, "提示", new StringBuilder(String.valueOf(retMsg)).append("，交易状态码:").append(retCode).toString());
                        }
                    }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView picks the layout before views are looked up, initData loads
        // the token that every request sends, and initListener needs the views to exist.
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, so the routing flags always match the current
        // intent.
        authFail = getIntent().getBooleanExtra("authFail", false);
        isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
        if (authFail) {
            authFailLists = getIntent().getBooleanArrayExtra("authFailList");
            // The length check guards index 2; clearing it afterwards keeps a later resume from
            // overwriting a number the user has edited.
            if (authFailLists != null && authFailLists.length > 2 && authFailLists[2]) {
                getBankCardInfo();
                // 只回填一次，再回到这一页时不覆盖用户改过的卡号
                authFailLists[2] = false;
            }
        }
    }

    // 获取认证的银行卡信息
    private void getBankCardInfo() {
        RequestParams requestParams = new RequestParams();

        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Only the token is sent; the server works out which card to return from it.
        addToken2Params(paramMap);

        Gson gson = new Gson();
        String paramStr = gson.toJson(paramMap);
        requestParams.put("androidParam", paramStr);

        NetUtil.post("/v1/annieAuthProcess/get_auth_bank_card_info.shtml", requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject resultJson = new JSONObject(responseString);
                    String status = resultJson.getString("status");
                    if ("success".equals(status)) {
                        String bankCardNo = resultJson.getJSONObject("message").getString("bankCardNo");
                        // The prefilled number also goes through the BankCardTextWatcher added in
                        // initListener.
                        et_bankid.setText(bankCardNo);
                    } else {
                        ToastUtils.showLongToast("获取银行卡信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showLongToast("访问服务器失败");

            }
        });

    }

    /**
     * isCancel matters only in the product-details branch, where a cancel leaves out
     * isReCertificate while isSelectedFlag is always set.
     */
    private void toNextActivity(boolean isCancel) {
        // 根据来源进入订单列表、主界面或商品详情页面
        Intent intent = null;
        if (isFromOrder) {
            intent = new Intent(this, OrderList.class);
            intent.putExtra("isFromOrder", true);
        } else {
            // The "isAdmin" preference sends the user to MainActivity at index 2 instead of a
            // product page.
            if (SpUtil.getBoolean(this, "isAdmin", false)) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("index", 2);
            } else {
                intent = new Intent(this, ProductDetails.class);
                // If no productId is stored, "0" is passed as the id.
                intent.putExtra("id", SpUtil.getStr(this, "productId", "0"));
                if (!isCancel) {
                    intent.putExtra("isReCertificate", true);
                }
                intent.putExtra("isSelectedFlag", true);
            }
        }
        startActivity(intent);
    }

    /**
     * On every ACTION_DOWN, the card field's soft keyboard is hidden when isShouldHideInput
     * approves the touch. Other actions skip that check and go to the window first, then to
     * onTouchEvent.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = et_bankid;
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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

    /**
     * 
     * @MethodName: initData
     * @Description: 获取token
     */
    private void initData() {
        // Reads the "token" row and takes column 1; if there is no row, tokenStr stays at its last
        // value (null on first use) and is parsed as is.
        Cursor cursor = DbDao.getInstance(this).getInfo("token");
        if (cursor.moveToNext()) {
            tokenStr = cursor.getString(1);
        }
        cursor.close();
        token = JsonUtil.parseJsonToBean(tokenStr, Token.class);
    }

    /**
     * 
     * @MethodName: initListener
     * @Description: 监听
     */
    private void initListener() {
        ll_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        img_support.setOnClickListener(this);
        et_bankid.addTextChangedListener(new BankCardTextWatcher(et_bankid));
    }

    private void initView() {
        // authFail is read here as well as in onResume because the layout must be chosen in
        // onCreate, before the first resume.
        authFail = getIntent().getBooleanExtra("authFail", false);
        if (authFail) {
            setContentView(R.layout.bankcard_certificate_error);

        } else {
            setContentView(R.layout.bankcard_certificate);
        }

        et_bankid = (EditText) findViewById(R.id.et_card_id);
        img_support = (ImageView) findViewById(R.id.img_support_bankcard);
        bt_next = (Button) findViewById(R.id.bt_next);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the screen, cancel asks for confirmation, the support icon opens the bank
        // list, and next starts validation.
        switch (v.getId()) {
            case R.id.ll_back:
                UMengUtil.bankCardReturn(this);
                finish();
                break;
            case R.id.tv_cancel:
                UMengUtil.bankCardCancel(this);
                popAlert();
                break;
            case R.id.img_support_bankcard:
                startActivity(new Intent(this, BankCardListActivity.class));
                break;
            case R.id.bt_next:
                addBankCard();
                break;
        }
    }

    /**
     * 
     * @MethodName: popAlert
     * @Description: 弹出提示框
     */
    private void popAlert() {
        // showAlertDialog fills the inherited alert, btnLeft and btnRight fields that the
        // listeners below use.
        showAlertDialog(R.string.order_basic_info, R.string.btn_not_buy, R.string.btn_go_complete);
        // The right button keeps the user on this page and only closes the dialog.
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengUtil.dialogCertificateStayConfirm(BankCardCertificate.this);
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengUtil.dialogCertificateStayCancel(BankCardCertificate.this);
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                // The left button leaves the page and routes with isCancel true, so ProductDetails
                // is opened without isReCertificate.
                finish();
                toNextActivity(true);
            }
        });
    }

    /**
     * 
     * @MethodName: addBankCard
     * @Description: 验证银行卡
     */
    private void addBankCard() {
        // Splitting on single spaces and joining the pieces removes every space; for example "6222
        // 0211 2345" becomes "622202112345", and runs of spaces only add empty pieces.
        cardId = et_bankid.getText().toString().trim();
        // 去掉中间的空格
        String[] cardArr = cardId.split(" ");
        StringBuilder buff = new StringBuilder();
        for (String num : cardArr) {
            buff.append(num);
        }
        cardId = buff.toString();
        // A number that fails the regex shows an error HUD and sends no request.
        if (RegexUtil.isBankCard(cardId)) {
            //友盟统计
            UMengUtil.bankCardConfirm(this);
            showProgressHud(bt_next);
            // 验证bin信息，获取银行卡类型
            RequestParams params = new RequestParams();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // The token object is serialized by Gson together with the card number inside
            // androidParam.
            paramMap.put("card_no", cardId);
            paramMap.put("token", token);
            Gson gson = new Gson();
            String paramStr = gson.toJson(paramMap);
            params.put("androidParam", paramStr);
            NetUtil.post("/v1/order/get_lianlian_bankcard_bininfo.shtml", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    dismissHud(bt_next);
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String retCode = json.getString("ret_code");
                        // Any ret_code other than "0000" is treated as a wrong card number; a
                        // malformed reply only logs the exception after the HUD is closed.
                        if ("0000".equals(retCode)) {
                            bankName = json.getString("bank_name");
                            int cardType = json.getInt("card_type");
                            // 获取到银行卡信息以后，进行判定，不是储蓄卡则弹出提示，
                            // 否则发起首次支付

                            if (cardType != SUCCESS_CARD_TYPE) {// 非储蓄卡
                                showDialogMsg();
                            } else {
                                // 是储蓄卡
                                Message msg = Message.obtain();
                                msg.what = SUCCESS_CARD_TYPE;
                                mHandler.sendMessage(msg);
                            }

                        } else {
                            ToastUtils.showToast("您输入的银行卡有误，请重新输入");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    dismissHud(bt_next);
                }
            });
        } else {
            ProgressHUD.showHud(this, "银行卡无效！请重新输入！", -1);
        }
    }

    /**
     * The dialog cannot be cancelled by the user, dims the background to 0.8, and is closed by the
     * application handler after 2000 ms.
     */
    protected void showDialogMsg() {
        // 显示提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.dialog_msg, null);
        ((ImageView) view.findViewById(R.id.iv_dialog)).setImageResource(R.drawable.icon_order_gray);
        ((TextView) view.findViewById(R.id.tv_msg)).setText("首次付款要使用储蓄卡哦\n请换张卡重试");
        dialog.setView(view);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        AnnieApplication.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 2000);
    }
    @Override
    public void onBackPressed() {
        // Logs the same analytics event as the on-screen back row before the normal back handling.
        UMengUtil.bankCardReturn(this);
        super.onBackPressed();
    }
}
