package com.dradeto.v1.activity.certificate;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.base.utils.Url;
import com.dradeto.v1.view.ProgressHUD;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录认证：请用户开启通讯录，读取手机联系人并上传到服务器（Url.UPLOAD_CONTACTS），
 * 成功后打开提升额度页（auth_type为3）；用户选择不开启时直接离开。
 */
public class AddressBookActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * 通讯录在提升额度页的类型（提升额度页对3直接回到来处）
	 */
	private static final int AUTH_TYPE_CONTACTS = 3;
	private static final int REQUEST_READ_CONTACTS = 1;

	private LinearLayout ll_back;
	private Button btn_open;
	private Button btn_not_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView tv_function = (TextView) findViewById(R.id.tv_function);
		tv_function.setText("通讯录认证");
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_not_open = (Button) findViewById(R.id.btn_not_open);

		ll_back.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		btn_not_open.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.addressBookReturn(this);
			finish();
			break;
		case R.id.btn_not_open:
			UMengUtil.addressBookCancel(this);
			finish();
			break;
		case R.id.btn_open:
			UMengUtil.addressBookOpen(this);
			openAddressBook();
			break;
		}
	}

	/**
	 * 有读取通讯录的权限时直接上传，否则先向用户申请
	 */
	private void openAddressBook() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
		} else {
			uploadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_READ_CONTACTS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				uploadContacts();
			} else {
				ProgressHUD.showHud(this, "请允许Annie读取通讯录", -1);
			}
		}
	}

	/**
	 * 读取手机联系人：每个电话号码一项，name为联系人姓名，phone为去掉空格和横线的号码
	 */
	private List<Map<String, String>> readContacts() {
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String phone = cursor.getString(1);
					if (TextUtils.isEmpty(phone)) {
						continue;
					}
					Map<String, String> contact = new HashMap<String, String>();
					String name = cursor.getString(0);
					contact.put("name", name == null ? "" : name);
					contact.put("phone", phone.replace(" ", "").replace("-", ""));
					contacts.add(contact);
				}
			} finally {
				cursor.close();
			}
		}
		return contacts;
	}

	private void uploadContacts() {
		showProgressHud(btn_open);
		RequestParams params = new RequestParams();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addToken2Params(paramMap);
		paramMap.put("contacts_list", readContacts());
		params.put("androidParam", new Gson().toJson(paramMap));
		NetUtil.post(Url.UPLOAD_CONTACTS, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud(btn_open);
				try {
					JSONObject json = new JSONObject(responseString);
					if ("success".equals(json.getString("status"))) {
						Intent intent = new Intent(AddressBookActivity.this, UpgradeCreditActivity.class);
						intent.putExtra("auth_type", AUTH_TYPE_CONTACTS);
						startActivity(intent);
						finish();
					} else {
						ProgressHUD.showHud(AddressBookActivity.this, "上传通讯录失败，请稍后再试", -1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressHUD.showHud(AddressBookActivity.this, "上传通讯录失败，请稍后再试", -1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(btn_open);
				ToastUtils.showToast("请求服务器失败");
			}
		});
	}

	@Override
	public void onBackPressed() {
		UMengUtil.addressBookReturn(this);
		super.onBackPressed();
	}
}
