/*
 * Drives the member-join flow: the qualification screen reached from the main screen, the
 * application form, the ID photo and licence upload screens, and the waiting screen after
 * submission. FORM lists the form's fields in validation order, and fill sets each entry either by
 * typing into an EditText or by opening its chooser and picking, so one table serves the happy
 * path, the validation-order test and the persistence test. Other tests play the gallery and
 * camera through the base helpers, point the app at a server with broken replies, and rebuild
 * screens from saved state to check the camera's output path survives.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elbevel.createaccount.ui.ActivityApplicationForm;
import com.elbevel.createaccount.ui.MainActivity;
import com.elbevel.createaccount.ui.QualificationActivity;
import com.elbevel.createaccount.ui.UplodLicenseActivity;
import com.elbevel.createaccount.ui.UploadIDcActivity;
import com.elbevel.createaccount.ui.WaitCheckActivity;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.view.ShowDialog;

public class JoinApplicationTest extends AppTest {
	/** The form's fields in the order it checks them, a wrong value before the right one; null: the city picker. */
	private static final Object[][] FORM = { { R.id.et_af_companyname, "金桥贵金属有限公司" },
			{ R.id.et_shortname, "金桥" }, { R.id.tv_province, null }, { R.id.et_agentcode, "M001" },
			{ R.id.et_af_address, "长安街1号" }, { R.id.et_af_postcode, "012345" },
			{ R.id.et_af_postcode, "100010" }, { R.id.tv_company_type, "股份有限公司" },
			{ R.id.tv_business, "贵金属销售" }, { R.id.ap_et_registered_capital, "500万" },
			{ R.id.af_et_corporate_name, "张三" }, { R.id.af_et_corporate_phone, "2380013800" },
			{ R.id.af_et_corporate_phone, "010-12345678" }, { R.id.af_et_principal_name, "李四" },
			{ R.id.af_et_principal_phone, "12345" }, { R.id.af_et_principal_phone, "13800138000" } };

	/**
	 * Overload for views outside an activity, such as a dialog button; idling runs what the click
	 * posted.
	 */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * EditText fields are typed into and return at once; any other view is tapped to open its
	 * chooser.
	 */
	private static void fill(Activity form, Object[] field) {
		int id = (Integer) field[0];
		final String value = (String) field[1];
		if (form.findViewById(id) instanceof EditText) {
			((EditText) form.findViewById(id)).setText(value);
			return;
		}
		tap(form, id);
		// A null value stands for the city picker: its positive button accepts the picker as it
		// opened, and the form test expects the province, city and district this yields.
		if (value == null) {
			tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		} else {
			// List choices are fetched from the backend on another thread, so fill waits until
			// ShowDialog.list holds the value; choose clicks it by its index in that list.
			waitFor(value, () -> ShowDialog.list.contains(value));
			choose(value);
		}
	}

	/**
	 * The application screens save their fields in the applyInfo preferences, which later screens
	 * read back when submitting.
	 */
	private static SharedPreferences applyInfo() {
		return app().getSharedPreferences("applyInfo", 0);
	}

	/**
	 * Naming the image after the view id gives each pick its own file.
	 */
	private static void photo(Activity a, int id) throws Exception {
		tap(a, id);
		tapInDialog(R.id.tv_album);
		pickImage(a, image(id + ".jpg"));
	}

	@Test
	public void joinButtonShowsTheStandardAndNeedsAgreement() {
		MainActivity main = launch(MainActivity.class);
		tap(main, R.id.ma_rl_select_join);
		QualificationActivity q = follow(main, QualificationActivity.class);
		waitFor("standard", () -> text(q, R.id.tv_list1).startsWith("会员资格标准\n申请成为会员单位"));
		tap(q, R.id.rl_quali_next);
		assertEquals("请先阅读标准并勾选同意", toast());
		assertNull(shadowOf(q).getNextStartedActivity());
		tap(q, R.id.tv_qf_agree);
		assertTrue(((CheckBox) q.findViewById(R.id.qlc_cb_isagree)).isChecked());
		tap(q, R.id.rl_quali_next);
		follow(q, ActivityApplicationForm.class);
	}

	@Test
	public void formTakesPickedPlacesAndListsAndGoesOnToIdPhotos() {
		ActivityApplicationForm form = launch(ActivityApplicationForm.class);
		for (Object[] field : FORM) {
			fill(form, field);
		}
		assertEquals("北京市北京市东城区", text(form, R.id.tv_province) + text(form, R.id.tv_city)
				+ text(form, R.id.tv_district));
		assertEquals("股份有限公司", text(form, R.id.tv_company_type));
		assertEquals("贵金属销售", text(form, R.id.tv_business));
		tap(form, R.id.rl_af_next);
		follow(form, UploadIDcActivity.class);
		SharedPreferences info = applyInfo();
		assertEquals("金桥贵金属有限公司", info.getString("comName", null));
		assertEquals("东城区", info.getString("district", null));
		assertEquals("100010", info.getString("zipCode", null));
		assertEquals("贵金属销售", info.getString("rangeBusiness", null));
		assertEquals("13800138000", info.getString("clientPhone", null));
	}

	@Test
	public void formChecksItsFieldsInOrder() {
		ActivityApplicationForm form = launch(ActivityApplicationForm.class);
		String[] toasts = { "请输入公司名称", "请输入公司简称", "请选择省市区", "请输入会员编号", "请输入详细地址", "请输入邮编",
				"邮编输入错误", "请选择企业类型", "请选择经营范围", "请输入注册资本", "请输入法人姓名", "请输入法人电话", "法人电话号码错误",
				"请输入委托人姓名", "请输入委托人电话", "委托人电话号码错误" };
		for (int i = 0; i < toasts.length; i++) {
			tap(form, R.id.rl_af_next);
			assertEquals(toasts[i], toast());
			fill(form, FORM[i]);
		}
		// Next is never tapped after the last fill, so no screen may have started from any
		// refusal.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void formKeepsItsFieldsWhenLeftAndOpenedAgain() {
		ActivityController<ActivityApplicationForm> first = Robolectric.buildActivity(ActivityApplicationForm.class).setup();
		// The first eight entries run up to the company type; the business field at index 8 is
		// left unset, so the reopened form still shows its initial label.
		for (int i = 0; i < 8; i++) {
			fill(first.get(), FORM[i]);
		}
		// Destroying the screen and launching a new one proves the values come from storage, not
		// from the old instance.
		first.pause().stop().destroy();
		ActivityApplicationForm form = launch(ActivityApplicationForm.class);
		assertEquals("金桥贵金属有限公司", text(form, R.id.et_af_companyname));
		assertEquals("北京市", text(form, R.id.tv_city));
		assertEquals("100010", text(form, R.id.et_af_postcode));
		assertEquals("股份有限公司", text(form, R.id.tv_company_type));
		assertEquals("经营范围", text(form, R.id.tv_business));
	}

	@Test
	public void idPhotosNeedBothSidesAndUploadBoth() throws Exception {
		UploadIDcActivity ids = launch(UploadIDcActivity.class);
		tap(ids, R.id.rl_upi_commit);
		assertEquals("请选择证件正面照片", toast());
		photo(ids, R.id.ui_iv_photo_pre);
		tap(ids, R.id.rl_upi_commit);
		assertEquals("请选择证件背面照片", toast());
		photo(ids, R.id.ui_iv_photo_back);
		assertEquals(View.GONE, ids.findViewById(R.id.ui_tv_hint3).getVisibility());
		tap(ids, R.id.rl_upi_commit);
		follow(ids, UplodLicenseActivity.class);
		String front = applyInfo().getString("idPhonePositiveFile", "");
		assertTrue(front.startsWith("/upload/"));
		// The default equals the front path, so a missing back key fails as well as a duplicate
		// one.
		assertNotEquals(front, applyInfo().getString("idPhoneBackFile", front));
	}

	@Test
	public void licencesUploadAndTheApplicationIsSubmitted() throws Exception {
		// Seeds what the earlier screens would save, leaving out comName so the first submit is
		// refused with a toast and nothing reaches SubmitVipInfo.
		applyInfo().edit().putString("comShortName", "金桥").putString("zipCode", "100010")
				.putString("idPhonePositiveFile", "/upload/1.jpg").putString("idPhoneBackFile", "/upload/2.jpg").commit();
		UplodLicenseActivity lic = launch(UplodLicenseActivity.class);
		photo(lic, R.id.ul_iv_business);
		photo(lic, R.id.ul_iv_tax);
		photo(lic, R.id.ul_iv_organization);
		tap(lic, R.id.rl_ul_next);
		waitForToast("公司名称不能为空");
		assertTrue(server.submitted("SubmitVipInfo").isEmpty());
		applyInfo().edit().putString("comName", "金桥贵金属有限公司").commit();
		tap(lic, R.id.rl_ul_next);
		WaitCheckActivity wait = follow(lic, WaitCheckActivity.class);
		assertEquals("会员单位审核", text(wait, R.id.main_title));
		assertEquals(View.GONE, wait.findViewById(R.id.tv_hint_ok).getVisibility());
		Map<String, String> sent = server.submitted("SubmitVipInfo").get(0);
		assertEquals("金桥贵金属有限公司金桥100010", sent.get("comName") + sent.get("shortName") + sent.get("zipCode"));
		assertEquals("/upload/2.jpg", sent.get("idPhoneBackFile"));
		SharedPreferences info = applyInfo();
		for (String key : new String[] { "businessLicenseFile", "taxRegistrationFile", "organizationFile" }) {
			assertEquals(info.getString(key, null), sent.get(key));
			assertTrue(sent.get(key).startsWith("/upload/"));
		}
		// The confirm button returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP as its only
		// flag and no action, and finishes the waiting screen.
		tap(wait, R.id.rl_wc_ok);
		Intent back = nextStarted(wait);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertNull(back.getAction());
		assertTrue(wait.isFinishing());
	}

	@Test
	public void brokenRepliesAreReported() throws Exception {
		// An empty JSON object parses but lacks the fields the screens need, so each of the three
		// loaders must report it by toast instead of failing.
		serverAnswers("{}");
		launch(QualificationActivity.class);
		waitForToast("服务器返回数据有误");
		ShadowToast.reset();
		tap(launch(ActivityApplicationForm.class), R.id.tv_company_type);
		waitForToast("服务器返回数据有误");
		// The dialog shown while the list loads must be closed when the reply is unusable.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// The licence screen starts its request when it receives RECEIVE_ACTION, so the test sends
		// that broadcast itself.
		launch(UplodLicenseActivity.class).sendBroadcast(new Intent(UplodLicenseActivity.RECEIVE_ACTION));
		waitForToast("服务器返回数据有误");
	}

	@Test
	public void listRefusedByTheServerClosesTheProgress() throws Exception {
		// A well-formed reply with status 0 is also reported, and the loading dialog closes.
		serverAnswers("{\"status\":\"0\"}");
		tap(launch(ActivityApplicationForm.class), R.id.tv_business);
		waitForToast("服务器返回数据有误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Taps the photo view, chooses the camera, then taps the guide layout that starts the camera.
	 */
	private static void camera(Activity a, int id) {
		tap(a, id);
		tapInDialog(R.id.tv_camera);
		tap(a, R.id.my_guide_layout);
	}

	@Test
	public void unreadablePicksAndUncreatablePhotosAreReported() throws Exception {
		UplodLicenseActivity lic = launch(UplodLicenseActivity.class);
		UploadIDcActivity ids = launch(UploadIDcActivity.class);
		for (Activity a : new Activity[] { lic, ids }) {
			tap(a, a == lic ? R.id.ul_iv_business : R.id.ui_iv_photo_pre);
			tapInDialog(R.id.tv_album);
			shadowOf(a).getNextStartedActivity();
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://com.example.files/1")));
			assertEquals("无法读取所选图片", toast());
		}
		assertTrue(PublicData.LicensePath_maps.isEmpty() && PublicData.IDPath_maps.isEmpty());
		// storage where the camera folder can't be made
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CreateAccount").createNewFile());
		for (Activity a : new Activity[] { lic, ids }) {
			ShadowToast.reset();
			camera(a, a == lic ? R.id.ul_iv_tax : R.id.ui_iv_photo_back);
			assertEquals("无法创建照片文件", toast());
			assertNull(shadowOf(a).getNextStartedActivityForResult());
		}
	}

	@Test
	public void cameraPhotoIsKeptWhenTheProcessIsRestarted() throws Exception {
		// Runs the same process-restart check on both upload screens; each stores its camera photo
		// under key 1 of its own path map.
		for (Class<? extends Activity> screen : new Class[] { UplodLicenseActivity.class, UploadIDcActivity.class }) {
			ActivityController<? extends Activity> first = Robolectric.buildActivity(screen).setup();
			camera(first.get(), screen == UploadIDcActivity.class ? R.id.ui_iv_photo_pre : R.id.ul_iv_business);
			Uri out = shadowOf(first.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Bundle saved = new Bundle();
			first.pause().stop().saveInstanceState(saved).destroy();
			tap(launch(screen), R.id.top_back); // the static path is gone with the process
			Activity again = Robolectric.buildActivity(screen).setup(saved).get();
			// Request code 1 is delivered straight to the rebuilt screen, which started no request
			// of its own.
			shadowOf(again).callOnActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(out.getPath(), (screen == UploadIDcActivity.class ? PublicData.IDPath_maps : PublicData.LicensePath_maps).get(1));
		}
	}
}
