/*
 * Collects a recipient's name, phone, region and street address for one product, submits an order,
 * then opens the payment screen. Product data arrives as JSON in the launching intent and is shown
 * at the top, and a token-carrying request then prefills the form from the user's saved address.
 * The region is held twice: as display names for the label and picker, and as codes sent to the
 * server. Both the server prefill and the picker callback update both sets through AddressDao.
 * Submitting checks the fields in order and, only if all pass, posts the order and forwards
 * product details and the returned order id to PayMethod.
 */
package com.dradeto.v1.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.product.ProductDetail;
import com.dradeto.base.bean.product.ProductDetailItem;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.h5.InstallmentServiceProtocol;
import com.dradeto.v1.activity.pay.PayMethod;
import com.dradeto.v1.db.dao.AddressDao;
import com.dradeto.v1.view.ProgressHUD;
import com.dradeto.v1.view.wheelview.CityPicker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人信息 并跳转至 提交订单页面
 *
 */
public class ReceiverInfo extends BasicActivity implements View.OnClickListener {
	private LinearLayout ll_back, ll_submit;
	private ImageView img_order_item, img_treaty;
	private TextView tv_title, tv_price, tv_first_pay, tv_address;
	private EditText et_name, et_phone, et_address, et_notes;
	private RelativeLayout rl_address;

	private CityPicker picker;

	/**
	 * Parsed from the intent's value extra; productDetailJson keeps the raw text so makeOrder can
	 * parse it again after the order succeeds.
	 */
	private ProductDetail detail;
	private ProductDetailItem detailItem;
	private String product_id;
	private String productDetailJson;

	/**
	 * Copied from the edit texts on each submit tap and read by makeOrder when it builds the
	 * addressee JSON.
	 */
	private String name, phone, address, notes;
	/**
	 * Region codes sent with the order; submit is refused while any of the three is empty.
	 */
	private String provinceCode, cityCode, districtCode;
	/**
	 * Region names shown in tv_address and used to preselect the picker wheels.
	 */
	private String selectedPro, selectedCity, selectedCounty;

	/**
	 * Created on first need, either by the prefill response or by a picker choice.
	 */
	private AddressDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because setValue and the address prefill write into the views
		// it looks up and initListener attaches to them.
		initView();
		displayProDetail();
		initListener();
	}

	private void displayProDetail() {
		Bundle bundle = getIntent().getExtras();
		product_id = bundle.getString("productId");
		productDetailJson = bundle.getString("value");
		detail = JsonUtil.parseJsonToBean(productDetailJson, ProductDetail.class);
		detailItem = detail.getProduct_details();
		// 对页面进行数据填充
		setValue();

		// Starts after the product is shown; its result fills the form asynchronously.
		loadAddressInfo();
	}

	private void loadAddressInfo() {
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		addToken2Params(paramsMap);
		// Every request field travels as one JSON string under androidParam.
		params.put("androidParam", new Gson().toJson(paramsMap));
		NetUtil.post("/v1/annieAuthProcess/get_user_address_info.shtml", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					if ("success".equals(status)) {
						JSONObject userInfo = json.getJSONObject("user_info");
						String cellPhone = userInfo.getString("cell_phone");
						String userOwner = userInfo.getString("user_owner");
						String address = null;
						// 地址信息可能不存在
						if (responseString.contains("address")) {
							address = userInfo.getString("address");
							if (responseString.contains("province")) {
								// 如果用户已填写过地址，直接以地址填写页填写的地址为准。
								provinceCode = userInfo.getString("province");
								cityCode = userInfo.getString("city");
								districtCode = userInfo.getString("district");
								if (dao == null) dao = AddressDao.getInstance(ReceiverInfo.this);
								selectedPro = dao.getProName(provinceCode);
								selectedCity = dao.getCityName(cityCode);
								selectedCounty = dao.getDistrictName(districtCode);

								// An empty province name means the code had no local match, so the
								// label keeps its grey prompt while the codes stay set.
								if (TextUtils.isEmpty(selectedPro)) {
									tv_address.setText("请选择您所在的省、市、区");
									tv_address.setTextColor(CommonUtils.getColor(R.color.main_tab_default));
								} else {
									tv_address.setText(selectedPro + selectedCity + selectedCounty);
									tv_address.setTextColor(Color.BLACK);
								}
							}
						}
						if (!TextUtils.isEmpty(cellPhone)) {
							et_phone.setText(cellPhone.trim());
						}
						if (!TextUtils.isEmpty(userOwner)) {
							et_name.setText(userOwner.trim());
						}
						if (!TextUtils.isEmpty(address)) {
							et_address.setText(address);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure the form stays empty for manual entry.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		setContentView(R.layout.order_overbooking_address);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		img_order_item = (ImageView) findViewById(R.id.img_order_item);
		tv_title = (TextView) findViewById(R.id.tv_order_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		img_treaty = (ImageView) findViewById(R.id.img_treaty);

		et_name = (EditText) findViewById(R.id.et_order_receiver_name);
		et_phone = (EditText) findViewById(R.id.et_phone_number);
		tv_first_pay = (TextView) findViewById(R.id.tv_first_pay);
		et_address = (EditText) findViewById(R.id.et_address);
		et_notes = (EditText) findViewById(R.id.et_notes);

		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);

		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_address = (TextView) findViewById(R.id.tv_address);

		List<EditText> editList = new ArrayList<EditText>();
		editList.add(et_name);
		editList.add(et_address);
		editList.add(et_notes);
		setEditorAction(editList);
	}

	private void setValue() {
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + detailItem.getProduct_image_small(), img_order_item);
		tv_title.setText(detailItem.getProduct_name());
		tv_price.setText(detailItem.getCost_for_each_installment());
		tv_first_pay.setText(detailItem.getCost_for_each_installment());
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.ll_back:// 返回
				UMengUtil.orderReturn(ReceiverInfo.this);
				finish();
				break;
			case R.id.ll_submit:
				address = et_address.getText().toString().trim();
				notes = et_notes.getText().toString().trim();
				name = et_name.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				// Checks run name, phone, region, then street address, and stop at the first
				// failure; notes may be empty. A ten-character phone such as 1381234567 fails the
				// length check alone.
				if (TextUtils.isEmpty(name)) {
					ProgressHUD.showHud(this, "收件人名字不能为空", -1);
					return;
				}
				if (TextUtils.isEmpty(phone) || phone.length() != 11) {
					ProgressHUD.showHud(this, "手机号格式不正确", -1);
					return;
				}
				if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(districtCode)) {
					ProgressHUD.showHud(this, "请选择您所在的省、市、区", -1);
					return;
				}
				if (TextUtils.isEmpty(address)) {
					ProgressHUD.showHud(this, "收件人详细地址不能为空", -1);
					return;
				}
				makeOrder();
				break;
			case R.id.rl_address:
				showAddressWheel();
				break;
			// 跳转至分期服务协议
			case R.id.img_treaty:
				intent = new Intent(this, InstallmentServiceProtocol.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void showAddressWheel() {
		// The picker is built once and reused, but its listener is set again on each open.
		if (picker == null) picker = new CityPicker(this);

		// 当没有从地址库中解析到select地址信息时，给地址赋默认地址
		if (TextUtils.isEmpty(selectedPro)) {
			selectedPro = "北京市";
			selectedCity = "市辖区";
			selectedCounty = "东城区";
			tv_address.setText("请选择您所在的省、市、区");
            tv_address.setTextColor(CommonUtils.getColor(R.color.main_tab_default));
		}

		picker.setSelectedCity(selectedPro, selectedCity, selectedCounty);
		picker.setOnCityPickListener(new CityPicker.OnCityPickListener() {

			@Override
			public void onCityPicked(String province, String city, String county) {
				selectedPro = province;
				selectedCity = city;
				selectedCounty = county;
				tv_address.setText(selectedPro + selectedCity + selectedCounty);
				tv_address.setTextColor(Color.BLACK);
				if (dao == null) dao = AddressDao.getInstance(ReceiverInfo.this);

				// Order matters here: the city lookup needs the province code, and the district
				// lookup needs the city code.
				provinceCode = dao.getProCode(province);
				cityCode = dao.getCityCode(provinceCode, city);
				districtCode = dao.getDistrictCode(cityCode, county);
			}
		});
		picker.showAtBottom();
	}

	// 初始化监听器
	private void initListener() {
		ll_back.setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		img_treaty.setOnClickListener(this);
		rl_address.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the keyboard is hidden when isShouldHideInput reports true for et_name; only
		// et_name's window token is used to hide it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean shouldHide = isShouldHideInput(et_name, ev);// 点击EditText之外的区域触发关闭键盘的方法
			if (shouldHide) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions skip the superclass dispatch and go straight to the window, falling back
		// to onTouchEvent when no view consumes them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private void makeOrder() {
		// The hud is dismissed in both callbacks, so it is shown once and closed once per request.
		showProgressHud(ll_submit);
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("product_id", product_id);
		addToken2Params(paramsMap);// 添加token
		// Each order is for exactly one unit.
		paramsMap.put("item_count", "1");
		UMengUtil.orderCommit(ReceiverInfo.this);
		JsonObject json = new JsonObject();
		json.addProperty("name", name);
		json.addProperty("phone_number", phone);
		json.addProperty("address", address);
		json.addProperty("notes", notes);
		json.addProperty("province", provinceCode);
		json.addProperty("city", cityCode);
		json.addProperty("district", districtCode);
		// addressee_info is stored as a JSON string, so it ends up encoded twice once the map is
		// wrapped in androidParam.
		paramsMap.put("addressee_info", json.toString());
		// 订单来源字段
		paramsMap.put("order_origin", 2);
		paramsMap.put("origin_market", CommonUtils.getMarket());
		params.put("androidParam", new Gson().toJson(paramsMap));
		NetUtil.post("/v1/order/confirm_order.shtml", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dismissHud(ll_submit);
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					if ("success".equals(status)) {
						Intent intent = new Intent(ReceiverInfo.this, PayMethod.class);
						// Product fields are read again from the raw intent JSON rather than from
						// detailItem.
						ProductDetailItem proDetail = JsonUtil.parseJsonToBean(productDetailJson, ProductDetail.class).getProduct_details();
						ArrayList<String> arrInstallment = new ArrayList<>();
						// PayMethod receives an installment list holding the single value "0".
						arrInstallment.add("0");
						// orderId stays empty when the response has no order_id; the inner catch
						// keeps that case from stopping navigation to PayMethod.
						String orderId = "";
						try {
							orderId = new JSONObject(responseString).getString("order_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("imageUri", proDetail.getProduct_image_small());
						intent.putExtra("title", proDetail.getProduct_name());
						intent.putExtra("price", proDetail.getCost_for_each_installment());
						intent.putExtra("arrInstallment", arrInstallment);
						intent.putExtra("orderId", orderId);
						intent.putExtra("isFromAddress", true);
						startActivity(intent);
					} else {
						// Only two messages get feedback; any other failure message leaves the
						// screen unchanged.
						String msg = json.getString("message");
						if ("product_sold_out".equals(msg)) {
							showAlertDialog(R.string.product_sold_out, -1, R.string.btn_ok);
							// btnRight and alert come from the base class's showAlertDialog; here
							// the OK button only records the tap and closes the dialog.
							btnRight.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									UMengUtil.dialogProductSoldOut(ReceiverInfo.this);
									if (null != alert && alert.isShowing()) alert.dismiss();
								}
							});
						} else if ("cell_number_pair_not_support".equals(msg)) {
							ProgressHUD.showHud(ReceiverInfo.this, "该手机号码不支持", R.drawable.hud_error);
							// Focus moves to the phone field so the user can correct the number.
							et_phone.setFocusable(true);
							et_phone.requestFocus();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(ll_submit);
				ToastUtils.showToast("请求服务器失败 ");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Makes the same call as the back button in onClick, so both exits are handled alike.
		UMengUtil.orderReturn(ReceiverInfo.this);
		super.onBackPressed();
	}
}
