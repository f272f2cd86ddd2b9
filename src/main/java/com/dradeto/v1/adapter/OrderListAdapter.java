/*
 * Binds one list row per Orders item, showing its first ordered product, a status text and which
 * of the cancel, pay and repay buttons appear. getAdapterView reuses or inflates the row and gets
 * its holder. It stores the row's holder, order and first product in fields, which
 * showOrderDetails and hideOrShow then read, so those fields must be set first. The click handlers
 * capture the row position and read mList again when clicked. Cancel posts to the server, and on
 * success marks the order canceled locally and redraws. Pay asks the server to check credit before
 * opening PayMethod.
 */
package com.dradeto.v1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.order.Orders;
import com.dradeto.base.bean.order.Products_ordered;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.order.OrderCheck;
import com.dradeto.v1.activity.order.OrderDetails;
import com.dradeto.v1.activity.pay.PayMethod;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListAdapter extends BasicAdapter<Orders> {

	/**
	 * holder, orders and productInfo are scratch state for the row being bound: getAdapterView
	 * sets them, and showOrderDetails, hideOrShow and showEvent read them, so they hold valid data
	 * only during one getAdapterView call.
	 */
	private OrderListHolder holder;
	private Orders orders;
	private Products_ordered productInfo;
	/**
	 * Token from the creator, sent with the cancel and pay requests.
	 */
	private String token;

	public OrderListAdapter(List<Orders> list, Context ctx, String token) {
		super(list, ctx);
		this.token = token;
	}

	@Override
	protected View getAdapterView(int position, View convertView) {
		// Rows are recycled; a reused convertView already carries its holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_item, null);
		}

		holder = OrderListHolder.getHolder(convertView);

		orders = mList.get(position);
		// Only the first ordered product of each order is displayed.
		productInfo = orders.getProducts_ordered().get(0);
		String orderState = orders.getOrder_status();
		// Because views are recycled, each branch sets colours and visibility itself: a canceled
		// row greys every text and hides the icon and the pay-times row, and the else branch
		// restores them.
		if ("orderAlreadyCanceled".equals(orderState)) {
			// 已取消
			holder.tv_state.setText("已取消");
			hideOrShow(View.GONE, View.GONE, View.GONE, false);
			holder.tv_date.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));
			holder.tv_order_item.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));
			holder.tv_pay_time.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));
			holder.tv_price.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));
			holder.tv_yang.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));

			holder.img_icon.setVisibility(View.INVISIBLE);
			holder.ll_text_paytimes.setVisibility(View.INVISIBLE);
		} else {
			holder.ll_text_paytimes.setVisibility(View.VISIBLE);
			// Cleared first so a reused row does not keep the previous order's state text; if the
			// status details are null, it stays empty.
			holder.tv_state.setText("");
			if ("installmentPaymentMissed".equals(orderState)) { // 逾期
				if (orders.getOrder_status_details() != null) {
					holder.tv_state.setText("已逾期"
							+ orders.getOrder_status_details().getMissed_days()
							+ "天");
				}
				// Overdue and in-progress orders show only the repay button, with the highlighted
				// mark and red state text.
				hideOrShow(View.GONE, View.GONE, View.VISIBLE, true);
			} else if ("installmentInProgress".equals(orderState)) {// 还款中
				if (orders.getOrder_status_details() != null) {
					holder.tv_state.setText("距离还款日"
							+ orders.getOrder_status_details().getRemain_days()
							+ "天");
				}
				hideOrShow(View.GONE, View.GONE, View.VISIBLE, true);
			} else if ("waitFirstPay".equals(orderState)) {// 待付款
				holder.tv_state.setText("未付款");
				// Unpaid orders offer cancel and pay but hide the pay-times row, overriding the
				// VISIBLE set above.
				hideOrShow(View.VISIBLE, View.VISIBLE, View.GONE, true);
				holder.ll_text_paytimes.setVisibility(View.GONE);
			} else if ("placeOrderSuccess".equals(orderState)) {// 待确认
				holder.tv_state.setText("待确认");
				// Awaiting confirmation shows no buttons but keeps the highlighted mark; a
				// finished order also shows none and uses the grey mark.
				hideOrShow(View.GONE, View.GONE, View.GONE, true);
			} else if ("finishOrder".equals(orderState)) {// 订单完成
				holder.tv_state.setText("已完成");
				hideOrShow(View.GONE, View.GONE, View.GONE, false);
			}

			// 恢复其UI显示
			holder.img_icon.setVisibility(View.VISIBLE);
			holder.tv_date.setTextColor(CommonUtils.getColor(R.color.text_black));
			holder.tv_order_item.setTextColor(CommonUtils
					.getColor(R.color.text_black));
			holder.tv_pay_time.setTextColor(CommonUtils
					.getColor(R.color.text_black_hight));
			holder.tv_yang.setTextColor(CommonUtils.getColor(R.color.light_red));
			holder.tv_price.setTextColor(CommonUtils.getColor(R.color.light_red));
		}

		// Must run after the fields above are set for this position; showEvent then reassigns
		// orders and productInfo to the same position.
		showOrderDetails();
		showEvent(position);
		return convertView;
	}

	private void showEvent(final int pos) {
		orders = mList.get(pos);
		productInfo = orders.getProducts_ordered().get(0);

		// 跳转列表详情
		holder.ll_order_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.orderListDetail(mCtx);
				openOrderDetails(pos);
			}

		});

		// 还款
		holder.btn_repay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.orderListRefund(mCtx);
				Intent intentCheck = new Intent(mCtx, OrderCheck.class);
				intentCheck.putExtra("OrderId", mList.get(pos).getOrder_id());
				// Marks the flow as started from the full order list; PaySuccessActivity maps this
				// value back to OrderList.
				intentCheck.putExtra("fromWhere", "orderAll");
				mCtx.startActivity(intentCheck);
			}
		});

		// 取消
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.orderListCancel(mCtx);
				RequestParams params = new RequestParams();
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// Like the pay request, cancel sends the token and order id as one JSON string in
				// androidParam.
				paramsMap.put("token", token);
				paramsMap.put("order_id", mList.get(pos).getOrder_id());
                params.put("androidParam", new Gson().toJson(paramsMap));
				NetUtil.post("/v1/order/user_cancle_order.shtml", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String responseString) {
						try {
							JSONObject resultJson = new JSONObject(responseString);
							String status = resultJson.getString("status");
							if ("success".equals(status)) {
								ProgressHUD.showHud(mCtx, "取消成功", R.drawable.hud_success);
								// On success only the local item changes: its status becomes
								// canceled and notifyDataSetChanged rebinds the row in the greyed
								// canceled style, without reloading the list.
								mList.get(pos).setOrder_status("orderAlreadyCanceled");
								notifyDataSetChanged();
							} else {
								// A message other than the three matched below shows nothing.
								String msg = resultJson.getString("message");
								if ("order_cannot_canceled".equals(msg)) {
									ProgressHUD.showHud(mCtx, "该状态的订单不可取消", R.drawable.hud_error);
								} else if ("check_token_error".equals(msg)) {
									ProgressHUD.showHud(mCtx, "token错误", R.drawable.hud_error);
								} else if ("network_error".equals(msg)) {
									ProgressHUD.showHud(mCtx, "归还库存或定时任务取消失败", R.drawable.hud_error);
								}
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or lacks status or message, is only
							// logged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
						ProgressHUD.showHud(mCtx, "连接服务器失败", R.drawable.hud_error);
					}
				});

			}
		});

		// 点击付款
		holder.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.orderListPay(mCtx);
				RequestParams params = new RequestParams();
				Map<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("token", token);
				paramsMap.put("order_id", mList.get(pos).getOrder_id());
				params.put("androidParam", new Gson().toJson(paramsMap));
				// Payment first asks the server to check credit; PayMethod opens only on a success
				// status.
				NetUtil.post("/v1/order/judge_score_before_pay.shtml", params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, String responseString) {
						try {
							JSONObject resultJson = new JSONObject(responseString);
							String status = resultJson.getString("status");
							if ("success".equals(status)) {
								Orders order = mList.get(pos);
								// Read again from mList when the reply arrives, not from the
								// shared fields, which by then belong to whichever row was bound
								// last.
								Products_ordered product = order.getProducts_ordered().get(0);
								Intent intent = new Intent(mCtx, PayMethod.class);
								intent.putExtra("imageUri", product.getProduct_image());
								intent.putExtra("title", product.getProduct_name());
								intent.putExtra("price", order.getInstallment_amount());
								ArrayList<String> arrInstallment = new ArrayList<String>();
								arrInstallment.add("0");
								intent.putExtra("arrInstallment", arrInstallment);
								intent.putExtra("orderId", order.getOrder_id());
								intent.putExtra("fromWhere", "orderAll");
								mCtx.startActivity(intent);
							} else {
								String msg = resultJson.getString("message");
								if ("user_score_not_enough".equals(msg)) {
									ProgressHUD.showHud(mCtx, "额度不足，无法支付", R.drawable.hud_error);
								} else if ("check_token_error".equals(msg)) {
									ProgressHUD.showHud(mCtx, "token错误", R.drawable.hud_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
						ProgressHUD.showHud(mCtx, "请求服务器失败", R.drawable.hud_error);
					}
				});
			}
		});
	}

	/**
	 * Passes both the id and the whole Orders object; the putExtra overload that compiles here
	 * requires Orders to be Serializable or Parcelable.
	 */
	private void openOrderDetails(int pos) {
		Intent intent = new Intent(mCtx, OrderDetails.class);
		intent.putExtra("orderId", mList.get(pos).getOrder_id());
		intent.putExtra("orders", mList.get(pos));
		intent.putExtra("fromWhere", "orderAll");
		mCtx.startActivity(intent);
	}

	private void showOrderDetails() {

		// Reads the shared productInfo and orders fields, so it must be called after
		// getAdapterView has set them for the current position.
		ImageLoader.getInstance().displayImage("http://static.mallapp.example/" + productInfo.getProduct_image(), holder.img_order_item, ImageDisplayOpts.normalOpts);
		holder.tv_order_item.setText(productInfo.getProduct_name());
		holder.tv_pay_time.setText(String.valueOf(orders.getNumber_of_installments_paid()));
		holder.tv_price.setText(orders.getInstallment_amount());
		holder.tv_date.setText(orders.getOrder_created_time());
	}

	/**
	 * Sets the visibility of the three buttons in the order cancel, pay, repay; isShow picks the
	 * highlighted mark and red state text, otherwise the grey mark and light text.
	 */
	private void hideOrShow(int cancel, int payNow, int repay, boolean isShow) {
		holder.btn_cancel.setVisibility(cancel);
		holder.btn_pay.setVisibility(payNow);
		holder.btn_repay.setVisibility(repay);
		holder.iv_mark.setImageResource(isShow ? R.drawable.icon_mark3 : R.drawable.icon_order_short_gray);
		holder.tv_state.setTextColor(isShow ? CommonUtils.getColor(R.color.text_red) : CommonUtils.getColor(R.color.text_black_hight));
	}

	static class OrderListHolder {

		public static OrderListHolder getHolder(View convertView) {
			// The holder is cached in the view's tag, so the findViewById lookups run once per
			// inflated row.
			OrderListHolder holder = (OrderListHolder) convertView.getTag();
			if (holder == null) {

				holder = new OrderListHolder(convertView);
				convertView.setTag(holder);
			}
			return holder;
		}

		public OrderListHolder(View convertView) {

			// convertView的item布局的id
			ll_order_item = (LinearLayout) convertView
					.findViewById(R.id.ll_order_item);
			ll_text_paytimes = (LinearLayout) convertView
					.findViewById(R.id.ll_text_paytimes);
			tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			tv_order_item = (TextView) convertView
					.findViewById(R.id.tv_order_item);
			tv_price = (TextView) convertView.findViewById(R.id.price);
			tv_order_date = (TextView) convertView
					.findViewById(R.id.tv_order_date);
			tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
			tv_yang = (TextView) convertView.findViewById(R.id.tv_yang);

			img_order_item = (ImageView) convertView
					.findViewById(R.id.img_order_item);
			img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			btn_repay = (Button) convertView.findViewById(R.id.btn_repay);
			btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
			iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
		}

		private LinearLayout ll_order_item;
		private TextView tv_date;// 时间
		private TextView tv_state;// 状态
		private TextView tv_order_item;// 描述
		private TextView tv_order_date;// 前一个时间
		private TextView tv_pay_time;// 付款次数
		private ImageView img_order_item;
		private TextView tv_price;
		private ImageView img_icon;
		private TextView tv_yang;// 还
		private Button btn_repay;// 还款
		private Button btn_pay;// 付款
		private Button btn_cancel;// 取消
		private LinearLayout ll_text_paytimes;// /12
		private ImageView iv_mark;
	}

}
