/*
 * Shows the signed-in user's order list with pull-to-refresh, plus banners that steer the user to
 * fix failed identity or Taobao checks. When the saved login flag is set, each resume and each
 * pull posts the stored token to the order-list endpoint. The Gson-parsed reply drives the banners
 * through goBaseAuth and the tb-auth block. It also replaces orders and orderSize, which the inner
 * adapter reads. Row buttons open details or repayment, cancel an order and then reload, or check
 * credit before opening the payment screen. ctx, tokenStr, isLogin and the single ProgressHUD are
 * shared by the fragment and the adapter's click handlers.
 */
package com.dradeto.v1.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.order.Order;
import com.dradeto.base.bean.order.Orders;
import com.dradeto.base.bean.order.Products_ordered;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.BankCardCertificate;
import com.dradeto.v1.activity.certificate.ContactInfoActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.login.LoginUserPage;
import com.dradeto.v1.activity.order.OrderCheck;
import com.dradeto.v1.activity.order.OrderDetails;
import com.dradeto.v1.activity.pay.PayMethod;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 * */
public class OrderRunningFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>{

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Replaced as a whole on each non-empty successful load; the adapter and every row click
	 * handler index into it by position, so it has to stay in step with orderSize.
	 */
	private List<Orders> orders = new ArrayList<Orders>();
	/**
	 * Row count returned by getCount and set only together with orders, so after an empty reply it
	 * keeps the last non-empty size while the list itself is hidden.
	 */
	private int orderSize;
	private Gson gson;
	private PullToRefreshListView mPlistView;
	private boolean isCancel;
	/**
	 * Created on the first login prompt and reused afterwards; showLoginDialog gives it a newly
	 * inflated content view each time.
	 */
	private AlertDialog alert;
	private View view;
	private LinearLayout ll_base_auth, ll_tb_auth;
	private TextView tv_base_auth, tv_tb_auth;
	private String status;//请求返回的状态
	private LinearLayout ll_empty_content;
	private DbDao dbDao;
	/**
	 * Read from the local DB in getData and reused by the cancel and pay requests, so those send
	 * whatever token the latest load found.
	 */
	private String tokenStr;
	private SharedPreferences sp;
	/**
	 * Refreshed from preferences only in onResume; onRefresh and the row click handlers rely on
	 * this cached value.
	 */
	private boolean isLogin;
	private Order order;
	private Context ctx;
	
	/**
	 * ctx is set by the other constructor, and again from the activity in onCreate (a fragment the
	 * system recreates comes from this one). ctx backs every HUD, dialog, inflation and intent in
	 * this class.
	 */
	public OrderRunningFragment() {
	}
	
	public OrderRunningFragment(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Holds at most one loading HUD: showHud creates one only when none is held, and dismissHud
	 * clears the field once it has dismissed a showing HUD, so overlapping requests share a single
	 * HUD.
	 */
	private ProgressHUD proHUD;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gson = new Gson();
		ctx = getActivity();
		
		// Must be set before onResume, which reads the login flag from this "config" file.
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated layout is cached in view and reused when the view is created again, so the
		// child lookups and list setup run once per fragment instance.
		if(view == null){
			view = inflater.inflate(R.layout.order_list_view, null);
			
			ll_base_auth = (LinearLayout) view.findViewById(R.id.ll_base_auth);
			ll_tb_auth = (LinearLayout) view.findViewById(R.id.ll_tb_auth);
			tv_base_auth = (TextView) view.findViewById(R.id.tv_base_auth);
			tv_tb_auth = (TextView) view.findViewById(R.id.tv_tb_auth);
			ll_empty_content = (LinearLayout) view.findViewById(R.id.ll_empty_content);
			mPlistView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
			mPlistView.setPullToRefreshOverScrollEnabled(false);
	        // Pull from the top only: the list is always reloaded whole, with no loading of
	        // further items at the bottom.
	        mPlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	        mPlistView.setOnRefreshListener(this);
	        listView = mPlistView.getRefreshableView();
			listView.setSelector(android.R.color.transparent);
			
		}else{
			// The cached view is passed to CommonUtils.removeSelfFromParent before it is returned,
			// because a view still attached to an old parent cannot be added to a new one.
			CommonUtils.removeSelfFromParent(view);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// The login flag is re-read on each resume, so a login done elsewhere takes effect on
		// return; when logged out, no request is made and the screen keeps what it already showed.
		isLogin = sp.getBoolean("isLogin", false);
		if(isLogin){
			showHud(null);
			getData();
		}
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page timer spans the visible period.
		MobclickAgent.onPageStart("OrderRunningFragment");
	}
	
	private void showHud(View v) {
		if(proHUD == null){
			proHUD = ProgressHUD.showLong(ctx,"正在获取订单中");
		}
		// A passed button is greyed and made unclickable while the request runs; dismissHud
		// reverses both, which stops the pay button firing twice.
		if (v != null) {
			v.setBackgroundResource(R.drawable.shape_gray);
			v.setClickable(false);
		}
	}
	
	protected void dismissHud(View v) {
		if(proHUD != null && proHUD.isShowing()){
			proHUD.dismiss();
			proHUD = null;
		}
		if (v != null) {
			v.setBackgroundResource(R.drawable.shape_red);
			v.setClickable(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderRunningFragment"); 
	}
	
	/**
	 * Sends the token as a JSON string in the single androidParam field, as {"token":<tokenStr>};
	 * the callback updates the banners and the list. It is called from onResume, onRefresh and
	 * after a successful cancel.
	 */
	private void getData() {
		//获取token
		dbDao = DbDao.getInstance(ctx);
		Cursor tokenCursor = dbDao.getInfo("token");
		// The token is taken from column 1 of the first row. With no row, tokenStr keeps its
		// previous value, which is null before any load.
		if(tokenCursor.moveToNext()){
			tokenStr = tokenCursor.getString(1);
		}
		tokenCursor.close();
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("token", tokenStr);
		params.put("androidParam", gson.toJson(paramsMap));
		NetUtil.post("/v2/order/list_all_unpaid_orders.shtml", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				// The HUD and the pull indicator are both cleared before parsing, so they end even
				// when the body yields nothing usable.
				dismissHud(null);
				onLoadFinish();
				order = gson.fromJson(responseString, Order.class);
				// Gson returns null for an empty body; in that case the banners and the list stay
				// as they were.
				if(order != null){
					String baseAuthStatus = order.getUserStatus().getUserBaseAuthStatus();
					String tbAuthStatus = order.getUserStatus().getTbAuthStatus();
					
					// Any non-empty base status is handed to goBaseAuth, while an empty one hides
					// the base banner.
					if(!TextUtils.isEmpty(baseAuthStatus)){
						UMengUtil.orderListIllegalStateBanner(ctx);
						goBaseAuth(baseAuthStatus);
					}else{
						ll_base_auth.setVisibility(View.GONE);
					}
					
					//只有基础认证合格才允许授权
					if(!"is_not_target_user".equals(baseAuthStatus) && !"black_list".equals(baseAuthStatus) && !"grey_list".equals(baseAuthStatus)){
						//淘宝认证中或者审核失败状态需要进行相应操作
						if("in_progress".equals(tbAuthStatus)){//淘宝认证中
							// goBaseAuth has already run, so these branches override it: the
							// Taobao banner is shown again, and the base banner is shown only if a
							// base status exists. For example, base "auth_ing" with tb
							// "in_progress" leaves both banners visible, the base one showing the
							// authing text.
							ll_base_auth.setVisibility(TextUtils.isEmpty(baseAuthStatus)?View.GONE:View.VISIBLE);
							ll_tb_auth.setVisibility(View.VISIBLE);
							tv_tb_auth.setText("淘宝账号审核中，请耐心等待");
							// Clearing clickable stops a listener set by an earlier check_failed
							// reply from firing while the review is pending; setOnClickListener in
							// the next branch makes the banner clickable again.
							ll_tb_auth.setClickable(false);
						}else if("check_failed".equals(tbAuthStatus)){//审核失败
							ll_base_auth.setVisibility(TextUtils.isEmpty(baseAuthStatus)?View.GONE:View.VISIBLE);
							ll_tb_auth.setVisibility(View.VISIBLE);
							tv_tb_auth.setText("您授权的淘宝账号没有通过，点击重新授权");
							ll_tb_auth.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UMengUtil.orderListIllegalStateBanner(ctx);
									Intent intent = new Intent(ctx, AuthorizationActivity.class);
									intent.putExtra("isFromOrder", true);
									startActivity(intent);
								}
							});
						}
					}
					
					status = order.getStatus();
					// Only a "success" status with at least one order fills the list; any other
					// status, a null list or an empty list shows the empty-content view instead.
					if("success".equals(status) && order.getOrders() != null && order.getOrders().size() != 0){
						ll_empty_content.setVisibility(View.GONE);
						mPlistView.setVisibility(View.VISIBLE);
						orderSize = order.getOrders().size();
						orders = order.getOrders();
						
						// The adapter is created once; later loads only swap orders and orderSize
						// and then notify it.
						if(adapter == null){
							adapter = new MyAdapter();
							listView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}else{//处理空页面
						ll_empty_content.setVisibility(View.VISIBLE);
						mPlistView.setVisibility(View.GONE);
					}
				}
			}
				
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				dismissHud(null);
				// On a network failure the banners and the list keep their previous contents; only
				// the HUD and the pull indicator are cleared.
				mPlistView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Ends the pull-to-refresh animation through CommonUtils.runOnUiThread. It is used both after
	 * a load and when a pull is refused for a logged-out user.
	 */
	protected void onLoadFinish() {
		CommonUtils.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPlistView.onRefreshComplete();
			}
		});
	}
		
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the isLogin cached at the last resume; a logged-out pull is ended at once and the
		// login prompt is shown instead of sending a request.
		if(!isLogin){
			onLoadFinish();
			showLoginDialog();
		}else{
			getData();
		}
	}
	
	/**
	 * Maps the server's base-auth status to the base banner's text, visibility and click target,
	 * and hides the Taobao banner in each recognised case. A status that matches no branch and
	 * does not start with "[" leaves both banners unchanged.
	 */
	private void goBaseAuth(String baseAuthStatus) {
		if("is_not_target_user".equals(baseAuthStatus) 
				|| "black_list".equals(baseAuthStatus) 
				|| "grey_list".equals(baseAuthStatus)){//不予展示订单状态栏--有效认证失败
			ll_base_auth.setVisibility(View.GONE);
			ll_tb_auth.setVisibility(View.GONE);
		}else if("user_auth_all_error".equals(baseAuthStatus)){
			tv_base_auth.setText("您的实名认证没有通过，点击重新完善");
			ll_base_auth.setVisibility(View.VISIBLE);
			ll_tb_auth.setVisibility(View.GONE);
			ll_base_auth.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, PersonalInfoActivity.class);
					intent.putExtra("authFail", true);
					intent.putExtra("isFromOrder", true);
					// All four flags are set, so the follow-up screen treats every certification
					// step as failed.
					intent.putExtra("authFailList", new boolean[]{true,true,true,true});
					startActivity(intent);
				}
			});
		}else if("auth_ing".equals(baseAuthStatus)){//display in processing
			ll_base_auth.setVisibility(View.VISIBLE);
			ll_tb_auth.setVisibility(View.GONE);
			tv_base_auth.setText(CommonUtils.getString(R.string.orderlist_base_authing));
			// Clickable is cleared so a listener left over from an earlier failed state does not
			// fire while the check is in progress.
			ll_base_auth.setClickable(false);
		}else if(baseAuthStatus.startsWith("[")){
			StringBuilder buff = new StringBuilder();
			buff.append("您的");
			try {
				final JSONArray jsonArray = new JSONArray(baseAuthStatus);
				// Flag slots are person info 0, ID photo 1, bank card 2 and contact 3; this
				// differs from the order in which the codes are tested below.
				final boolean[] authFailList = new boolean[4];
				int len = jsonArray.length();
				// An empty array makes getString(0) throw JSONException, which is caught below, so
				// the banner is left as it was.
				final String firstError = jsonArray.getString(0);
				for(int i = 0; i < len; i++){
					String error = jsonArray.getString(i);
					if("person_info_auth_fail".equals(error)){
						buff.append("本人信息").append("/");
						authFailList[0] = true;
					}else if("id_photo_auth_fail".equals(error)){
						buff.append("身份证照片").append("/");
						authFailList[1] = true;
					}else if("contact_auth_fail".equals(error)){
						buff.append("联系人信息").append("/");
						authFailList[3] = true;
					}else if("bankcard_auth_fail".equals(error)){
						buff.append("银行卡").append("/");
						authFailList[2] = true;
					}
				}
				String errorText = buff.toString();
				// Drops the separator after the last matched code; if no code matched, the text is
				// only the "您的" prefix followed by the suffix.
				if(errorText.endsWith("/")){
					errorText = errorText.substring(0, errorText.length()-1);
				}
				errorText += "没有通过，点击重新完善";
				
				ll_base_auth.setVisibility(View.VISIBLE);
				ll_tb_auth.setVisibility(View.GONE);
				tv_base_auth.setText(errorText);
				ll_base_auth.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The target screen follows the first code in the array, not the first
						// flag that was set.
						Intent intent= null;
						if("person_info_auth_fail".equals(firstError)){
							intent = new Intent(ctx, PersonalInfoActivity.class);
						}else if("id_photo_auth_fail".equals(firstError)){
							intent = new Intent(ctx, RealNameCertificate.class);
						}else if("contact_auth_fail".equals(firstError)){
							intent = new Intent(ctx, ContactInfoActivity.class);
						}else if("bankcard_auth_fail".equals(firstError)){
							intent = new Intent(ctx, BankCardCertificate.class);
						}
						intent.putExtra("authFail", true);
						intent.putExtra("isFromOrder", true);
						intent.putExtra("authFailList", authFailList);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the login prompt from the toast_window layout; ctx must be an Activity for the cast
	 * that fetches its inflater.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(ctx, R.style.Theme_Transparent);
		LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
		View alertView = inflater.inflate(R.layout.toast_window, null);
		
		//找到按钮
		TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
		Button btnLeft = (Button) alertView.findViewById(R.id.btn_left);
		Button btnRight = (Button) alertView.findViewById(R.id.btn_right);
		
		tvTitle.setText("啊哦，Annie发现您还没有登录\n\r是否登录查看最新订单");
		btnLeft.setText("取消");
		btnRight.setText("登录");
		
		// Both button handlers read the alert field, which is assigned below before show, so it is
		// non-null by the time a button can be tapped.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login screen is started first, then the prompt is closed.
				startActivity(new Intent(ctx, LoginUserPage.class));
				alert.dismiss();
			}
		});
		
		if(alert == null){
			alert = adBuilder.create();
		}
		alert.setView(alertView, 0, 0, 0, 0);
		alert.show();
	}

	//ListView的适配器
	private class MyAdapter extends BaseAdapter{
		
		/**
		 * Scratch holder shared by all getView calls and overwritten by each row bound; click
		 * handlers capture the per-call rowVh instead.
		 */
		private ViewHolder vh;
		private Orders ordersInfo;

		@Override
		public int getCount() {
			// Comes from orderSize, not orders.size(), so the two must be updated together.
			return orderSize;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and no id; rows and handlers read orders directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			vh = null;
			// A new row is inflated and its holder stored as the view's tag; a recycled row reuses
			// the tag and skips the lookups.
			if(convertView == null){
				convertView = View.inflate(ctx, R.layout.order_list_item, null);
				vh = new ViewHolder();
				vh.ll_order_item = (LinearLayout) convertView.findViewById(R.id.ll_order_item);
				vh.ll_text_paytimes = (LinearLayout) convertView.findViewById(R.id.ll_text_paytimes);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_order_item = (TextView) convertView.findViewById(R.id.tv_order_item);
				vh.price = (TextView) convertView.findViewById(R.id.price);
				vh.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
				vh.tv_pay_time = (TextView) convertView.findViewById(R.id.tv_pay_time);
				vh.img_order_item = (ImageView) convertView.findViewById(R.id.img_order_item);
				vh.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				vh.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				vh.btn_repay = (Button) convertView.findViewById(R.id.btn_repay);
				vh.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
				vh.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			final ViewHolder rowVh = vh;
			
			ordersInfo = orders.get(position);
			// Each order must carry at least one product; only the first one is shown and used for
			// payment.
			Products_ordered productsOrdered = orders.get(position).getProducts_ordered().get(0);

			vh.tv_date.setText(ordersInfo.getOrder_created_time());

			String order_status = ordersInfo.getOrder_status();

			
			// Reset before the status branches because a recycled row keeps the previous row's
			// state; only waitFirstPay hides the installments-paid line again.
			vh.ll_text_paytimes.setVisibility(View.VISIBLE);
			vh.tv_state.setText("");
			// waitFirstPay shows cancel and pay. The two installment states show repay with the
			// remaining or overdue days. placeOrderSuccess, finishOrder and orderAlreadyCanceled
			// show no buttons, and finished or canceled rows get the gray mark.
			if ("waitFirstPay".equals(order_status)) {
				vh.tv_state.setText("未付款");
				vh.btn_cancel.setVisibility(View.VISIBLE);
				vh.btn_pay.setVisibility(View.VISIBLE);
				vh.btn_repay.setVisibility(View.GONE);
				vh.iv_mark.setImageResource(R.drawable.icon_mark3);
				vh.ll_text_paytimes.setVisibility(View.GONE);
			} else if ("placeOrderSuccess".equals(order_status)) {
				vh.tv_state.setText("待确认");
				vh.btn_cancel.setVisibility(View.GONE);
				vh.btn_pay.setVisibility(View.GONE);
				vh.iv_mark.setImageResource(R.drawable.icon_mark3);
				vh.btn_repay.setVisibility(View.GONE);
			} else if ("installmentInProgress".equals(order_status)) {
				// Without status details the day count is skipped and the state text stays empty
				// from the reset above.
				if(ordersInfo.getOrder_status_details() != null){
					vh.tv_state.setText("距离还款日" + ordersInfo.getOrder_status_details().getRemain_days() + "天");
				}
				vh.iv_mark.setImageResource(R.drawable.icon_mark3);
				vh.btn_cancel.setVisibility(View.GONE);
				vh.btn_pay.setVisibility(View.GONE);
				vh.btn_repay.setVisibility(View.VISIBLE);
			} else if ("installmentPaymentMissed".equals(order_status)) {
				if(ordersInfo.getOrder_status_details() != null){
					vh.tv_state.setText("已逾期" + ordersInfo.getOrder_status_details().getMissed_days() + "天");
				}
				vh.btn_cancel.setVisibility(View.GONE);
				vh.iv_mark.setImageResource(R.drawable.icon_mark3);
				vh.btn_pay.setVisibility(View.GONE);
				vh.btn_repay.setVisibility(View.VISIBLE);
			} else if ("finishOrder".equals(order_status)) {
				vh.tv_state.setText("已完成");
				vh.iv_mark.setImageResource(R.drawable.icon_order_gray);
				vh.btn_cancel.setVisibility(View.GONE);
				vh.btn_pay.setVisibility(View.GONE);
				vh.btn_repay.setVisibility(View.GONE);
			} else if ("orderAlreadyCanceled".equals(order_status)) {
				vh.tv_state.setText("已取消");
				vh.iv_mark.setImageResource(R.drawable.icon_order_gray);
				vh.btn_cancel.setVisibility(View.GONE);
				vh.btn_pay.setVisibility(View.GONE);
				vh.btn_repay.setVisibility(View.GONE);
			}

			// The product's image path is appended to a fixed static-content base URL.
			ImageLoader.getInstance().displayImage("http://static.shop.example/" +productsOrdered.getProduct_image(),
					vh.img_order_item,
					ImageDisplayOpts.normalOpts);
			vh.tv_order_item.setText(productsOrdered.getProduct_name());
			vh.tv_pay_time.setText(String.valueOf(ordersInfo.getNumber_of_installments_paid()));
			vh.price.setText(ordersInfo.getInstallment_amount());
			
			// Listeners are attached again on every bind, so a recycled row acts on its new
			// position.
			vh.ll_order_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!isLogin){
						showLoginDialog();
					}else{
						UMengUtil.orderListDetail(ctx);
						//详情界面
						Intent intent = new Intent(ctx, OrderDetails.class);
						// The Orders object goes into the intent as an extra, so Orders must be
						// Serializable or Parcelable for an putExtra overload to accept it.
						intent.putExtra("orderId", orders.get(position).getOrder_id());
						intent.putExtra("orders", orders.get(position));
						intent.putExtra("fromWhere", "orderRunning");
						ctx.startActivity(intent);
					}
				}
			});
			
			vh.btn_repay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!isLogin){
						showLoginDialog();
					}else{
						//Annie还款流程
						UMengUtil.orderListRefund(ctx);
						Intent intentCheck = new Intent(ctx, OrderCheck.class);
						intentCheck.putExtra("OrderId", orders.get(position).getOrder_id());
						intentCheck.putExtra("fromWhere", "orderRunning");
						startActivity(intentCheck);
					}
				}
			});
			
			// Posts the token and order_id to the cancel endpoint. On success it disables this
			// row's cancel and pay buttons and reloads the whole list, which rebinds the rows with
			// fresh state.
			vh.btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//取消订单
					UMengUtil.orderListCancel(ctx);
					showHud(null);
					RequestParams params = new RequestParams();
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("token", tokenStr);
					paramsMap.put("order_id", orders.get(position).getOrder_id());
					params.put("androidParam", new Gson().toJson(paramsMap));
					NetUtil.post("/v1/order/user_cancle_order.shtml", params, new TextHttpResponseHandler() {
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, String responseString) {
							dismissHud(null);
							try {
								// A body that is not JSON, or that lacks status or message, throws
								// JSONException, which is only logged; the HUD has already been
								// dismissed.
								JSONObject resultJson = new JSONObject(responseString);
								String status = resultJson.getString("status");
								if("success".equals(status)) {
									
									ProgressHUD.showHud(ctx, "取消成功", R.drawable.hud_success);
									isCancel = true;
									
									rowVh.btn_cancel.setClickable(false);
									rowVh.btn_pay.setClickable(false);
									
									getData();
								}else {
									String msg = resultJson.getString("message");
									// Message codes not listed here show nothing.
									if("order_cannot_canceled".equals(msg)) {
										ProgressHUD.showHud(ctx, "该状态的订单不可取消", R.drawable.hud_error);
									}else if("check_token_error".equals(msg)) {
										ProgressHUD.showHud(ctx, "token错误", R.drawable.hud_error);
									}else if("network_error".equals(msg)) {
										ProgressHUD.showHud(ctx, "归还库存或定时任务取消失败", R.drawable.hud_error);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							dismissHud(null);
							ProgressHUD.showHud(ctx, "连接服务器失败", R.drawable.hud_error);
						}
					});
				}
			});
			
			// Asks the server to check the user's credit before paying; the pay button stays
			// greyed through showHud while the check runs.
			vh.btn_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//确认付款
					if(!isLogin){
						showLoginDialog();
					}else{
						UMengUtil.orderListPay(ctx);
						showHud(rowVh.btn_pay);
						RequestParams params = new RequestParams();
						Map<String, Object> paramsMap = new HashMap<String, Object>();
						paramsMap.put("token", tokenStr);
						paramsMap.put("order_id", orders.get(position).getOrder_id());
						params.put("androidParam", new Gson().toJson(paramsMap));
						NetUtil.post("/v1/order/judge_score_before_pay.shtml", params,new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1, String responseString) {
								dismissHud(rowVh.btn_pay);
								try {
									JSONObject resultJson = new JSONObject(responseString);
									String status = resultJson.getString("status");
									if("success".equals(status)) {
										// The payment screen receives the first product's image
										// and name, the installment amount, the order id and a
										// one-element installment list holding "0".
										Products_ordered productInfo = orders.get(position).getProducts_ordered().get(0);
										Intent intent = new Intent(ctx, PayMethod.class);
										intent.putExtra("imageUri",productInfo.getProduct_image());
										intent.putExtra("title", productInfo.getProduct_name());
										intent.putExtra("price", orders.get(position).getInstallment_amount());
										ArrayList<String> installment = new ArrayList<String>();
										installment.add("0");
										intent.putExtra("arrInstallment", installment);
										intent.putExtra("orderId", orders.get(position).getOrder_id());
										intent.putExtra("fromWhere", "orderRunning");
										startActivity(intent);
									}else {
										String msg = resultJson.getString("message");
										if("user_score_not_enough".equals(msg)) {
											ProgressHUD.showHud(ctx, "额度不足，无法支付", R.drawable.hud_error);
										}else if("check_token_error".equals(msg)) {
											ProgressHUD.showHud(ctx, "token错误", R.drawable.hud_error);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								// On failure only the HUD and the button state are restored; no
								// message is shown.
								dismissHud(rowVh.btn_pay);
							}
						});
					}
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as the row view's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class ViewHolder {
		LinearLayout ll_order_item;
		LinearLayout ll_text_paytimes;
		TextView tv_date;
		TextView tv_state;
		TextView tv_order_item;
		TextView price;
		TextView tv_order_date;
		TextView tv_pay_time;
		ImageView img_order_item;
		ImageView img_icon;
		Button btn_cancel;
		Button btn_repay;
		Button btn_pay;
		ImageView iv_mark;
	}
}
