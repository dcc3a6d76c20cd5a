/*
 * Lets the user supply photos of the front and, for most certificate types, the back of a
 * document, taken with the camera or picked from the gallery, and shows them as thumbnails. The
 * certificate type comes from the "userData" preferences. Tapping a side opens a bottom dialog;
 * its camera choice shows a guide overlay, and tapping that overlay launches the camera writing to
 * the static path. onActivityResult stores the path under key 1 (front) or 2 (back) of
 * PublicData.IDPath_map, runs OCR for two types and redraws through setImg. The next button hands
 * each stored photo and RECEIVE_ACTION to UpLoadImg, and MyReceiver opens UserPhotoActivity when
 * that action arrives.
 */
package com.elbevel.createaccount.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.elbevel.createaccount.utils.OCRUtil;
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
import java.util.Timer;

/**
 * 调用手机摄像头,设置显示拍摄的图片,通过广播跳转到下一界面
 */
public class UserIDcActivity extends Activity implements
		android.view.View.OnClickListener {
	private String paperType;// 证件类型
	/**
	 * 相机请求码
	 */
	public static final int REQUEST_CODE_CAMERA1 = 111;
	/**
	 * Back-side camera request; onActivityResult files its result under key 2 of IDPath_map, while
	 * REQUEST_CODE_CAMERA1 uses key 1.
	 */
	public static final int REQUEST_CODE_CAMERA2 = 222;
	/**
	 * 相册请求码
	 */
	public static final int REQUEST_CODE_ALBUM1 = 333;
	/**
	 * Back-side gallery request, also stored under key 2; REQUEST_CODE_ALBUM1 fills key 1.
	 */
	public static final int REQUEST_CODE_ALBUM2 = 444;
	RelativeLayout rlNext;// 下一步
	private RelativeLayout rl_back;
	ImageView paperPre;// 证件正面
	ImageView paperBack;// 证件背面
	private TextView hint1, hint2;
	/**
	 * Static, so every instance of this activity sees the same value; it is also written to the
	 * saved instance state and restored in onCreate.
	 */
	private static String path;// 拍照图片路径
	private String state;
	/**
	 * 1 for the front and 2 for the back, set by setBottomAlertDialog and read when the guide
	 * overlay is tapped.
	 */
	int selectedPosition;
	SharedPreferences userData;
	SharedPreferences.Editor userDataEdit;
	Timer timer;
	private ProgressDialog pd;

	private MyReceiver myReceiver;
	/**
	 * Used both to register MyReceiver and as the action handed to each upload call.
	 */
	private static final String RECEIVE_ACTION = "com.kkk.useridcactivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new ProgressDialog(this);
		setContentView(R.layout.activity_uesridc_photo);
		// Restores the capture target, because the camera result arrives after the file was
		// created and only the path links the two.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVE_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myReceiver, filter);
		}

		init();
		// IDPath_map lives in PublicData and is not cleared by the top back button, so photos
		// chosen on an earlier visit are redrawn here.
		if (PublicData.IDPath_map.size() > 0) {
			setImg();
		}
	}

	private void init() {
		userData = getSharedPreferences("userData", MODE_PRIVATE);
		userDataEdit = userData.edit();
		rl_back = (RelativeLayout) findViewById(R.id.top_back);
		hint1 = (TextView) findViewById(R.id.up_tv_hint1);
		hint2 = (TextView) findViewById(R.id.up_tv_hint2);
		// Labels are the certificate type plus the side; an empty type leaves only the side text.
		hint1.setText(userData.getString("certType", "") + "正面");
		hint2.setText(userData.getString("certType", "") + "背面");
		rlNext = (RelativeLayout) findViewById(R.id.rl_up_next);
		paperBack = (ImageView) findViewById(R.id.iv_paper_back);
		paperPre = (ImageView) findViewById(R.id.iv_paper_pre);
		// 隐藏只有拍正面照的
		String single[] = { "户口簿", "(外国)护照", "(中国)护照", "海外客户编号", "对公营业执照号码" };
		// For a one-sided type both the back image and hint2 become GONE; hint2 being GONE also
		// lets the next-button check pass with no back photo.
		for (int i = 0; i < single.length; i++) {
			if (single[i].equals(userData.getString("certType", ""))) {
				paperBack.setVisibility(View.GONE);
				hint2.setVisibility(View.GONE);
			}
		}
		rlNext.setOnClickListener(this);
		paperBack.setOnClickListener(this);
		paperPre.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		myGuide = (MyGuideLayout) findViewById(R.id.my_guide_layout);
		myGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click but only checked by the two image cases.
		state = Environment.getExternalStorageState();
		switch (v.getId()) {
		// Tapping the guide starts the camera; any value of selectedPosition other than 1 is treated as the back
		// side.
		case R.id.my_guide_layout:
			if (selectedPosition == 1) {
				mobileTakePic(REQUEST_CODE_CAMERA1);
			} else {
				mobileTakePic(REQUEST_CODE_CAMERA2);
			}
			break;
		case R.id.iv_paper_pre:
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				setBottomAlertDialog(1);
			} else {
				ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			}
			break;
		case R.id.iv_paper_back:
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				setBottomAlertDialog(2);
			} else {
				ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			}
			break;
		case R.id.rl_up_next:
			path = null;
			PublicData.photoPath_maps.clear();
			// setImg hides a side's hint once that side has an image, so a still-visible hint
			// means the photo is missing; the front is checked first.
			if (hint1.getVisibility() != View.GONE) {
				ToastUtil.showShort(getApplicationContext(), "请选择正面照");
			} else if (hint2.getVisibility() != View.GONE) {
				ToastUtil.showShort(getApplicationContext(), "请选择背面照");
			} else {
				String key = null;
				// Keys are visited as 1..size: with two photos, i=1 uploads key 1 as
				// "photoPositiveFile" and i=2 uploads key 2 as "photoBackFile"; with one photo
				// only key 1 is sent.
				for (int i = 1; i <= PublicData.IDPath_map.size(); i++) {
					Log.e("tag", "count " + PublicData.IDPath_map.size());
					if (i == 1) {
						key = "photoPositiveFile";
					} else if (i == 2) {
						key = "photoBackFile";
					}
					UpLoadImg.UpLoadOnePic(PublicData.IDPath_map.get(i),
							userDataEdit, this, key, PublicData.IDPath_map,
							RECEIVE_ACTION);
				}
			}
			break;
		case R.id.top_back:
			// Unlike onBackPressed, this finishes without clearing IDPath_map, so the chosen
			// photos remain for the next visit.
			path = null;
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// System back discards both the capture target and every selected photo.
		path = null;
		if (PublicData.IDPath_map != null) {
			PublicData.IDPath_map.clear();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时进程可能被杀，拍照路径随状态保存
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here to match its registration in onCreate.
		OCRUtil.paper.clear();
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The guide overlay is cancelled for every result, whether or not the capture succeeded.
		myGuide.guideCancle();
		paperType = userData.getString("certType", "");
		switch (requestCode) {
		case REQUEST_CODE_CAMERA1:
			// On success the file named in mobileTakePic becomes the front image; otherwise that
			// empty file, created before the camera started, is passed to DeleteImage.delete.
			if (resultCode == Activity.RESULT_OK) {
				PublicData.IDPath_map.put(1, path);
				// OCR runs only for the two types matched here; any other type is just displayed.
				if (paperType.equals("警官证")) {
					OCRUtil.OCR(path, PublicData.POLICEPERMITPRE, this);
				} else if (paperType.equals("身份证")) {
					OCRUtil.OCR(path, PublicData.IDCARDPRE, this);
				}
				setImg();
			} else {
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
				DeleteImage.delete(path);
			}
			break;
		case REQUEST_CODE_CAMERA2:
			if (resultCode == Activity.RESULT_OK) {
				PublicData.IDPath_map.put(2, path);
				if (paperType.equals("警官证")) {
					OCRUtil.OCR(path, PublicData.POLICEPERMITBACK, this);
				} else if (paperType.equals("身份证")) {
					OCRUtil.OCR(path, PublicData.IDCARDBACK, this);
				}
				setImg();
			} else {
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
				DeleteImage.delete(path);
			}
			break;
		case REQUEST_CODE_ALBUM1:
			// The null check comes before the result code, so a cancelled pick that returns no
			// data shows the no-photo toast and returns.
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				// The picked content URI is queried for its DATA column to get a file path; a null
				// path leaves the map unchanged.
				Uri selectedImage = GetContentUrl.geturi(data,
						getApplicationContext());
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				final Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.IDPath_map.put(1, path);
				if (paperType.equals("警官证")) {
					OCRUtil.OCR(path, PublicData.POLICEPERMITPRE, this);
				} else if (paperType.equals("身份证")) {
					OCRUtil.OCR(path, PublicData.IDCARDPRE, this);
				}
				setImg();
			}
			break;
		case REQUEST_CODE_ALBUM2:
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = GetContentUrl.geturi(data,
						getApplicationContext());
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				final Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				// The picked file's path overwrites the static path, replacing any earlier capture
				// target.
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.IDPath_map.put(2, path);
				if (paperType.equals("警官证")) {
					OCRUtil.OCR(path, PublicData.POLICEPERMITBACK, this);
				} else if (paperType.equals("身份证")) {
					OCRUtil.OCR(path, PublicData.IDCARDBACK, this);
				}
				setImg();
			}
			break;
		}
	}

	/**
	 * 给ImageView 设置拍摄好的照片
	 */
	@SuppressLint("NewApi")
	private void setImg() {
		// Each stored key hides its hint and decodes its file, requested at 300 by 300; keys other
		// than 1 and 2 are ignored.
		if (PublicData.IDPath_map.size() > 0) {
			Set<Integer> mapSet = PublicData.IDPath_map.keySet();
			Iterator<Integer> itor = mapSet.iterator();
			// A single params object is shared by both image views, making each fill its parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			while (itor.hasNext()) {
				int key = itor.next();
				Bitmap bitmap = null;
				if (key == 1) {
					hint1.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(PublicData.IDPath_map.get(1),
							300, 300);
					paperPre.setLayoutParams(layoutParams);
					paperPre.setImageBitmap(bitmap);
				} else if (key == 2) {
					hint2.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(PublicData.IDPath_map.get(2),
							300, 300);
					paperBack.setLayoutParams(layoutParams);
					paperBack.setImageBitmap(bitmap);
				}
			}
		}
	}

	private int showguide = 0;
	private MyGuideLayout myGuide;

	/**
	 * 启动手机摄像头
	 */
	private void mobileTakePic(int request) {
		// The guide timer is stopped before the camera activity takes over.
		myGuide.timerCancle();
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Path is the directory, created if missing; path is the full file, created empty so
			// EXTRA_OUTPUT names an existing file. An IOException shows a toast and the camera is
			// not launched.
			final String Path = Environment.getExternalStorageDirectory()
					+ "/CreateAccount/Camera/";
			path = Environment.getExternalStorageDirectory()
					+ "/CreateAccount/Camera/"
					+ getPhotoFileName();
			File file = new File(Path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File picFile = new File(path);
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intent, request);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showShort(getApplicationContext(), "无法创建照片文件");
		}
	}

	/**
	 * 
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names look like yyyyMMdd_HHmmss.jpg in local time; two captures in the same second get
		// the same name, and mobileTakePic then reuses the existing file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 底部对话框
	 */
	private void setBottomAlertDialog(final int position) {
		// Stored so the guide overlay, tapped later, knows which side the camera is for.
		selectedPosition = position;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true); // 设置点击外面可以取消
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog.show();
		// Attributes are changed after show() and applied with onWindowAttributesChanged; the
		// width becomes the screen width in pixels.
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		lp.x = 200;
		lp.y = -307;
		lp.width = outMetrics.widthPixels; // 设置dialog的宽度为当前手机屏幕的宽度
		dialog.onWindowAttributesChanged(lp);
		// 获取window对象并设置布局
		dialog.getWindow().setContentView(R.layout.dialog_bottom_selectpic);
		View tv_album = dialog.getWindow().findViewById(
				R.id.tv_album);
		tv_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The gallery choice launches the picker directly with a side-specific code; a
				// position other than 1 or 2 launches nothing.
				if (position == 1) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM1);
				} else if (position == 2) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM2);
				}
			}
		});
		View tv_camera = dialog.getWindow().findViewById(
				R.id.tv_camera);
		tv_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The camera choice only shows the guide; the camera opens when the overlay itself
				// is tapped.
				myGuide.setVisibility(View.VISIBLE);
				myGuide.startGuide();
			}
		});
		View tv_cancel = dialog.getWindow().findViewById(
				R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen, including when the camera starts, cancels the guide.
		myGuide.guideCancle();
		Log.d("Tag", "onStop---------------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When guideCancle returns false, super.onKeyDown is skipped, so this back press is
			// not passed to Activity's default handling.
			if (!myGuide.guideCancle()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the upload action is acted on; this activity stays open beneath
			// UserPhotoActivity.
			if (RECEIVE_ACTION.equals(intent.getAction())) {
				Intent to_intent = new Intent(UserIDcActivity.this,
						UserPhotoActivity.class);
				startActivity(to_intent);
			}
		}
	}
}
