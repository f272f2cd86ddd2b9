package com.dradeto.v1.activity.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.base.utils.Url;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淘宝授权：先向服务器取用户的cust_id，再在WebView中打开外部的淘宝授权页（Url.WECASH_TAOBAO_AUTH，
 * 带上 cust_id 和 return_url 两个参数）。授权页在授权成功后跳转到 return_url（SUCCESS_URL），
 * 本页识别这个地址后把授权成功告诉服务器：
 * 首次授权走 Url.AUTH_TB_SUCCESS，然后打开提升额度页（auth_type为2）；
 * 重新授权（调用方传 isReAuth、isFromOrder 或 isFromAdmin）走 Url.AUTHORIZATION_TB_SUCCESS，
 * 然后回到发起授权的页面（订单列表、个人中心或商品详情），由那里提示感谢重新认证。
 * 系统属性 annie.taobao 可替换授权页地址（例如指向本机的测试页面）。
 */
public class AuthorizationActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * 授权成功后授权页跳转的地址，以 return_url 参数交给授权页
	 */
	public static final String SUCCESS_URL = "annie://taobao_auth_success";

	/**
	 * 淘宝授权在提升额度页的类型（提升额度页对2显示"一个工作日内完成认证"）
	 */
	private static final int AUTH_TYPE_TAOBAO = 2;

	private LinearLayout ll_back;
	private WebView webView;
	private boolean isReAuth;
	private boolean isFromOrder;
	private boolean isFromAdmin;
	private String custId;
	/**
	 * 授权页的地址，用来区分用户在授权页中的第一次跳转（点击登录）
	 */
	private String signInUrl;
	private boolean loginReported;
	/**
	 * 授权成功正在或已经告知服务器，避免重复提交
	 */
	private boolean authSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_authorization);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView tv_function = (TextView) findViewById(R.id.tv_function);
		tv_function.setText("淘宝授权");
		webView = (WebView) findViewById(R.id.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());

		ll_back.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		isReAuth = intent.getBooleanExtra("isReAuth", false);
		isFromOrder = intent.getBooleanExtra("isFromOrder", false);
		isFromAdmin = intent.getBooleanExtra("isFromAdmin", false);
		getCustId();
	}

	/**
	 * 授权页地址：默认 Url.WECASH_TAOBAO_AUTH，系统属性 annie.taobao 可替换
	 */
	public static String getAuthAddress() {
		return System.getProperty("annie.taobao", Url.WECASH_TAOBAO_AUTH);
	}

	/**
	 * 向服务器获取用户的cust_id，拿到后打开授权页
	 */
	private void getCustId() {
		showProgressHud(null);
		RequestParams params = new RequestParams();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addToken2Params(paramMap);
		params.put("androidParam", new Gson().toJson(paramMap));
		NetUtil.post(Url.GET_CUS_ID, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud(null);
				try {
					JSONObject json = new JSONObject(responseString);
					if ("success".equals(json.getString("status"))) {
						custId = json.getString("cust_id");
						signInUrl = buildSignInUrl(custId);
						webView.loadUrl(signInUrl);
					} else {
						ProgressHUD.showHud(AuthorizationActivity.this, "获取用户信息失败，请稍后再试", -1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressHUD.showHud(AuthorizationActivity.this, "获取用户信息失败，请稍后再试", -1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(null);
				ToastUtils.showToast("请求服务器失败");
			}
		});
	}

	private String buildSignInUrl(String custId) {
		String address = getAuthAddress();
		try {
			return address + (address.contains("?") ? "&" : "?")
					+ "cust_id=" + URLEncoder.encode(custId, "UTF-8")
					+ "&return_url=" + URLEncoder.encode(SUCCESS_URL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(SUCCESS_URL)) {
				onAuthSuccess();
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(SUCCESS_URL)) {
				// 跳转没有经过 shouldOverrideUrlLoading 时在这里拦下
				view.stopLoading();
				onAuthSuccess();
				return;
			}
			// 离开授权页的第一次跳转是用户提交了淘宝登录
			if (!loginReported && signInUrl != null && !url.equals(signInUrl)) {
				loginReported = true;
				UMengUtil.tbAuthLogin(AuthorizationActivity.this);
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * 授权页报告授权成功：告知服务器，成功后去往下一页
	 */
	private void onAuthSuccess() {
		if (authSubmitting) {
			return;
		}
		authSubmitting = true;
		final boolean reAuth = isReAuth || isFromOrder || isFromAdmin;
		showProgressHud(null);
		RequestParams params = new RequestParams();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addToken2Params(paramMap);
		paramMap.put("cust_id", custId);
		params.put("androidParam", new Gson().toJson(paramMap));
		String path = reAuth ? Url.AUTHORIZATION_TB_SUCCESS : Url.AUTH_TB_SUCCESS;
		NetUtil.post(path, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud(null);
				try {
					JSONObject json = new JSONObject(responseString);
					if ("success".equals(json.getString("status"))) {
						if (reAuth) {
							backAfterReAuth();
						} else {
							Intent intent = new Intent(AuthorizationActivity.this, UpgradeCreditActivity.class);
							intent.putExtra("auth_type", AUTH_TYPE_TAOBAO);
							startActivity(intent);
						}
						finish();
						return;
					}
					ProgressHUD.showHud(AuthorizationActivity.this, "授权结果提交失败，请重新授权", -1);
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressHUD.showHud(AuthorizationActivity.this, "授权结果提交失败，请重新授权", -1);
				}
				authSubmitting = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(null);
				ToastUtils.showToast("请求服务器失败");
				authSubmitting = false;
			}
		});
	}

	/**
	 * 重新授权后回到发起授权的页面，那里会提示感谢重新认证
	 */
	private void backAfterReAuth() {
		Intent intent;
		if (isFromOrder) {
			intent = new Intent(this, OrderList.class);
			intent.putExtra("isFromOrder", true);
			intent.putExtra("isReAuth", true);
		} else if (isFromAdmin) {
			SpUtil.putBoolean(this, "isAdminReAuth", true);
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 2);
		} else {
			intent = new Intent(this, ProductDetails.class);
			intent.putExtra("id", SpUtil.getStr(this, "productId", "0"));
			intent.putExtra("isReCertificate", true);
			intent.putExtra("isSelectedFlag", true);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.tbAuthReturn(this);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 授权页内有上一页时先在页面内后退
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		UMengUtil.tbAuthReturn(this);
		super.onBackPressed();
	}
}
