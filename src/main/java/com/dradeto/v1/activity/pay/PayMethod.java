/*
 * Pays either the down payment or the chosen repayment installments through the payment SDK's
 * MobileSecurePayer. onCreate reads the intent extras into fields and fills the product, price and
 * installment views. The next button calls pay, which asks the server to sign the payment data and
 * hands the signed response string to the SDK. The SDK's result comes back as a PAY_RESULT message
 * on payHandler. On success that opens the payment success page with the same order extras;
 * otherwise it shows a dialog.
 */
package com.dradeto.v1.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.base.utils.Url;
import com.dradeto.v1.view.ProgressHUD;
import com.galvofen.yintong.pay.utils.BaseHelper;
import com.galvofen.yintong.pay.utils.MobileSecurePayer;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：显示要付款的商品、金额和期数，用连连支付付款（首付或还款）。
 * 调用方传入 imageUri、title、price、arrInstallment（要付的期，首付为单个"0"，还款为所选各期的序号）、
 * orderId，还款时 isRepay 为true，fromWhere 为付款后要回到的页面。
 * 支付信息由服务器签名（Url.LIAN_LIAN_SIGN），付款成功后打开支付成功页。
 */
public class PayMethod extends BasicActivity implements View.OnClickListener {

	/**
	 * 连连支付结果消息的what
	 */
	private static final int PAY_RESULT = 1;

	private LinearLayout ll_back;
	private ImageView iv_product;
	private TextView tv_product_title;
	private TextView tv_price;
	private TextView tv_pay_installment;
	private Button btn_next;

	private String orderId;
	private boolean isRepay;
	private String fromWhere;
	/**
	 * 要付的期（从0开始的序号）
	 */
	private ArrayList<Integer> arrInstallment = new ArrayList<Integer>();

	/**
	 * The handler is created along with the activity object, so it is bound to the main thread's
	 * looper and handleMessage can start activities and show dialogs there.
	 */
	private Handler payHandler = createHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.payment_pay_method);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product_title = (TextView) findViewById(R.id.tv_product_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_pay_installment = (TextView) findViewById(R.id.tv_pay_installment);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		isRepay = intent.getBooleanExtra("isRepay", false);
		fromWhere = intent.getStringExtra("fromWhere");
		// 首付时调用方传字符串列表，还款时传整数列表，这里统一成整数
		Serializable installments = intent.getSerializableExtra("arrInstallment");
		if (installments instanceof List) {
			for (Object item : (List<?>) installments) {
				try {
					// Each element goes through String.valueOf and trim, so "0", " 2" and 2 all
					// become integers. An element that is not a whole number is logged and
					// skipped, and an extra that is not a List leaves arrInstallment empty.
					arrInstallment.add(Integer.valueOf(String.valueOf(item).trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		TextView tv_function = (TextView) findViewById(R.id.tv_function);
		tv_function.setText(isRepay ? "还款" : "付款");
		// imageUri holds only the path, which is appended to the static server prefix.
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + intent.getStringExtra("imageUri"), iv_product, ImageDisplayOpts.normalOpts);
		tv_product_title.setText(intent.getStringExtra("title"));
		tv_price.setText(intent.getStringExtra("price"));
		tv_pay_installment.setText(installmentText());
	}

	/**
	 * 首付显示"首付"，还款显示所付的各期，例如"第2期、第3期"
	 */
	private String installmentText() {
		if (!isRepay) {
			return "首付";
		}
		StringBuilder buff = new StringBuilder();
		for (int i = 0; i < arrInstallment.size(); i++) {
			if (i > 0) {
				buff.append("、");
			}
			// Indexes are zero-based, so 0 shows as 第1期; in repay mode an empty list yields an
			// empty string.
			buff.append("第").append(arrInstallment.get(i) + 1).append("期");
		}
		return buff.toString();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.payReturn(this);
			finish();
			break;
		case R.id.btn_next:
			UMengUtil.payNext(this);
			pay();
			break;
		}
	}

	/**
	 * 向服务器取签名后的连连支付信息，再发起支付
	 */
	private void pay() {
		showProgressHud(btn_next);
		RequestParams params = new RequestParams();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addToken2Params(paramMap);
		paramMap.put("orderNo", orderId);
		// is_first is the inverse of isRepay, and Gson writes arrInstallment as a JSON array of
		// integers such as [1,2]. The whole map goes to the server as one JSON string in the
		// androidParam field.
		paramMap.put("is_first", !isRepay);
		paramMap.put("installments", arrInstallment);
		params.put("androidParam", new Gson().toJson(paramMap));
		NetUtil.post(Url.LIAN_LIAN_SIGN, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The progress HUD shown at the start of pay is dismissed first in both callbacks,
				// whatever the outcome.
				dismissHud(btn_next);
				try {
					JSONObject json = new JSONObject(responseString);
					// 成功时答复即是连连支付信息；失败时答复 status 为 fail
					if ("fail".equals(json.optString("status"))) {
						ProgressHUD.showHud(PayMethod.this, "获取支付信息失败，请稍后再试", -1);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressHUD.showHud(PayMethod.this, "获取支付信息失败，请稍后再试", -1);
					return;
				}
				// Only a response that parses as JSON and has no status of fail reaches here. The
				// SDK receives the raw response string rather than the parsed object, and its
				// result arrives later as a PAY_RESULT message.
				MobileSecurePayer msp = new MobileSecurePayer();
				msp.pay(responseString, payHandler, PAY_RESULT, PayMethod.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(btn_next);
				ToastUtils.showToast("请求服务器失败");
			}
		});
	}

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == PAY_RESULT) {
					// msg.obj is the SDK's result string; ret_code picks the branch and ret_msg is
					// shown in the dialogs.
					JSONObject objContent = BaseHelper.string2JSON((String) msg.obj);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					if ("0000".equals(retCode)) {
						// 付款成功
						Intent intent = new Intent(PayMethod.this, PaySuccessActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("isRepay", isRepay);
						// The success page gets the same order, mode, installments and return
						// target this page was started with, and finish removes the pay page from
						// the back stack.
						intent.putIntegerArrayListExtra("arrInstallment", arrInstallment);
						intent.putExtra("fromWhere", fromWhere);
						startActivity(intent);
						finish();
					} else if ("2008".equals(retCode) && "PROCESSING".equalsIgnoreCase(objContent.optString("result_pay"))) {
						// 交易处理中，等待连连通知
						BaseHelper.showDialog(PayMethod.this, "提示", retMsg + "，交易状态码：" + retCode);
					} else {
						BaseHelper.showDialog(PayMethod.this, "提示", "支付未完成：" + retMsg + "，交易状态码:" + retCode);
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Makes the same UMengUtil call as the title-bar back area before the normal back
		// handling.
		UMengUtil.payReturn(this);
		super.onBackPressed();
	}
}
