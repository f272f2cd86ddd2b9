/*
 * Password change form. On commit, the two new entries must match, then all three fields must pass
 * the 6 to 18 word-character pattern. The old and new passwords are then posted together with the
 * stored phone number as the username. Every failure, local or from the server, is written into a
 * shared inline error box. On success a HUD is shown and a delayed handler message finishes the
 * activity two seconds later. A down touch also hides the soft keyboard.
 */
package com.dradeto.v1.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.v1.view.ProgressHUD;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdPage extends BasicActivity implements
		View.OnClickListener {

	private EditText etOldPwd, etNewPwd1, etNewPwd2;
	private Button btnCommit;
	private LinearLayout llBack;
	private TextView tvTitle;
	private TextView tvError;
	/**
	 * Filled with trimmed field text on each commit click, so leading and trailing spaces never
	 * reach the pattern check or the server.
	 */
	private String pwdOld, pwdNew1, pwdNew2;
	private Context ctx;
	/**
	 * 错误信息显示框（错误验证信息）
	 */
	private LinearLayout llError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annie_change_pwd);
		ctx = this;
		initView();
		initEvent();
		
		initListener();

	}

	private void initListener() {
		List<EditText> listEdit = new ArrayList<EditText>();
		listEdit.add(etNewPwd1);
		listEdit.add(etNewPwd2);
		// Only the two new-password fields are handed to the inherited setEditorAction; the
		// old-password field is not.
		setEditorAction(listEdit);
	}

	private void initView() {
		etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
		etNewPwd1 = (EditText) findViewById(R.id.et_newpwd1);
		etNewPwd2 = (EditText) findViewById(R.id.et_newpwd2);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		llError = (LinearLayout) findViewById(R.id.ll_login_error);

		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTitle = (TextView) findViewById(R.id.tv_function);
		tvTitle.setText("修改密码");

		tvError = (TextView) findViewById(R.id.tv_pwd_error);
	}

	private void initEvent() {
		btnCommit.setOnClickListener(this);
		llBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_commit:
			pwdOld = etOldPwd.getText().toString().trim();
			pwdNew1 = etNewPwd1.getText().toString().trim();
			pwdNew2 = etNewPwd2.getText().toString().trim();
			// The match check runs first. For example, "abc123" against "abc124" shows the
			// mismatch message and sends no request.
			if (!pwdNew1.equals(pwdNew2)) {
				showError("两次输入的密码不一致");
			} else 
				changePwd();

			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePwd() {
		// \w here means letters, digits and underscore. For example, "pass_1" passes, "pass-1"
		// fails on the hyphen and "12345" fails for having only five characters.
		if (pwdNew1.matches("^\\w{6,18}$") && pwdNew2.matches("^\\w{6,18}$")
				&& pwdOld.matches("^\\w{6,18}$")) {
			RequestParams params = new RequestParams();
			HashMap<String, Object> pwdMap = new HashMap<String, Object>();
			pwdMap.put("old_password", pwdOld);
			pwdMap.put("new_password", pwdNew1);
			// The username is the "phoneNumber" preference, with "81" as the fallback when it is
			// unset.
			pwdMap.put("username",SpUtil.getStr(ctx, "phoneNumber", "81"));
			params.put("androidParam", JsonUtil.parseMapToJson(pwdMap));

			NetUtil.post("/v1/registration/reset_password_with_old_one.shtml",
					params, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							try {
								JSONObject jsonChange = new JSONObject(
										responseBody);
								if (jsonChange.getString("status").equals(
										"success")) {
									ProgressHUD.showHud(ctx, "密码修改成功",
											R.drawable.hud_success);
									// Message 100 reaches the handler after 2000 ms, which leaves
									// the success HUD visible before the page closes.
									handler.sendEmptyMessageDelayed(100, 2000);
								} else {
									String msg = jsonChange
											.getString("message");
									// The server's message codes become specific texts. Any other
									// code gets the generic failure text.
									if (msg.equals("old_password_error")) {
										showError("原密码输入有误，请重新输入");
									} else if (msg.equals("same_to_the_old")) {
										showError("新密码与原始密码一致");
									} else {
										showError("修改密码失败，请稍后再试");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed response body shows the same generic text as an
								// unknown server code.
								showError("修改密码失败，请稍后再试");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable throwable) {
							// A network or HTTP failure also shows the generic failure text.
							showError("修改密码失败，请稍后再试");
						}
					});
		} else {
			showError("密码长度只能是6~18位，并且不能包含非法字符");
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity.
	 * handleMessage ignores msg.what, so any message finishes the page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	/**
	 * 显示错误信息框
	 * @param message
	 */
	private void showError(String message) {
		// The error box is made visible and is never hidden again in this class. A later error
		// only replaces the text.
		llError.setVisibility(View.VISIBLE);
		tvError.setText(message);
	}
	
	/**
	 * 点击页面输入法收起
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = etOldPwd;
			// Only etOldPwd is passed to the inherited isShouldHideInput check. Its window token
			// serves for hiding because all fields share the activity window.
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached for non-down events that no view in the window consumed; the activity's own
		// onTouchEvent decides the result.
		return onTouchEvent(ev);
	}

}
