/*
 * Lets the user supply one business licence photo, either picked from the gallery or shot by the
 * camera app into a timestamped file under external storage, then previews it and passes it to
 * upload. The chosen path is kept under key 1 of the shared PublicData.LicensePath_map, which both
 * the preview and the next-button upload read, so a photo chosen on an earlier visit is shown
 * again by a new instance. Taking a photo runs in three steps: the dialog's camera item shows the
 * guide overlay, a tap on the overlay launches the capture, and onActivityResult stores the path,
 * runs OCR on it and refreshes the preview. A receiver registered in onCreate and unregistered in
 * onDestroy opens the company-check screen when a broadcast with this screen's action arrives, and
 * the upload call is given that same action string.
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
import java.util.Map;
import java.util.Set;

/**
 * 
 * 可以使用相册，也可以拍照获取营业执照图片
 * */

public class UserLicenseActivity extends Activity implements View.OnClickListener {

	ImageView ivLicense;
	RelativeLayout rlNext;
	private RelativeLayout rl_back;
	TextView hint;
	/**
	 * Refreshed on every click, since storage can be unmounted between taps; only the image tap
	 * reads it.
	 */
	String state;
	/**
	 * The two request codes tell onActivityResult whether the result comes from the camera or the
	 * gallery picker.
	 */
	public static final int REQUEST_CODE_CAMERA = 1111;
	public static final int REQUEST_CODE_ALBUM = 2222;
	/**
	 * Static and also put into the saved state, so the camera target path is still known when the
	 * result reaches a recreated instance; back navigation clears it.
	 */
	private static String path;
	private MyGuideLayout myGuide;
	int selectedPosition;
	SharedPreferences userData;
	SharedPreferences.Editor userDataEdit;
	private MyReceiver myReceiver;
	/**
	 * Passed to the upload as well, so a broadcast carrying this action is what opens the next
	 * screen.
	 */
	private static final String RECEIVE_ACTION = "com.kkk.userlicenseactivity";

	Map<String, String> map;
	String result;
	Bitmap photo;
	Uri uri;
	String path1, authority, validdate,

	address, gender, people, nmonth, idnumber, bday, name, byer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uesrlicense_photo);
		// Restores the camera target path after the process was killed while the camera app was in
		// front.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVE_ACTION);
		// Must stay paired with unregisterReceiver in onDestroy, or the registration leaks once
		// the activity is gone.
		registerReceiver(myReceiver, filter);

		init();
		// Shows a licence path already stored in the shared map by an earlier visit.
		if (PublicData.LicensePath_map.size() > 0) {
			setImg();
		}
	}

	private void init() {
		this.hint = (TextView) findViewById(R.id.ulp_tv_hint);
		// The editor is handed to the upload together with the key certPhotoUrl.
		userData = getSharedPreferences("companyData", MODE_PRIVATE);
		userDataEdit = userData.edit();
		this.rlNext = (RelativeLayout) findViewById(R.id.rl_ulp_next);
		this.ivLicense = (ImageView) findViewById(R.id.ulp_iv_license);
		rl_back = (RelativeLayout) findViewById(R.id.top_back);

		ivLicense.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		myGuide = (MyGuideLayout) findViewById(R.id.my_guide_layout);
		myGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		state = Environment.getExternalStorageState();
		switch (v.getId()) {
		// The guide overlay becomes visible only after the camera item in the dialog; tapping it
		// is what launches the capture.
		case R.id.my_guide_layout:
			mobileTakePic(REQUEST_CODE_CAMERA);
			break;
		case R.id.ulp_iv_license:
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				setBottomAlertDialog();
			} else {
				ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			}
			break;
		case R.id.rl_ulp_next:
			// setImg hides the hint once key 1 holds a path, so a visible hint means no licence
			// photo has been chosen yet.
			if (hint.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(), "请上传营业执照照片");
			} else {
				UpLoadImg.UpLoadOnePic(PublicData.LicensePath_map.get(1),
						userDataEdit, this, "certPhotoUrl",
						PublicData.LicensePath_map, RECEIVE_ACTION);
			}
			break;
		case R.id.top_back:
			Log.d("Tag", "top_back---------------");
			// Clears the static path so an old camera target is not carried into the next visit.
			path = null;
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		path = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private void setBottomAlertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // dialog显示在底部
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog.show();

		// The attributes are changed after show(), when the dialog window exists, and applied
		// through onWindowAttributesChanged; the width becomes the full screen width in pixels.
		WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
		// 新建一个显示参数对象
		DisplayMetrics outMetrics = new DisplayMetrics();
		// 从默认显示器中获取显示参数保存到outMetrics对象中
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		lp.x = 200; // 新位置Ｘ坐标
		lp.y = -307; // 新位置Ｙ坐标
		lp.width = outMetrics.widthPixels; // 宽度
		dialog.onWindowAttributesChanged(lp);

		// Content is set after show(), so the findViewById calls below search this bottom layout.
		dialog.getWindow().setContentView(R.layout.dialog_bottom_selectpic);
		dialog.getWindow().findViewById(R.id.tv_album)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent picture = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, REQUEST_CODE_ALBUM);
					}
				});
		dialog.getWindow().findViewById(R.id.tv_camera)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// The camera item does not launch the camera itself; it starts the guide,
						// and the overlay tap calls mobileTakePic.
						myGuide.setVisibility(View.VISIBLE);
						myGuide.startGuide();
					}
				});

		dialog.getWindow().findViewById(R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Stops the guide timer, makes sure the folder and an empty target file exist, and records the
	 * target in the static path before launching, because onActivityResult reads the location from
	 * that field rather than from the result intent.
	 */
	private void mobileTakePic(int requestCode) {
		myGuide.timerCancle();
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Path is only the folder; path adds the timestamped file name to it.
			String Path = Environment.getExternalStorageDirectory()
					+ "/CreateAccount/Camera/";
			path = Environment.getExternalStorageDirectory()
					+ "/CreateAccount/Camera/" + getPhotoFileName();
			File file = new File(Path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File picFile = new File(path);
			if (!picFile.exists()) {
				// A failure to create the file throws IOException, which ends in the toast below
				// and starts no camera.
				picFile.createNewFile();
			}
			intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
			startActivityForResult(intent, requestCode);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showShort(getApplicationContext(), "无法创建照片文件");
		}
	}

	/**
	 * Names have one-second resolution, pattern yyyyMMdd_HHmmss plus .jpg, so two shots within the
	 * same second get the same name and the existing file is reused.
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result, including a cancelled one, dismisses the guide overlay.
		myGuide.guideCancle();
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				// Putting key 1 again replaces the previous photo, as the map holds one path per
				// key.
				PublicData.LicensePath_map.put(1, path);
				// 使用OCR识别营业执照信息
				OCRUtil.OCR(path, PublicData.BUSINESSLINSENCE, this);

				setImg();
			} else {
				// A cancelled or failed capture deletes the empty file created before the launch.
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
			}
			break;
		case REQUEST_CODE_ALBUM:
			if (resultCode == RESULT_OK) {
				// The picked content URI is resolved to a file path through its DATA column; a
				// null path ends the method with the map unchanged.
				Uri selectedImage = GetContentUrl.geturi(intent,
						getApplicationContext());
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				String picked = GetContentUrl.getpath(c, getApplicationContext());
				if (picked == null) {
					return;
				}
				path = picked;
				PublicData.LicensePath_map.put(1, path);
				// 使用OCR识别营业执照信息
				OCRUtil.OCR(path, PublicData.BUSINESSLINSENCE, this);
				setImg();

			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setImg() {
		// Only key 1 is drawn; the bitmap is loaded through ImageUtils with 300 and 300 as size
		// arguments and the view is stretched to fill its parent.
		if (PublicData.LicensePath_map.size() > 0) {
			Set<Integer> mapSet = PublicData.LicensePath_map.keySet();
			Iterator<Integer> itor = mapSet.iterator();
			while (itor.hasNext()) {
				int key = itor.next();
				if (key == 1) {
					hint.setVisibility(View.GONE);
					Bitmap bitmap = ImageUtils.getBitmap(
							PublicData.LicensePath_map.get(1), 300, 300);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					ivLicense.setLayoutParams(layoutParams);
					ivLicense.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 获取保存图片的文件Uri
	 */
	private Uri getOutFileUri() {
		return Uri.fromFile(getOutFile());
	}

	/**
	 * 获取保存图片的文件
	 */
	private File getOutFile() {
		File file = null;
		// 如果SD卡不存在或无法使用，则无法存储照片；
		String storageState = Environment.getExternalStorageState();
		// Only the removed state is rejected here; every other storage state goes on to build the
		// file.
		if (Environment.MEDIA_REMOVED.equals(storageState)) {
			ToastUtil.showShort(getApplicationContext(), "oh,no, SD卡不存在");
		} else {
			// 获取相机保存图片的目录；并在该目录下创建文件夹“MyPictures”；
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"MyPictures");

			// 创建存储图片的目录
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Log.i("MyPictures", "创建图片存储路径目录失败");
					Log.i("MyPictures",
							"mediaStorageDir : " + mediaStorageDir.getPath());
					// Returns null when the folder cannot be created.
					return file; // 中止执行 返回空
				}
			}

			// 以时间为名称的方式命名要保存的图片；
			file = new File(getFilePath(mediaStorageDir));
		}
		return file;
	}

	/**
	 * 以时间为名称获取路径
	 * 
	 * @param mediaStorageDir
	 */
	private String getFilePath(File mediaStorageDir) {
		// The result is the folder path, a separator, then IMG_, the second-resolution timestamp
		// and .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		String filePath = mediaStorageDir.getPath() + File.separator;
		filePath += "IMG_" + timeStamp + ".jpg";
		return filePath;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the guide whenever the screen stops, so it does not go on running while hidden.
		myGuide.guideCancle();
		Log.d("Tag", "onStop---------------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean guideCancle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When guideCancle returns false, the back key ends here without reaching
			// Activity.onKeyDown, so the default back handling does not start; otherwise normal
			// key handling runs.
			guideCancle = myGuide.guideCancle();
			if (!guideCancle) {
				return guideCancle;
			}
		}
		guideCancle = super.onKeyDown(keyCode, event);
		return guideCancle;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (RECEIVE_ACTION.equals(intent.getAction())) {
				// Starts the next screen without finishing this one, so back returns here.
				Intent to_intent = new Intent(UserLicenseActivity.this,
						CheckComMesActivity.class);
				startActivity(to_intent);
			}
		}
	}
}
