/*
 * Shows the signed-in user's account center: credit amounts and the certification state of three
 * tiles (basic info, the tvTaobao/imgTaobao tile, contacts). Each onResume resets intStatus, reads
 * the stored token and sends USER_AUTH_STATUS to the handler, which posts the auth-status request.
 * The response fills userInfo, and then basicInfo(), taobaoInfo() and contacts() set labels, icons
 * and the shared intStatus, boolStatusAry and boolFailAry. onClick reads that shared state, and
 * the tile label text, to open a certification screen, show a HUD, or show the dialog built by
 * showAlertBaseError(). Black- or grey-listed users get a restricted layout, and their tile taps
 * show a fixed HUD.
 */
package com.dradeto.v1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.user.UserBaseStatus;
import com.dradeto.base.bean.user.UserCenterInfo;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.certificate.AddressBookActivity;
import com.dradeto.v1.activity.certificate.AuthorizationActivity;
import com.dradeto.v1.activity.certificate.BankCardCertificate;
import com.dradeto.v1.activity.certificate.ContactInfoActivity;
import com.dradeto.v1.activity.certificate.PersonalInfoActivity;
import com.dradeto.v1.activity.certificate.RealNameCertificate;
import com.dradeto.v1.activity.h5.FaqActivity;
import com.dradeto.v1.activity.login.AdminSettingPage;
import com.dradeto.v1.activity.login.MessageCenter;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the seven views registered in onCreateView share one
 * onClick switch keyed by view id.
 */
public class AdminFragment extends Fragment implements OnClickListener {
	private static final String TAG = "AdminFragment";
	private Dialog alertDialog;
	private View alertView;
	private TextView tvName,tvLimitMoney,tvUsableMoney,tvIdcard,tvTaobao,tvContacts,tvAdminCenter,tvQuestion;
	private ImageView imgIdcard,imgTaobao,imgContacts,imgPerson;
	private LinearLayout llLoginSuc,llOrder,llMsg,llSetting,llStatusSuc;
	private RelativeLayout rlBlackGray;
	private View viewBlack;
	//0: not evaluated, 1: basic info missing, 2: under review, 3: review failed, 4: all passed
	private int intStatus = 0;
	/**
	 * Copied from userInfo by readUserFlags() on each successful response. onClick gates tiles on
	 * the two list flags only; isTargetUser affects only the layout.
	 */
	private boolean inBlackList,inGreyList,isTargetUser;
	
	private UserCenterInfo userInfo;
	/**
	 * Holds the whole text of column 1 from the "token" database row, not just one field. The
	 * request sends this full string as its token value.
	 */
	private String tokenStr ;
	private boolean isLogin;
	private Context mCtx;
	private ProgressHUD proDg;
	private DbDao dbDao;
	/**
	 * Cached so that later onCreateView calls reuse the same view tree and the fields bound to it.
	 */
	private View view = null;
	/**
	 * Set only by the failed-state tap on the tvTaobao tile. It makes the next dialog button open
	 * AuthorizationActivity instead of the basic-info target.
	 */
	private boolean isReAuth;
	
	//Already submitted items, 0: user type, 1: id card, 2: bank card
	private boolean[] boolStatusAry = new boolean[3];
	//Failed items, 0: user type, 1: id card, 2: bank card, 3: contacts
	private boolean[] boolFailAry = new boolean[4];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx =getActivity();
		// Obtained once here; setUserName() queries it on every resume.
		dbDao = DbDao.getInstance(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and binds the views only on the first call. The view has no parent at inflation
		// because the container argument is not used.
		if(view==null){
			view= inflater.inflate(R.layout.annie_login_success, null);
			tvQuestion = (TextView)view.findViewById(R.id.tv_question);
			tvName=(TextView)view.findViewById(R.id.tv_name);
			tvLimitMoney=(TextView)view.findViewById(R.id.tv_limitmoney);
			tvUsableMoney = (TextView)view.findViewById(R.id.tv_usablemoney);

			tvIdcard  =(TextView)view.findViewById(R.id.tv_idcard);
			tvTaobao =(TextView)view.findViewById(R.id.tv_taobao);
			tvContacts =(TextView)view.findViewById(R.id.tv_contacts);
			tvAdminCenter =(TextView)view.findViewById(R.id.tv_admin_center);
			
			imgPerson = (ImageView)view.findViewById(R.id.img_person_head);
			imgIdcard =(ImageView)view.findViewById(R.id.img_idcard);
			imgTaobao =(ImageView)view.findViewById(R.id.img_taobao);
			imgContacts =(ImageView)view.findViewById(R.id.img_contacts);
			
			llLoginSuc =(LinearLayout)view.findViewById(R.id.ll_login_success);
			llOrder =(LinearLayout)view.findViewById(R.id.ll_orderpay);
			llMsg =(LinearLayout)view.findViewById(R.id.ll_msg_center);
			llSetting =(LinearLayout)view.findViewById(R.id.ll_setting);
			llStatusSuc = (LinearLayout)view.findViewById(R.id.ll_status_success);

			
			rlBlackGray = (RelativeLayout)view.findViewById(R.id.rl_admin_black);
			viewBlack = view.findViewById(R.id.ll_black_gray_margin);
			tvQuestion.setOnClickListener(this);
			llOrder.setOnClickListener(this);
			llMsg.setOnClickListener(this);
			llSetting.setOnClickListener(this);
			imgIdcard.setOnClickListener(this);
			imgTaobao.setOnClickListener(this);
			imgContacts.setOnClickListener(this);
		}else{  
			  // A cached view may still be attached to the previous container, so it is detached
			  // before being returned again.
			  CommonUtils.removeSelfFromParent(view);  
		  }
		return view;
	}

	private void setUserName(){
		// Only the first row is read. The cursor is closed whether or not a row exists.
		Cursor cursor_token = dbDao.getInfo("token");
		if (cursor_token.moveToNext()) {
			tokenStr = cursor_token.getString(1);
			JSONObject obj;
			try {
				// If the text is not JSON or has no username key, the exception is printed and the
				// name label keeps its old text. tokenStr stays set, so the request still sends
				// it.
				obj = new JSONObject(tokenStr);
				String strName = obj.getString("username").trim();
				tvName.setText(TextUtils.isEmpty(strName)?"":strName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor_token.close();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_question:
			startActivity(new Intent(mCtx,FaqActivity.class));
			break;
		case R.id.img_idcard:
			// isTargetUser is not checked here, so a non-target user who is on neither list can
			// still reach the branches below.
			if((!inBlackList && !inGreyList)){
				// intStatus 1 means basicInfo() found some item not_checked, so this tap opens
				// PersonalInfoActivity with the submitted-items array. Any other state goes to
				// showStatusInfo(), which shows nothing for state 4.
				if(intStatus == 1){
					// Set just before each certification screen is launched; onResume clears it
					// again.
					SpUtil.putBoolean(mCtx, "isAdmin", true);
					UMengUtil.adminCenterBaseCeritification(mCtx);
					Intent baseIntent = new Intent(mCtx,PersonalInfoActivity.class);
					baseIntent.putExtra("authedList", boolStatusAry);
					startActivity(baseIntent);
				}else{
					showStatusInfo();
				}
			}else{
				ProgressHUD.showHud(mCtx, "\u5f88\u9057\u61be\uff0c\u60a8\u672a\u80fd\u901a\u8fc7\u6211\u4eec\u7684\u5ba1\u6838", -1);
			}
			break;
		case R.id.img_taobao:
			if((!inBlackList && !inGreyList)){
				// While basic info is incomplete, this tile gives the same response as the
				// basic-info tile in that state.
				if(intStatus == 1){
					showStatusInfo();
				}else{
					// Branches on the label text that taobaoInfo() wrote. A label that matches
					// none of the three literals falls to the final else. Before the first
					// response arrives, the label holds the layout's own text.
					String taobaoStr =tvTaobao.getText().toString();
					if(taobaoStr.equals("审核中")){
						ProgressHUD.showHud(mCtx, "\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c\n\n\u3000\u3000Annie \u5c06\u5c3d\u5feb\u5b8c\u6210\u5ba1\u6838\u3000\u3000", -1);
					}else if(taobaoStr.equals("认证未通过")){
						// Must be set before the dialog is shown, because the button reads it on
						// tap.
						isReAuth = true;
						showAlertBaseError("\u60a8\u6388\u6743\u7684\u6dd8\u5b9d\u8d26\u53f7\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u6388\u6743\u672c\u4eba\u771f\u5b9e\u6709\u6548\u7684\u6dd8\u5b9d\u8d26\u6237\u54e6","去授权", AuthorizationActivity.class);
					}else if(taobaoStr.equals("淘宝认证")){
						SpUtil.putBoolean(mCtx, "isAdmin", true);
						UMengUtil.adminCenterTaobaoCeritification(mCtx);
						startActivity(new Intent(mCtx,AuthorizationActivity.class));
					}else{
						ProgressHUD.showHud(mCtx, "\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c\n\n\u3000\u3000Annie \u5c06\u5c3d\u5feb\u5b8c\u6210\u5ba1\u6838\u3000\u3000", -1);
					}
				}
			}else{
				ProgressHUD.showHud(mCtx, "\u5f88\u9057\u61be\uff0c\u60a8\u672a\u80fd\u901a\u8fc7\u6211\u4eec\u7684\u5ba1\u6838", -1);
			}
			break;
		case R.id.img_contacts:
			if((!inBlackList && !inGreyList)){
				// The contacts tile opens AddressBookActivity in any state except 1. Once contacts
				// have passed, contacts() makes the image unclickable.
				if(intStatus == 1){
					showStatusInfo();
				}else{
					SpUtil.putBoolean(mCtx, "isAdmin", true);
					UMengUtil.adminCenterContactCeritification(mCtx);
					startActivity(new Intent(mCtx,AddressBookActivity.class));
				}
			}else{
				ProgressHUD.showHud(mCtx, "\u5f88\u9057\u61be\uff0c\u60a8\u672a\u80fd\u901a\u8fc7\u6211\u4eec\u7684\u5ba1\u6838", -1);
			}
			break;
		case R.id.ll_orderpay:
			UMengUtil.adminCenterOrder(mCtx);
			startActivity(new Intent(mCtx,OrderList.class));
			break;
		case R.id.ll_msg_center:
			UMengUtil.adminCenterMessage(mCtx);
			startActivity(new Intent(mCtx,MessageCenter.class));
			break;
		case R.id.ll_setting:
			UMengUtil.adminCenterSetting(mCtx);
			startActivity(new Intent(mCtx,AdminSettingPage.class));
			break;
		}
		
	}
	
	@Override
	public void onResume() {	
		super.onResume();
		// Drops a dialog left over from the last visit. Setting it to null makes
		// showAlertBaseError() build a fresh Dialog next time.
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
		isLogin = SpUtil.getBoolean(mCtx, "isLogin", false);
		if (isLogin) {
			// Required because basicInfo() only evaluates when intStatus is 0. Without this reset,
			// the previous result would stick.
			intStatus = 0;
			SpUtil.putBoolean(mCtx, "isAdmin", false);
			boolean isAdminReAuth = SpUtil.getBoolean(mCtx, "isAdminReAuth", false);
			if(isAdminReAuth){
				SpUtil.putBoolean(mCtx, "isAdminReAuth", false);
				ProgressHUD.showHud(mCtx, "\u611f\u8c22\u60a8\u7684\u91cd\u65b0\u8ba4\u8bc1\uff0c\n\u6211\u4eec\u4f1a\u5c3d\u5feb\u786e\u8ba4,\u8bf7\u8010\u5fc3\u7b49\u5f85\u54e6", R.drawable.hud_success);
			}
			// Avoids stacking a second loading HUD if one is already showing.
			if (proDg == null || !proDg.isShowing()) {
				proDg = ProgressHUD.showLong(mCtx,"\u6b63\u5728\u52a0\u8f7d\u4e2d");
			}
			llLoginSuc.setVisibility(View.VISIBLE);
			SpUtil.putInt(mCtx, "index", 2);
			// Must run before the message is sent, because the handler reads tokenStr when it
			// builds the request.
			setUserName();
			handler.sendEmptyMessage(USER_AUTH_STATUS);
		} else {
			// Logged out: the content is hidden and no request is sent, so the shared state keeps
			// its last values.
			llLoginSuc.setVisibility(View.INVISIBLE);

		}
		// Paired with onPageEnd in onPause for MobclickAgent page tracking.
		MobclickAgent.onPageStart("AdminFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdminFragment");
	}
	

	/**
	 * This is the only message code the handler acts on; every other code is ignored.
	 */
	private final int USER_AUTH_STATUS = 100;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_AUTH_STATUS:
				RequestParams param = new RequestParams();
				// The token goes into a map that is serialized to JSON and sent as the single form
				// field "androidParam".
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("token", tokenStr);
				param.put("androidParam", JsonUtil.parseMapToJson(map));

				NetUtil.post("/v1/credit_check/user_auth_status_new.shtml", param, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseString) {
						// The loading HUD is dismissed on both success and failure, so it never
						// outlives the request.
						if (proDg != null && proDg.isShowing()) {
							proDg.dismiss();
							proDg = null;
						}
						
						userInfo=JsonUtil.parseJsonToBean(responseString, UserCenterInfo.class);
						// The response can arrive after the fragment is detached. The helpers
						// below call getResources(), which requires the fragment to be attached.
						if(isAdded()){
							readUserFlags();
							if(inBlackList || inGreyList || !isTargetUser){
								rlBlackGray.setVisibility(View.VISIBLE);
								imgPerson.setImageResource(R.drawable.icon_annie_bgn);
								llStatusSuc.setVisibility(View.GONE);
								viewBlack.setVisibility(View.VISIBLE);
							}else{
								rlBlackGray.setVisibility(View.GONE);
								imgPerson.setImageResource(R.drawable.img_head);
								llStatusSuc.setVisibility(View.VISIBLE);
								viewBlack.setVisibility(View.GONE);
								tvUsableMoney.setText(userInfo.getAvalCredit());
								tvLimitMoney.setText(userInfo.getTotalCredit());
								// All three items are assumed submitted, and basicInfo() clears
								// the slots whose status is not_checked. Example: only the bank
								// card is not_checked, giving [true, true, false].
								boolStatusAry[0] = true;
								boolStatusAry[1] = true;
								boolStatusAry[2] = true;
								// basicInfo() must run before the check below, because it sets
								// intStatus. taobaoInfo() and contacts() write the labels that the
								// check compares.
								basicInfo();
								taobaoInfo();
								contacts();
								// The same literal is written by taobaoInfo() and contacts() when
								// their status has passed. tvAdminCenter is hidden only when all
								// three tiles are fully passed.
								if(intStatus == 4 && tvTaobao.getText().toString().equals("已认证") && tvContacts.getText().toString().equals("已认证")){
									tvAdminCenter.setVisibility(View.GONE);
								}else{
									tvAdminCenter.setVisibility(View.VISIBLE);
								}
							}	
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						if (proDg != null && proDg.isShowing()) {
							proDg.dismiss();
							proDg = null;
						}
						// On failure only a toast appears; the views and the shared state keep
						// their previous values.
						ToastUtils.showToast("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25");
					}
				});
				break;

			default:
				break;
			}
		}
	};

	// Reads the black, grey and target-user flags from the bean
	private void readUserFlags() {
		inBlackList = userInfo.isInBlackList();
		inGreyList = userInfo.isInGreyList();
		isTargetUser = userInfo.isTargetUser();
	}

	// Contacts certification status
	private void contacts() {
		boolean contactsStatus = userInfo.isContacts();
		imgContacts.setClickable(true);
		// The default label is written first and is overwritten only when contacts have passed, so
		// a repeated response never leaves a stale label.
		tvContacts.setText("\u901a\u8baf\u5f55\u8ba4\u8bc1");
		if(contactsStatus){
			imgContacts.setImageResource(R.drawable.icon_admin_contacts_pro);
			tvContacts.setTextColor(getResources().getColor(R.color.verification_able));
			tvContacts.setText("已认证");
			imgContacts.setClickable(false);
		}else{
			imgContacts.setImageResource(R.drawable.icon_admin_contacts_no); 
			tvContacts.setTextColor(getResources().getColor(R.color.verification_unable));
		}

	}

	// Taobao certification status
	private void taobaoInfo() {
		String taobaoStatus = userInfo.getTaoBaoStatus();
		// The not-passed look is reset first, so each branch only overrides what differs.
		// check_failed keeps that look, and an unknown status gets the default label.
		imgTaobao.setImageResource(R.drawable.icon_admin_taobao_no);
		tvTaobao.setTextColor(getResources().getColor(R.color.verification_unable));
		imgTaobao.setClickable(true);
		if (taobaoStatus.equals("check_passed")) {
			tvTaobao.setText("已认证");
			tvTaobao.setTextColor(getResources().getColor(R.color.verification_able));
			imgTaobao.setImageResource(R.drawable.icon_admin_taobao_pro);
			imgTaobao.setClickable(false);
		} else if (taobaoStatus.equals("check_failed")) {
			tvTaobao.setText("\u8ba4\u8bc1\u672a\u901a\u8fc7");
		} else if (taobaoStatus.equals("in_progress")) {
			tvTaobao.setText("\u5ba1\u6838\u4e2d");
			imgTaobao.setImageResource(R.drawable.icon_admin_taobao_in);
		} else {
			tvTaobao.setText("\u6dd8\u5b9d\u8ba4\u8bc1");
		}
	}

	// Real-name certification status; passed only when all four items have passed
	private void basicInfo() {
		// Fail flags are cleared on every evaluation, so showStatusInfo() sees only the current
		// response.
		for(int i = 0;i < 4; i++){
			boolFailAry[i] = false;
		}
		tvIdcard.setTextColor(getResources().getColor(R.color.verification_unable));
		imgIdcard.setImageResource(R.drawable.icon_admin_base_no);
		UserBaseStatus baseStatus = userInfo.getBaseStatus();
		String bankCardStatus = baseStatus.getBankCardStatus();
		String idCardStatus = baseStatus.getIdCardStatus();
		String userTypeStatus = baseStatus.getUserTypeStatus();
		String contactStatus = baseStatus.getContactStatus();
		// First pass: any item that is not_checked sets state 1. The user-type, ID-card and
		// bank-card slots are cleared in boolStatusAry. Contacts have no slot there, so they only
		// affect intStatus.
		if(intStatus == 0){
			if (userTypeStatus.equals("not_checked")){
				boolStatusAry[0] = false;
				intStatus = 1;
				tvIdcard.setText("\u5b9e\u540d\u8ba4\u8bc1");	
			} 
			if (idCardStatus.equals("not_checked")){
				boolStatusAry[1] = false;
				intStatus = 1;
				tvIdcard.setText("\u5b9e\u540d\u8ba4\u8bc1");			
			} 
			if (contactStatus.equals("not_checked")){
				intStatus = 1;
				tvIdcard.setText("\u5b9e\u540d\u8ba4\u8bc1");			
			}  
			if (bankCardStatus.equals("not_checked")){
				boolStatusAry[2] = false;
				intStatus = 1;
				tvIdcard.setText("\u5b9e\u540d\u8ba4\u8bc1");			
			}
		}
		// Second pass runs only when nothing is not_checked. All four in_progress gives state 2
		// and returns early. Otherwise each check_failed item sets its flag and state 3, and all
		// four check_passed gives state 4.
		if(intStatus == 0){
			if (userTypeStatus.equals("in_progress")
					&&idCardStatus.equals("in_progress") 
					&&contactStatus.equals("in_progress")
					&&bankCardStatus.equals("in_progress")){
				tvIdcard.setText("\u5ba1\u6838\u4e2d");
				imgIdcard.setImageResource(R.drawable.icon_admin_base_in);
				intStatus = 2;
				return;
			}else if(userTypeStatus.equals("check_failed")){
				boolFailAry[0] = true;
				tvIdcard.setText("\u8ba4\u8bc1\u672a\u901a\u8fc7");
				intStatus = 3;
			}
			if(idCardStatus.equals("check_failed")){
				boolFailAry[1] = true;
				tvIdcard.setText("\u8ba4\u8bc1\u672a\u901a\u8fc7");
				intStatus = 3;
			}
			if (contactStatus.equals("check_failed")) {
				boolFailAry[3] = true;
				tvIdcard.setText("\u8ba4\u8bc1\u672a\u901a\u8fc7");
				intStatus = 3;
			}
			if(bankCardStatus.equals("check_failed")){
				boolFailAry[2] = true;
				tvIdcard.setText("\u8ba4\u8bc1\u672a\u901a\u8fc7");
				intStatus = 3;
			}
			if(intStatus != 3 &&userTypeStatus.equals("check_passed")
					&&idCardStatus.equals("check_passed") 
					&&contactStatus.equals("check_passed")
					&&bankCardStatus.equals("check_passed")){
				tvIdcard.setText("已认证");
				intStatus = 4;
				imgIdcard.setImageResource(R.drawable.icon_admin_base_pro);
				tvIdcard.setTextColor(getResources().getColor(R.color.verification_able));
			}
		}
		
		// Catches the mixes the second pass leaves at 0. Example: user type check_passed and the
		// other three in_progress match no branch, so this block sets state 2.
		if(intStatus == 0){
			tvIdcard.setText("\u5ba1\u6838\u4e2d");
			intStatus = 2;
			imgIdcard.setImageResource(R.drawable.icon_admin_base_in);
		}
	}
	
	/**
	 * @param dataStr   message shown in the dialog
	 * @param btnText text of the dialog button
	 * @param targetClass activity opened by the button
	 */
	@SuppressWarnings("rawtypes")
	private void showAlertBaseError(final String dataStr,
			final String btnText, final Class targetClass) {

		// A new view is inflated on every call and set as the dialog content, replacing the
		// previous message and listener.
		alertView = getActivity().getLayoutInflater().inflate(R.layout.toast_window, null);
		TextView tvTitle = (TextView) alertView.findViewById(R.id.tv_title);
		Button btnTop = (Button) alertView.findViewById(R.id.btn_top);
		btnTop.setVisibility(View.VISIBLE);
		LinearLayout llMenu = (LinearLayout) alertView.findViewById(R.id.ll_menu);
		llMenu.setVisibility(View.GONE);
		tvTitle.setText(dataStr);
		btnTop.setText(btnText);
		btnTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isReAuth is set only by the failed-Taobao tap. It is cleared here and in
				// showStatusInfo() so the next dialog takes the basic-info path.
				if(isReAuth){
					isReAuth = false;
					Intent intent = new Intent(mCtx, AuthorizationActivity.class);
					intent.putExtra("isFromAdmin", true);
					startActivity(intent);	
				}else{
					SpUtil.putBoolean(mCtx, "isAdmin", true);
					Intent intentBase = new Intent(mCtx, targetClass);
					UMengStatistics(dataStr);
					// Only states 1 and 3 reach this dialog. State 1 passes which items were
					// submitted; state 3 passes which items failed, plus the authFail flag.
					if(intStatus == 1){
						intentBase.putExtra("authedList", boolStatusAry);
					}else{
						intentBase.putExtra("authFailList", boolFailAry);
						intentBase.putExtra("authFail", true);
					}
					startActivity(intentBase);
					// The dialog is dismissed only on this path. After the re-auth path it stays
					// open until onResume dismisses it.
					if(alertDialog != null && alertDialog.isShowing()){
						alertDialog.dismiss();
					}	
				}

			}
		});
		// One Dialog is reused until onResume sets it to null.
		if (alertDialog == null) {
			alertDialog = new Dialog(mCtx, R.style.Theme_Transparent);
		}
		alertDialog.setContentView(alertView);
		alertDialog.show();
	}
	
	private void showStatusInfo(){
		isReAuth = false;
		// State 4 matches no branch, so a tap in that state shows nothing.
		if(intStatus == 0 ||intStatus == 2){
			ProgressHUD.showHud(mCtx, "\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c\n\nAnnie \u5c06\u5c3d\u5feb\u5b8c\u6210\u5ba1\u6838", -1);
		}else if(intStatus == 1){
			showAlertBaseError("\u8bf7\u5148\u8fdb\u884c\u5b9e\u540d\u8ba4\u8bc1\u54e6", "\u597d\u7684", PersonalInfoActivity.class);
		}else if(intStatus == 3){
			// The chain tests larger combinations before smaller ones, so the first match wins.
			// The target is the screen for the lowest failed index: 0 opens PersonalInfoActivity,
			// 1 RealNameCertificate, 2 BankCardCertificate, 3 ContactInfoActivity. Example: flags
			// 1 and 3 open RealNameCertificate.
			if(boolFailAry[0] && boolFailAry[1] && boolFailAry[2] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u5b9e\u540d\u8ba4\u8bc1\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[0] && boolFailAry[1] && boolFailAry[2]){
				showAlertBaseError("\u60a8\u7684\u672c\u4eba\u4fe1\u606f/\u8eab\u4efd\u8bc1\u7167\u7247/\u94f6\u884c\u5361\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[0] && boolFailAry[1] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u672c\u4eba\u4fe1\u606f/\u8eab\u4efd\u8bc1\u7167\u7247/\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[1] && boolFailAry[2] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u8eab\u4efd\u8bc1\u7167\u7247/\u94f6\u884c\u5361\u4fe1\u606f/\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", RealNameCertificate.class);
			}else if(boolFailAry[0] && boolFailAry[1]){
				showAlertBaseError("\u60a8\u7684\u672c\u4eba\u4fe1\u606f/\u8eab\u4efd\u8bc1\u7167\u7247\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[0] && boolFailAry[2]){
				showAlertBaseError("\u60a8\u7684\u672c\u4eba\u4fe1\u606f/\u94f6\u884c\u5361\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[0] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u672c\u4eba\u4fe1\u606f/\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}else if(boolFailAry[1] && boolFailAry[2]){
				showAlertBaseError("\u60a8\u7684\u8eab\u4efd\u8bc1\u7167\u7247/\u94f6\u884c\u5361\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", RealNameCertificate.class);
			}else if(boolFailAry[1] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u8eab\u4efd\u8bc1\u7167\u7247/\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", RealNameCertificate.class);
			}else if(boolFailAry[2] && boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u94f6\u884c\u5361\u4fe1\u606f/\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", BankCardCertificate.class);
			}else if(boolFailAry[1]){
				showAlertBaseError("\u60a8\u7684\u8eab\u4efd\u8bc1\u7167\u7247\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", RealNameCertificate.class);
			}else if(boolFailAry[2]){
				showAlertBaseError("\u60a8\u7684\u94f6\u884c\u5361\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", BankCardCertificate.class);
			}else if(boolFailAry[3]){
				showAlertBaseError("\u60a8\u7684\u8054\u7cfb\u4eba\u4fe1\u606f\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", ContactInfoActivity.class);
			}else{
				showAlertBaseError("\u60a8\u7684\u5b9e\u540d\u8ba4\u8bc1\u6ca1\u6709\u901a\u8fc7\n\n\u8bf7\u91cd\u65b0\u5b8c\u5584","\u53bb\u5b8c\u5584", PersonalInfoActivity.class);
			}	
		}
	}
	
	/**
	 * dataStr is the dialog message. The substring checks are independent, so one message can
	 * trigger more than one event call.
	 */
	private void UMengStatistics(String dataStr){
		if(dataStr.contains("淘宝账号没有通过")){
			UMengUtil.adminCenterTaobaoFailYes(mCtx);
		}
		if(dataStr.contains("实名认证没有通过")){
			UMengUtil.adminCenterCeritificationFailYes(mCtx);
		}
		if(dataStr.contains("身")||dataStr.contains("联")||dataStr.contains("银")){
			UMengUtil.adminCenterCeritificationFailYes(mCtx);
		}
		if(dataStr.contains("先进行实名认证")){
			UMengUtil.adminCenterCeritificationFirstYes(mCtx);
		}
	}

}
