/*
 * Shows one message whose text comes from the "msg" string extra of the starting intent, under a
 * fixed title. The back area just finishes the activity, and nothing is loaded or changed beyond
 * these views.
 */
package com.dradeto.v1.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;

public class MessageDetails extends BasicActivity {
    private LinearLayout llBack;
    private TextView tvTitle;//标题
    private TextView tvMsg;//消息内容
    private String msgStr;//消息体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annie_message_details);
        // Read once in onCreate; the text is not refreshed if the activity later receives a new
        // intent.
        msgStr = getIntent().getStringExtra("msg");
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvTitle = (TextView) findViewById(R.id.tv_function);
        tvMsg = (TextView) findViewById(R.id.tv_msg_details);
        tvTitle.setText("我的消息");
        tvMsg.setText(msgStr);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
