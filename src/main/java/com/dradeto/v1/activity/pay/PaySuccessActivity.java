/*
 * Shows the result screen after a payment or a repayment and sends the user on when they leave it.
 * onCreate runs initView first: it reads the isRepay extra and picks between the pay and repay
 * layouts. initData then posts the order id to the server and fills the product, amount and credit
 * views from the reply, and initListener wires the confirm button. Both the confirm button and the
 * back key go through go2OrderList. It picks the next screen from the fromWhere extra, then
 * isRepay, then stored product ids, and always finishes this screen.
 */
package com.dradeto.v1.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BasicActivity implements
		View.OnClickListener {
	private ImageView iv_product;
	private TextView tv_product_title;
	private TextView tv_order_num;
	private TextView tv_price;
	private Button bt_confirm;
	private LinearLayout ll_back;
	private TextView tv_deduct_money;
	private TextView tv_available_money;
	/**
	 * Order id from the launching intent; it is sent in the request and passed on to OrderDetails
	 * when leaving.
	 */
	private String orderId;
	private Context mCtx;
	/**
	 * Set in initView from the "isRepay" extra, default false; it picks the layout, the is_first
	 * request flag and the next screen.
	 */
	private boolean isRepay;// 是否是还款
	private LinearLayout ll_pay;// 支付显示的布局
	private LinearLayout ll_repay;// 还款显示的布局
	private TextView tv_order_state;// 订单状态
	private TextView tv_pay_installment; // 支付分期
	private LinearLayout ll_installment;
	private ImageView iv_installment;
	/**
	 * When non-empty, this decides the next screen in go2OrderList, ahead of isRepay and the
	 * stored ids.
	 */
	private String fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData because it sets isRepay, which initData sends inverted
		// as is_first; with the order swapped, is_first would always be true.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		bt_confirm.setOnClickListener(this);
	}

	private void initData() {
		mCtx = this;
		// The progress HUD stays up until the request calls back, on success or on failure.
		showProgressHud(null);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		fromWhere = getIntent().getStringExtra("fromWhere");
		// 获取订单信息
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderId);
		paramsMap.put("is_first", !isRepay);
		// addToken2Params is inherited from BasicActivity and adds the token to the map before it
		// is serialised.
		addToken2Params(paramsMap);
        RequestParams params = new RequestParams();
        // The whole map goes to the server as one JSON string in the single androidParam field.
        params.put("androidParam", new Gson().toJson(paramsMap));
		NetUtil.post("/v1/order/user_details_after_pay.shtml", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String responseString) {
				dismissHud(null);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if ("success".equals(jsonObject.getString("status"))) {
						// Only the first element of products_ordered is shown; an empty array
						// throws JSONException, which is caught below and leaves the views
						// unfilled.
						JSONObject productInfo = jsonObject.getJSONArray("products_ordered").getJSONObject(0);
						// product_image is a relative path appended to the static host.
						ImageLoader.getInstance().displayImage("http://static.mallapp.example/" + productInfo.getString("product_image"), iv_product);
						tv_product_title.setText(productInfo.getString("product_name"));
						tv_price.setText(jsonObject.getString("installment_amount"));
						tv_order_num.setText(productInfo.getString("number_of_items"));

						// 还款不显示额度信息
						if (!isRepay) {// 不为还款
							// user_score is read only for payments, so a repayment reply without
							// it does not throw.
							JSONObject creditJson = jsonObject.getJSONObject("user_score");

							tv_deduct_money.setText(creditJson.getString("consume_score"));
							tv_available_money.setText(creditJson.getString("available_score"));
						}
					} else {
						// A non-success status keeps the page open and shows a message; the views
						// keep their layout defaults.
						ProgressHUD.showHud(mCtx, "订单信息获取失败", -1);
					}
				} catch (JSONException e) {
					// A missing field stops the filling at that point; views already set keep
					// their values.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
				// The HUD is dismissed here too, so a network failure does not leave it showing.
				dismissHud(null);
				ToastUtils.showToast("账单信息异常，请稍后再试！");
			}
		});

	}

	private void initView() {
		setContentView(R.layout.activity_pay_success);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product_title = (TextView) findViewById(R.id.tv_product_title);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_deduct_money = (TextView) findViewById(R.id.tv_deduct_money);
		tv_available_money = (TextView) findViewById(R.id.tv_available_money);
		TextView tv_function = (TextView) findViewById(R.id.tv_function);
		TextView tv_pay_success = (TextView) findViewById(R.id.tv_buy1);
		TextView tv_continue_buy = (TextView) findViewById(R.id.tv_buy2);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);

		// 还款ui
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_repay = (LinearLayout) findViewById(R.id.ll_repay);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_pay_installment = (TextView) findViewById(R.id.tv_pay_installment);
		ll_installment = (LinearLayout) findViewById(R.id.ll_installment);
		iv_installment = (ImageView) findViewById(R.id.iv_installment);

		// 判断是支付还是还款
		isRepay = getIntent().getBooleanExtra("isRepay", false);
		tv_function.setText(isRepay ? "还款成功": "付款成功");
		tv_pay_success.setText(isRepay ? CommonUtils.getString(R.string.order_repay_success) : CommonUtils.getString(R.string.order_pay_success));
		// With the back arrow hidden, the only ways out are the confirm button and the back key,
		// and both go through go2OrderList.
		img_back.setVisibility(View.INVISIBLE);

		if (isRepay) {
			// 获取分期数
			ArrayList<Integer> arrInstallment = getIntent().getIntegerArrayListExtra("arrInstallment");
			// Without the arrInstallment extra, or with an empty list, the index stays 0, so the
			// screen shows "1/ 12" and "还款中".
			int installment = 0;
			if (arrInstallment != null && arrInstallment.size() > 0) {
				// Only the last entry of the list is used, as a zero-based installment index.
				installment = arrInstallment.get(arrInstallment.size() - 1);
			}
			ll_pay.setVisibility(View.GONE);
			ll_repay.setVisibility(View.VISIBLE);

			// 分期结束时候
			if (installment == 11) {

				// Index 11 is the last one, since the else branch would show it as (11 + 1) = 12
				// of 12; the order is shown as finished and the reminder and installment row are
				// hidden.
				tv_continue_buy.setVisibility(View.GONE);
				tv_order_state.setText("已完成");

				ll_installment.setVisibility(View.GONE);
				iv_installment.setVisibility(View.GONE);
			} else {
				// 分期进行中
				tv_continue_buy.setVisibility(View.VISIBLE);
				tv_continue_buy.setText("每月都请记得按时还款呦");
				tv_order_state.setText("还款中");
				// Example: installment 3 shows "4/ 12".
				tv_pay_installment.setText((installment + 1) + "/ 12");

				ll_installment.setVisibility(View.VISIBLE);
				iv_installment.setVisibility(View.VISIBLE);
			}

		} else {
			// 支付
			ll_repay.setVisibility(View.GONE);
			ll_pay.setVisibility(View.VISIBLE);
			tv_continue_buy.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_confirm:// 完成
				go2OrderList();
				break;
			default:
				break;
		}
	}

	// 返回键事件
	@Override
	public void onBackPressed() {
		// 回到订单页
		go2OrderList();
	}

	// 回到订单页
	private void go2OrderList() {
		// fromWhere wins over everything else: "orderRunning" or "orderAll" returns to OrderList,
		// and any value starting with "orderDetail" returns to OrderDetails for this order. Any
		// other non-empty value starts nothing and only finishes this screen.
		if (!TextUtils.isEmpty(fromWhere)) {
			// Trimmed so that surrounding spaces in the extra do not break the matches below.
			fromWhere = fromWhere.trim();
			if ("orderRunning".equals(fromWhere) || "orderAll".equals(fromWhere)) {
				// 1 订单页
				Intent intent = new Intent(mCtx, OrderList.class);
				intent.putExtra("fromWhere", fromWhere);
				intent.putExtra("isFromOrder", true);
				startActivity(intent);
			} else if (fromWhere.startsWith("orderDetail")) {
				// 2 订单详情页
				Intent intent = new Intent(mCtx, OrderDetails.class);
				intent.putExtra("fromWhere", fromWhere);
				intent.putExtra("isFromOrder", true);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		} else {
			// Without fromWhere, a repayment always returns to the order list.
			if (isRepay) {// 还款
				Intent intent = new Intent(this, OrderList.class);
				startActivity(intent);
			} else {// 支付
				// 获取到的ids
				String selectedProductId = SpUtil.getStr(this, "selectedProductId", "");
				String productId = SpUtil.getStr(mCtx, "productId", "");
				int secondCategoryId = SpUtil.getInt(this, "secondCategoryId", -1);
				// Priority: a stored selectedProductId opens ProductDetails with backId and
				// isSelectedFlag; otherwise a stored secondCategoryId opens the plain product
				// page; otherwise the order list opens.
				if (!TextUtils.isEmpty(selectedProductId)) {// 之前拼单
					Intent intent = new Intent(this, ProductDetails.class);
					intent.putExtra("id", productId);
					intent.putExtra("backId", selectedProductId);
					intent.putExtra("isSelectedFlag",true);
					startActivity(intent);
				} else if (secondCategoryId != -1) {
					// secondCategoryId is only tested for presence; the page opened is still keyed
					// by productId.
					Intent intent = new Intent(this, ProductDetails.class);
					intent.putExtra("id", productId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, OrderList.class);
					startActivity(intent);
				}
			}
		}
		// Runs on every path, including a non-empty fromWhere that matched nothing, so leaving
		// always closes this screen.
		finish();
	}
}
