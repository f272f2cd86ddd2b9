package com.dradeto.v1.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.v1.fragment.MessageAllFragment;
import com.dradeto.v1.fragment.MessageUnReadFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息中心：全部消息和未读消息两个标签页。
 * The fragments are support-v4 ones, so this is a FragmentActivity like OrderList.
 */
public class MessageCenter extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private LinearLayout llBack;
	private TextView tvTitle;
	private RadioGroup rgMsg;
	private RadioButton rbLeft;
	private RadioButton rbRight;
	private MessageAllFragment allMsgFragment;
	private MessageUnReadFragment unReadMsgFragment;
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annie_message_list);
		ctx = MessageCenter.this;
		initView();
		initEvent();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTitle = (TextView) findViewById(R.id.tv_function);
		tvTitle.setText("消息中心");
		rgMsg = (RadioGroup) findViewById(R.id.rg_msg);
		rbLeft = (RadioButton) findViewById(R.id.rb_total_left);
		rbRight = (RadioButton) findViewById(R.id.rb_total_right);
		// Both fragments are created once and swapped with replace on each tab change.
		allMsgFragment = new MessageAllFragment(ctx);
		unReadMsgFragment = new MessageUnReadFragment(ctx);
		// Checked before the listener is set, so the first tab is loaded by the direct call.
		rbLeft.setChecked(true);
		msgAll();
	}

	private void initEvent() {
		llBack.setOnClickListener(this);
		rgMsg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_total_left:
			msgAll();
			break;
		case R.id.rb_total_right:
			msgUnRead();
			break;
		}
	}

	private void msgAll() {
		// The selected tab's text is white, the other one uses verification_able.
		rbLeft.setTextColor(getResources().getColor(R.color.white));
		rbRight.setTextColor(getResources().getColor(R.color.verification_able));
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_msg, allMsgFragment).commit();
	}

	private void msgUnRead() {
		rbRight.setTextColor(getResources().getColor(R.color.white));
		rbLeft.setTextColor(getResources().getColor(R.color.verification_able));
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_msg, unReadMsgFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ctx);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(ctx);
	}
}
