/*
 * Shows one product's details and runs the server-side eligibility check that gates buying it.
 * onCreate builds the views, reads the launch extras and starts an asynchronous details request
 * whose callback fills the page. A tap on the pay button either sends a logged-out user to
 * AdminCenterPage or posts the product to the eligibility endpoint. A "success" status goes
 * through mHandler to ReceiverInfo; any other status maps its message to a dialog, HUD or toast
 * whose button opens the matching certification page. The dialogs are held in fields shared with
 * BasicActivity (alert, btnRight, dialogBasic, btnAnnieRight), and onResume dismisses any alert
 * still showing.
 */
package com.dradeto.v1.activity.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.product.ProductDetail;
import com.dradeto.base.bean.product.ProductDetailItem;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.certificate.AddressBookActivity;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.BankCardCertificate;
import com.dradeto.v1.activity.certificate.ContactInfoActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.login.AdminCenterPage;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.activity.order.ReceiverInfo;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back navigation depends on how the screen was opened: from a category list, from a selected
 * group, or from a banner group identified by backId.
 */
public class ProductDetails extends BasicActivity {
    private static final String TAG = "SelectorDetails:";
    private LinearLayout ll_back;
    private LinearLayout llContent;
    private ImageView img_item;
    private ImageView img_sold_out;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_pay;
    private TextView tv_function;
    private WebView webview;
    /**
     * Taken from the "id" extra and reused in four places: the details GET query, the eligibility
     * request body, the "productId" preference and the ReceiverInfo extra.
     */
    private String product_id;
    /**
     * Holds the raw details response body, stored before parsing. It is forwarded unchanged to
     * ReceiverInfo as "value" once the eligibility check succeeds, and stays null until a details
     * response arrives.
     */
    private String result;
    private ProductDetailItem details;
    private ProductDetail productDetail;
    private Context mCtx;
    private Boolean isLogin;
    /**
     * When non-empty, back() returns to BannerInfo with this value as "groupId".
     */
    private String backId;
    /**
     * When true, back() returns to BannerInfo using the group id stored under "selectedProductId".
     */
    private boolean isSelectedFlag;
    /**
     * Together with secondCategoryId, this decides whether back() returns to
     * SecondaryCategoryProducts. That happens only when this is false and an id is stored.
     */
    private boolean isFromCategory;
    /**
     * Read from preferences with -1 as the default, so -1 means no category id is stored and the
     * category return is skipped.
     */
    private int secondCategoryId;

    /**
     * The only message code mHandler reacts to. Any other what value is ignored.
     */
    private static final int SUCCESS_INFO = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. The activity is
     * constructed on the main thread, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUCCESS_INFO) {
                Intent intent = new Intent(mCtx, ReceiverInfo.class);
                intent.putExtra("productId", product_id);
                intent.putExtra("value", result);
                startActivity(intent);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView must find the views before initData starts the details
        // request whose callback writes to them, and initData sets mCtx before any click handler
        // can use it.
        initView();
        initData();
        initListener();
    }


    private void initData() {
        mCtx = this;
        Intent intent = getIntent();
        // Every request and navigation in this screen uses product_id. A missing extra leaves it
        // null, and the GET query then ends in "null".
        product_id = intent.getStringExtra("id");
        backId = intent.getStringExtra("backId");
        isSelectedFlag = intent.getBooleanExtra("isSelectedFlag", false);
        isFromCategory = intent.getBooleanExtra("isFromCategory", false);
        // Read from preferences, not from the intent, so the value comes from whatever screen last
        // stored it.
        secondCategoryId = SpUtil.getInt(this, "secondCategoryId", -1);
        boolean isReCertificate = intent.getBooleanExtra("isReCertificate", false);
        // After a re-certification round, a success HUD is shown on entry, in addition to loading
        // the product.
        if(isReCertificate) {
            ProgressHUD.showHud(this, "感谢您的重新认证，\n我们会尽快确认,请耐心等待哦", R.drawable.hud_success);
        }
        // The request is asynchronous. The page stays invisible until its success callback runs.
        loadProDetailData();
    }

    private void initView() {
        setContentView(R.layout.activity_details);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        // Kept invisible until a non-"fail" details response arrives, so a failed lookup leaves
        // only the back bar on screen.
        llContent.setVisibility(View.INVISIBLE);
        img_item = (ImageView) findViewById(R.id.img_item);
        img_sold_out = (ImageView) findViewById(R.id.img_sold_out);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_function = (TextView) findViewById(R.id.tv_function);
        webview = (WebView) findViewById(R.id.web);
    }

    private void initListener() {
        ll_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the three conditions leads to back(), which applies its own priority
                // order: category first, then the selected flag, then backId. If none holds, the
                // screen just finishes. Unlike onBackPressed, this path does not finish the
                // activity after back().
                if (isSelectedFlag) {
                    back();
                } else if (!TextUtils.isEmpty(backId)) {
                    back();
                } else if(!isFromCategory && secondCategoryId != -1){
                    back();
                }else {
                    finish();
                }
            }
        });

        tv_pay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengUtil.productDetailBuy(ProductDetails.this);
                // The login flag is re-read from preferences on every tap, so a login done in
                // AdminCenterPage is picked up on the next tap without reloading.
                isLogin = SpUtil.getBoolean(ProductDetails.this, "isLogin", false);
                if (!isLogin) {
                    // Sets the "looking" preference to true before opening the login page.
                    SpUtil.putBoolean(ProductDetails.this, "looking", true);
                    startActivity(new Intent(mCtx, AdminCenterPage.class));
                } else {
                    showProgressHud(tv_pay);
                    // first check user if eligible
                    RequestParams params = new RequestParams();
                    Map<String, Object> paramMap = new HashMap<>();
                    // The token fields are added to the same map that later carries "products", so
                    // both travel inside one JSON string.
                    addToken2Params(paramMap);
                    List<Map<String, Object>> products = new ArrayList<>();
                    Gson gson = new Gson();
                    Map<String, Object> product = new HashMap<>();
                    product.put("product_id", product_id);
                    product.put("number_of_items", "1");
                    products.add(product);
                    // products is encoded on its own first, so its value is a JSON string nested
                    // inside the outer JSON. For id 42 the map holds products =
                    // "[{\"product_id\":\"42\",\"number_of_items\":\"1\"}]" next to the token
                    // fields.
                    String arrayJson = gson.toJson(products);
                    paramMap.put("products", arrayJson);

                    // The whole payload goes as a single form field, androidParam, holding the
                    // outer JSON text.
                    params.put("androidParam", gson.toJson(paramMap));
                    // The server answers with a JSON body that has a "status" field. For any
                    // status other than "success", a "message" field selects the branch below.
                    NetUtil.post("/v1/annieAuthProcess/judge_user_status_new.shtml", params, new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            // The HUD is dismissed before parsing, so it also closes when the body
                            // is not valid JSON and the catch below only prints the stack trace.
                            dismissHud(tv_pay);
                            try {
                                JSONObject resultJson = new JSONObject(responseBody);
                                // getString throws JSONException if "status" is missing. The catch
                                // at the end then skips all the branches, and nothing is shown.
                                String status = resultJson.getString("status");
                                // The product id is saved to preferences for every parsed status,
                                // not only for success.
                                SpUtil.putStr(mCtx, "productId", product_id);
                                if ("success".equals(status)) {
                                    // Starting ReceiverInfo goes through mHandler, which adds the
                                    // product id and the raw details body as extras.
                                    mHandler.sendEmptyMessage(SUCCESS_INFO);
                                } else {
                                    String msg = resultJson.getString("message");
                                    if ("user_not_exist".equals(msg)) {
                                        // The right button's listener is attached after
                                        // showAlertDialog returns, so it targets whichever button
                                        // that call leaves in btnRight.
                                        showAlertDialog(R.string.user_not_exist, -1, R.string.btn_customer_service);
                                        // Only this branch checks btnRight for null before
                                        // attaching the listener.
                                        if (null != btnRight) {
                                            btnRight.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    if (null != alert && alert.isShowing()) {
                                                        alert.dismiss();
                                                    }
                                                    // ACTION_DIAL opens the dialer with the number
                                                    // filled in. The user still has to place the call.
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                                                            + "01000000000"));
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else if ("already_over".equals(msg)) {
                                        // Leads to OrderList after the dialog is dismissed.
                                        showAlertDialog(R.string.order_over_due, -1, R.string.btn_refund);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dialogToRepayConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                                startActivity(new Intent(mCtx, OrderList.class));
                                            }
                                        });
                                    } else if ("black_list".equals(msg) || "grey_list".equals(msg)
                                            || "is_not_target_user".equals(msg)) {
                                        // Three refusal messages share one dialog, whose only
                                        // action is closing it.
                                        inNotTargetList();
                                    } else if ("wait_for_auth_result".equals(msg)) {
                                        showAlertDialog(R.string.orderlist_base_authing, -1, R.string.btn_know);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dialogAuthingConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                            }
                                        });
                                    } else if ("auth_tb_fail".equals(msg)) {
                                        showAlertDialog(R.string.order_tb_fail, -1, R.string.btn_ok);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
											public void onClick(View v) {
                                                UMengUtil.dialogTbFailConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                                // Passes true as isReAuth. The "auth_tb_please"
                                                // branch passes false for a first authorization.
                                                authTb(true);
                                            }
                                        });
                                    } else if ("auth_tb_please".equals(msg)) {
                                        // These dialogs use btnAnnieRight and dialogBasic rather than
                                        // btnRight and alert.
                                        showAnnieDialog(R.drawable.hud_taobao, 0, "哎呀，您的额度不够了！", "Annie邀请您授权淘宝账户， \n即可提升信用额度", "下次吧",
                                                "去认证");
                                        btnAnnieRight.setOnClickListener(new OnClickListener() {

                                            @Override
											public void onClick(View v) {
                                                UMengUtil.dialogAuthTbConfirm(mCtx);
                                                if (null != dialogBasic && dialogBasic.isShowing()) {
                                                    dialogBasic.dismiss();
                                                }
                                                // Opens AuthorizationActivity with isReAuth false.
                                                authTb(false);
                                            }
                                        });

                                    } else if ("not_enough_credits".equals(msg)) {
                                        showAlertDialog(R.string.order_not_enough_credit, -1, R.string.btn_know);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dialogCreditNotEnough(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                            }
                                        });
                                    } else if ("contact_upload_please".equals(msg)) {
                                        showAnnieDialog(R.drawable.hud_contact, 0, "哎呀，您的额度不够了！",
                                                "Annie邀请您开启通讯录，\n即可提升信用额度!", "下次吧", "去开启");
                                        btnAnnieRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dialogOpenAddressBookConfirm(mCtx);
                                                if (null != dialogBasic && dialogBasic.isShowing()) {
                                                    dialogBasic.dismiss();
                                                }
                                                // auth contacts
                                                startActivity(new Intent(mCtx, AddressBookActivity.class));
                                            }
                                        });

                                    } else if ("no_person_info".equals(msg)) {
                                        showAnnieDialog(R.drawable.hud_annie, R.drawable.hud_idcard,
                                                "Annie邀请您进行实名认证", "领取信用额度，享受精选好货", "下次吧", "去认证");
                                        btnAnnieRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dialogToAuthConfirm(mCtx);
                                                if (dialogBasic != null && dialogBasic.isShowing()) {
                                                    dialogBasic.dismiss();
                                                }
                                                // This refusal sends the user to
                                                // PersonalInfoActivity with no authedList extra. The
                                                // no_id_photo, no_contact and no_auth_bankcard
                                                // branches all send one.
                                                startActivity(new Intent(mCtx, PersonalInfoActivity.class));
                                            }
                                        });

                                    } else if ("no_id_photo".equals(msg)) {
                                        showAlertDialog(R.string.order_auth_not_complete, R.string.btn_not_buy,
                                                R.string.btn_go_verification);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dailogToAgainAuthConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                                // The no_id_photo case sends authedList [true,
                                                // false, false].
                                                Intent intent = new Intent(mCtx, PersonalInfoActivity.class);
                                                boolean[] authedList = new boolean[3];
                                                authedList[0] = true;
                                                intent.putExtra("authedList", authedList);
                                                startActivity(intent);
                                            }
                                        });

                                    } else if ("no_contact".equals(msg)) {
                                        showAlertDialog(R.string.order_auth_not_complete, R.string.btn_not_buy,
                                                R.string.btn_go_verification);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dailogToAgainAuthConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                                Intent intent = new Intent(mCtx, PersonalInfoActivity.class);
                                                // The no_contact case sends all three entries as
                                                // true.
                                                boolean[] authedList = new boolean[3];
                                                authedList[0] = true;
                                                authedList[1] = true;
                                                authedList[2] = true;
                                                intent.putExtra("authedList", authedList);
                                                startActivity(intent);
                                            }
                                        });

                                    } else if ("no_auth_bankcard".equals(msg)) {
                                        showAlertDialog(R.string.order_auth_not_complete, R.string.btn_not_buy,
                                                R.string.btn_go_verification);
                                        btnRight.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMengUtil.dailogToAgainAuthConfirm(mCtx);
                                                if (null != alert && alert.isShowing()) {
                                                    alert.dismiss();
                                                }
                                                Intent intent = new Intent(mCtx, PersonalInfoActivity.class);
                                                // The no_auth_bankcard case sends [true, true,
                                                // false]. The third entry is left at its default
                                                // false.
                                                boolean[] authedList = new boolean[3];
                                                authedList[0] = true;
                                                authedList[1] = true;
                                                // 重新认证银行卡时银行卡验证置为false
                                                intent.putExtra("authedList", authedList);
                                                startActivity(intent);
                                            }
                                        });

                                    } else if ("network_error".equals(msg)) {
                                        // A reported network error shows a HUD with no button to
                                        // wire, unlike the other refusals.
                                        ProgressHUD.showHud(mCtx, "哎呦，网络连接失败\n请检查网络或稍后重试", R.drawable.hud_network);
                                    } else {
                                        // Any message not matched above is treated as a JSON list
                                        // of failed basic-info checks.
                                        basicInfoAuthFail(msg);
                                    } // all exceptions
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                            dismissHud(tv_pay);
                            // A transport-level failure only shows a HUD. No preference is written
                            // and no dialog opens.
                            ProgressHUD.showHud(mCtx, "请求服务器失败", R.drawable.hud_network);

                        }

                    });

                }
            }
        });
    }

    /**
     * request data
     */
    private void loadProDetailData() {
        // product_id is appended directly to the query string. Views are touched only from the
        // callbacks, which TextHttpResponseHandler delivers on the thread that created it.
        NetUtil.get("/v2/products/get_product_details_and_status.shtml?product_id=" + product_id, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {

                // The body is saved before parsing, so result holds the text of the latest
                // response even when its status is "fail".
                result = responseBody;
                productDetail = JsonUtil.parseJsonToBean(responseBody, ProductDetail.class);
                // TextUtils.equals also handles a null status. Only the literal "fail" keeps the
                // page hidden.
                if (TextUtils.equals("fail", productDetail.getStatus())) {
                    ToastUtils.showToast("对不起，没有商品信息");
                } else {
                    // A "sell_out" status still renders the product, but the pay button is
                    // disabled and grayed, and the sold-out image is shown.
                    llContent.setVisibility(View.VISIBLE);
                    // change click style
                    if ("sell_out".equals(productDetail.getStatus())) {
                        tv_pay.setClickable(false);
                        tv_pay.setBackgroundColor(CommonUtils.getColor(R.color.text_gray));
                        img_sold_out.setVisibility(View.VISIBLE);
                    }
                    // The image path from the response is joined to a fixed host prefix before
                    // ImageLoader loads it.
                    details = productDetail.getProduct_details();
                    ImageLoader.getInstance().displayImage(
                            "http://static.example/" + details.getProduct_image(), img_item);
                    // Both tv_function and tv_title show the product name.
                    tv_function.setText(details.getProduct_name());
                    tv_title.setText(details.getProduct_name());
                    // The price view shows the per-installment cost string as received, without
                    // formatting.
                    tv_price.setText(details.getCost_for_each_installment());
                    // JavaScript is enabled and LOAD_DEFAULT caching is used before the page loads
                    // the product's content URL from the response.
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    webview.loadUrl(details.getProduct_details_content_url());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                ToastUtils.showToast("请求服务器失败");
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 取消弹出层
        if (null != alert && alert.isShowing()) {
            // The alert is dismissed and cleared whenever the activity resumes. A dialog whose
            // button opened another screen is therefore gone on return, since its own click
            // handler may not have dismissed it.
            alert.dismiss();
            alert = null;
        }
    }

    /**
     * Shown for black_list, grey_list and is_not_target_user. The button only closes the dialog.
     */
    private void inNotTargetList() {
        showAlertDialog(R.string.thanks_user_annie_info, -1, R.string.btn_know);
        btnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengUtil.dialogCreditNotEnough(mCtx);
                if (null != alert && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        });
    }

    /**
     * Wraps the launch of AuthorizationActivity. isReAuth is true after a failed authorization and
     * false for a first one.
     */
    private void authTb(boolean isReAuth) {
        Intent intent = new Intent(mCtx, AuthorizationActivity.class);
        intent.putExtra("isReAuth", isReAuth);
        startActivity(intent);
    }

    /** deal with basic info fail list */
    private void basicInfoAuthFail(String msg) {
        // The refusal message is itself parsed as a JSON object holding base_auth_fail_info. If
        // msg is not JSON, or the key is missing, the JSONException is caught and the message is
        // shown as a toast instead of a dialog.
        try {
            JSONObject json = new JSONObject(msg);
            final JSONArray jsonArray = json.getJSONArray("base_auth_fail_info");
            // authFailArr has four slots: 0 person info, 1 ID photos, 2 bank card, 3 contacts.
            // Contacts and bank card are stored in the reverse order of their checks below.
            int len = jsonArray.length();
            boolean[] authFailArr = new boolean[4];
            StringBuilder buff = new StringBuilder();
            buff.append("您的");
            // Entries are matched in array order, and each match appends its label plus "/".
            // Unknown entries are skipped without changing the array or the text.
            for (int i = 0; i < len; i++) {
                if ("person_info_auth_fail".equals(jsonArray.get(i))) {
                    authFailArr[0] = true;// person info
                    buff.append("本人信息/");
                } else if ("id_photo_auth_fail".equals(jsonArray.get(i))) {
                    authFailArr[1] = true;// id photos
                    buff.append("身份证照片/");
                } else if ("contact_auth_fail".equals(jsonArray.get(i))) {
                    authFailArr[3] = true;// contacts
                    buff.append("联系人信息/");
                } else if ("bankcard_auth_fail".equals(jsonArray.get(i))) {
                    authFailArr[2] = true;// bankcard
                    buff.append("银行卡/");
                }
            }
            String errorText = buff.toString();
            // Only the last separator is trimmed. For ["id_photo_auth_fail", "bankcard_auth_fail"]
            // the text becomes "您的身份证照片/银行卡", and authFailArr is [false, true, true, false].
            if (errorText.endsWith("/")) {
                errorText = errorText.substring(0, errorText.length() - 1);
            }
            // With an empty array or only unknown entries, no separator is added, and the text is
            // just "您的" followed by this suffix.
            errorText += "没有通过\n\n请重新完善";
            showAlertDialog(errorText);
            // The array and authFailArr are captured by the listener, so the click uses the state
            // from the time the dialog was built.
            btnRight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UMengUtil.dialogAuthFailConfirm(mCtx);
                    Intent intent = null;
                    String firstFail = "";// only the first failure picks the target page
                    try {
                        // For an empty array, getString(0) throws. firstFail stays "", no target
                        // is chosen, and the click returns without leaving the dialog.
                        firstFail = jsonArray.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if ("person_info_auth_fail".equals(firstFail)) {
                        intent = new Intent(mCtx, PersonalInfoActivity.class);
                    } else if ("id_photo_auth_fail".equals(firstFail)) {
                        intent = new Intent(mCtx, RealNameCertificate.class);
                    } else if ("contact_auth_fail".equals(firstFail)) {
                        intent = new Intent(mCtx, ContactInfoActivity.class);
                    } else if ("bankcard_auth_fail".equals(firstFail)) {
                        intent = new Intent(mCtx, BankCardCertificate.class);
                    }
                    // An unrecognized first entry also ends here, so later recognized entries
                    // never choose the page.
                    if (intent == null) {
                        return;
                    }
                    intent.putExtra("authFail", true);
                    // The full four-slot array is passed along, even though only the first failure
                    // picks the page.
                    intent.putExtra("authFailList", authFailArr);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(msg);
        }
    }

    /**
     * This one-argument overload builds a new Dialog and replaces the shared alert, btnLeft and
     * btnRight fields. Callers must attach the right button's listener after calling it. The left
     * button always shows the btn_not_buy text and the right button the btn_go_complete text.
     */
    private void showAlertDialog(String content) {
        alert = new Dialog(mCtx, R.style.Theme_Transparent);
        // The title is looked up inside the inflated dialog layout, not the activity, so the
        // activity's tv_title is not changed.
        View alertView = ((Activity) mCtx).getLayoutInflater().inflate(R.layout.toast_window, null);
        TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
        btnLeft = (Button) alertView.findViewById(R.id.btn_left);
        String cancelMsg = CommonUtils.getString(R.string.btn_not_buy);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(cancelMsg);
        // The left button dismisses through the alert field. That field still points at this
        // dialog unless a later showAlertDialog call or onResume has replaced or cleared it.
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengUtil.dialogAuthFailCancel(mCtx);
                alert.dismiss();
            }
        });
        // btnRight gets its text here, but its listener is attached by the caller.
        btnRight = (Button) alertView.findViewById(R.id.btn_right);
        tvTitle.setText(content);
        btnRight.setText(CommonUtils.getString(R.string.btn_go_complete));
        alert.setContentView(alertView);
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // back() starts the target screen first, then super.onBackPressed() finishes this one.
        // When none of back()'s cases match, only the finish happens.
        back();
        super.onBackPressed();
    }

    private void back(){

        // The category return comes first. For example, with isFromCategory false, a stored id 5
        // and isSelectedFlag true, the user goes to SecondaryCategoryProducts with id 5 and
        // BannerInfo is skipped.
        if (!isFromCategory && secondCategoryId != -1) {
            Intent intent = new Intent(this, SecondaryCategoryProducts.class);
            intent.putExtra("id", secondCategoryId);
            intent.putExtra("isFromProDetail", true);
            startActivity(intent);
        } else if (isSelectedFlag) {
            Intent intent = new Intent(this, BannerInfo.class);
            intent.putExtra("groupId", SpUtil.getStr(this, "selectedProductId", ""));
            intent.putExtra("isSelectedFlag", true);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(backId)) {
            Intent intent = new Intent(this, BannerInfo.class);
            intent.putExtra("groupId", backId);
            intent.putExtra("isSelectedFlag", true);
            startActivity(intent);
        }
    }

    @Override
    protected void showUmengStatistic(int contentId) {
        // Maps a dialog's content string id to the matching UMengUtil cancel call. Any other id is
        // ignored.
        switch (contentId) {
            case R.string.order_auth_tb:
                UMengUtil.dialogAuthTbCancel(mCtx);
                break;
            case R.string.order_upload_contacts:
                UMengUtil.dialogOpenAddressBookCancel(mCtx);
                break;
            case R.string.order_auth_credit:
                UMengUtil.dialogToAuthCancel(this);
                break;
            case R.string.order_auth_not_complete:
                UMengUtil.dailogToAgainAuthCancel(mCtx);
                break;
            case R.string.order_auth_fail:
                UMengUtil.dialogAuthFailCancel(mCtx);
                break;
            default:
                break;
        }
    }

}
