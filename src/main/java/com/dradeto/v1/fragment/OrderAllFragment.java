/*
 * Shows the user's full order list in a pull-to-refresh list, with banners above it that report
 * verification steps that failed or are still under review. onResume reads the login flag from
 * preferences and, when it is set, calls loadOrderData. That method reads the token from the local
 * database, posts it to the order-list endpoint and, on reply, closes the progress HUD and the
 * refresh spinner, sets the banners and fills either the list or the empty view. A pull refresh
 * repeats the load when logged in and shows a login dialog otherwise.
 */
package com.dradeto.v1.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.order.Order;
import com.dradeto.base.bean.order.Orders;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.BankCardCertificate;
import com.dradeto.v1.activity.certificate.ContactInfoActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.login.LoginUserPage;
import com.dradeto.v1.adapter.OrderListAdapter;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class OrderAllFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	/**
	 * Kept across onCreateView calls, so the layout is inflated and wired only once for the life
	 * of this fragment instance.
	 */
	private View view;
	private PullToRefreshListView mPlistView;
	private ListView listView;
	private LinearLayout ll_empty_content,ll_base_auth,ll_tb_auth;
	private ProgressHUD proHUD;
	private TextView tv_base_auth,tv_tb_auth;
	private Context ctx;
	private List<Orders> orders=new ArrayList<Orders>();
	private AlertDialog alert;
	/**
	 * Cached copy of the "isLogin" preference, read again in onCreate and onResume; onRefresh
	 * decides between loading and the login dialog from it.
	 */
	private boolean isLogin;
	private Gson gson;

	/**
	 * Last parsed server reply; status holds its status string.
	 */
	private Order order;
	private String status;
	private int orderSize;
	private DbDao dbDao;
	/**
	 * Read from the database before each load; if the cursor has no row, the value from the
	 * previous load stays.
	 */
	private String tokenStr;
	public OrderAllFragment() {
		super();
	}

	/**
	 * Sets ctx, which every preference read, database lookup, dialog and Intent in this fragment
	 * uses. onCreate sets it again from the activity, as a fragment the system recreates comes
	 * from the constructor above.
	 */
	public OrderAllFragment(Context ctx) {
		super();
		this.ctx = ctx;
	}



	/**
	 * Resets ctx from the host activity and reads the login flag before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson=new Gson();
		ctx = getActivity();

		isLogin= SpUtil.getBoolean(ctx, "isLogin",false);

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// On later calls the kept view is detached from its old parent before it is returned,
		// because a view may have only one parent.
		if(view == null)
		{
			view = inflater.inflate(R.layout.order_list_view,null);

			ll_base_auth = (LinearLayout) view.findViewById(R.id.ll_base_auth);
			ll_tb_auth = (LinearLayout) view.findViewById(R.id.ll_tb_auth);
			tv_base_auth = (TextView) view.findViewById(R.id.tv_base_auth);
			tv_tb_auth = (TextView) view.findViewById(R.id.tv_tb_auth);

			ll_empty_content = (LinearLayout) view.findViewById(R.id.ll_empty_content);

			mPlistView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);

			mPlistView.setPullToRefreshOverScrollEnabled(false);
			// Only pulling down from the top of the list starts a refresh.
			mPlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPlistView.setOnRefreshListener(this);

			listView = mPlistView.getRefreshableView();
			listView.setSelector(android.R.color.transparent);

		} 
		else
		{
			CommonUtils.removeSelfFromParent(view);
		}

		return view;
	}

	/**
	 * Runs on each resume and each pull refresh while logged in; the response callbacks drive
	 * every banner and list change in this fragment.
	 */
	private void loadOrderData()
	{
		dbDao = DbDao.getInstance(ctx);
		Cursor cursor = dbDao.getInfo("token");
		// Only the first row is read, and the token is taken from column 1.
		if(cursor.moveToNext()){
			tokenStr = cursor.getString(1);
		}
		cursor.close();
		showHud();
		RequestParams params=new RequestParams();
		Map<String,Object> paramsMap=new HashMap<String, Object>();
		paramsMap.put("token", tokenStr); 
		// The token travels as one JSON form field, for example androidParam={"token":<tokenStr>}.
		params.put("androidParam", gson.toJson(paramsMap));
		NetUtil.post("/v2/order/list_all_orders.shtml", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {

				// The HUD and spinner are closed before parsing, so they end even when the reply
				// fails to parse or its status is not "success".
				dismissHud();
				onLoadFinish();
				order = JsonUtil.parseJsonToBean(responseString, Order.class);

				if(order != null)
				{
					status = order.getStatus();
					if("success".equals(status))
					{
						final String baseAuthStatus = order.getUserStatus().getUserBaseAuthStatus();
						final String tbAuthStatus = order.getUserStatus().getTbAuthStatus();

						// A non-empty base status is handed to goBaseAuth to set the banner; an
						// empty one only hides the base banner.
						if(!TextUtils.isEmpty(baseAuthStatus)){
							UMengUtil.orderListIllegalStateBanner(ctx);
							goBaseAuth(baseAuthStatus);
						}else{
							ll_base_auth.setVisibility(View.GONE);
						}

						// goBaseAuth already hid both banners for these three statuses, so the
						// Taobao banner is shown only for other base statuses.
						if(!"is_not_target_user".equals(baseAuthStatus) && !"black_list".equals(baseAuthStatus) && !"grey_list".equals(baseAuthStatus)){
							if("in_progress".equals(tbAuthStatus)){

								// goBaseAuth hides the Taobao banner in its other branches, so
								// both banners are shown again here, with the base banner visible
								// only when a base status exists.
								ll_base_auth.setVisibility(TextUtils.isEmpty(baseAuthStatus) ? View.GONE : View.VISIBLE);
								ll_tb_auth.setVisibility(View.VISIBLE);
								tv_tb_auth.setText("淘宝账号审核中，请耐心等待");
								// Clicks are turned off while the Taobao account is still under
								// review.
								ll_tb_auth.setClickable(false);

							}else if("check_failed".equals(tbAuthStatus)){
								ll_base_auth.setVisibility(TextUtils.isEmpty(baseAuthStatus) ? View.GONE : View.VISIBLE);
								ll_tb_auth.setVisibility(View.VISIBLE);

								tv_tb_auth.setText("您授权的淘宝账号没有通过，点击重新授权");
								ll_tb_auth.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										UMengUtil.orderListIllegalStateBanner(ctx);

										Intent intent = new Intent(ctx,AuthorizationActivity.class);
										intent.putExtra("isFromOrder", true);

										startActivity(intent);

									}
								});

							}
						}

						// A null or empty order list shows the empty layout in place of the list.
						if(order.getOrders() == null || order.getOrders().size() == 0)
						{
							ll_empty_content.setVisibility(View.VISIBLE);
							mPlistView.setVisibility(View.GONE);
						}else
						{
							ll_empty_content.setVisibility(View.GONE);
							mPlistView.setVisibility(View.VISIBLE);

							// A new adapter is built on every successful load, so the list shows
							// only the latest reply.
							OrderListAdapter adapter = new OrderListAdapter(order.getOrders(),OrderAllFragment.this.ctx,tokenStr); 

							listView.setAdapter(adapter);
						}
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				dismissHud();
				onLoadFinish();

				// On failure only an error HUD appears; the list and banners keep what the last
				// successful load set.
				ProgressHUD.showHud(ctx, "请求服务器失败", R.drawable.hud_error);
			}
		});

	}


	/**
	 * Maps the base verification status to the base banner's text, visibility and click target. A
	 * status that matches no branch and does not start with "[" leaves both banners as they were.
	 */
	private void goBaseAuth(String baseAuthStatus){

		if ("is_not_target_user".equals(baseAuthStatus) || "black_list".equals(baseAuthStatus) || "grey_list".equals(baseAuthStatus)){
			ll_base_auth.setVisibility(View.GONE);
			ll_tb_auth.setVisibility(View.GONE);

		}else if("user_auth_all_error".equals(baseAuthStatus)){

			tv_base_auth.setText("您的实名认证没有通过，点击重新完善");
			ll_base_auth.setVisibility(View.VISIBLE);
			ll_tb_auth.setVisibility(View.GONE);
			ll_base_auth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(ctx, PersonalInfoActivity.class);
					i.putExtra("authFail",true);
					i.putExtra("isFromOrder", true);
					// All four steps are marked failed, and the index order matches the array
					// built in the JSON branch below.
					i.putExtra("authFailList",new boolean[]{true,true,true,true});
					startActivity(i);
				}
			});

		}else if("auth_ing".equals(baseAuthStatus)){

			ll_base_auth.setVisibility(View.VISIBLE);
			ll_tb_auth.setVisibility(View.GONE);
			tv_base_auth.setText(CommonUtils.getString(R.string.orderlist_base_authing));
			ll_base_auth.setClickable(false);

		}else if(baseAuthStatus.startsWith("[")){
			// The status is a JSON array listing each failed verification step
			final StringBuilder buff = new StringBuilder();
			buff.append("您的");

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(baseAuthStatus);
				// Indexes are fixed whatever order the server lists the codes in: 0 personal info,
				// 1 ID photo, 2 bank card, 3 contacts.
				final boolean[] authFailList= new boolean[4];
				int len = jsonArray.length();
				// An empty array makes getString(0) throw JSONException, and the catch below then
				// leaves the banners unchanged.
				final String firstError = jsonArray.getString(0);

				for (int i = 0; i < len; i++) {
					String error = jsonArray.getString(i);
					if("person_info_auth_fail".equals(error)){
						buff.append("本人信息/");
						authFailList[0] = true;

					}else if("id_photo_auth_fail".equals(error)){
						buff.append("身份证照片/");
						authFailList[1] = true;

					}else if("contact_auth_fail".equals(error)){
						buff.append("联系人信息/");
						authFailList[3] = true;

					}else if("bankcard_auth_fail".equals(error)){
						buff.append("银行卡/");
						authFailList[2] = true;

					}
				}


				// Each known code adds its label plus "/", and the last slash is dropped. For
				// example, ["id_photo_auth_fail","bankcard_auth_fail"] gives "您的身份证照片/银行卡/", which
				// becomes "您的身份证照片/银行卡" followed by the suffix.
				String errorText = buff.toString();
				if(errorText.endsWith("/")){
					errorText = errorText.substring(0,errorText.length()-1);
				}
				errorText = errorText + "没有通过，点击重新完善";

				ll_base_auth.setVisibility(View.VISIBLE);
				ll_tb_auth.setVisibility(View.GONE);
				tv_base_auth.setText(errorText);

				ll_base_auth.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = null;

						// The screen opened is chosen by the first code only, while authFailList
						// carries every failed step to that screen.
						if("person_info_auth_fail".equals(firstError)){
							intent = new Intent(ctx,PersonalInfoActivity.class);

						}else if("id_photo_auth_fail".equals(firstError)){
							intent = new Intent(ctx,RealNameCertificate.class);

						}else if("contact_auth_fail".equals(firstError)){
							intent = new Intent(ctx,ContactInfoActivity.class);

						}else if("bankcard_auth_fail".equals(firstError)){
							intent = new Intent(ctx,BankCardCertificate.class);
						}

						// If the first code is not one of the four known ones, the click does
						// nothing.
						if(intent == null){
							return;
						}

						intent.putExtra("authFail",true);
						intent.putExtra("isFromOrder", true);
						intent.putExtra("authFailList",authFailList );
						startActivity(intent);

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
	}



	private void onLoadFinish()
	{
		// onRefreshComplete is posted to the UI thread, so onLoadFinish can be called from network
		// callbacks as well as from onRefresh.
		CommonUtils.runOnUiThread(new Runnable()
		{

			@Override
			public void run() {
				mPlistView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!isLogin){
			// The spinner is stopped at once, because no request will finish it.
			onLoadFinish();
			showLoginDialog();

		}else{
			loadOrderData();

		}
	}

	private void showLoginDialog() {

		AlertDialog.Builder aldBuilder=new AlertDialog.Builder(ctx,R.style.Theme_Transparent);

		// The cast requires ctx to be an Activity, which holds after onCreate sets it from
		// getActivity.
		View alertView=((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_window, null);
		TextView tvTitle=(TextView) alertView.findViewById(R.id.tv_title);
		Button btnLeft=(Button) alertView.findViewById(R.id.btn_left);
		Button btnRight=(Button) alertView.findViewById(R.id.btn_right);

		tvTitle.setText("啊哦，Annie发现您还没有登录\n\r是否登录查看最新订单");
		btnLeft.setText("取消");
		btnRight.setText("登录");

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both buttons reach the dialog through the alert field, which is assigned below
				// before show can be called.
				alert.dismiss();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ctx, LoginUserPage.class));
				alert.dismiss();
			}
		});
		// The dialog is created once and reused, and each call gives it a newly inflated content
		// view with new listeners.
		if(alert==null){
			alert = aldBuilder.create();
		}
		alert.setView(alertView,0,0,0,0);
		alert.show();
	}

	@Override
	public void onResume() {
		// Read again on every resume, so a login made through the dialog takes effect when the
		// user returns, and the orders reload each time.
		isLogin= SpUtil.getBoolean(ctx, "isLogin",false);
		if(isLogin){
			loadOrderData();

		}
		super.onResume();
		MobclickAgent.onPageStart("OrderAllFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderAllFragment");
	}
	private void showHud(){
		// The HUD is created only while proHUD is null; dismissHud sets it back to null.
		if(proHUD == null){
			proHUD = ProgressHUD.showLong(ctx, "正在获取订单中");
		}

	}
	private void dismissHud(){
		// proHUD is cleared only when it is still showing, and showHud creates a new HUD only
		// after that.
		if(proHUD != null && proHUD.isShowing()){
			proHUD.dismiss();
			proHUD = null;
		}
	}

	class ViewHolder
	{
		LinearLayout ll_order_item;
		LinearLayout ll_text_paytimes;
		ImageView img_icon, img_order_item;


		TextView tv_order_item, price, tv_date, tv_state, tv_yang,tv_order_date,tv_pay_time;
		Button btn_pay, btn_cancel, btn_repay;
	}
}
