/*
 * Drives the company-account screens through the base helpers: the data entry screen, the licence
 * photo screen, and the check screen that submits to the backend and opens the video step. Each
 * test launches one screen, types or picks values, and asserts the toast each refusal shows, the
 * next screen started, what lands in the companyData preferences and what the backend recorded.
 * Screens are launched on their own rather than reached through the whole flow, so state an
 * earlier screen would leave is seeded by hand, through the preferences or PublicData fields.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.elbevel.createaccount.ui.CheckComMesActivity;
import com.elbevel.createaccount.ui.InputComMesActivity;
import com.elbevel.createaccount.ui.PreVideoActivity;
import com.elbevel.createaccount.ui.UserLicenseActivity;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;

public class CompanyAccountTest extends AppTest {

	/**
	 * The screens keep entered values in the companyData preferences in private mode (0); tests
	 * read them back here or seed them before a launch.
	 */
	private static SharedPreferences data() {
		return app().getSharedPreferences("companyData", 0);
	}

	/** Plays the user in the date picker the field opens. */
	private static void pick(Activity a, int id, int y, int m, int d) {
		tap(a, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is 0-based and m is 1-based, so pick(a, id, 2015, 3, 7) sets month
		// index 2, March.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void companyDataIsKeptAndOpensLicence() {
		InputComMesActivity in = launch(InputComMesActivity.class);
		type(in, R.id.et_cm_name, "王五");
		type(in, R.id.et_cm_paper_num, "110108000000016");
		tap(in, R.id.et_cm_bank);
		choose("招商银行");
		type(in, R.id.et_cm_bank_num, "6225880112345678");
		type(in, R.id.et_cm_email_address, "wang@example.com");
		type(in, R.id.et_cm_phone_num, "13812345678");
		// The send button counts down on the main looper: after the tap it reads 60 and is
		// disabled, and one second of idling brings it to 59.
		TextView send = (TextView) in.findViewById(R.id.timerbutton);
		send.performClick();
		assertEquals("60秒后重新获取", send.getText().toString());
		assertFalse(send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", send.getText().toString());
		// The send confirmation comes after the backend answers on another thread, hence waiting
		// for the toast rather than reading it at once.
		waitForToast("验证码已发送请注意查收");
		// Past the full countdown, a second tap is still refused because a code was already
		// fetched for this session.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		refused(in, R.id.timerbutton, "您已经获取过验证码");
		// The backend records the code it sent to each phone, so the test types the real one.
		type(in, R.id.et_cm_code, server.smsCode("13812345678"));
		tap(in, R.id.rl_icm_next);
		follow(in, UserLicenseActivity.class);
		SharedPreferences d = data();
		assertEquals("王五|110108000000016|招商银行|6225880112345678|wang@example.com|13812345678",
				d.getString("userName", "") + "|" + d.getString("certId", "") + "|" + d.getString("bankName", "")
						+ "|" + d.getString("bankId", "") + "|" + d.getString("mailAddress", "") + "|"
						+ d.getString("phoneNum", ""));
	}

	@Test
	public void companyDataChecksInOrder() throws Exception {
		InputComMesActivity in = launch(InputComMesActivity.class);
		int next = R.id.rl_icm_next;
		refused(in, R.id.timerbutton, "请输入手机号");
		refused(in, next, "请填写法人姓名");
		type(in, R.id.et_cm_name, "王五");
		refused(in, next, "请填写营业执照注册号");
		// Fourteen digits are refused; the fifteen digits typed next pass.
		type(in, R.id.et_cm_paper_num, "11010800000001");
		refused(in, next, "营业执照注册号位数有误");
		type(in, R.id.et_cm_paper_num, "110108000000016");
		refused(in, next, "请选择开户银行");
		tap(in, R.id.et_cm_bank);
		choose("中国银行");
		refused(in, next, "请填写银行卡号码");
		// Seventeen digits are refused here, while the nineteen typed next pass.
		type(in, R.id.et_cm_bank_num, "62258801123456789");
		refused(in, next, "银行卡号位数错误");
		type(in, R.id.et_cm_bank_num, "6225880112345678901");
		refused(in, next, "请填写邮箱地址");
		type(in, R.id.et_cm_email_address, "wang@example");
		refused(in, next, "邮箱地址有错误");
		type(in, R.id.et_cm_email_address, "wang@example.com");
		refused(in, next, "请填写手机号");
		type(in, R.id.et_cm_phone_num, "23812345678");
		refused(in, R.id.timerbutton, "手机号码错误");
		refused(in, next, "手机号码错误");
		type(in, R.id.et_cm_phone_num, "13812345678");
		refused(in, next, "请输入验证码");
		type(in, R.id.et_cm_code, "123456");
		// Setting messageCode to PublicData.OVERDUE reaches the expired branch without waiting; a
		// different code then reaches the mismatch branch.
		PublicData.messageCode = PublicData.OVERDUE;
		refused(in, next, "验证码已过期");
		PublicData.messageCode = "654321";
		refused(in, next, "验证码错误");
		assertNull(shadowOf(in).peekNextStartedActivity());
		// With a non-JSON reply the send fails, and the button must end up enabled with its
		// initial label instead of a countdown.
		serverAnswers("not json");
		tap(in, R.id.timerbutton);
		waitForToast("服务器返回数据有误");
		assertTrue(in.findViewById(R.id.timerbutton).isEnabled());
		assertEquals("发送验证码", text(in, R.id.timerbutton));
	}

	@Test
	public void licencePhotoIsUploadedAndOpensCheck() throws Exception {
		final UserLicenseActivity lic = launch(UserLicenseActivity.class);
		refused(lic, R.id.rl_ulp_next, "请上传营业执照照片");
		tap(lic, R.id.ulp_iv_license);
		tapInDialog(R.id.tv_album);
		// The pick is answered by hand rather than with pickImage, so the result can carry a uri
		// that no registered provider answers.
		shadowOf(lic).getNextStartedActivity();
		shadowOf(lic).receiveResult(shadowOf(lic).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://cloud/1")));
		assertEquals("无法读取所选图片", toast());
		assertTrue(PublicData.LicensePath_map.isEmpty());
		tap(lic, R.id.ulp_iv_license);
		tapInDialog(R.id.tv_album);
		pickImage(lic, image("licence.jpg"));
		assertEquals(View.GONE, lic.findViewById(R.id.ulp_tv_hint).getVisibility());
		assertNotNull(((ImageView) lic.findViewById(R.id.ulp_iv_license)).getDrawable());
		// OCR answers on another thread; next is tapped only once OCRUtil.map holds the name key.
		waitFor("OCR answer", new Callable<Boolean>() {
			public Boolean call() {
				return OCRUtil.map.containsKey("name");
			}
		});
		tap(lic, R.id.rl_ulp_next);
		follow(lic, CheckComMesActivity.class);
		// The backend's upload reply gives a path under /upload/, which the screen stores as
		// certPhotoUrl.
		assertTrue(data().getString("certPhotoUrl", "").startsWith("/upload/"));
	}

	@Test
	public void checkedCompanyIsSubmittedForVideo() throws Exception {
		// Seeds the values earlier screens would have saved; the check screen later builds the
		// video extras from them.
		data().edit().putString("joinMemId", "2").putString("userName", "王五").commit();
		UserLicenseActivity lic = launch(UserLicenseActivity.class);
		tap(lic, R.id.ulp_iv_license);
		tapInDialog(R.id.tv_camera);
		File blocked = new File(Environment.getExternalStorageDirectory(), "CreateAccount");
		assertTrue(blocked.createNewFile()); // storage where the camera folder can't be made
		// With a plain file where the camera folder belongs, the photo file can't be made, so the
		// camera is not started; deleting the file lets the next tap through.
		tap(lic, R.id.my_guide_layout);
		assertEquals("无法创建照片文件", toast());
		assertTrue(blocked.delete());
		tap(lic, R.id.my_guide_layout);
		takePhoto(lic);
		tap(lic, R.id.rl_ulp_next);
		CheckComMesActivity check = follow(lic, CheckComMesActivity.class);
		// The camera path leaves OCRUtil.map empty, so the check screen asks by toast for the
		// fields to be typed in.
		assertEquals("信息扫描失败，请手动填写", toast());
		type(check, R.id.ccm_et_name, "北京王五贸易有限公司");
		type(check, R.id.ccm_et_type, "有限责任公司");
		type(check, R.id.ccm_et_address, "北京市海淀区");
		type(check, R.id.ccm_et_capital, "500万元");
		type(check, R.id.ccm_et_authority, "海淀分局");
		pick(check, R.id.ccm_tv_starttime, 2015, 3, 7);
		pick(check, R.id.ccm_tv_startdate, 2015, 3, 7);
		pick(check, R.id.ccm_tv_enddate, 2035, 3, 6);
		// Without a CID the check screen refuses with the network toast, as
		// checkNeedsPushIdThenChecksInOrder shows.
		PublicData.CID = "cid1";
		tap(check, R.id.rl_ccm_next);
		Intent video = nextStarted(check);
		assertEquals(PreVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1,1", video.getStringExtra("ID"));
		assertEquals("2", video.getStringExtra("joinMemId"));
		assertEquals("王五(企业用户)", video.getStringExtra("userName"));
		Map<String, String> form = server.submitted("SubmitCompanyInfo").get(0);
		assertEquals(data().getString("certPhotoUrl", "?"), form.get("certPhotoUrl"));
		// Picked dates are sent zero-padded in year-month-day form, and endDate joins start and
		// end with a hyphen: 2015-3-7 and 2035-3-6 give the string asserted below.
		assertEquals("2015年03月07日", form.get("startDate"));
		assertEquals("2015年03月07日-2035年03月06日", form.get("endDate"));
		assertEquals("北京王五贸易有限公司|2|海淀分局", form.get("comName") + "|" + form.get("joinMemId") + "|" + form.get("organ"));
	}

	@Test
	public void cameraPhotoPathOutlivesTheProcess() throws Exception {
		ActivityController<UserLicenseActivity> first = Robolectric.buildActivity(UserLicenseActivity.class).setup();
		tap(first.get(), R.id.ulp_iv_license);
		tapInDialog(R.id.tv_camera);
		tap(first.get(), R.id.my_guide_layout);
		Uri out = shadowOf(first.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bundle saved = new Bundle();
		first.pause().saveInstanceState(saved).stop();
		// the system kills the process while the camera is in front: static fields start empty
		Field path = UserLicenseActivity.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(null, null);
		UserLicenseActivity lic = Robolectric.buildActivity(UserLicenseActivity.class).setup(saved).get();
		// Puts a picture at the output uri, as the camera would have.
		assertTrue(image("photo.jpg").renameTo(new File(out.getPath())));
		// The rebuilt activity started no request of its own, so the result is delivered directly
		// with the screen's camera request code.
		shadowOf(lic).callOnActivityResult(UserLicenseActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), PublicData.LicensePath_map.get(1));
	}

	@Test
	public void scannedEndDateIsStoredWithoutStartDate() {
		// With only an end date scanned, the screen still converts 2035-03-06 to its
		// year-month-day form and stores it under enddate.
		OCRUtil.map.put("endtime", "2035-03-06");
		launch(CheckComMesActivity.class);
		assertEquals("2035年03月06日", data().getString("enddate", ""));
	}

	@Test
	public void checkNeedsPushIdThenChecksInOrder() throws Exception {
		CheckComMesActivity check = launch(CheckComMesActivity.class);
		int next = R.id.rl_ccm_next;
		refused(check, next, "当前网络状态差,请切换网络并重试");
		waitFor("push client id", new Callable<Boolean>() {
			public Boolean call() {
				return PublicData.CID.length() > 0;
			}
		});
		refused(check, next, "请填写公司名称");
		type(check, R.id.ccm_et_name, "北京王五贸易有限公司");
		refused(check, next, "请填写公司类型");
		type(check, R.id.ccm_et_type, "有限责任公司");
		refused(check, next, "请填写公司住所");
		type(check, R.id.ccm_et_address, "北京市海淀区");
		refused(check, next, "请填写公司注册资金");
		type(check, R.id.ccm_et_capital, "500万元");
		refused(check, next, "请填写公司成立日期");
		pick(check, R.id.ccm_tv_starttime, 2015, 3, 7);
		refused(check, next, "请填写登记机关");
		type(check, R.id.ccm_et_authority, "海淀分局");
		refused(check, next, "请填写完整营业期限");
		// An end date alone counts as an incomplete term; once the start date is set, a start of
		// 2015-03-07 after an end of 2015-03-06 is refused as a wrong term.
		pick(check, R.id.ccm_tv_enddate, 2015, 3, 6);
		refused(check, next, "请填写完整营业期限");
		pick(check, R.id.ccm_tv_startdate, 2015, 3, 7);
		refused(check, next, "营业期限填写有误");
		assertEquals(0, server.submitted("SubmitCompanyInfo").size());
		pick(check, R.id.ccm_tv_enddate, 2035, 3, 6);
		// Valid dates reach the backend, and a non-JSON reply is reported without starting a
		// screen.
		serverAnswers("not json");
		tap(check, next);
		waitForToast("服务器返回数据有误");
		assertNull(shadowOf(check).peekNextStartedActivity());
	}
}
