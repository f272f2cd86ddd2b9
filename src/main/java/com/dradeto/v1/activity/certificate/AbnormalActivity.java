/*
 * Shows the abnormal-status page chosen by the "source" extra and routes the user out of
 * certification. onCreate reads the extras, picks the layout, sets the title and wires both
 * controls to onClick. onClick either just finishes or calls leaveCertificate, which starts the
 * destination page and then finishes.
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
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderList;

/**
 * 认证异常：提交联系人时服务器答复用户在黑/灰名单（source为"black_gray"）或不是目标用户
 * （source为"notTarget"）。
 * 返回键和标题栏的返回只关闭本页，回到联系人页；"知道了"按钮结束认证流程，回到认证开始的地方：
 * 订单流程（isFromOrder）回订单列表，个人中心（isAdmin）回主界面，其余回商品详情。
 */
public class AbnormalActivity extends BasicActivity implements View.OnClickListener {

	private LinearLayout ll_back;
	private Button btn_confirm;
	private boolean isFromOrder;
	/**
	 * 是否为认证失败后的重新认证，只影响标题
	 */
	private boolean isRecertificate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isFromOrder = intent.getBooleanExtra("isFromOrder", false);
		isRecertificate = intent.getBooleanExtra("isRecertificate", false);
		// 黑灰名单和非目标用户各用一个布局，未知来源按非目标用户显示
		if ("black_gray".equals(intent.getStringExtra("source"))) {
			setContentView(R.layout.activity_black_gray_status);
		} else {
			setContentView(R.layout.activity_not_target_user);
		}
		// Both layouts must contain ll_back, btn_confirm and tv_function; otherwise findViewById
		// returns null and the calls below throw.
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		TextView tv_function = (TextView) findViewById(R.id.tv_function);
		tv_function.setText(isRecertificate ? "重新认证" : "实名认证");

		ll_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view id are ignored.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_confirm:
			leaveCertificate();
			break;
		}
	}

	/**
	 * 离开认证流程，去往认证开始的页面
	 */
	private void leaveCertificate() {
		Intent intent;
		if (isFromOrder) {
			intent = new Intent(this, OrderList.class);
			intent.putExtra("isFromOrder", true);
		} else if (SpUtil.getBoolean(this, "isAdmin", false)) {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", SpUtil.getInt(this, "index", 2));
		} else {
			intent = new Intent(this, ProductDetails.class);
			intent.putExtra("id", SpUtil.getStr(this, "productId", "0"));
			intent.putExtra("isSelectedFlag", true);
		}
		// No intent flags are set, so other activities stay in the task below the new page; finish
		// only removes this one.
		startActivity(intent);
		finish();
	}
}
