/*
 * Shows the screen after a credit limit has been raised, loads the raised amount from the server
 * and, on confirm, sends the user to the next screen. onCreate must call initView, initData and
 * initListener in that order, because initData uses the bound views and initListener uses mCtx,
 * which initData sets. authType comes from the launching intent and picks the confirm path. Type 3
 * navigates at once. Any other type first asks the server whether contacts were uploaded. The
 * "isAdmin" preference picks the target: MainActivity at a tab index, or ProductDetails for the
 * stored product id.
 */
package com.dradeto.v1.activity.certificate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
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

public class UpgradeCreditActivity extends BasicActivity{

	/**
	 * Set to this in initData. It stays null until then and is shared by the click listener and
	 * both network callbacks.
	 */
	private Context mCtx;

	private TextView tv_upgrade_money,tv_one_day;

	private Button btn_confirm;

	/**
	 * Read from the "auth_type" extra and -1 when the extra is absent. A value of 2 shows the
	 * one-day label, and a value of 3 skips the contact check on confirm.
	 */
	private int authType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 3 navigates without a request. Every other value, including -1, goes
				// through checkContact first.
				if(authType == 3){
					Intent intent = null;
					if(SpUtil.getBoolean(mCtx, "isAdmin", false)){
						intent = new Intent(mCtx,MainActivity.class);
						// The tab index is fixed at 2 here, while checkContact reads the stored
						// "index" preference and only falls back to 2.
						intent.putExtra("index", 2);
					}else{
						intent = new Intent(mCtx,ProductDetails.class);
					intent.putExtra("id", SpUtil.getStr(UpgradeCreditActivity.this, "productId", "0"));	//产品编号
					intent.putExtra("isSelectedFlag", true);
					}
					UpgradeCreditActivity.this.startActivity(intent);
				}else{
					// The target screen is chosen only after the server answers, inside the
					// response callback.
					checkContact(); 
				}
				
			}
		});
	}
	
	/**
	 * 判断是否上传过通讯录
	 */
	private void checkContact() {
		// Both callbacks below dismiss this HUD, so it never stays up after a response or a
		// failure.
		showProgressHud(btn_confirm);
		RequestParams params = new RequestParams();
		
		Map<String,Object> paramMap = new HashMap<String,Object>();
		addToken2Params(paramMap);
		
		Gson gson = new Gson();
		String paramStr = gson.toJson(paramMap);
		// The whole parameter map goes as one JSON string under the single form field
		// "androidParam".
		params.put("androidParam", paramStr);
		
		NetUtil.post("/v1/annieAuthProcess/contacts_info_is_exist.shtml", params, new
				TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						dismissHud(btn_confirm);
						try {
							JSONObject json = new JSONObject(responseBody);
							// getString throws JSONException when a key is missing, which ends in
							// the catch block and its server-failure toast.
							String status = json.getString("status");
							String msg = json.getString("message");
							if ("success".equals(status)) {
								// With a success status, only these two messages lead anywhere;
								// any other message starts nothing.
								if("upload_contact_already_exist".equals(msg)){
									Intent intent = null;
									if(SpUtil.getBoolean(mCtx, "isAdmin", false)){
										intent = new Intent(mCtx,MainActivity.class);
										intent.putExtra("index", SpUtil.getInt(mCtx, "index", 2));
									}else{
										intent = new Intent(mCtx,ProductDetails.class);
									intent.putExtra("id", SpUtil.getStr(mCtx, "productId", "0"));	//产品编号
									intent.putExtra("isSelectedFlag", true);
									}
									startActivity(intent);
								}else if("upload_contact_not_exist".equals(msg)){
									// Contacts are not uploaded yet, so the user goes to the
									// address book screen instead of onward.
									startActivity(new Intent(mCtx,AddressBookActivity.class));
								}
							}else{
								// A non-success status shows the server's message in the toast,
								// for example "fail : xyz".
								ToastUtils.showToast("fail : " + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast("请求服务器失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						dismissHud(btn_confirm);
						ToastUtils.showToast("请求服务器失败");
					}
				});
		
	}
	
	private void initData() {
		mCtx = this;
		authType = getIntent().getIntExtra("auth_type", -1);
		// INVISIBLE keeps the label's space in the layout, so the screen's layout does not shift
		// between auth types.
		if(authType == 2){
			tv_one_day.setVisibility(View.VISIBLE);
		}else{
			tv_one_day.setVisibility(View.INVISIBLE);
		}
		RequestParams params = new RequestParams();
		Map<String,Object> paramMap = new HashMap<String,Object>();
		addToken2Params(paramMap);
		// auth_type is sent along so the server returns the amount that belongs to this
		// certification type.
		paramMap.put("auth_type", authType);
		Gson gson = new Gson();
		String paramStr = gson.toJson(paramMap);
		params.put("androidParam", paramStr);
		
		NetUtil.post("/v2/annieAuthProcess/get_develop_credit_amount.shtml", params, new
				TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseBody) {
						try {
							JSONObject resultJson = new JSONObject(responseBody);
							String status = resultJson.getString("status");
							if("success".equals(status)){
								String develop_amount = resultJson.getString("develop_amount");
								// 去掉小数部分，没有小数点时整体显示
								int dotIndex = develop_amount.indexOf(".");
								// For example, "5000.00" gives dotIndex 4 and shows "￥5000", while
								// "800" has no dot and shows "￥800".
								tv_upgrade_money.setText("￥" + (dotIndex >= 0 ? develop_amount.substring(0,dotIndex) : develop_amount));
							}else{
								// On a failed status the amount label keeps its layout text. A
								// JSONException is only logged and changes nothing on screen.
								ProgressHUD.showHud(mCtx, "获取信用额度失败",
										R.drawable.hud_error);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						// No HUD was shown for this request, so a failure only needs a toast.
						ToastUtils.showToast("请求服务器失败");
					}
				});
		
	}

	private void initView() {
		setContentView(R.layout.activity_upgrade_credit);
		tv_upgrade_money = (TextView) findViewById(R.id.tv_upgrade_money);
		tv_one_day = (TextView) findViewById(R.id.tv_one_day_certificate);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		// The back control is hidden, so this header offers no way back.
		llBack.setVisibility(View.INVISIBLE);
		TextView tvTitle = (TextView) findViewById(R.id.tv_function);
		tvTitle.setText("提升额度成功");
	}
	 
}
