/*
 * Shows the FAQ web page in a WebView with JavaScript enabled, under a header with the FAQ title.
 * onCreate binds the views first because initData and initListener both use them. The header's
 * back area closes the activity.
 */
package com.dradeto.v1.activity.h5;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;

public class FaqActivity extends BasicActivity {

	private LinearLayout ll_back;

	private TextView tv_function;

	private WebView wv_faq;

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
				// finish returns to whichever screen opened this one.
				FaqActivity.this.finish();
				
			}
		});
		
	}

	private void initView() {
		setContentView(R.layout.activity_faq);
		wv_faq = (WebView) findViewById(R.id.wv_faq);
		tv_function = (TextView) findViewById(R.id.tv_function);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		
	}

	private void initData() {
		wv_faq.loadUrl("https://static.company.example/annie_page/faq/faq.html");
		wv_faq.getSettings().setJavaScriptEnabled(true);
		tv_function.setText("常见问题");
	}
	
}
