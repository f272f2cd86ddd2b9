/*
 * Shows the credit amount granted after the contact step and lets the user continue. initData
 * posts the device IMEI plus the token and writes the whole-number part of the returned amount
 * into tv_credit_money. The confirm button sends admins to MainActivity at the stored tab index,
 * defaulting to 2, and others to ProductDetails for the stored productId, defaulting to "0".
 * initView must run first, because initData and initEvent both use the views it looks up.
 */
package com.dradeto.v1.activity.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditGrantActivity extends BasicActivity {

  private Button    bt_credit_confirm;
  private TextView  tv_credit_money;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initView();
    initData();
    initEvent();
  }

  /**
   * Unlike ContactInfoActivity.toNextActivity, this adds no re-certification marker. It also does
   * not finish, so back from the next screen returns here.
   */
  private void initEvent() {
    bt_credit_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = null;
        if (SpUtil.getBoolean(CreditGrantActivity.this, "isAdmin", false)) {
          intent = new Intent(CreditGrantActivity.this, MainActivity.class);
          intent.putExtra("index", SpUtil.getInt(CreditGrantActivity.this, "index", 2));
        } else {
          intent = new Intent(CreditGrantActivity.this, ProductDetails.class);
          intent.putExtra("id", SpUtil.getStr(CreditGrantActivity.this, "productId", "0"));
          intent.putExtra("isSelectedFlag", true);
        }
        startActivity(intent);
      }
    });
  }

  /**
   * The IMEI goes into the JSON request as phoneIdentityNo, alongside the token. A non-success
   * status and a malformed reply show the same error HUD, while a network failure shows only a
   * toast.
   */
  private void initData() {
    RequestParams params = new RequestParams();
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("phoneIdentityNo", CommonUtils.getIMEI(this));
    addToken2Params(paramMap);

    Gson gson = new Gson();
    String paramStr = gson.toJson(paramMap);
    params.put("androidParam", paramStr);
    NetUtil.post("/v1/annieAuthProcess/show_annie_amount_with_phoneIdentityNo.shtml", params, new TextHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
          JSONObject json = new JSONObject(responseString);
          if ("success".equals(json.getString("status"))) {
            String amount = json.getString("amount");
            // show the whole-number part only; amounts without decimals are shown as they are
            int dot = amount.indexOf(".");
            // For example, "1500.00" is shown as "￥1500", and "800" is shown as "￥800".
            tv_credit_money.setText("￥" + (dot >= 0 ? amount.substring(0, dot) : amount));
          } else {
            ProgressHUD.showHud(CreditGrantActivity.this, "从服务器获取额度，失败", R.drawable.hud_error);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          ProgressHUD.showHud(CreditGrantActivity.this, "从服务器获取额度，失败", R.drawable.hud_error);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ToastUtils.showLongToast("请求服务器失败 ");
      }
    });
  }

  /**
   * The back row is made INVISIBLE rather than GONE, so it still takes up its space in the header.
   */
  private void initView() {
    setContentView(R.layout.activity_credit_grant);
    bt_credit_confirm = (Button) findViewById(R.id.bt_credit_confirm);
    tv_credit_money = (TextView) findViewById(R.id.tv_credit_money);

    TextView tv_function = (TextView) findViewById(R.id.tv_function);
    tv_function.setText("领取额度成功");
    LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
    ll_back.setVisibility(LinearLayout.INVISIBLE);
  }
}
