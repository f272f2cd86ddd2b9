/*
 * Collects three identity-card photos (front, back and one held in the hand), lets the user retake
 * any of them, and uploads all three with the stored login token. Tapping an image records the
 * slot in mCurImgState and opens a bottom popup. The camera button sends front and back through a
 * capture and then a 3:2 crop, while the hand-held photo is captured straight into its target
 * file. onActivityResult reads mCurImgState to decide which File field to show or restore from
 * prevImgFile, so the slot must stay unchanged from the tap until the result comes back. After a
 * successful upload the three paths are saved under a key built from the phone number, so
 * showPreImg can show them again, and the handler then opens the next certification screen based
 * on the boolean lists passed in the intent.
 */
package com.dradeto.v1.activity.certificate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.FileUtils;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.ImageUtils;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.base.utils.UploadFileUtil;
import com.dradeto.base.utils.Url;
import com.dradeto.base.utils.UploadFileUtil.OnUploadProcessListener;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.activity.mall.ProductDetails;
import com.dradeto.v1.activity.order.OrderList;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameCertificate extends BasicActivity implements OnClickListener, OnUploadProcessListener {
	//用来存储图片的状态
	private enum ImgState{
		IMG_FRONT,
		IMG_BACK,
		IMG_HAND;
	}

	/**
	 * Starts at the front slot; every camera, crop and result path branches on this value.
	 */
	private ImgState mCurImgState = ImgState.IMG_FRONT;
	/**
	 * Set by startTakePhoto and read in onActivityResult, which hands this capture to the crop
	 * step for the front and back slots.
	 */
	private Uri origUri;
	/**
	 * Each field points at the current file for its slot; the target is assigned before the
	 * capture or crop finishes, which is why uploadImg checks exists() and not only null.
	 */
	private File frontImgFile,backImgFile,handImgFile;
	// The slot's photo before a retake, put back when the retake is cancelled.
	private File prevImgFile;
	private ImageView iv_front,iv_back,iv_hand;
	/**
	 * Only set when a new target file is named; showPreImg restores the File fields but leaves
	 * these paths unchanged.
	 */
	private String frontPath,backPath,handPath;
	private Button btn_confirm;
	private ProgressHUD mProgressHud;
	/**
	 * Overwritten from the "authFail" extra in both initView and onResume, so this initial true
	 * never takes effect.
	 */
	private boolean authFail = true;
	/**
	 * Indices read here: 1 asks for the saved photos to be shown again, and 3 and 2 choose the
	 * screen opened after a successful upload.
	 */
	private boolean[] authFailLists;
	private String tokenStr;
	private boolean[] authedLists;
	private TextView tv_cancel;
	private PopupWindow mPop;
	private LinearLayout ll_back;
	private TextView tv_front;
	private TextView tv_back;
	private TextView tv_hand;
	private View mParentView;
	private LinearLayout ll_popup;
	private String phoneNum;
	private boolean isFromOrder;

	/**
	 * File names are appended to this path directly, with no separator added.
	 */
	private static final String FILE_SAVEPATH = FileUtils.getCachePath();
	File savedir = new File(FILE_SAVEPATH);
	/**
	 * 900 by 600 matches the 3:2 aspect ratio requested from the crop activity.
	 */
	private int widthSize = 900;
	private int heightSize = 600;
	/**
	 * Sent to mHandler 2000 ms after a successful upload, to trigger navigation.
	 */
	private static final int UPLOAD_SUCCESS = 100;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCROP = 0;
	private static final int REQUEST_CODE_TAKE_PHOTO = 1;
	//上传回调的返回码
	private static final int MESSAGE_ERROR = 3;
	/**
	 * Compared with the responseCode passed to onUploadDone.
	 */
	private static final int FILE_SIZE_ERROR = 4;
	/**
	 * Built while the activity is being constructed, so handleMessage runs on the main thread.
	 */
	private Handler mHandler = createHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initListener attaches click handlers to them; initData supplies
		// the token and phone number used by upload and by showPreImg.
		initView();
		initData();
		initListener();
	}

	private void initData() {
		// Column 1 of the "token" row holds a JSON string; its "username" becomes phoneNum, which
		// keys the saved image paths.
		Cursor cursor = DbDao.getInstance(this).getInfo("token");
		if(cursor.moveToNext()){
			tokenStr = cursor.getString(1); 
		}
		cursor.close();
		try {
			JSONObject json = new JSONObject(tokenStr);
			phoneNum = json.getString("username");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initListener() {
		iv_front.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_hand.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}
	private void initView() {
		/*
		 * //从错误界面过来的屏幕
		 */
		authFail = getIntent().getBooleanExtra("authFail", false);
		
		// The two layouts are used interchangeably, so both must contain every view id looked up
		// below.
		if(authFail){
			mParentView = View.inflate(this, R.layout.realname_certificate_error, null);
		}else{
			mParentView = View.inflate(this, R.layout.realname_certificate, null);
		}
		setContentView(mParentView);
		iv_front = (ImageView) findViewById(R.id.img_front);
		iv_back = (ImageView) findViewById(R.id.img_behind);
		iv_hand = (ImageView) findViewById(R.id.img_hand);
		tv_front = (TextView) findViewById(R.id.tv_front);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_hand = (TextView) findViewById(R.id.tv_hand);
		btn_confirm = (Button) findViewById(R.id.bt_submit);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		
		// The popup is built once here and reused for every image tap.
		initPop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*
		 * //从错误界面过来的屏幕
		 */
		authFail = getIntent().getBooleanExtra("authFail", false);
		// Read on every resume, so a changed intent is picked up before the preview check.
		isFromOrder = getIntent().getBooleanExtra("isFromOrder", false);
		if(authFail){
			authFailLists = getIntent().getBooleanArrayExtra("authFailList");
			if(authFailLists!=null){
				if(authFailLists.length>1 && authFailLists[1]){
					showPreImg();
					// Clearing index 1 in this array also clears it in the authFailList extra that
					// the handler passes to the next screen.
					authFailLists[1] = false;
				}
			}
		}else{
			authedLists = getIntent().getBooleanArrayExtra("authedList");
			if(authedLists!=null){
				if(authedLists.length>1 && authedLists[1]){
					showPreImg();
					// Cleared the same way; this array is forwarded as the authedList extra when
					// the bank-card screen is opened.
					authedLists[1] = false;
				}
			}
		}
	}

	/*
	 * //拍照，照片存到缓存目录后再裁剪
	 */
	private void startTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The random temp name keeps the raw capture apart from the crop output, which
		// getUploadTempFile names separately.
		File f = new File(FileUtils.getCachePath()+ImageUtils.getTempFileName()+".jpg");
		origUri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * Only the hand-held slot gets an output URI here, and onClick calls this method only for that
	 * slot; the slot's earlier file goes to prevImgFile so a cancelled capture can restore it.
	 */
	private void startCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = null;
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (savedir == null) {
				savedir.mkdirs();
			}
			// A timestamp with one-second resolution makes each retake a new file name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间，进行转换
			String timeStamp = formatter.format(curDate);

			if(mCurImgState==ImgState.IMG_HAND){
				handPath = FILE_SAVEPATH + "annie_crop_hand"+timeStamp+".jpg";// 照片全路径
				prevImgFile = handImgFile;
				handImgFile = new File(handPath);
				imageUri = Uri.parse("file://" + handPath);
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
		}
	}

	


	/**
	 * Reads the JSON that onUploadDone stored under phoneNum+"img"; all three keys are read before
	 * any field is assigned, so a missing key throws and leaves every slot unchanged.
	 */
	private void showPreImg(){
		//从本地取出
		String res = SpUtil.getStr(this, phoneNum+"img", "");
		if(!TextUtils.isEmpty(res)){
			try {
				JSONObject json = new JSONObject(res);
				String front_image = json.getString("front_image");
				String back_image = json.getString("back_image");
				String hand_image = json.getString("hand_image");

				frontImgFile = new File(front_image);
				//转换一下乱码
				String frontUri = URLDecoder.decode(Uri.fromFile(frontImgFile).toString());
				ImageLoader.getInstance().displayImage(frontUri, iv_front, ImageDisplayOpts.normalOpts);

				backImgFile = new File(back_image);
				String backUri = URLDecoder.decode(Uri.fromFile(backImgFile).toString());
				ImageLoader.getInstance().displayImage(backUri, iv_back, ImageDisplayOpts.normalOpts);

				handImgFile = new File(hand_image);
				String handUri = URLDecoder.decode(Uri.fromFile(handImgFile).toString());
				ImageLoader.getInstance().displayImage(handUri, iv_hand, ImageDisplayOpts.normalOpts);
				
				// The labels switch to their "update" wording, as setLocalImg does after a new
				// photo.
				tv_front.setText(CommonUtils.getString(R.string.update_front));
				tv_back.setText(CommonUtils.getString(R.string.update_back));
				tv_hand.setText(CommonUtils.getString(R.string.update_hand));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Both popup buttons are routed to this activity's onClick, which tells them apart by view id.
	 */
	private void initPop() {
		mPop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.toast_photowindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		mPop.setWidth(LayoutParams.FILL_PARENT);
		mPop.setHeight(LayoutParams.WRAP_CONTENT);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);

		mPop.setContentView(view);

		Button btnCamera = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button btnCancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// 添加按钮监听
		btnCamera.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// Image taps record the slot before the popup opens, and the camera item reads that slot
		// afterwards.
		switch (v.getId()) {
		case R.id.ll_back:
			UMengUtil.idCardConfirm(this);
			finish();
			break;
		case R.id.tv_cancel:
			UMengUtil.idCardCancel(this);
			popAlert();
			break;
		case R.id.img_front:
			mCurImgState = ImgState.IMG_FRONT;
			mPop.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.img_behind:
			mCurImgState = ImgState.IMG_BACK;
			mPop.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.img_hand:
			mCurImgState = ImgState.IMG_HAND;
			mPop.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.bt_submit:
			uploadImg();
			break;

		case R.id.item_popupwindows_camera:// 拍照
			// The hand-held photo is kept as captured; front and back go through startTakePhoto
			// and then a crop.
			if(mCurImgState==ImgState.IMG_HAND){
				startCamera();
			}else{
				startTakePhoto();
			}
			// The popup is closed after the capture intent is launched, in both branches.
			dismissPop();
			break;
			
		case R.id.item_popupwindows_cancel:// 取消
			dismissPop();
			break;
		}
	}

	/**
	 * showAlertDialog in BasicActivity provides btnLeft, btnRight and alert. The right button only
	 * closes the dialog; the left one closes it, finishes this screen and moves on as a cancel.
	 */
	private void popAlert() {
		showAlertDialog(R.string.order_basic_info, R.string.btn_not_buy, R.string.btn_go_complete);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMengUtil.dialogCertificateStayConfirm(RealNameCertificate.this);
				if(alert!=null && alert.isShowing()){
					alert.dismiss();
				}
			}
		});
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMengUtil.dialogCertificateStayCancel(RealNameCertificate.this);
				if(alert!=null && alert.isShowing()){
					alert.dismiss();
				}
				finish();
				// Passing true marks this as a cancel, so no re-authentication flag or extra is
				// set.
				toNextActivity(true);
			}

			

		});
	}

	/**
	 * All three files must be non-null and present on disk; a crop that never wrote its output
	 * fails the exists() check here.
	 */
	private void uploadImg(){
		//只有三张图片都存在的时候才可以上传
		if(frontImgFile==null || !frontImgFile.exists() || backImgFile==null ||
				!backImgFile.exists()||handImgFile==null||!handImgFile.exists()){
			ToastUtils.showToast("身份证的三张图片必须全部上传，才可以哦");
		}else{
			UMengUtil.idCardConfirm(this);
			uploadFile();
		}
	}
	

	//为文件上传末端发送用户信息
	private void uploadFile() {
		UploadFileUtil uploadUtil = UploadFileUtil.getInstance();
		// The uploader is a shared instance, so the listener is set again on each upload to route
		// callbacks here.
		uploadUtil.setOnUploadProcessListener(this);
		Map<File, String> fileMap = new HashMap<File, String>();
		fileMap.put(frontImgFile, "front_image");
		fileMap.put(backImgFile, "back_image");
		// The hand-held photo is sent under the field name "self_image", while it is saved locally
		// under "hand_image".
		fileMap.put(handImgFile, "self_image");
		Map<String, String> mapParam = new HashMap<String, String>();
		// Sends the raw JSON string read from the database, not only the username.
		mapParam.put("token", tokenStr);
		uploadUtil.uploadFile(Url.UPLOAD_ID, fileMap, mapParam);
	}

	private void dismissPop() {
		mPop.dismiss();
		// Clears any animation on the popup content so it starts fresh the next time the popup
		// opens.
		ll_popup.clearAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A cancelled crop puts the slot's earlier photo back. Any other crop result is handled:
		// setImgByImgState checks that the file exists and shows an error HUD when it does not.
		case REQUEST_CODE_GETIMAGE_BYCROP:
			// The crop is only launched for the front and back slots, so the else branch stands
			// for the back slot.
			if(resultCode==RESULT_CANCELED){
				if(mCurImgState==ImgState.IMG_FRONT){
					frontImgFile = prevImgFile;
				}else{
					backImgFile = prevImgFile;
				}
				return;
			}
			setLocalImg();
			break;
			
		case REQUEST_CODE_TAKE_PHOTO:
			// A cancelled capture puts the hand-held slot's earlier photo back, returns here and
			// does not reach super.onActivityResult.
			if(resultCode!=RESULT_CANCELED){
				if(mCurImgState==ImgState.IMG_HAND){
					setLocalImg();
				}else{
					// The raw capture at origUri is cropped into the slot's new target file.
					startActionCrop(origUri);
				}
			}else{
				if(mCurImgState==ImgState.IMG_HAND){
					handImgFile = prevImgFile;
				}
				return;
			}
			break;
		}
		// Reached only by non-cancelled results for the two known codes and by any other request
		// code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");

		// This also points the current slot's File field at the new crop target, after keeping
		// the earlier one. It returns null when external storage is not mounted.
		prevImgFile = mCurImgState==ImgState.IMG_FRONT ? frontImgFile : backImgFile;
		Uri tempUri = getUploadTempFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		intent.putExtra("crop", "true");
		// With these two values the crop asks for a 3:2 frame, scaled to widthSize by heightSize.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", widthSize);
		intent.putExtra("outputY", heightSize);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * Names a timestamped file in the cache path for the current slot, assigns both its path and
	 * File fields, and returns its Uri. The hand branch mirrors startCamera's naming.
	 */
	private Uri getUploadTempFile(){
		Uri imageUri = null;
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			if (savedir == null) {
				savedir.mkdirs();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间，进行转换
			String timeStamp = formatter.format(curDate);

			if(mCurImgState==ImgState.IMG_FRONT){
				frontPath = FILE_SAVEPATH + "annie_crop_front"+timeStamp+".jpg";// 照片全路径
				frontImgFile = new File(frontPath);
				imageUri = Uri.fromFile(frontImgFile);
			}else if(mCurImgState==ImgState.IMG_BACK){
				backPath = FILE_SAVEPATH + "annie_crop_back"+timeStamp+".jpg";
				backImgFile = new File(backPath);
				imageUri = Uri.fromFile(backImgFile);
			}else if(mCurImgState==ImgState.IMG_HAND){
				handPath = FILE_SAVEPATH + "annie_crop_hand"+timeStamp+".jpg";// 照片全路径
				handImgFile = new File(handPath);
				imageUri = Uri.fromFile(handImgFile);
			}

		}
		return imageUri;
	}	
	
	/**
	 * An informational dialog whose single button has an empty handler, so pressing it only closes
	 * the dialog.
	 */
	private void showDialog(){
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("您选择的不是有效的图片")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		}).create();
		dialog.show();
	}


	/**
	 * Picks the path, file and view for the current slot, shows the image, and then relabels the
	 * slot even when the image check fails.
	 */
	private void setLocalImg(){
		if(mCurImgState==ImgState.IMG_FRONT){
			setImgByImgState(frontPath, frontImgFile, iv_front);
			tv_front.setText(CommonUtils.getString(R.string.update_front));
		}else if(mCurImgState==ImgState.IMG_BACK){
			setImgByImgState(backPath, backImgFile, iv_back);
			tv_back.setText(CommonUtils.getString(R.string.update_back));
		}else if(mCurImgState==ImgState.IMG_HAND){
			setImgByImgState(handPath, handImgFile, iv_hand);
			tv_hand.setText(CommonUtils.getString(R.string.update_hand));
		}
	}

	private void setImgByImgState(String path,File srcFile,ImageView iv){
		// Both conditions are required: an empty path shows the error HUD even if the file exists.
		if(!TextUtils.isEmpty(path) && srcFile.exists()){
			String imageUri = URLDecoder.decode(Uri.fromFile(srcFile).toString());
			ImageLoader.getInstance().displayImage(imageUri, iv, ImageDisplayOpts.normalOpts);
		}else{
			ProgressHUD.showHud(this, "请选择上传图片", R.drawable.hud_error);
		}
	}


	@Override
	public void onBackPressed() {
		// Logs the return event before the normal back handling finishes the activity.
		UMengUtil.idCardReturn(this);
		super.onBackPressed();
	}
	
	/**
	 * Decides where to go after a successful upload. In the failure flow, index 3 is checked
	 * before index 2; for example {x, x, true, false} opens the bank-card screen, and all-false
	 * calls toNextActivity(false).
	 */
	private Handler createHandler(){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPLOAD_SUCCESS:
					if(authFail){//认证失败
						if(authFailLists[3]){
							Intent intent = new Intent(RealNameCertificate.this,ContactInfoActivity.class);
							intent.putExtra("authFailList", authFailLists);
							intent.putExtra("authFail", true);
							intent.putExtra("isFromOrder", isFromOrder);
							startActivity(intent);
						}else if(authFailLists[2]){
							Intent intent = new Intent(RealNameCertificate.this,BankCardCertificate.class);
							intent.putExtra("authFailList", authFailLists);
							intent.putExtra("authFail", true);
							intent.putExtra("isFromOrder", isFromOrder);
							startActivity(intent);
						}else{
							toNextActivity(false);
						}
					}else{//未认证
						// A list with more than two entries chooses between bank card, if index 2
						// is false, and contact info; with no list or a shorter one, bank card
						// opens.
						if(authedLists!=null && authedLists.length>2){
							if(!authedLists[2]){
								//银行卡是否认证
								Intent intent = new Intent(RealNameCertificate.this,BankCardCertificate.class);
								intent.putExtra("authedList", authedLists);
								startActivity(intent);
							}else{
								Intent intent = new Intent(RealNameCertificate.this,ContactInfoActivity.class);
								startActivity(intent);
							}
						}else{
							//没有认证列表时，默认进入银行卡认证
							Intent intent = new Intent(RealNameCertificate.this,BankCardCertificate.class);
							startActivity(intent);
						}
					}
					break;
				}
			}
		};
	}
	
	
	
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Upload callbacks may arrive off the main thread, so all view work is posted to the UI
		// thread.
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nulling the HUD lets the next initUpload create a new one.
				if(mProgressHud!=null && mProgressHud.isShowing()){
					mProgressHud.dismiss();
					mProgressHud = null;
				}
				// The button is enabled again before any outcome is handled, so the user can retry
				// after a failure.
				btn_confirm.setBackgroundColor(CommonUtils.getColor(R.color.verification_able));
				btn_confirm.setClickable(true);
				if(responseCode==FILE_SIZE_ERROR){
					ProgressHUD.showHud(RealNameCertificate.this, "文件过大,请重新上传", R.drawable.hud_error);
				}else if(responseCode==MESSAGE_ERROR && message!=null && message.startsWith("fail")){
					ProgressHUD.showHud(RealNameCertificate.this, "上传失败，请重新上传", R.drawable.hud_error);
				}else{
					try {					
						//先拿到状态，判断是否成功
						JSONObject jsonObject = new JSONObject(message);
						String status = jsonObject.getString("status");
						// An empty status or "fail" is mapped to a specific error by the "message"
						// code; any other status counts as success.
						if(TextUtils.isEmpty(status) || "fail".equals(status)){
							//这里就去根据message去查找信息
							String msg = jsonObject.getString("message");
							if("file_unfound".equals(msg)){
								ProgressHUD.showHud(RealNameCertificate.this, "上传失败，请重新上传\n图片未找到", R.drawable.hud_error);
							}else if("image_format_error".equals(msg)){
								ProgressHUD.showHud(RealNameCertificate.this, "上传失败，请重新上传\n图片格式错误", R.drawable.hud_error);
							}else if("network_error".equals(msg)){
								ProgressHUD.showHud(RealNameCertificate.this, "哎呦，网络连接失败\n请检查网络或稍后再试", R.drawable.hud_network);
							}else if("image_to_long".equals(msg)){
								ProgressHUD.showHud(RealNameCertificate.this, "文件过大，请重新上传", R.drawable.hud_error);
							}else{
								ProgressHUD.showHud(RealNameCertificate.this, "上传失败，请重新上传", R.drawable.hud_error);
							}
						}else{
							ProgressHUD.showHud(RealNameCertificate.this, "上传成功", R.drawable.hud_success);
							//把图片的位置保存到本地参数中
							JSONObject json = new JSONObject();
							try {
								json.put("front_image", frontImgFile.getAbsolutePath());
								json.put("back_image", backImgFile.getAbsolutePath());
								json.put("hand_image", handImgFile.getAbsolutePath());
								// The paths are saved before navigation so showPreImg can restore
								// them on a later visit.
								SpUtil.putStr(RealNameCertificate.this, phoneNum+"img",json.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							new Thread(){
								public void run() {
									// The 2000 ms delay keeps the success HUD visible; the handler
									// then does the navigation on the main thread.
									SystemClock.sleep(2000);
									mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
								};
							}.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A response that is not valid JSON, or lacks "status", is reported as a
						// generic upload failure.
						ProgressHUD.showHud(RealNameCertificate.this, "上传失败，请重新上传", R.drawable.hud_error);
					}
				}
			}
		});
	}
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(long fileSize) {
		// Shows the HUD only if none is held, and disables the submit button until onUploadDone
		// enables it again.
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mProgressHud==null){
					mProgressHud = ProgressHUD.showLong(RealNameCertificate.this, "上传中");
				}
				btn_confirm.setBackgroundColor(CommonUtils.getColor(R.color.verification_unable));
				btn_confirm.setClickable(false);
			}
		});
	}
	
	//从身份证上传页跳转到下一页
	private void toNextActivity(boolean isCancel){
		//从订单流程中过来，回到OrderList中去
		if(isFromOrder){
			// Coming from the order flow, the screen returns to OrderList; isReAuth is added only
			// after a real upload, not a cancel.
			Intent intent = new Intent(this, OrderList.class);
			intent.putExtra("isFromOrder", true);
			if(!isCancel){
				intent.putExtra("isReAuth", true);
			}
			startActivity(intent);
		}else{
			// Admin users go to MainActivity at the stored tab index, which defaults to 2; a
			// finished upload also sets the isAdminReAuth preference.
			if (SpUtil.getBoolean(this, "isAdmin", false)) {
				Intent intent = new Intent(this, MainActivity.class);
				if(!isCancel){
					SpUtil.putBoolean(this, "isAdminReAuth", true);
				}
				intent.putExtra("index", SpUtil.getInt(this, "index", 2));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,ProductDetails.class);
				// Other users return to the stored product, falling back to id "0";
				// isReCertificate is added only when this was not a cancel.
				intent.putExtra("id", SpUtil.getStr(this,"productId", "0"));
				if(!isCancel){
					intent.putExtra("isReCertificate", true);
				}
				intent.putExtra("isSelectedFlag", true);
				startActivity(intent);
			}
		}
	}
}
