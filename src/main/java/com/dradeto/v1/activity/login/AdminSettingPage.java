/*
 * Personal settings screen whose rows open feedback, change the password, or log out after a
 * confirmation dialog. ctx is set before initView and initEvent, and the dialog code needs it.
 * Logging out removes the "token" entry through DbDao. It then sets "isLogin" to false and "index"
 * to 3 in SharedPreferences, and opens MainActivity.
 */
package com.dradeto.v1.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.dradeto.v1.db.dao.DbDao;

/**
 * 个人设置
 */
public class AdminSettingPage extends BasicActivity implements
		View.OnClickListener {

	private LinearLayout llBack, llFeedBack, llChangePwd, llLoginOff;
	private TextView tvTitle;

	/**
	 * Always this activity. logOff casts it to Activity to get a layout inflater, so it must not
	 * be swapped for an application context.
	 */
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annie_setting);
		ctx = this;
		initView();
		initEvent();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTitle = (TextView) findViewById(R.id.tv_function);
		tvTitle.setText("个人设置");

		llFeedBack = (LinearLayout) findViewById(R.id.ll_feedback);
		llChangePwd = (LinearLayout) findViewById(R.id.ll_change_password);
		llLoginOff = (LinearLayout) findViewById(R.id.ll_log_off);
	}

	private void initEvent() {
		llBack.setOnClickListener(this);
		llFeedBack.setOnClickListener(this);
		llChangePwd.setOnClickListener(this);
		llLoginOff.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_feedback:
			startActivity(new Intent(ctx, FeedBackUserPage.class));
			break;
		case R.id.ll_change_password:
			startActivity(new Intent(ctx, ChangePwdPage.class));
			break;
		case R.id.ll_log_off:
			logOff();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Kept as a field so the button listeners created inside logOff can dismiss it. Each logOff
	 * call builds a new dialog and replaces the reference.
	 */
	private Dialog alert;

	/*
	 * 退出登录
	 */
	private void logOff() {
		alert = new Dialog(ctx, R.style.Theme_Transparent);
		// The view is inflated with no parent and then handed to the dialog through
		// setContentView.
		View alertView = ((Activity) ctx).getLayoutInflater().inflate(R.layout.toast_window,
				null);
		TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
		Button btnLeft = (Button) alertView.findViewById(R.id.btn_left);
		Button btnRight = (Button) alertView.findViewById(R.id.btn_right);
		// The padding newlines and spaces widen and heighten the message area of the dialog.
		tvTitle.setText("\n       你确定要退出登录吗？       \n");
		btnLeft.setText("取消");
		btnRight.setText("退出");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出登录
				// 清除数据库用户信息

				DbDao.getInstance(ctx).removeInfo("token");

				// 清除SharedPreferences用户信息
				SpUtil.putBoolean(ctx, "isLogin", false);
				// This is the same "index" key that UpgradeCreditActivity reads when it builds a
				// MainActivity intent.
				SpUtil.putInt(ctx, "index", 3);

				Intent intentMainHome = new Intent(ctx, MainActivity.class);
				// The settings page itself is not finished here. Only the dialog is dismissed
				// after MainActivity is started.
				startActivity(intentMainHome);
				alert.dismiss();

			}
		});
		alert.setContentView(alertView);
		alert.show();

	}
}
