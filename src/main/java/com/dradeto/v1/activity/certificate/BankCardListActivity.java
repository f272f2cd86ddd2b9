/*
 * Shows the list of supported banks by loading a fixed HTTPS page into a WebView, and the back row
 * finishes the activity. onCreate sets the layout before initView looks up views, and initEvent
 * sets JavaScript and cache options before initData starts the load, so the settings apply to that
 * page.
 */
package com.dradeto.v1.activity.certificate;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;

/**
 * @ClassName: BankCardListActivity
 * @Description: 展示银行卡列表的Activity
 */
public class BankCardListActivity extends BasicActivity {

    private LinearLayout llBack;
    private TextView tvTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or the findViewById calls would find nothing.
        setContentView(R.layout.activity_bankcard_list);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_function);
        tvTitle.setText("支持银行列表");
        mWebView = (WebView) findViewById(R.id.webview);
    }

    private void initData() {
      mWebView.loadUrl("https://static.cardlist.example/annie_page/bankcard_list/pay-bank.html");
    }

    private void initEvent() {
        WebSettings webSetting = mWebView.getSettings();
        // 设置webview支持javascript调用
        webSetting.setJavaScriptEnabled(true);
        // 设置支持缓存
        webSetting.setAppCacheEnabled(true);
        //设置网络打开方式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
      
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
