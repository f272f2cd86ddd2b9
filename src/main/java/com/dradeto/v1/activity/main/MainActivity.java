/*
 * Main screen: a ViewPager holds three fragment pages, and a bottom bar of three tabs mirrors the
 * current page. Tab clicks, page swipes and a restored index all go through resetTab,
 * changeBottomTab and changeView. The chosen index is saved in SpUtil under "index", and onResume
 * reapplies it. onCreate also checks the server for a different version. When there is one, it
 * shows a dialog through the Handler, downloads the APK and starts the installer only if the
 * package name and signature set match this app. A cached isLogin flag keeps a logged-out user off
 * the third page, and a ContentObserver refreshes the phone number and token.
 */
package com.dradeto.v1.activity.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.login.AdminCenterPage;
import com.dradeto.v1.adapter.MainFrageStatePagerAdapter;
import com.dradeto.v1.fragment.AdminFragment;
import com.dradeto.v1.fragment.CommodityCategoryFragment;
import com.dradeto.v1.fragment.GoodProductFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面，底部三个标签分别对应三个Fragment页面
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "MainActivity";
	/**
	 * This activity itself, used as the Context inside anonymous callbacks where "this" would mean
	 * the callback.
	 */
	private MainActivity ctx;
	private LinearLayout tab_goods, tab_order, tab_person;
	private ImageView tab_goods_image, tab_order_image, tab_person_image;
	private TextView tab_goods_text, tab_order_text, tab_person_text;
	private ViewPager viewPager;
	/**
	 * Cached login flag, read in onCreate and onResume. onClick and onPageSelected use it to keep
	 * a logged-out user off page 2.
	 */
	private boolean isLogin;
	private MainFrageStatePagerAdapter adapter;
	/**
	 * Static, so initFragments replaces it each time the activity is created. Its order (goods,
	 * category, admin) fixes pager positions 0, 1 and 2, which the tab code relies on.
	 */
	public static List<Fragment> fragmentList;
	GoodProductFragment goodsFragment;
	CommodityCategoryFragment categoryFragment;
	AdminFragment adminFragment;
	private long curtimes;
	/**
	 * appUrl is set by the version check before the update message is sent, and downloadNewApk
	 * reads it later.
	 */
	private String appUrl, appVersionName;
	/**
	 * Used both as the Handler message code and as the installer's request code in
	 * startActivityForResult.
	 */
	private final int SHOW_UPDATE_DIALOG = 100;
	/**
	 * Created lazily on the first download progress callback, not before the download starts.
	 */
	private ProgressDialog pd;
	private Dialog alert;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that registerObserver added.
	 */
	private ContentObserver tokenObserver;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread. showUpdateDialog therefore runs there, even though it is triggered from a
	 * network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_UPDATE_DIALOG:
					showUpdateDialog();
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView and everything after it look up
		// views from it.
		setContentView(R.layout.activity_main);
		ctx = this;
		MobclickAgent.updateOnlineConfig(this);
		SpUtil.putBoolean(ctx, "looking", false);
		initTime();
		initLoading();
		initView();
		initEvents();
		// Read after initTime, so an expired login has already been cleared. Read before
		// initFragments, which may select a page and so reach onPageSelected.
		isLogin = SpUtil.getBoolean(ctx, "isLogin", false);
		initFragments();
		registerObserver();
	}

	private void initTime() {
		// Integer division by 100,000,000 ms gives units of about 27.8 hours. Fifty units is about
		// 58 days.
		curtimes = System.currentTimeMillis();
		int times = (int) (curtimes / 100000000);
		int systime = SpUtil.getInt(ctx, "sysTime", 0);
		if(SpUtil.getBoolean(ctx, "isLogin",false)){
			// Example: stored sysTime 17000 and current units 17051 give 51 > 50, so the login is
			// cleared. A missing sysTime defaults to 0, which makes the gap large and always
			// clears a stored login.
			if (times - systime > 50) {
				SpUtil.putBoolean(ctx, "isLogin", false);
			} else {
				SpUtil.putBoolean(ctx, "isLogin", true);
			}
		}
	}

	/**
	 * 检查新版本
	 */
	private void initLoading() {

		PackageManager pm = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, appVersionName stays null. The later equals check then treats
			// any server version as different.
			appVersionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		NetUtil.get("/v1/registration/notify_app_update.shtml?app_type=android", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString) {
				try {
					JSONObject appInfoJson = new JSONObject(responseString);
					String appVersion = appInfoJson.getString("app_version");
					// Any mismatch, not only a higher version, triggers the prompt. A missing
					// "app_version" or "app_url" key throws JSONException, and then no dialog is
					// shown.
					if (!appVersion.equals(appVersionName)) {
						appUrl = appInfoJson.getString("app_url");
						// appUrl is assigned before the message is sent, so the download button
						// always has a URL to use.
						handler.sendEmptyMessage(SHOW_UPDATE_DIALOG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				ToastUtils.showToast("新版本信息获取失败，请检查网络");

			}
		});

	}

	/**
	 * 提示新版本
	 */
	protected void showUpdateDialog() {
		alert = new Dialog(ctx, R.style.Theme_Transparent);
		View alertView = getLayoutInflater().inflate(R.layout.toast_newapk,
				null);
		TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
		TextView tvLeft = (TextView) alertView.findViewById(R.id.tv_left);
		TextView tvRight = (TextView) alertView.findViewById(R.id.tv_right);
		tvTitle.setText("升级啦，我们更新了以下棒棒的内容：\n1. 优化和调整授信、购买流程\n2. 改善精选专题展示");
		// The left button only dismisses the dialog. The right button dismisses it and starts the
		// download.
		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.newVersionPraiseLater(ctx);
				alert.dismiss();
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.newVersionPraiseEncourage(ctx);
				alert.dismiss();
				downloadNewApk();
			}
		});
		alert.setContentView(alertView);
		alert.show();
	}

	/**
	 * 下载新版本安装包
	 */
	protected void downloadNewApk() {
		HttpUtils httpUtils = new HttpUtils();
		// The APK goes to a fixed file name in the root of external storage.
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Annie.apk";
		httpUtils.download(appUrl, filePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File apkFile = responseInfo.result;
				// The download is installed only if isSignedAsThisApp accepts it. A rejected file
				// is deleted so it is not left on storage.
				if (apkFile == null || !isSignedAsThisApp(apkFile)) {
					if (apkFile != null) {
						apkFile.delete();
					}
					ToastUtils.showToast("安装包校验失败，请稍后重试");
					return;
				}
				Intent intentApk = new Intent();
				intentApk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApk.setAction(Intent.ACTION_VIEW);
				intentApk.addCategory("android.intent.category.DEFAULT");
				intentApk.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				// The installer returns to onActivityResult, which dismisses the progress dialog
				// if it is still showing.
				startActivityForResult(intentApk, SHOW_UPDATE_DIALOG);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast("下载最新版本Annie失败，请查看网络设置");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (pd == null) {
					pd = new ProgressDialog(ctx);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The maximum is taken from the first callback's total and cast to int. A
					// total above Integer.MAX_VALUE bytes would overflow.
					pd.setMax((int) total);
					pd.show();
				}
				pd.setProgress((int) current);
				// The dialog closes when the byte count reaches the total. onActivityResult also
				// dismisses it.
				if (total == current) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
				super.onLoading(total, current, isUploading);
			}
		});
	}

	/**
	 * 校验安装包的包名和签名是否与当前应用一致
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The archive is rejected if it cannot be parsed, carries no signatures or declares a
		// different package name.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
				return false;
			}
			// Comparing as sets ignores order and duplicates, but both sides must hold exactly the
			// same signatures. Own {A} against archive {A, B} returns false.
			return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取机器唯一标识码 DeviceId
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// Builds JSON with "mac" and "device_id". Any exception, such as a missing permission or a
		// null service, makes the method return null.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// The fallback order is telephony device ID, then Wi-Fi MAC, then ANDROID_ID. Each
			// step is used only if the previous one is null or empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initFragments() {
		fragmentList = new ArrayList<Fragment>();
		goodsFragment = new GoodProductFragment();
		categoryFragment = new CommodityCategoryFragment();
		adminFragment = new AdminFragment();
		fragmentList.add(goodsFragment);
		fragmentList.add(categoryFragment);
		fragmentList.add(adminFragment);

		adapter = new MainFrageStatePagerAdapter(getSupportFragmentManager(),
				fragmentList);
		// The adapter must be set before changeView, because setCurrentItem needs pages to move
		// to.
		viewPager.setAdapter(adapter);
		// An "index" extra of 1 or 2 opens that page directly. 0 or no extra leaves page 0.
		int index = getIntent().getIntExtra("index", 0);
		if (index != 0) {
			resetTab();
			changeBottomTab(index);
			changeView(index);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed before the switch, so the page-2 check in onPageSelected sees a login made on
		// another screen.
		isLogin = SpUtil.getBoolean(ctx, "isLogin", false);
		// Stored values 1 and 2 select those pages, and 3 selects page 0. 0 and any other value
		// leave the page as it is.
		int index = SpUtil.getInt(ctx, "index", 0); // 判断当前显示的页面
		switch (index) {
			case 1:
				resetTab();
				changeBottomTab(1);
				changeView(1);
				break;
			case 2:
				resetTab();
				changeBottomTab(2);
				changeView(2);
				break;
			case 3:
				resetTab();
				changeBottomTab(0);
				changeView(0);
				break;

			default:
				break;
		}

		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	private void initEvents() {
		tab_goods.setOnClickListener(this);
		tab_order.setOnClickListener(this);
		tab_person.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initView() {
		/*
		 * 底部Tab
		 */
		tab_goods = (LinearLayout) findViewById(R.id.tab_goods);
		tab_order = (LinearLayout) findViewById(R.id.tab_order);
		tab_person = (LinearLayout) findViewById(R.id.tab_person);

		tab_goods_image = (ImageView) findViewById(R.id.tab_goods_image);
		tab_order_image = (ImageView) findViewById(R.id.tab_order_image);
		tab_person_image = (ImageView) findViewById(R.id.tab_person_image);

		tab_goods_text = (TextView) findViewById(R.id.tab_goods_text);
		tab_order_text = (TextView) findViewById(R.id.tab_order_text);
		tab_person_text = (TextView) findViewById(R.id.tab_person_text);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_goods: // 精选
				NetUtil.getVisitStatistics(ctx, 3, "", 5);
				resetTab();
				UMengUtil.goodProduct(this);
				changeBottomTab(0);
				changeView(0);
				break;
			case R.id.tab_order: // 分类
				// The adapter is refreshed before switching to the category page.
				adapter.notifyDataSetChanged();
				resetTab();
				UMengUtil.category(this);
				changeBottomTab(1);
				changeView(1);
				break;
			case R.id.tab_person: // 我的
				UMengUtil.personalCenter(this);
				// A logged-out user is sent to the login page, and the current tab stays selected.
				if (isLogin) {
					resetTab();
					changeBottomTab(2);
					changeView(2);
				} else {
					startActivity(new Intent(ctx, AdminCenterPage.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 点击切换底部选择支
	 *
	 * @param pos
	 */
	private void changeBottomTab(int pos) {
		// Saves the position for onResume and styles only the chosen tab. Callers run resetTab
		// first to clear the other tabs. Positions outside 0 to 2 do nothing.
		switch (pos) {
			case 0:
				SpUtil.putInt(ctx, "index", 0);
				checkedTab(tab_goods, tab_goods_text);
				tab_goods_image.setImageResource(R.drawable.menu_icon_c2);
				break;
			case 1:
				SpUtil.putInt(ctx, "index", 1);
				checkedTab(tab_order, tab_order_text);
				tab_order_image.setImageResource(R.drawable.menu_icon_a2);
				break;
			case 2:
				SpUtil.putInt(ctx, "index", 2);
				checkedTab(tab_person, tab_person_text);
				tab_person_image.setImageResource(R.drawable.menu_icon_b2);
				break;
			default:
				break;
		}
	}

	/**
	 * 设置标签选择
	 *
	 * @param tab
	 * @param tab_text
	 */
	private void checkedTab(LinearLayout tab, TextView tab_text) {
		tab.setBackgroundColor(getResources().getColor(
				R.color.main_tab_checked_bg));
		tab_text.setTextColor(getResources().getColor(R.color.main_tab_checked));
	}

	/**
	 * 重置标签颜色状态
	 */
	private void resetTab() {
		tab_goods.setBackgroundColor(getResources().getColor(
				R.color.main_tab_default_bg));
		tab_order.setBackgroundColor(getResources().getColor(
				R.color.main_tab_default_bg));
		tab_person.setBackgroundColor(getResources().getColor(
				R.color.main_tab_default_bg));

		tab_goods_image.setImageResource(R.drawable.menu_icon_c1);
		tab_order_image.setImageResource(R.drawable.menu_icon_a1);
		tab_person_image.setImageResource(R.drawable.menu_icon_b1);

		tab_goods_text.setTextColor(getResources().getColor(
				R.color.main_tab_default));
		tab_order_text.setTextColor(getResources().getColor(
				R.color.main_tab_default));
		tab_person_text.setTextColor(getResources().getColor(
				R.color.main_tab_default));
	}

	public void changeView(int desTab) {
		// Scrolls smoothly. A page change reaches onPageSelected, which restyles the tabs again.
		viewPager.setCurrentItem(desTab, true);
	}

	@Override
	protected void onDestroy() {
		// Resets two stored selection values when the activity is destroyed.
		SpUtil.putInt(ctx, "firstSelection", 0);
		SpUtil.putInt(ctx, "secondCategoryId", -1);
		// registerObserver runs in onCreate, so tokenObserver is set by this point.
		getContentResolver().unregisterContentObserver(tokenObserver);
		super.onDestroy();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Reaching page 2 by swiping while logged out returns to page 1 and opens the login page.
		// isLogin is read in onCreate, before the first page is picked, and refreshed in onResume.
		if (position == 2 && !isLogin) {
			resetTab();
			changeBottomTab(1);
			changeView(1);
			startActivity(new Intent(ctx, AdminCenterPage.class));
		} else {
			// Covers swipes and changeView calls. The pager is already on this page, so only the
			// tab bar is restyled.
			resetTab();
			changeBottomTab(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code. It closes a progress dialog left open when the installer
		// returns.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private void registerObserver() {
		// With notifyForDescendants set to true, changes to any URI under this authority path also
		// trigger onChange. With a null Handler, onChange is not posted to the main thread.
		getContentResolver().registerContentObserver(Uri.parse("content://welcome.to.annie.token"), true,
				tokenObserver = new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						CommonUtils.setPhoneNum();
						BasicActivity.getToken();
						super.onChange(selfChange);
					}
				});
	}
}
