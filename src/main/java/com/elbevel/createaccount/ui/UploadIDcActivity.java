/*
 * Lets the user supply a front and a back photo of an identity document, by camera or from the
 * gallery, and hand both on for upload before moving to the license screen. Tapping a photo slot
 * opens a bottom dialog and records the side in photoPosition (1 front, 2 back). Its camera option
 * shows a guide overlay, and clicking that overlay starts the capture; its album option starts a
 * picker. onActivityResult stores the resulting file path in the shared PublicData.IDPath_maps
 * under key 1 or 2, and setImg displays it. The commit button passes each stored path to
 * UpLoadImg.UpLoadOnePic with RECEIVE_ACTION, and MyReceiver opens UplodLicenseActivity when a
 * broadcast with that action arrives.
 */
package com.elbevel.createaccount.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbevel.createaccount.R;
import com.elbevel.createaccount.utils.DeleteImage;
import com.elbevel.createaccount.utils.GetContentUrl;
import com.elbevel.createaccount.utils.ImageUtils;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.UpLoadImg;
import com.elbevel.createaccount.view.MyGuideLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class UploadIDcActivity extends Activity implements View.OnClickListener {

	ImageView photoBack, photoPre;
	RelativeLayout rlNext;
	TextView hint1, hint2, hint3, hint4;
	SharedPreferences applyInfo;
	SharedPreferences.Editor infoEditor;
	private MyGuideLayout myGuide;

	private RelativeLayout rl_back;
	/**
	 * Request codes that let onActivityResult tell camera from album and front from back, each
	 * launch carrying one of the four.
	 */
	public static final int REQUEST_CODE_CAMERA1 = 1;
	public static final int REQUEST_CODE_CAMERA2 = 2;
	public static final int REQUEST_CODE_ALBUM1 = 3;
	public static final int REQUEST_CODE_ALBUM2 = 4;
	/**
	 * Set by setBottomAlertDialog and read only when the guide overlay is clicked; any value other
	 * than selectPre, including the initial 0, launches CAMERA2.
	 */
	int photoPosition;
	/**
	 * Static so the capture path set in mobileTakePic is still there when onActivityResult runs,
	 * and kept in the saved state for a restarted process.
	 * It is cleared on the top back button and on back press.
	 */
	private static String path;
	/**
	 * These two values are also the keys of IDPath_maps and match the literal 1 and 2 tested in
	 * setImg.
	 */
	int selectPre = 1;
	int selectBack = 2;
	
	private MyReceiver myReceiver;
	public static final String RECEIVE_ACTION = "com.kkk.uploadidcactivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture path saved in onSaveInstanceState, so a camera result delivered to
		// a recreated activity still has a file to record.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		setContentView(R.layout.activity_upload_idc);
		Log.d("Tag", "onCreate---------------");
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVE_ACTION); 
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(myReceiver, filter);
		init();
		// The path map is static shared data, so sides chosen during an earlier visit are shown
		// again at once.
		if (PublicData.IDPath_maps.size()>0) {
			setImg();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Tag", "onResume---------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Tag", "onPause---------------");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onStop() {
		super.onStop();
		myGuide.guideCancle();
		Log.d("Tag", "onStop---------------");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		Log.d("Tag", "onDestroy---------------");
		
	}
	private void init() {

		applyInfo = getSharedPreferences("applyInfo", MODE_PRIVATE);
		infoEditor = applyInfo.edit();
		photoBack = (ImageView) findViewById(R.id.ui_iv_photo_back);
		photoPre = (ImageView) findViewById(R.id.ui_iv_photo_pre);
		rl_back = (RelativeLayout) findViewById(R.id.top_back);
		rlNext = (RelativeLayout) findViewById(R.id.rl_upi_commit);
		rlNext.setOnClickListener(this);
		photoBack.setOnClickListener(this);
		photoPre.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		hint1 = (TextView) findViewById(R.id.ui_tv_hint1);
		hint2 = (TextView) findViewById(R.id.ui_tv_hint2);
		hint3 = (TextView) findViewById(R.id.ui_tv_hint3);
		hint4 = (TextView) findViewById(R.id.ui_tv_hint4);
		myGuide = (MyGuideLayout) findViewById(R.id.my_guide_layout);
		myGuide.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		
		// The storage state is consulted only by the two photo-slot cases below.
		String state = Environment.getExternalStorageState();
		switch (v.getId()) {
		// This click is what launches the camera; the dialog's camera option only makes the
		// overlay visible.
		case R.id.my_guide_layout:
			if (photoPosition == selectPre) {
				mobileTakePic(REQUEST_CODE_CAMERA1);
			}else {
				mobileTakePic(REQUEST_CODE_CAMERA2);
			}
			break;

		case R.id.ui_iv_photo_pre:
			if(state.equals(Environment.MEDIA_MOUNTED))
			setBottomAlertDialog(selectPre);
			else
			ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			break;
		case R.id.ui_iv_photo_back:
			if(state.equals(Environment.MEDIA_MOUNTED))
			setBottomAlertDialog(selectBack);
			else
			ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			break;
		case R.id.rl_upi_commit://上传到服务器
			// The hints double as flags: hint1 visible means no front image yet and hint3 means no
			// back image, since setImg hides them once a path is shown.
			if (hint1.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(), "请选择证件正面照片");
				return;
			}else if (hint3.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(), "请选择证件背面照片");
				return;
			}else {
				// Keys run from 1 to the map size; with both sides present, i = 1 uploads the
				// front under "idPhonePositiveFile" and i = 2 the back under "idPhoneBackFile".
				for(int i= 1; i<= PublicData.IDPath_maps.size(); i++){
					String s  = i == selectPre ? "idPhonePositiveFile" : "idPhoneBackFile";
					UpLoadImg.UpLoadOnePic(PublicData.IDPath_maps.get(i),infoEditor, UploadIDcActivity.this, s,PublicData.IDPath_maps, RECEIVE_ACTION);
				}
			}
			break;
		case R.id.top_back:
			// Clearing the static path keeps a later visit from reusing an old capture path.
			path = null;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		path = null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the camera or picker stops the guide before the result is handled.
		myGuide.guideCancle();
		Log.d("Tag", "onActivityResult---------------path:" + path);
		switch (requestCode) {

		case REQUEST_CODE_CAMERA1://拍照正面
			if (resultCode == RESULT_OK) {
				// path was set by mobileTakePic before launch, and the camera app wrote the photo
				// to that file through EXTRA_OUTPUT.
				PublicData.IDPath_maps.put(selectPre, path);
				setImg();
			} else {
				// On a cancelled or failed capture the empty file created by mobileTakePic is
				// deleted.
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
			}
			break;
		case REQUEST_CODE_CAMERA2:
			if (resultCode == RESULT_OK) {
				PublicData.IDPath_maps.put(selectBack, path);
				setImg();
			} else {
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
			}
			break;
		case REQUEST_CODE_ALBUM1://	从手机中选择图片
			// The null check comes before the result code, so a pick that returns no data shows
			// the "no photo chosen" toast and leaves the map unchanged.
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择相片");
				break;
			}
			if (resultCode == RESULT_OK) {
				Uri selectedImage = GetContentUrl.geturi(data,
						getApplicationContext());
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				// path is overwritten with the picked file's location; if none can be resolved the
				// method returns and the front entry keeps its old value.
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.IDPath_maps.put(selectPre, path);

				setImg();
			}
			break;
		case REQUEST_CODE_ALBUM2:
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择相片");
				break;
			}
			if (resultCode == RESULT_OK) {
				Uri selectedImage = GetContentUrl.geturi(data,
						getApplicationContext());
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				
				PublicData.IDPath_maps.put(selectBack, path);

				setImg();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示已选的照片并隐藏对应的提示
	 */
	@SuppressWarnings({ "static-access", "deprecation" })
	@SuppressLint("NewApi")
	private void setImg() {
		
		// All stored keys are walked, so after a restore both sides are redrawn; hint2 and hint4
		// are null-checked, hint1 and hint3 are not.
		if (PublicData.IDPath_maps.size() > 0) {
			Set<Integer> mapSet = PublicData.IDPath_maps.keySet();
			Iterator<Integer> itor=mapSet.iterator(); 
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			
			while(itor.hasNext()){  
				int key = itor.next();
				Bitmap bitmap;
				if (key == 1) {
					hint1.setVisibility(View.GONE);
					if (hint2 != null) {
						hint2.setVisibility(View.GONE);
					}
					// Decodes the stored path through ImageUtils.getBitmap with the arguments 300
					// and 300, then stretches the slot to fill its parent.
					bitmap = ImageUtils.getBitmap(
							PublicData.IDPath_maps.get(1), 300, 300);
					photoPre.setLayoutParams(layoutParams);
					photoPre.setImageBitmap(bitmap);
				}else if (key == 2) {
					hint3.setVisibility(View.GONE);
					if (hint4 != null) {
						hint4.setVisibility(View.GONE);
					}		
					bitmap = ImageUtils.getBitmap(
							PublicData.IDPath_maps.get(2), 300, 300);
					photoBack.setLayoutParams(layoutParams);
					photoBack.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 *  相机或相册对话框的展示
	 * @param position 
	 */
	private void setBottomAlertDialog(final int position) {
		// Remembered so the later overlay click knows which side to capture.
		photoPosition = position;
		 
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);  // 点击对话框外部时Dialog消失
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle);  //添加动画
		
		// The dialog is shown before its window attributes and layout are changed, and the width
		// is then set to the full display width in pixels.
		dialog.show();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	       lp.x = 200;  // 新位置X坐标  
	       lp.y = -307; // 新位置Y坐标  
	       lp.width = outMetrics.widthPixels; // 宽度  
	       dialog.onWindowAttributesChanged(lp);  
		dialog.getWindow().setContentView(R.layout.dialog_bottom_selectpic);//设置布局
		dialog.getWindow().findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {  //我的相册
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (position == selectPre) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM1);
				}else if (position == selectBack) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM2);
				}
			}
		});
		dialog.getWindow().findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() { //拍照
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Picking the camera only starts the guide; the capture begins from onClick when
				// the overlay itself is clicked.
				myGuide.setVisibility(View.VISIBLE);
				myGuide.startGuide();
			
			}
		});
		dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() { //取消
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();  
			}
		});
	}
	/** 
	 * 手机拍照 
	 * @param request 请求码：REQUEST_CODE_CAMERA1 拍照正面，REQUEST_CODE_CAMERA2 拍照背面
	 */  
	private void mobileTakePic(int request)  
	{  
		// Stops the guide timer before the camera app takes over.
		myGuide.timerCancle();  
		try {  
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			
			String Path=Environment.getExternalStorageDirectory()+ "/CreateAccount/Camera/";
			File mCapture = null;
			File fpath = new File(Path);
			// The file is named by the current second, as yyyyMMdd_HHmmss.jpg, so two captures in
			// the same second share one name; the existing file is then reused, since
			// createNewFile is skipped.
			path = Environment.getExternalStorageDirectory()+ "/CreateAccount/Camera/"+ getPhotoFileName();
			if (!fpath.exists()) {
				fpath.mkdirs();
			}

			mCapture = new File(path);
			if (!mCapture.exists()) {
				// Creates the empty target so Uri.fromFile names an existing file; an IOException
				// here skips the launch and shows a toast instead.
				mCapture.createNewFile();
			}
				
			intent.putExtra("orientation", 0);  
			// 指定拍摄照片保存路径（SD卡）
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCapture));  
			startActivityForResult(intent, request);  
		} catch (IOException e) {  
			e.printStackTrace();  
			ToastUtil.showShort(getApplicationContext(), "无法创建照片文件");
		}  
	}  

	
	/**
	 * Builds the capture file name from the current time with one-second resolution.
	 */
	public String getPhotoFileName() { 

		Date date = new Date(System.currentTimeMillis()); 

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		return dateFormat.format(date) + ".jpg";

		} 

	
	/**
	 * 拦截返回键让进度条停止计时
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		// Back first cancels the guide; when guideCancle returns false the method returns false
		// without calling super, so default back handling does not run, otherwise normal handling
		// follows.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			flag = myGuide.guideCancle();
			if (!flag) {
				return flag;
			}
			
		}

		flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the upload action is acted on: it opens the license screen and resets
			// UpLoadImg.i_over to 0.
			if (RECEIVE_ACTION.equals(intent.getAction())) {
				Intent to_intent = new Intent(UploadIDcActivity.this,UplodLicenseActivity.class);
				startActivity(to_intent);
				UpLoadImg.i_over = 0;
			}
		}
		
	}
}
