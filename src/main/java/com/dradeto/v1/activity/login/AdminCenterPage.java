/*
 * Entry screen that lets the user choose between registering and logging in, or close. Each choice
 * first records an analytics event through UMengUtil, then opens the register or login page. It
 * then finishes itself, so going back from that page does not return here. All three views share
 * the activity's single onClick, which dispatches on the view id.
 */
package com.dradeto.v1.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.UMengUtil;

/**
 * 授权中心
 */
public class AdminCenterPage extends BasicActivity implements View.OnClickListener {

	private ImageView imgClose;
	private Button btnRegister, btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annie_admin_center);
		initView();
		initEvent();
	}

	private void initEvent() {
		// All three views use this activity as their listener, so the switch in onClick must have
		// a case for each id.
		imgClose.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	private void initView() {
		imgClose = (ImageView) findViewById(R.id.img_close);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			finish();
			break;
		case R.id.btn_register:	//注册页面
			// The analytics event is recorded before the navigation, so it is sent even if the
			// user backs out of the next page.
			UMengUtil.guideRegister(this);
			startActivity(new Intent(AdminCenterPage.this, RegisterUserPage.class));
			// Finishing here takes this page off the back stack, so back from the register page
			// does not return to it.
			finish();
			break;
		case R.id.btn_login:	//登录页面
			UMengUtil.guideLogin(this);
			startActivity(new Intent(AdminCenterPage.this, LoginUserPage.class));
			finish();
			break;

		default:
			break;
		}
	}

}
