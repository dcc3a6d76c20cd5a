/*
 * Collects two photos, kept under keys 1 and 2 of the shared PublicData.IDandBank_Path_maps, each
 * taken from the gallery or shot by the camera app into a timestamped file, previews them, and
 * uploads them as userPhoto and bankPhoto. Tapping either image opens a bottom dialog that records
 * which slot was chosen; the gallery item launches the picker with that slot's album code, while
 * the camera item shows a guide overlay whose tap launches the capture with the slot's camera
 * code. onActivityResult stores the resulting path under the matching key and refreshes both
 * previews. The first photo is required before upload, and a broadcast with this screen's action,
 * which is also passed to each upload, opens the personal-check screen.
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

public class UserPhotoActivity extends Activity implements View.OnClickListener {
	RelativeLayout rlNext;
	private RelativeLayout rl_back;
	private String state;
	/**
	 * Each slot has its own camera and album code, so onActivityResult knows which key to fill:
	 * codes ending in 1 fill key 1, those ending in 2 fill key 2.
	 */
	public static final int REQUEST_CODE_CAMERA1 = 111;
	public static final int REQUEST_CODE_CAMERA2 = 222;
	public static final int REQUEST_CODE_ALBUM1 = 333;
	public static final int REQUEST_CODE_ALBUM2 = 444;
	/**
	 * Static, so the camera target path survives recreation of this instance while the camera app
	 * is in front; kept in the saved state too, for when the process is killed. Back clears it.
	 */
	private static String path;
	private MyGuideLayout myGuide;
	/**
	 * Set when the dialog opens and read when the guide overlay is tapped; any value other than 1,
	 * including the initial 0, leads to the second slot's camera code.
	 */
	private int selectedPosition;
	private TextView hint1, hint2;
	SharedPreferences userData;
	SharedPreferences.Editor userDataEdit;
	private MyReceiver myReceiver;
	private static final String RECEIVE_ACTION = "com.kkk.userphotoactivity";
	ImageView userPhoto, bankPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVE_ACTION);
		registerReceiver(myReceiver, filter);
		init();
		
		if (PublicData.IDandBank_Path_maps.size() > 0) {
			setImg();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		myGuide.guideCancle();
	}

	private void init() {
		// The editor is handed to each upload together with the slot's key name.
		userData = getSharedPreferences("userData", MODE_PRIVATE);
		userDataEdit = userData.edit();
		hint1 = (TextView) findViewById(R.id.up_tv_hint1);
		hint2 = (TextView) findViewById(R.id.up_tv_hint2);
		rlNext = (RelativeLayout) findViewById(R.id.rl_up_next);
		rl_back = (RelativeLayout) findViewById(R.id.top_back);
		userPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		bankPhoto = (ImageView) findViewById(R.id.iv_bank_photo);
		rlNext.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		bankPhoto.setOnClickListener(this);
		rl_back.setOnClickListener(this);

		myGuide = (MyGuideLayout) findViewById(R.id.my_guide_layout);
		myGuide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		state = Environment.getExternalStorageState();

		switch (v.getId()) {
		case R.id.my_guide_layout:
			// The camera launch itself happens here, after the overlay tap, using the slot
			// recorded by setBottomAlertDialog.
			if (selectedPosition == 1) {
				mobileTakePic(REQUEST_CODE_CAMERA1);
			} else {
				mobileTakePic(REQUEST_CODE_CAMERA2);
			}
			break;
		case R.id.rl_up_next:
			// Only the first photo is required; a missing second photo does not block the upload.
			if (hint1.getVisibility() != View.GONE) {
				ToastUtil.showShort(getApplicationContext(), "请上传手持身份证照片");
			} else {
				String key = null;
				// Walks keys 1 up to the map size: with both photos, size 2 gives i=1 as userPhoto
				// and i=2 as bankPhoto; with only the first photo, size 1 uploads just userPhoto.
				for (int i = 1; i <= PublicData.IDandBank_Path_maps.size(); i++) {
					Log.e("tag", "count " + PublicData.IDPath_maps.size());
					if (i == 1) {
						key = "userPhoto";
					} else if (i == 2) {
						key = "bankPhoto";
					}
					// Each upload gets the same action string, the one the receiver below listens
					// for.
					UpLoadImg.UpLoadOnePic(
							PublicData.IDandBank_Path_maps.get(i), userDataEdit,
							this, key, PublicData.IDandBank_Path_maps,
							RECEIVE_ACTION);
				}
			}
			break;
		case R.id.iv_user_photo:
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				setBottomAlertDialog(1);
			} else {
				ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			}
			break;
		case R.id.iv_bank_photo:
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				setBottomAlertDialog(2);
			} else {
				ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
			}
			break;
		case R.id.top_back:
			// Clears the static path so an old camera target is not carried into the next visit.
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时进程可能被杀，拍照路径随状态保存
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result, including a cancelled one, dismisses the guide overlay.
		myGuide.guideCancle();
		switch (requestCode) {
		case REQUEST_CODE_CAMERA1:
			if (resultCode == RESULT_OK) {
				// Uses the static path set before the capture, since the camera writes into the
				// file named by EXTRA_OUTPUT.
				PublicData.IDandBank_Path_maps.put(1, path);
				setImg();
			} else {
				// A cancelled or failed capture deletes the empty file created before the launch.
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
			}
			break;
		case REQUEST_CODE_CAMERA2:
			if (resultCode == RESULT_OK) {
				PublicData.IDandBank_Path_maps.put(2, path);
				setImg();
			} else {
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
			}
			break;
		case REQUEST_CODE_ALBUM1:
			// The null check comes before resultCode, so a picker closed without data shows this
			// toast whatever the result code.
			if (intent == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
			} else {
				if (resultCode == RESULT_OK) {
					Uri selectedImage = GetContentUrl.geturi(intent,
							getApplicationContext());
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					// The gallery path also overwrites the static field; a null path ends the
					// method with the map unchanged.
					path = GetContentUrl.getpath(c, getApplicationContext());
					if (path == null) {
						return;
					}
					PublicData.IDandBank_Path_maps.put(1, path);
					setImg();
				}
			}
			break;
		case REQUEST_CODE_ALBUM2:
			if (intent == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
			} else {
				if (resultCode == RESULT_OK) {
					Uri selectedImage = GetContentUrl.geturi(intent,
							getApplicationContext());
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					path = GetContentUrl.getpath(c, getApplicationContext());
					if (path == null) {
						return;
					}
					PublicData.IDandBank_Path_maps.put(2, path);
					setImg();

				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setImg() {
		if (PublicData.IDandBank_Path_maps.size() > 0) {
			Set<Integer> mapSet = PublicData.IDandBank_Path_maps.keySet();
			Iterator<Integer> itor = mapSet.iterator();
			// One LayoutParams object is shared by both image views, which each fill their parent.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			while (itor.hasNext()) {
				int key = itor.next();
				Bitmap bitmap;
				// Each key hides its own hint; keys other than 1 and 2 are ignored.
				if (key == 1) {
					hint1.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(
							PublicData.IDandBank_Path_maps.get(1), 300, 300);
					userPhoto.setLayoutParams(layoutParams);
					userPhoto.setImageBitmap(bitmap);
				} else if (key == 2) {
					hint2.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(
							PublicData.IDandBank_Path_maps.get(2), 300, 300);
					bankPhoto.setLayoutParams(layoutParams);
					bankPhoto.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Stops the guide timer, makes sure the folder and an empty target file exist, and records the
	 * target in the static path before launching, because onActivityResult reads the location from
	 * that field.
	 */
	private void mobileTakePic(int requestCode) {
		myGuide.timerCancle();
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
	 * same second share a name and the existing file is reused.
	 */
	public String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void setBottomAlertDialog(final int position) {
		// Stored before the dialog shows, because the camera path reads it later, when the guide
		// overlay is tapped.
		selectedPosition = position;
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

		dialog.getWindow().setContentView(R.layout.dialog_bottom_selectpic);
		dialog.getWindow().findViewById(R.id.tv_album)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Intent picture = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Any position other than 1 or 2 closes the dialog without starting the
						// picker.
						if (position == 1) {
							startActivityForResult(picture,
									REQUEST_CODE_ALBUM1);
						} else if (position == 2) {
							startActivityForResult(picture,
									REQUEST_CODE_ALBUM2);
						}
					}
				});
		dialog.getWindow().findViewById(R.id.tv_camera)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// The camera item only starts the guide; the capture starts on the overlay
						// tap.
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
				Intent to_intent = new Intent(UserPhotoActivity.this, CheckPerMesActivity.class);
				startActivity(to_intent);
			}
		}
	}
}
