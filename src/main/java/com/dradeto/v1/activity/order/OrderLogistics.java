/*
 * Shows an order's shipment tracking page: onCreate sets the title, makes the title-bar back area
 * finish the activity, and loads the "webUrl" intent extra into the layout's WebView with
 * JavaScript turned on. The activity keeps no other state.
 */
package com.dradeto.v1.activity.order;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;

/**
 * 物流信息：在WebView中打开订单详情传来的"webUrl"（快递查询页）。
 */
public class OrderLogistics extends BasicActivity {

	private LinearLayout llBack;
	private TextView tvTitle;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_logistics);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTitle = (TextView) findViewById(R.id.tv_function);
		webView = (WebView) findViewById(R.id.webView);
		tvTitle.setText("物流信息");

		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// The tracking page's own links and redirects stay inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		// The page loads once per launch, so showing another URL means starting this activity
		// again with a new extra.
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}
}
