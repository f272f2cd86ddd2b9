/*
 * Hosts two order fragments, running and all, behind a two-button radio group. The initial tab
 * comes from the fromWhere extra. Checking a button swaps its fragment into order_frame and
 * recolors both buttons. Back opens MainActivity at index 2 when isFromOrder is set, or
 * ProductDetails for the saved product id when isFromPay is set; otherwise it only closes this
 * screen. Analytics sessions are tracked in onResume and onPause.
 */
package com.dradeto.v1.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dradeto.R;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.fragment.OrderAllFragment;
import com.dradeto.v1.fragment.OrderRunningFragment;
import com.dradeto.v1.view.ProgressHUD;
import com.umeng.analytics.MobclickAgent;

public class OrderList extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout llBack;
	private RadioButton rbLeft;
	private RadioButton rbRight;
	private RadioGroup rgOrder;
	private OrderRunningFragment runOrderFragment;
	private OrderAllFragment allOrderFragment;
	private Context ctx;
	private boolean isFromOrder;
	private String fromWhere;
	private boolean isFromPay;
	private boolean isReAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);
		ctx = OrderList.this;
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
		isFromPay = getIntent().getBooleanExtra("isFromPay", false);
		fromWhere = getIntent().getStringExtra("fromWhere");
		isReAuth = getIntent().getBooleanExtra("isReAuth", false);
		initView();
		initEvent();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		rgOrder = (RadioGroup) findViewById(R.id.rg_msg);
		// The listener is attached later, in initEvent, so this check and the setChecked calls
		// below fire no onCheckedChanged. That is why initView calls orderAll or orderRunning
		// directly.
		rgOrder.check(R.id.rb_total_left);
		rbLeft = (RadioButton) findViewById(R.id.rb_total_left);
		rbRight = (RadioButton) findViewById(R.id.rb_total_right);
		// Each fragment is created once and reused on every tab switch.
		allOrderFragment = new OrderAllFragment(ctx);
		runOrderFragment = new OrderRunningFragment(ctx);
		if (isReAuth) {
			ProgressHUD.showHud(this, "感谢您的重新认证，\n我们会尽快确认,请耐心等待哦", R.drawable.hud_success);
		}
		// Only the exact value "orderAll" selects the right tab; null or any other value shows
		// running orders.
		if ("orderAll".equals(fromWhere)) {
			rbRight.setChecked(true);
			orderAll();
		} else {
			rbLeft.setChecked(true);
			orderRunning();
		}
	}

	private void initEvent() {
		llBack.setOnClickListener(OrderList.this);
		rgOrder.setOnCheckedChangeListener(OrderList.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.orderListReturn(ctx);
			back();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(OrderList.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(OrderList.this);
	}

	private void back() {
		// isFromOrder is checked first, so it wins when both flags are set.
		if (isFromOrder) {
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);
		} else if (isFromPay) {
			Intent intent = new Intent(ctx, ProductDetails.class);
			// The product id comes from the "productId" preference, with an empty string when
			// unset.
			intent.putExtra("id", SpUtil.getStr(ctx, "productId", ""));
			intent.putExtra("isSelectedFlag", true);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_total_left:
			orderRunning();
			break;
		case R.id.rb_total_right:
			orderAll();
			break;
		}
	}

	private void orderRunning() {
		rbLeft.setTextColor(getResources().getColor(R.color.white));
		rbRight.setTextColor(getResources().getColor(R.color.verification_able));
		// replace removes whichever fragment order_frame currently shows.
		getSupportFragmentManager().beginTransaction().replace(R.id.order_frame, runOrderFragment).commit();
	}

	private void orderAll() {
		rbRight.setTextColor(getResources().getColor(R.color.white));
		rbLeft.setTextColor(getResources().getColor(R.color.verification_able));
		getSupportFragmentManager().beginTransaction().replace(R.id.order_frame, allOrderFragment).commit();
	}

	@Override
	public void onBackPressed() {
		UMengUtil.orderListReturn(ctx);
		// back() starts the next screen before super.onBackPressed finishes this one.
		back();
		super.onBackPressed();
	}

}
