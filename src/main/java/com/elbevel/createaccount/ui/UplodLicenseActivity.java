/*
 * Collects photos of three license documents (business, tax, organization), taken with the camera
 * or picked from the gallery, and then submits a registration request. Each photo's file path is
 * stored in the shared PublicData.LicensePath_maps under slot key 1, 2 or 3. setImg redraws the
 * previews from that map and hides each slot's hint text. Tapping a slot opens a bottom dialog:
 * the album option starts a picker, and the camera option shows the guide overlay, whose tap
 * launches the camera. On "next", each photo goes to UpLoadImg together with RECEIVE_ACTION. A
 * broadcast with that action makes the registered receiver POST every field from the "applyInfo"
 * preferences.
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
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elbevel.createaccount.utils.getSafeKey;
import com.elbevel.createaccount.view.MyGuideLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UplodLicenseActivity extends Activity implements OnClickListener {
	
	private RelativeLayout rlNext;	
	private RelativeLayout rl_back;
	private MyGuideLayout myGuide;
	
	/**
	 * Camera request codes 1–3 and album request codes 4–6 map to slots 1–3. onActivityResult
	 * switches on these codes to decide which map key receives the path.
	 */
	public static final int REQUEST_CODE_CAMERA1 = 1;
	public static final int REQUEST_CODE_CAMERA2 = 2;
	public static final int REQUEST_CODE_CAMERA3 = 3;
	public static final int REQUEST_CODE_ALBUM1 = 4;
	public static final int REQUEST_CODE_ALBUM2 = 5;
	public static final int REQUEST_CODE_ALBUM3 = 6;	
	ImageView businessImg;
	ImageView taxImg;
	ImageView organizationImg;	
	Bitmap bitmap;	
	private MyReceiver myReceiver;
	/**
	 * Action registered for MyReceiver in onCreate and passed to every UpLoadImg.UpLoadOnePic
	 * call.
	 */
	public static final String RECEIVE_ACTION = "com.kkk.uploadlicenseactivity";
	/**
	 * Visibility of these hints is the only "slot filled" flag: setImg hides a hint once its slot
	 * has a path, and the next button refuses to continue while any hint is visible.
	 */
	TextView hint1;
	TextView hint2;
	TextView hint3;
	/**
	 * Preferences holding the registration form. The editor is handed to UpLoadImg, and
	 * httputilsUpLoade later reads the same keys the upload loop passes, such as
	 * "businessLicenseFile".
	 */
	SharedPreferences sp;
	SharedPreferences.Editor infoEditor;
	/**
	 * File path the camera writes to, set in mobileTakePic before the camera starts and read in
	 * onActivityResult. It is static and also saved in instance state so it survives if the
	 * activity is recreated while the camera app is in front. Album results overwrite it too.
	 */
	private static String path;
	/**
	 * Slot 1–3 chosen in setBottomAlertDialog; the guide-layout click reads it to pick the camera
	 * request code, and with 0 nothing launches.
	 */
	int selectedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path, which onActivityResult needs after the activity is
		// rebuilt.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		setContentView(R.layout.activity_upload_license);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVE_ACTION);
		registerReceiver(myReceiver, filter);
		init();
		// Redraws previews for photos already in the shared map, e.g. when the screen is reopened
		// or recreated.
		if (PublicData.LicensePath_maps.size() > 0) {
			setImg();	
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the guide when the activity stops, for example while the camera app is in front.
		myGuide.guideCancle();
	}
	private void init() {
		sp = this.getSharedPreferences("applyInfo", Context.MODE_PRIVATE);	
		infoEditor = sp.edit();
		businessImg = (ImageView) findViewById(R.id.ul_iv_business);
		taxImg = (ImageView) findViewById(R.id.ul_iv_tax);
		organizationImg = (ImageView) findViewById(R.id.ul_iv_organization);
		hint1 = (TextView) findViewById(R.id.ul_tv_hint1);
		hint2 = (TextView) findViewById(R.id.ul_tv_hint2);
		hint3 = (TextView) findViewById(R.id.ul_tv_hint3);
		rl_back = (RelativeLayout) findViewById(R.id.top_back);
		rlNext = (RelativeLayout) findViewById(R.id.rl_ul_next);
		rlNext.setOnClickListener(this);		
		businessImg.setOnClickListener(this);	
		taxImg.setOnClickListener(this);
		organizationImg.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		myGuide = (MyGuideLayout) findViewById(R.id.my_guide_layout);
		myGuide.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Checked only by the three image slots, because both camera output and gallery paths
		// point at external storage.
		String state = Environment.getExternalStorageState();
		switch (v.getId()) {
		case R.id.top_back:
			// Forgets any pending camera path when leaving, so a later visit does not reuse it.
			path = null;
			finish();			
			break;
		case R.id.ul_iv_business:		
			if (state.equals(Environment.MEDIA_MOUNTED)){
				setBottomAlertDialog(1);
            }else{
            	 ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
            }
			break;
		case R.id.ul_iv_tax:
			if (state.equals(Environment.MEDIA_MOUNTED)){
				setBottomAlertDialog(2);
            }else{
               ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
            }
			break;
		case R.id.ul_iv_organization:
			if (state.equals(Environment.MEDIA_MOUNTED)){
				setBottomAlertDialog(3);
            }else{
               ToastUtil.showShort(getApplicationContext(), "缺少内存卡");
            }
			break;
		case R.id.rl_ul_next:
			// Slots are checked in order 1, 2, 3, and the first empty one stops submission with
			// its own message.
			if (hint1.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(),"请选择营业执照副本照片" );
				return;
			}
			if (hint2.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(),"请选择税务登记副本照片" );
				return;
			}
			if (hint3.getVisibility() == View.VISIBLE) {
				ToastUtil.showShort(getApplicationContext(),"请选择组织机构代码证副本照片" );
				return;
			}
			// Maps loop index to server field name: 1 is business, 2 is tax, anything else is
			// organization. Once the checks above pass, keys 1–3 are all present, so one upload
			// starts per slot.
			for (int i = 1; i <= PublicData.LicensePath_maps.size(); i++) {
				String key;
				if (i == 1) {
					key = "businessLicenseFile";
				}else if (i == 2) {
					key ="taxRegistrationFile";
				}else {
					key ="organizationFile";
				}
				UpLoadImg.UpLoadOnePic(PublicData.LicensePath_maps.get(i), infoEditor, this, key, PublicData.LicensePath_maps, RECEIVE_ACTION);
			}
			break;		
		// The overlay appears only after the dialog's camera option, so this tap is what actually
		// opens the camera for the remembered slot.
		case R.id.my_guide_layout:
			if (selectedPosition == 1) {
				mobileTakePic(REQUEST_CODE_CAMERA1);
			} else if (selectedPosition == 2) {
				mobileTakePic(REQUEST_CODE_CAMERA2);
			} else if (selectedPosition == 3) {
				mobileTakePic(REQUEST_CODE_CAMERA3);
			}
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// The guide is dismissed on every result, whether it succeeded, was cancelled or came from
		// the album.
		myGuide.guideCancle();
		switch (requestCode) {
		case REQUEST_CODE_CAMERA1:
			// On success the camera has written into the file at path, so that path fills the
			// slot. Otherwise the empty placeholder file created by mobileTakePic is deleted and
			// the slot stays unchanged.
			if (resultCode == RESULT_OK) {
				PublicData.LicensePath_maps.put(1, path);
				this.setImg();
			} else {
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
				return;
			}
			break;
		case REQUEST_CODE_CAMERA2:
			if (resultCode == RESULT_OK) {
				PublicData.LicensePath_maps.put(2, path);
				this.setImg();
			} else {	
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
				return;
			}
			break;
		case REQUEST_CODE_CAMERA3:
			if (resultCode == RESULT_OK) {
				PublicData.LicensePath_maps.put(3, path);
				this.setImg();
			} else {
				DeleteImage.delete(path);
				ToastUtil.showShort(getApplicationContext(), "亲，拍照失败");
				return;
			}
			break;
		case REQUEST_CODE_ALBUM1:
			// Tested before resultCode, so a cancelled pick that returns no intent shows "no photo
			// chosen" instead of silently doing nothing.
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
				return;
			}
			if (resultCode == RESULT_OK) {
				// Turns the returned content Uri into a file path by querying the media DATA
				// column. A null path leaves the map and previews untouched.
				Uri selectedImage = GetContentUrl.geturi(data, getApplicationContext());			
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.LicensePath_maps.put(1, path);
				this.setImg();
			}
			break;
		case REQUEST_CODE_ALBUM2:
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
				return;
			}
			if (resultCode == RESULT_OK) {
				Uri selectedImage = GetContentUrl.geturi(data, getApplicationContext());				
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.LicensePath_maps.put(2, path);
				this.setImg();
			}
			break;
		case REQUEST_CODE_ALBUM3:
			if (data == null) {
				ToastUtil.showShort(getApplicationContext(), "没有选择照片");
				return;
			}
			if (resultCode == RESULT_OK) {
				Uri selectedImage = GetContentUrl.geturi(data, getApplicationContext());				
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				path = GetContentUrl.getpath(c, getApplicationContext());
				if (path == null) {
					return;
				}
				PublicData.LicensePath_maps.put(3, path);
				this.setImg();
			}
			break;
		default:
			break;
		}
		

	}
	
	@SuppressLint("NewApi")
	private void setImg() {
		// Walks whatever keys are present, so it works with one, two or three filled slots. Keys
		// other than 1–3 are ignored. Each image is decoded through ImageUtils with 300×300 passed
		// as bounds rather than at full camera size.
		if (PublicData.LicensePath_maps.size() > 0) {
			int key;
			Set<Integer> mapSet = PublicData.LicensePath_maps.keySet();
			Iterator<Integer> itor = mapSet.iterator();
			while (itor.hasNext()) {
				key = itor.next();
				Bitmap bitmap;
				if (key == 1) {
					hint1.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(PublicData.LicensePath_maps.get(1), 300, 300);
					businessImg.setImageBitmap(bitmap);
				} else if (key == 2) {
					hint2.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(PublicData.LicensePath_maps.get(2), 300, 300);
					taxImg.setImageBitmap(bitmap);							
				} else if (key == 3) {
					hint3.setVisibility(View.GONE);
					bitmap = ImageUtils.getBitmap(PublicData.LicensePath_maps.get(3), 300, 300);
					organizationImg.setImageBitmap(bitmap);
				}
			}
		}

	}

	/**
	 * Reacts only to RECEIVE_ACTION, and each matching broadcast starts a new submission POST.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UplodLicenseActivity.RECEIVE_ACTION.equals(intent.getAction())){				
				httputilsUpLoade();
			}
		}		
		
	}
	
	/**
	 * Builds the submission body entirely from the "applyInfo" preferences. Missing keys are sent
	 * as empty strings, except illegalFlag, which defaults to "0". comPhotoFile and
	 * businessLicenseFile both carry the stored businessLicenseFile value.
	 */
	private void httputilsUpLoade(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("comName", sp.getString("comName", ""));
		params.addBodyParameter("shortName", sp.getString("comShortName", ""));
		params.addBodyParameter("agentCode", sp.getString("agentCode", ""));
		Log.d("Tag","---------shortName:"+sp.getString("comShortName", "")+sp.getString("agentCode", ""));
		params.addBodyParameter("province", sp.getString("province", ""));
		params.addBodyParameter("city", sp.getString("city", ""));
		params.addBodyParameter("district", sp.getString("district", ""));
		params.addBodyParameter("userAddress", sp.getString("userAddress", ""));
		params.addBodyParameter("zipCode", sp.getString("zipCode", ""));
		params.addBodyParameter("comType", sp.getString("comType", ""));
		params.addBodyParameter("rangeBusiness", sp.getString("rangeBusiness", ""));
		params.addBodyParameter("coeName", sp.getString("coeName", ""));
		params.addBodyParameter("corPhone", sp.getString("corPhone", ""));
		params.addBodyParameter("clientName", sp.getString("clientName", ""));
		params.addBodyParameter("clientPhone", sp.getString("clientPhone", ""));
		params.addBodyParameter("regCapital", sp.getString("regCapital", ""));
		params.addBodyParameter("comPhotoFile", sp.getString("businessLicenseFile", ""));
		params.addBodyParameter("illegalFlag",  sp.getString("illegalFlag", "0"));
		params.addBodyParameter("examineFlag",  sp.getString("examineFlag", ""));		
		// A new safe key is computed for every request, not stored in preferences.
		params.addBodyParameter("safeKey", getSafeKey.safeKey());		
		params.addBodyParameter("idPhonePositiveFile", sp.getString("idPhonePositiveFile", ""));
		params.addBodyParameter("idPhoneBackFile", sp.getString("idPhoneBackFile", ""));
		params.addBodyParameter("businessLicenseFile", sp.getString("businessLicenseFile", ""));
		params.addBodyParameter("taxRegistrationFile", sp.getString("taxRegistrationFile", ""));
		params.addBodyParameter("organizationFile", sp.getString("organizationFile", ""));
		Log.e("devuser", "it is ok");
		
		HttpUtils httpUtils = new HttpUtils();
		// Asynchronous POST: the method returns at once, and the outcome arrives only through the
		// callbacks below.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.company.example/App_Areas/App_One/SubmitVipInfo", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showShort(getApplicationContext(), "上传失败，请重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject obj = new JSONObject(arg0.result.toString());	
					Log.d("Tag","---------result:"+arg0.result.toString());
					// Status "1" opens WaitCheckActivity with a fixed title and show=false. Any
					// other status shows the server's promptInfor. A body that is not JSON, or
					// lacks either field, raises JSONException, which shows the generic "bad
					// server data" toast.
					if ("1".equals(obj.getString("status"))) {						
						Intent intent = new Intent(UplodLicenseActivity.this, WaitCheckActivity.class);
						intent.putExtra("title", "会员单位审核");
						intent.putExtra("show", false);
						UplodLicenseActivity.this.startActivity(intent);
					}else {
						ToastUtil.showShort(getApplicationContext(), obj.getString("promptInfor"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
				}
			}
			
		});
	}
	
	/**
	 * Remembers the slot, then shows a dialog anchored to the bottom and as wide as the screen.
	 * Window attributes and content are applied after show(), so they replace what AlertDialog
	 * installs when it is shown.
	 */
	private void  setBottomAlertDialog(final int position){
		selectedPosition = position;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();		
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.x = 200; 
		lp.y = -307;
		lp.width = dm.widthPixels;
		dialog.onWindowAttributesChanged(lp);
		
		dialog.getWindow().setContentView(R.layout.dialog_bottom_selectpic);
		dialog.getWindow().findViewById(R.id.tv_album).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The chosen position picks album request code 4, 5 or 6, so the result lands in
				// the matching slot.
				Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (position == 1) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM1);
				} else if (position == 2) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM2);					
				} else if (position == 3) {
					startActivityForResult(picture, REQUEST_CODE_ALBUM3);
				}
			}
		});
		dialog.getWindow().findViewById(R.id.tv_camera).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The camera option does not start the camera itself; it shows and starts the
				// guide, and tapping the guide calls mobileTakePic.
				myGuide.setVisibility(View.VISIBLE);
				myGuide.startGuide();
			}
		});
		dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();		
			}
		});
	}
	
	/**
	 * Stops the guide timer, then prepares a timestamped empty file under CreateAccount/Camera,
	 * creating directories as needed. The file's Uri goes in EXTRA_OUTPUT so the camera writes the
	 * full image there, and path is set before launch so onActivityResult can find it. If the file
	 * cannot be created, a toast is shown and no camera starts.
	 */
	private void mobileTakePic(int request) {
		myGuide.timerCancle();
		try {  
            Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);  
            String Path = Environment.getExternalStorageDirectory() + "/CreateAccount/Camera/";  
            path = Environment.getExternalStorageDirectory() + "/CreateAccount/Camera/" + getPhotoFileName();  
            File file = new File (Path);  
            if (!file.exists ()) {  
                    file.mkdirs () ;  
            }  
            
            File picFile = new File (path);  
            if (!picFile.exists ()) {  
                    picFile.createNewFile () ;  
            }  
            intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);   
            
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile)); 
            
            startActivityForResult (intent, request);  
		} catch(IOException e) {  
            e.printStackTrace();          
            ToastUtil.showShort(getApplicationContext(), "无法创建照片文件");
    }  
}
	
	/**
	 * Produces names like yyyyMMdd_HHmmss.jpg from the current time. Two photos within the same
	 * second get the same name, and mobileTakePic then reuses the existing file.
	 */
	public String getPhotoFileName(){  
        Date date = new Date (System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");  
        return dateFormat.format(date) + ".jpg";  
	} 
}
