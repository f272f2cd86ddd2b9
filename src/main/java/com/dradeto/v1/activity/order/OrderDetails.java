/*
 * Shows the details of one order, fetched from the server, and offers the actions that fit the
 * order's status. onCreate binds views, reads the intent extras and wires click handlers. Each
 * onResume then posts the order id with a token and parses the JSON reply into string fields. It
 * toggles the status panels and buttons, then copies the fields into the views through
 * setProductData. Clicks lead to payment (after a server-side credit check in toPay), to
 * repayment, to a logistics page, to the phone dialer, or back. The fromWhere and isFromOrder
 * extras decide where Back goes, and fromWhere is passed on, prefixed, to later screens.
 */
package com.dradeto.v1.activity.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.order.Orders;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.pay.PayMethod;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends BasicActivity implements View.OnClickListener {

	private Context ctx;
	private TextView tvOrderId;
	private TextView tvOrderDate;
	private TextView tvOrderItem;
	private TextView tvOrderPrice;
	private TextView tvOrderState;
	private TextView tvOrderPay;
	private TextView tvState;
	private TextView tvOrderReceiverName;
	private TextView tvOrderReceiverPhone;
	private TextView tvOrderReceiverAddress;
	private TextView tvOrderReceiverNotes;
	private ImageView imgOrderItem;
	private LinearLayout llBack;
	private LinearLayout ll_custom_service;
	private Button btnRepay;
	private Button btnPay;
	/**
	 * Filled from the order details response in getInfo, then read by setProductData and toPay.
	 * They stay null until the first response has been parsed. JsonStr keeps the raw response
	 * text.
	 */
	private String orderId, orderImageUri, orderTitle, orderPrice, orderReceiverName, orderReceiverPhone,
			orderReceiverAddress, orderReceiverNotes, orderState, orderTimeOutDays, orderRemainDays, orderPayTimes,
			orderDate, JsonStr;
	/**
	 * Origin tag from the launching intent. back() checks its suffix, and the pay and repay
	 * screens receive it prefixed with "orderDetail_".
	 */
	private String fromWhere;
	private LinearLayout llItemDetails;
	private LinearLayout llReceiverInfo;
	private LinearLayout llLogictics;
	private LinearLayout llOrderState;
	private LinearLayout llOrderPaytimes;
	private ProgressHUD hud;
	private boolean isFromOrder;
	private Gson gson = new Gson();
	private Orders orders;
	private ArrayList<String> arrInstallment = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initEvent attaches listeners to them.
		initView();
		initData();
		initEvent();
	}

	private void initData() {
		ctx = OrderDetails.this;
		// Resets the shared "index" preference to 0 each time this screen is created.
		SpUtil.putInt(ctx, "index", 0);
		arrInstallment.add("0");
		orderId = getIntent().getStringExtra("orderId");
		fromWhere = getIntent().getStringExtra("fromWhere");
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
		orders = (Orders) getIntent().getSerializableExtra("orders");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate refreshes status and buttons after returning
		// from the pay or repay screens.
		getInfo();
	}

	private void getInfo() {
		// Both onSuccess and onFailure dismiss this indicator before doing anything else.
		showProgressHud(null);
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("order_id", orderId);
		addToken2Params(paramsMap);
		// The whole parameter map is sent as one JSON string in the "androidParam" form field.
		params.put("androidParam", gson.toJson(paramsMap));
		NetUtil.post("/v2/order/order_details_for_id.shtml", params, new TextHttpResponseHandler() {

			private JSONObject orderStatusDetails;

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud(null);
				JsonStr = responseString;
				// The panels become visible as soon as any successful response arrives, even if
				// parsing below then fails.
				llItemDetails.setVisibility(View.VISIBLE);
				llOrderState.setVisibility(View.VISIBLE);
				llReceiverInfo.setVisibility(View.VISIBLE);
				try {
					JSONObject jsonInfo = new JSONObject(JsonStr);
					// Each known status sets the status label, the days line, the
					// paid-installments row and which of the pay and repay buttons shows. An
					// unknown status leaves these as the layout or an earlier refresh left them.
					orderState = jsonInfo.getString("order_status");
					if ("orderAlreadyCanceled".equals(orderState)) {// 已取消
						llOrderPaytimes.setVisibility(View.GONE);
						tvOrderState.setText("已取消");
						tvState.setText("");
						btnPay.setVisibility(View.GONE);
						btnRepay.setVisibility(View.GONE);
					} else if ("installmentPaymentMissed".equals(orderState)) {// 逾期未还
						orderStatusDetails = jsonInfo.getJSONObject("order_status_details");
						orderTimeOutDays = orderStatusDetails.getString("missed_days");
						llOrderPaytimes.setVisibility(View.VISIBLE);
						tvOrderState.setText("还款中");
						if (!TextUtils.isEmpty(orderTimeOutDays)) {
							tvState.setVisibility(View.VISIBLE);
							tvState.setText("已逾期" + orderTimeOutDays + "天");
						}
						btnRepay.setVisibility(View.VISIBLE);
						btnPay.setVisibility(View.GONE);
					} else if ("installmentInProgress".equals(orderState)) {// 还款中
						// Installment in progress: remain_days becomes the countdown to the next
						// due date, again with only the repay button.
						orderRemainDays = jsonInfo.getJSONObject("order_status_details").getString("remain_days");
						llOrderPaytimes.setVisibility(View.VISIBLE);
						tvOrderState.setText("还款中");
						if (!TextUtils.isEmpty(orderRemainDays)) {
							tvState.setVisibility(View.VISIBLE);
							tvState.setText("距离还款日" + orderRemainDays + "天");
						}
						btnRepay.setVisibility(View.VISIBLE);
						btnPay.setVisibility(View.GONE);
					} else if ("waitFirstPay".equals(orderState)) {// 未付款
						tvOrderState.setText("未付款");
						btnRepay.setVisibility(View.GONE);
						btnPay.setVisibility(View.VISIBLE);
					} else if ("placeOrderSuccess".equals(orderState)) {// 待确认
						llOrderPaytimes.setVisibility(View.VISIBLE);
						tvOrderState.setText("待确认");
						btnRepay.setVisibility(View.GONE);
						btnPay.setVisibility(View.GONE);
					} else if ("finishOrder".equals(orderState)) {// 已完成
						llOrderPaytimes.setVisibility(View.GONE);
						tvOrderState.setText("已完成");
						tvState.setText("");
						btnPay.setVisibility(View.GONE);
						btnRepay.setVisibility(View.GONE);
					}

					// getString, getJSONObject and getJSONArray throw JSONException on a missing
					// key. The outer catch then skips setProductData, and the views keep their
					// earlier text.
					JSONObject contactInfo = jsonInfo.getJSONObject("contactInfo");
					orderPrice = jsonInfo.getString("installment_amount");
					orderPayTimes = jsonInfo.getString("number_of_installments_paid");
					orderDate = jsonInfo.getString("order_created_time");

					JSONArray arrProducts = jsonInfo.getJSONArray("products_ordered");
					// Only the first ordered product is shown. An empty array throws here and
					// skips the view update.
					JSONObject productInfo = (JSONObject) arrProducts.get(0);
					orderImageUri = productInfo.getString("product_image");
					orderTitle = productInfo.getString("product_name");

					orderReceiverName = contactInfo.getString("recipient");
					orderReceiverPhone = contactInfo.getString("cellphone");
					orderReceiverAddress = contactInfo.getString("address");
					// Missing remarks or region keys are tolerated, and the finally still fills
					// the views. If remarks is missing, the region keys are not read, the address
					// stays unprefixed and the notes keep their previous value.
					try {
						orderReceiverNotes = contactInfo.getString("remarks");
						String province = contactInfo.getString("province");
						String city = contactInfo.getString("city");
						String district = contactInfo.getString("district");
						if (!TextUtils.isEmpty(province)) {
							// The region is prepended only when province is non-empty. For
							// example, province "A", city "B", district "C" and address "D" give
							// "ABCD".
							orderReceiverAddress = province + city + district + orderReceiverAddress;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						setProductData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On network failure only a toast is shown; the panels and text stay as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(null);
				ToastUtils.showToast("网络请求失败，请稍后再试");
			}
		});
	}

	private void setProductData() {
		tvOrderId.setText(orderId);
		tvOrderDate.setText(orderDate);
		tvOrderItem.setText(orderTitle);
		tvOrderPrice.setText(orderPrice);
		tvOrderPay.setText(orderPayTimes);
		tvOrderReceiverName.setText(orderReceiverName);
		tvOrderReceiverPhone.setText(orderReceiverPhone);
		tvOrderReceiverAddress.setText(orderReceiverAddress);
		tvOrderReceiverNotes.setText(orderReceiverNotes);
		// orderImageUri is a relative path appended to a fixed base URL.
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + orderImageUri, imgOrderItem, ImageDisplayOpts.normalOpts);
	}

	private void initEvent() {
		llBack.setOnClickListener(this);
		btnRepay.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		ll_custom_service.setOnClickListener(this);
		llLogictics.setOnClickListener(this);
	}

	private void initView() {
		setContentView(R.layout.order_details);
		tvOrderId = (TextView) findViewById(R.id.tv_order_id);
		tvOrderDate = (TextView) findViewById(R.id.tv_order_date);
		tvOrderItem = (TextView) findViewById(R.id.tv_order_item);
		tvOrderPrice = (TextView) findViewById(R.id.tv_order_price);
		tvOrderState = (TextView) findViewById(R.id.tv_order_state);
		tvOrderPay = (TextView) findViewById(R.id.tv_order_pay);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvOrderReceiverName = (TextView) findViewById(R.id.tv_order_receiver_name);
		tvOrderReceiverPhone = (TextView) findViewById(R.id.tv_order_receiver_phone);
		tvOrderReceiverAddress = (TextView) findViewById(R.id.tv_order_receiver_address);
		tvOrderReceiverNotes = (TextView) findViewById(R.id.tv_order_receiver_notes);
		imgOrderItem = (ImageView) findViewById(R.id.img_order_item);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		btnRepay = (Button) findViewById(R.id.btn_repay);
		btnPay = (Button) findViewById(R.id.btn_pay);
		llItemDetails = (LinearLayout) findViewById(R.id.ll_item_details);
		llReceiverInfo = (LinearLayout) findViewById(R.id.ll_receiver_info);
		llLogictics = (LinearLayout) findViewById(R.id.ll_logictics);
		llOrderState = (LinearLayout) findViewById(R.id.ll_order_state);
		llOrderPaytimes = (LinearLayout) findViewById(R.id.ll_order_paytimes);
		ll_custom_service = (LinearLayout) findViewById(R.id.ll_custom_service);
	}

	@Override
	public void onClick(View v) {
		// Every branch first records an analytics event.
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.orderDetailReturn(ctx);
			// When opened from an order flow, Back starts OrderList with the matching tab and
			// closes this screen. Otherwise it only closes this screen.
			if (isFromOrder) {
				back();
				finish();
			} else {
				finish();
			}
			break;
		case R.id.ll_custom_service:
			UMengUtil.orderDetailCustomer(ctx);
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intentService = new Intent();
			intentService.setAction(Intent.ACTION_DIAL);
			intentService.setData(Uri.parse("tel:01055550100"));
			startActivity(intentService);
			break;
		case R.id.btn_pay:
			UMengUtil.orderDetailPay(ctx);
			toPay();
			break;
		case R.id.btn_repay:
			UMengUtil.orderDetailRefund(OrderDetails.this);
			// The repay screen receives the order id under "OrderId", with a capital O, unlike the
			// other screens.
			Intent intentCheck = new Intent(ctx, OrderCheck.class);
			intentCheck.putExtra("OrderId", orderId);
			intentCheck.putExtra("fromWhere", "orderDetail_" + fromWhere);
			startActivity(intentCheck);
			break;
		case R.id.ll_logictics:
			UMengUtil.orderDetailExpress(ctx);
			// The logistics lookup is a separate request and shows no progress indicator.
			RequestParams params = new RequestParams();
			HashMap<String, Object> reqMap = new HashMap<String, Object>();
			addToken2Params(reqMap);
			reqMap.put("orderId", orderId);
			params.put("androidParam", JsonUtil.parseMapToJson(reqMap));
			NetUtil.post("/v1/order/get_address_logistics.shtml", params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsObject = new JSONObject(responseString);
						String status = jsObject.getString("status");
						// "no_logistics", "fail" and a network failure all show the same
						// no-logistics toast. Any other status opens OrderLogistics with
						// search_express_url.
						if (status.equals("no_logistics") || status.equals("fail")) {
							ToastUtils.showToast("该订单暂无物流信息！");
						} else {
							String webUrl = jsObject.getString("search_express_url");
							Intent intentLogic = new Intent(ctx, OrderLogistics.class);
							intentLogic.putExtra("webUrl", webUrl);
							startActivity(intentLogic);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					ToastUtils.showToast("该订单暂无物流信息！");
				}
			});
			break;
		}
	}

	private void toPay() {
		// showHud greys out and disables the pay button while the credit check runs. dismissHud in
		// both callbacks restores it, so repeated taps cannot send overlapping checks.
		showHud();
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		addToken2Params(paramsMap);
		paramsMap.put("order_id", orderId);
		params.put("androidParam", new Gson().toJson(paramsMap));
		NetUtil.post("/v1/order/judge_score_before_pay.shtml", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud();
				try {
					JSONObject resultJson = new JSONObject(responseString);
					String status = resultJson.getString("status");
					// Only "success" continues to PayMethod, passing the product data loaded by
					// getInfo.
					if ("success".equals(status)) {
						Intent intent = new Intent(ctx, PayMethod.class);
						intent.putExtra("imageUri", orderImageUri);
						intent.putExtra("title", orderTitle);
						intent.putExtra("price", orderPrice);
						// A new list holding the single entry "0" is sent as arrInstallment.
						ArrayList<String> installment = new ArrayList<String>();
						installment.add("0");
						intent.putExtra("arrInstallment", installment);
						intent.putExtra("orderId", orderId);
						intent.putExtra("fromWhere", "orderDetail_" + fromWhere);
						startActivity(intent);
					} else {
						String msg = resultJson.getString("message");
						// Only these two messages show an error; any other message gives no
						// feedback.
						if ("user_score_not_enough".equals(msg)) {
							ProgressHUD.showHud(ctx, "额度不足，无法支付", R.drawable.hud_error);
						} else if ("check_token_error".equals(msg)) {
							ProgressHUD.showHud(ctx, "token错误", R.drawable.hud_error);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only re-enables the pay button and shows no message.
				dismissHud();
			}
		});
	}

	private void showHud() {
		hud = ProgressHUD.showLong(this, "正在加载");
		btnPay.setBackgroundResource(R.drawable.shape_gray);
		btnPay.setClickable(false);
	}

	private void dismissHud() {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
		btnPay.setBackgroundResource(R.drawable.shape_red);
		btnPay.setClickable(true);
	}

	@Override
	public void onBackPressed() {
		// OrderList is started first, and super.onBackPressed then finishes this screen.
		if (isFromOrder) {
			back();
		}
		super.onBackPressed();
	}

	private void back() {
		Intent intent = new Intent(ctx, OrderList.class);
		intent.putExtra("isFromOrder", true);
		// The suffix selects OrderList's tab, e.g. "orderDetail_orderAll" opens the all-orders
		// tab. Any other value sends no fromWhere, and OrderList defaults to running orders.
		if (fromWhere.endsWith("orderRunning")) {
			intent.putExtra("fromWhere", "orderRunning");
		} else if (fromWhere.endsWith("orderAll")) {
			intent.putExtra("fromWhere", "orderAll");
		}
		startActivity(intent);
	}
}
