/*
 * Collects an emergency contact's name, phone number and relation (worker is 1, student is 0),
 * checks it against the user's own details and submits it. On confirm, addContactInfo validates
 * the form and posts CHECKUSERINFO to the handler. checkUserName then fetches the owner name and,
 * unless the contact matches the user's own name or token username, posts CHECKCONTACTINFO, whose
 * checkContactInfo submits the contact and routes on the server reply. The authFail extra selects
 * an alternate layout, and on resume it can prefill the form from the server. toNextActivity
 * chooses where to go after a re-auth success or a cancel.
 */
package com.dradeto.v1.activity.certificate;

import android.content.Context;
import android.content.Intent;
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

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.Token;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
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

public class ContactInfoActivity extends BasicActivity implements View.OnClickListener {

  private Button               bt_contact_confirm;
  private EditText             et_contact_name;
  private EditText             et_contact_phone;
  /**
   * Starts at 1, the value setWorker writes, so a form whose selector was never touched submits
   * relation 1.
   */
  private int                  relation = 1;
  /**
   * Trimmed snapshots taken by addContactInfo; checkUserName and checkContactInfo read these
   * rather than the EditTexts, so they send what was typed at confirm time.
   */
  private String               name;
  private String               phone;
  private LinearLayout         ll_worker;
  private LinearLayout         ll_student;
  private ImageView            iv_worker;
  private TextView             tv_worker;
  private ImageView            iv_student;
  private TextView             tv_student;
  private final int            CHECKUSERINFO     = 100;
  private final int            CHECKCONTACTINFO  = 200;
  /**
   * Filled by checkUserName from the server's owner field and the stored token, and used only for
   * the same-person comparison.
   */
  private String               userName;
  private String               userNumber;
  private TextView             tv_cancel;
  private boolean              authFail;
  private boolean              isFromOrder;
  private boolean[]            authFailLists;
  private boolean[]            authedLists;
  /**
   * Each validation step runs as its own message on this handler, so the next request starts from
   * a fresh handler call rather than inside the previous network callback.
   */
  private Handler              handler           = new Handler() {
                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                     switch (msg.what) {
                                                     case CHECKUSERINFO:
                                                       checkUserName();
                                                       break;
                                                     case CHECKCONTACTINFO:
                                                       checkContactInfo();
                                                       break;
                                                     }
                                                   }
                                                 };

  /**
   * initView must run before initEvent, because initEvent sets listeners on the views that
   * initView looks up.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initView();
    initEvent();
  }

  private void initEvent() {
    bt_contact_confirm.setOnClickListener(this);
    ll_student.setOnClickListener(this);
    ll_worker.setOnClickListener(this);
    tv_cancel.setOnClickListener(this);
  }

  /**
   * Both layouts must contain every id looked up here, since initEvent and later methods use these
   * views without null checks.
   */
  private void initView() {
    authFail = getIntent().getBooleanExtra("authFail", false);
    if (authFail) {
      setContentView(R.layout.activity_contact_info_error);
    } else {
      setContentView(R.layout.activity_contact_info);
    }

    et_contact_name = (EditText) findViewById(R.id.et_contact_name);
    et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
    bt_contact_confirm = (Button) findViewById(R.id.bt_contact_confirm);
    ll_student = (LinearLayout) findViewById(R.id.ll_student);
    ll_worker = (LinearLayout) findViewById(R.id.ll_worker);
    iv_worker = (ImageView) findViewById(R.id.iv_worker);
    tv_worker = (TextView) findViewById(R.id.tv_worker);
    iv_student = (ImageView) findViewById(R.id.iv_student);
    tv_student = (TextView) findViewById(R.id.tv_student);
    tv_cancel = (TextView) findViewById(R.id.tv_cancel);

    List<EditText> editList = new ArrayList<EditText>();
    editList.add(et_contact_name);
    setEditorAction(editList);
  }

  /**
   * The extras are re-read on every resume, and isFromOrder is only ever set here. toNextActivity
   * and the abnormal-result intents depend on it.
   */
  @Override
  protected void onResume() {
    super.onResume();

    authFail = getIntent().getBooleanExtra("authFail", false);
    isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
    if (authFail) {
      authFailLists = getIntent().getBooleanArrayExtra("authFailList");
      // The length check guards the index. Only the entry at position 3 of the failure list
      // triggers a prefill from the server.
      if (authFailLists != null && authFailLists.length > 3 && authFailLists[3]) {
        // The flag is cleared after the first prefill, so a later resume keeps what the user
        // typed before the activity was paused.
        getContactInfo();
        authFailLists[3] = false;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.tv_cancel:
      UMengUtil.contactCancel(this);
      popAlert();
      break;
    case R.id.ll_worker:
      setWorker();
      break;
    case R.id.ll_student:
      setStudent();
      break;
    case R.id.bt_contact_confirm:
      addContactInfo();
      break;
    }
  }

  /**
   * showAlertDialog, inherited from the base class, sets up alert, btnLeft and btnRight. The right
   * button only closes the dialog and keeps the user on this form. The left button finishes the
   * activity and navigates with isCancel true, so no re-auth markers are passed on.
   */
  private void popAlert() {
    showAlertDialog(R.string.order_basic_info, R.string.btn_not_buy, R.string.btn_go_complete);
    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UMengUtil.dialogCertificateStayConfirm(ContactInfoActivity.this);

        if (alert != null && alert.isShowing()) {
          alert.dismiss();
        }
      }
    });
    btnLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UMengUtil.dialogCertificateStayCancel(ContactInfoActivity.this);

        if (alert != null && alert.isShowing()) {
          alert.dismiss();
        }
        finish();
        toNextActivity(true);
      }
    });
  }

  /**
   * Empty fields are rejected first. The phone is then checked only by length: "1381234567" has 10
   * characters and is refused, while any 11 characters pass, since digits are not checked. Only a
   * passing form starts the two-step server check.
   */
  private void addContactInfo() {
    name = et_contact_name.getText().toString().trim();
    phone = et_contact_phone.getText().toString().trim();
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || (relation != 0 && relation != 1)) {
      ProgressHUD.showHud(this, "所有输入项都不能为空", -1);
    } else {
      if (phone.length() != 11) {
        ProgressHUD.showHud(this, "请输入正确的联系电话", -1);
        et_contact_phone.requestFocus();
      } else {
        handler.sendEmptyMessage(CHECKUSERINFO);
      }
    }
  }

  /**
   * Picks one of three destinations. A caller that came from an order goes to OrderList. An admin
   * goes to MainActivity at the stored tab index, defaulting to 2. Anyone else goes to
   * ProductDetails for the stored productId, defaulting to "0". Only when isCancel is false does
   * each route carry its re-auth marker: the isReAuth extra, the isAdminReAuth preference, or the
   * isReCertificate extra.
   */
  private void toNextActivity(boolean isCancel) {
    Intent intent = null;
    if (isFromOrder) {
      intent = new Intent(this, OrderList.class);
      intent.putExtra("isFromOrder", true);
      if (!isCancel) {
        intent.putExtra("isReAuth", true);
      }
    } else {
      if (SpUtil.getBoolean(this, "isAdmin", false)) {
        if (!isCancel) {
          SpUtil.putBoolean(this, "isAdminReAuth", true);
        }
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", SpUtil.getInt(this, "index", 2));
      } else {
        intent = new Intent(this, ProductDetails.class);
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
   * On ACTION_DOWN, the keyboard is hidden when isShouldHideInput reports it for the name field,
   * and the event then goes through normal dispatch. Other actions go to the window first and fall
   * back to onTouchEvent, matching the platform's default order.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean dispatchTouchEvent = false;
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (isShouldHideInput(et_contact_name, ev)) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(et_contact_name.getWindowToken(), 0);
        }
      }
      dispatchTouchEvent = super.dispatchTouchEvent(ev);
    } else {
      if (getWindow().superDispatchTouchEvent(ev)) {
        dispatchTouchEvent = true;
      } else {
        dispatchTouchEvent = onTouchEvent(ev);
      }
    }
    return dispatchTouchEvent;
  }

  /**
   * Highlights the worker option, greys out the student one and sets relation to 1. setStudent
   * mirrors this with relation 0.
   */
  private void setWorker() {
    iv_worker.setImageResource(R.drawable.icon_circle2);
    iv_student.setImageResource(R.drawable.icon_circle1);
    tv_worker.setTextColor(CommonUtils.getColor(R.color.verification_able));
    tv_student.setTextColor(CommonUtils.getColor(R.color.verification_unable));
    relation = 1;
  }

  private void setStudent() {
    iv_worker.setImageResource(R.drawable.icon_circle1);
    iv_student.setImageResource(R.drawable.icon_circle2);
    tv_student.setTextColor(CommonUtils.getColor(R.color.verification_able));
    tv_worker.setTextColor(CommonUtils.getColor(R.color.verification_unable));
    relation = 0;
  }

  /**
   * Sends only the token, as JSON in the androidParam field. On success it fills both fields and
   * the selector. A relation other than 0 or 1 leaves the selector as it was, and a malformed
   * reply is only logged.
   */
  private void getContactInfo() {
    RequestParams params = new RequestParams();
    Map<String, Object> paramMap = new HashMap<String, Object>();
    addToken2Params(paramMap);

    Gson gson = new Gson();
    String paramStr = gson.toJson(paramMap);
    params.put("androidParam", paramStr);
    NetUtil.post("/v2/annieAuthProcess/get_contact_info.shtml", params, new TextHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
          JSONObject resultJson = new JSONObject(responseString);
          String status = resultJson.getString("status");
          if ("success".equals(status)) {
            JSONObject json = resultJson.getJSONObject("message");
            String name = json.getString("linkUserName");
            String telephone = json.getString("linkTelephone");
            int rela = json.getInt("relation");

            et_contact_name.setText(name);
            et_contact_phone.setText(telephone);
            if (rela == 1) {
              setWorker();
            } else if (rela == 0) {
              setStudent();
            }
          } else {
            ToastUtils.showToast("获取联系人失败");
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

  @Override
  public void onBackPressed() {
    UMengUtil.contactReturn(this);
    super.onBackPressed();
  }

  /**
   * Shows the progress HUD on the confirm button. The HUD is dismissed here only when the contact
   * matches the user. Otherwise it stays up until checkContactInfo's callbacks dismiss it.
   */
  private void checkUserName() {
    showProgressHud(bt_contact_confirm);
    RequestParams params = new RequestParams();
    Map<String, Object> paramMap = new HashMap<String, Object>();
    addToken2Params(paramMap);

    String paramStr = JsonUtil.parseMapToJson(paramMap);
    params.put("androidParam", paramStr);
    NetUtil.post("/v2/annieAuthProcess/get_user_base_info.shtml", params, new TextHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {

        try {
          JSONObject resultJson = new JSONObject(responseString);
          String status = resultJson.getString("status");
          if ("success".equals(status)) {
            JSONObject json = resultJson.getJSONObject("message");
            userName = json.getString("owner");

            // The token's username is compared with the typed phone. For example, if the token
            // username is "13800000000" and the same number is typed as the contact, the
            // submission stops here.
            Token token = ContactInfoActivity.getToken();
            userNumber = token.getUsername();
            if (name.equals(userName) || userNumber.equals(phone)) {
              dismissHud(bt_contact_confirm);
              ToastUtils.showToast("联系人姓名或手机号不能与本人信息一致");
              return;
            }
          } else {
            ToastUtils.showLongToast("获取个人信息失败：" + resultJson.getString("message"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // This point is reached after a success with no match, after a non-success status and
        // after a JSON error. In the last two cases the same-person check is skipped and
        // submission continues.
        handler.sendEmptyMessage(CHECKCONTACTINFO);
      }

      // A network failure also continues to submission, so the same-person check is skipped in
      // that case as well.
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ToastUtils.showToast("请求服务器失败");
        handler.sendEmptyMessage(CHECKCONTACTINFO);
      }
    });

  }

  /**
   * Sends the name, phone and relation snapshots together with the token. Every callback path
   * dismisses the HUD first, because checkUserName left it showing.
   */
  private void checkContactInfo() {
    UMengUtil.contactConfirm(this);
    RequestParams params = new RequestParams();
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("userName", name);
    paramMap.put("telephone", phone);
    paramMap.put("relation", relation);
    addToken2Params(paramMap);

    Gson gson = new Gson();
    String paramStr = gson.toJson(paramMap);
    params.put("androidParam", paramStr);
    NetUtil.post("/v1/annieAuthProcess/add_contact_info_new.shtml", params, new TextHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        dismissHud(bt_contact_confirm);
        try {
          JSONObject resultJson = new JSONObject(responseString);
          String status = resultJson.getString("status");
          if ("success".equals(status)) {
            // After a failed auth, success returns through toNextActivity without calling finish
            // here. A first-time submission opens the credit screen and finishes this form, so
            // back does not return to it.
            if (authFail) {
              toNextActivity(false);
            } else {
              startActivity(new Intent(ContactInfoActivity.this, CreditGrantActivity.class));
              finish();
            }
          } else {
            String msg = resultJson.getString("message");
            // Only these server codes get a response. Any other message just dismisses the HUD with
            // no feedback.
            if ("cell_number_pair_not_support".equals(msg)) {
              ProgressHUD.showHud(ContactInfoActivity.this, "该手机号码不支持", R.drawable.hud_error);
              et_contact_phone.setFocusable(true);
              et_contact_phone.requestFocus();
            } else if ("black_list".equals(msg) || "grey_list".equals(msg)) {
              Intent intent = new Intent(ContactInfoActivity.this, AbnormalActivity.class);
              intent.putExtra("source", "black_gray");
              intent.putExtra("isRecertificate", authFail);
              intent.putExtra("isFromOrder", isFromOrder);
              startActivity(intent);
            } else if ("is_not_target_user".equals(msg)) {
              Intent intent = new Intent(ContactInfoActivity.this, AbnormalActivity.class);
              intent.putExtra("isFromOrder", isFromOrder);
              intent.putExtra("isRecertificate", authFail);
              intent.putExtra("source", "notTarget");
              startActivity(intent);
            } else if ("user_info_is_null".equals(msg)) {
              ProgressHUD.showHud(ContactInfoActivity.this, "您的信息为空，请重新填写", R.drawable.hud_error);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtils.showLongToast("请求服务器失败 ");
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        dismissHud(bt_contact_confirm);
        ToastUtils.showLongToast("请求服务器失败 ");
      }
    });
  }
}
