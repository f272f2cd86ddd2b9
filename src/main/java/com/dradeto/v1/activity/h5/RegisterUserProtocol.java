/*
 * Shows the user agreement as a web page with JavaScript enabled, under a header with the
 * agreement's title. onCreate binds the views before initData loads the page and before
 * initListener makes the back area close the activity.
 */
package com.dradeto.v1.activity.h5;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;

public class RegisterUserProtocol extends BasicActivity{
	
	private LinearLayout ll_back;

	private TextView tv_function;

	private WebView wv_protocol;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegisterUserProtocol.this.finish();
			}
		});
		
	}
	
	private void initData() {
		// JavaScript is enabled before loadUrl, so the page's scripts are allowed from the first
		// load.
		wv_protocol.getSettings().setJavaScriptEnabled(true);
		wv_protocol.loadUrl("https://static.company.example/annie_page/agree/annieAgree.html");
		tv_function.setText("用户协议");
		
	}
	
	private void initView() {
		setContentView(R.layout.register_user_agreement);
		tv_function = (TextView) findViewById(R.id.tv_function);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		wv_protocol = (WebView) findViewById(R.id.wv_protocol);
		
	}

}
