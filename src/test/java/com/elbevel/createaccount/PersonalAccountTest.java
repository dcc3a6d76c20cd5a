/*
 * Robolectric tests of opening a personal account: the customer data form with its ordered checks
 * and SMS code, the certificate photo screen, the hand-held and bank card photo screen, and the
 * check screen that submits the data and opens video verification. Data passes between screens
 * through the userData preferences, read here by data(), and through static fields of PublicData
 * and OCRUtil, which some tests set directly to start a screen mid-flow. Photos come from an album
 * pick answered with a file or from a camera request, and uploads are checked by fetching the
 * stored paths from the test backend.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertArrayEquals;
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
import android.util.Base64;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elbevel.createaccount.ui.CheckPerMesActivity;
import com.elbevel.createaccount.ui.InputPerMesActivity;
import com.elbevel.createaccount.ui.PreVideoActivity;
import com.elbevel.createaccount.ui.UserIDcActivity;
import com.elbevel.createaccount.ui.UserPhotoActivity;
import com.elbevel.createaccount.utils.FileToBase64;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;

public class PersonalAccountTest extends AppTest {
	/**
	 * An ID number the app's check accepts and an 11-digit mobile number, used across the tests.
	 */
	private static final String ID = "11010519491231002X", PHONE = "13800138000";

	@Test
	public void customerDataIsCheckedKeptAndOpensCertificatePhotos() {
		InputPerMesActivity in = launch(InputPerMesActivity.class);
		type(in, R.id.et_pm_name, "张三");
		tap(in, R.id.tt_pm_paper);
		choose("身份证");
		type(in, R.id.et_pm_paper_num, ID);
		tap(in, R.id.tt_pm_bank);
		choose("招商银行");
		type(in, R.id.et_pm_bank_num, "6225880112345678");
		type(in, R.id.et_pm_phone_num, PHONE);
		tap(in, R.id.timerbutton);
		waitForToast("验证码已发送请注意查收");
		// The send button works again only after a minute, so the clock moves 61 seconds before
		// the second request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		ShadowToast.reset();
		tap(in, R.id.timerbutton); // a new code after a minute
		waitForToast("验证码已发送请注意查收");
		// 61 + 560 = 621 s is past ten minutes from the first code but only 560 s from the second,
		// so the server's latest code must still be accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(560)); // the first code's ten minutes pass
		type(in, R.id.et_pm_code, server.smsCode(PHONE));
		tap(in, R.id.rl_ipm_next);
		UserIDcActivity idc = follow(in, UserIDcActivity.class);
		assertEquals("身份证正面", text(idc, R.id.up_tv_hint1));
		// Keys sit at even indexes of kept, each followed by the value userData must hold for it.
		String[] kept = { "userName", "张三", "certType", "身份证", "certId", ID, "bankName", "招商银行",
				"bankId", "6225880112345678", "phoneNum", PHONE };
		for (int i = 0; i < kept.length; i += 2) {
			assertEquals(kept[i + 1], data().getString(kept[i], null));
		}
	}

	@Test
	public void customerDataChecksComeInOrder() throws Exception {
		InputPerMesActivity in = launch(InputPerMesActivity.class);
		// Each refusal names the first failing field, so the form is filled one field at a time in
		// this order.
		refused(in, R.id.rl_ipm_next, "请填写真实姓名");
		type(in, R.id.et_pm_name, "张三");
		refused(in, R.id.rl_ipm_next, "请选择证件类型");
		tap(in, R.id.tt_pm_paper);
		choose("身份证");
		refused(in, R.id.rl_ipm_next, "请填写证件号");
		type(in, R.id.et_pm_paper_num, "11010519491231002");
		// 17 digits fails the length check; the next 18-digit number has the right length but
		// fails the number check, while ID passes.
		refused(in, R.id.rl_ipm_next, "身份证位数错误");
		type(in, R.id.et_pm_paper_num, "110105194912310021");
		refused(in, R.id.rl_ipm_next, "身份证号码不正确");
		type(in, R.id.et_pm_paper_num, ID);
		refused(in, R.id.rl_ipm_next, "请选择开户银行");
		tap(in, R.id.tt_pm_bank);
		choose("中国银行");
		refused(in, R.id.rl_ipm_next, "请填写银行卡号");
		type(in, R.id.et_pm_bank_num, "62258801123456789");
		// 17 digits is refused for length, while the 19-digit number after it passes.
		refused(in, R.id.rl_ipm_next, "银行卡号长度错误");
		type(in, R.id.et_pm_bank_num, "6225880112345678901");
		refused(in, R.id.rl_ipm_next, "请填写手机号");
		type(in, R.id.et_pm_phone_num, "23800138000");
		// A number starting with 2 is refused even though it has 11 digits.
		refused(in, R.id.rl_ipm_next, "手机号码错误");
		type(in, R.id.et_pm_phone_num, PHONE);
		refused(in, R.id.rl_ipm_next, "请填写验证码");
		tap(in, R.id.timerbutton);
		waitForToast("验证码已发送请注意查收");
		String code = server.smsCode(PHONE);
		// The wrong code is chosen so it always differs from the real one.
		type(in, R.id.et_pm_code, code.equals("000000") ? "111111" : "000000");
		refused(in, R.id.rl_ipm_next, "验证码错误");
		type(in, R.id.et_pm_code, code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // the app's 10-minute timer runs out
		// The correct code is refused once its ten minutes are over, and no screen is started.
		refused(in, R.id.rl_ipm_next, "验证码已过期");
		assertNull(shadowOf(in).getNextStartedActivity());
		tap(in, R.id.tt_pm_paper);
		choose("(外国)护照");
		// For a foreign passport a 20-character number with a letter is kept whole in the field.
		type(in, R.id.et_pm_paper_num, "P1234567890123456789");
		assertEquals("P1234567890123456789", text(in, R.id.et_pm_paper_num));
		// With a malformed reply to the code request the error toast shows and the send button is
		// enabled again.
		serverAnswers("{}");
		type(in, R.id.et_pm_phone_num, "13900139000");
		tap(in, R.id.timerbutton);
		waitForToast("服务器返回数据有误");
		assertTrue(in.findViewById(R.id.timerbutton).isEnabled());
	}

	@Test
	public void certificatePhotosAreReadAndUploadedOnce() throws Exception {
		// With this certType both a front and a back photo are needed.
		data().edit().putString("certType", "身份证").commit();
		UserIDcActivity idc = launch(UserIDcActivity.class);
		tap(idc, R.id.iv_paper_pre);
		tapInDialog(R.id.tv_album);
		pickImage(idc, image("front.jpg"));
		tap(idc, R.id.iv_paper_back);
		tapInDialog(R.id.tv_camera);
		// Choosing the camera first shows a guide layer, and tapping it starts the camera request.
		assertTrue(shown(idc, R.id.my_guide_layout));
		tap(idc, R.id.my_guide_layout);
		takePhoto(idc);
		assertFalse(shown(idc, R.id.my_guide_layout));
		// Both hint labels hide once their images are set.
		assertFalse(shown(idc, R.id.up_tv_hint1) || shown(idc, R.id.up_tv_hint2));
		assertNotNull(((ImageView) idc.findViewById(R.id.iv_paper_pre)).getDrawable());
		assertNotNull(((ImageView) idc.findViewById(R.id.iv_paper_back)).getDrawable());
		// OCR of the front photo finishes asynchronously and fills OCRUtil.paper, including
		// papernum.
		waitFor("OCR", () -> OCRUtil.paper.containsKey("papernum"));
		tap(idc, R.id.rl_up_next);
		waitFor("uploads", () -> data().contains("photoPositiveFile") && data().contains("photoBackFile"));
		follow(idc, UserPhotoActivity.class);
		assertNull("one broadcast, after the last upload", shadowOf(idc).getNextStartedActivity());
	}

	@Test
	public void certificateSidesNeededByType() throws Exception {
		data().edit().putString("certType", "身份证").commit();
		ActivityController<UserIDcActivity> first = Robolectric.buildActivity(UserIDcActivity.class).setup();
		UserIDcActivity idc = first.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Without external storage even opening the photo choice is refused.
		refused(idc, R.id.iv_paper_pre, "缺少内存卡");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		refused(idc, R.id.rl_up_next, "请选择正面照");
		File blocked = new File(Environment.getExternalStorageDirectory(), "CreateAccount");
		assertTrue(blocked.createNewFile()); // the photo folder can't be made
		tap(idc, R.id.iv_paper_pre);
		tapInDialog(R.id.tv_camera);
		// A plain file at the folder's path makes the camera choice fail with a toast; it is
		// removed afterwards.
		refused(idc, R.id.my_guide_layout, "无法创建照片文件");
		blocked.delete();
		tap(idc, R.id.iv_paper_pre);
		tapInDialog(R.id.tv_album);
		pickUnreadable(idc);
		// An unreadable pick sets no front image, so next is still refused for the front.
		refused(idc, R.id.rl_up_next, "请选择正面照");
		tap(idc, R.id.iv_paper_pre);
		tapInDialog(R.id.tv_album);
		pickImage(idc, image("front.jpg"));
		refused(idc, R.id.rl_up_next, "请选择背面照");
		assertNull(shadowOf(idc).getNextStartedActivity());
		// The screen is closed and destroyed before certType changes, so the new type is read by a
		// fresh screen.
		idc.onBackPressed();
		first.pause().stop().destroy();
		data().edit().putString("certType", "户口簿").commit();
		idc = launch(UserIDcActivity.class);
		// This certType hides the back image and its hint; only the front is uploaded, so
		// photoBackFile stays absent.
		assertFalse(shown(idc, R.id.iv_paper_back) || shown(idc, R.id.up_tv_hint2));
		tap(idc, R.id.iv_paper_pre);
		tapInDialog(R.id.tv_album);
		pickImage(idc, image("page.jpg"));
		tap(idc, R.id.rl_up_next);
		follow(idc, UserPhotoActivity.class);
		assertTrue(data().contains("photoPositiveFile"));
		assertFalse(data().contains("photoBackFile"));
	}

	@Test
	public void handHeldAndBankPhotosAreUploaded() throws Exception {
		UserPhotoActivity up = launch(UserPhotoActivity.class);
		File blocked = new File(Environment.getExternalStorageDirectory(), "CreateAccount");
		assertTrue(blocked.createNewFile());
		tap(up, R.id.iv_user_photo);
		tapInDialog(R.id.tv_camera);
		refused(up, R.id.my_guide_layout, "无法创建照片文件");
		blocked.delete();
		tap(up, R.id.iv_bank_photo);
		tapInDialog(R.id.tv_album);
		pickUnreadable(up);
		// A failed pick leaves the bank hint showing.
		assertTrue(shown(up, R.id.up_tv_hint2));
		tap(up, R.id.iv_bank_photo);
		tapInDialog(R.id.tv_album);
		File bank = new File(app().getCacheDir(), "bank.jpg");
		// A 64x20 JPEG is written so its uploaded bytes can be compared later.
		ImageIO.write(new BufferedImage(64, 20, BufferedImage.TYPE_INT_RGB), "jpg", bank);
		pickImage(up, bank);
		assertFalse(shown(up, R.id.up_tv_hint2));
		assertTrue(shown(up, R.id.up_tv_hint1));
		refused(up, R.id.rl_up_next, "请上传手持身份证照片");
		tap(up, R.id.iv_user_photo);
		tapInDialog(R.id.tv_camera);
		tap(up, R.id.my_guide_layout);
		takePhoto(up);
		assertFalse(shown(up, R.id.up_tv_hint1));
		tap(up, R.id.rl_up_next);
		follow(up, CheckPerMesActivity.class);
		// The expected bytes are the app's Base64 of the bank file, decoded back; the served bank
		// photo must match them and the hand-held photo must not.
		byte[] sent = Base64.decode(FileToBase64.bitmapToString(bank.getPath()), 0);
		assertArrayEquals(sent, served("bankPhoto"));
		assertFalse(Arrays.equals(sent, served("userPhoto")));
		// A later broken reply to the same next shows the error toast.
		serverAnswers("not json");
		ShadowToast.reset();
		tap(up, R.id.rl_up_next);
		waitForToast("服务器返回数据有误");
	}

	@Test
	public void photoTakenWhileTheProcessWasKilledIsKept() throws Exception {
		ActivityController<UserPhotoActivity> before = Robolectric.buildActivity(UserPhotoActivity.class).setup();
		tap(before.get(), R.id.iv_user_photo);
		tapInDialog(R.id.tv_camera);
		tap(before.get(), R.id.my_guide_layout);
		// The camera request's EXTRA_OUTPUT names the file the photo is written to.
		Uri out = shadowOf(before.get()).getNextStartedActivityForResult().intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bundle saved = new Bundle();
		// State is saved before destroy, as before a background process is killed.
		before.pause().stop().saveInstanceState(saved).destroy();
		Field path = UserPhotoActivity.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(null, null); // the process is killed, its static state gone
		// The screen is rebuilt from the saved bundle and the camera result arrives with no data,
		// so the path must come from the saved state and land at index 1 of IDandBank_Path_maps.
		UserPhotoActivity up = Robolectric.buildActivity(UserPhotoActivity.class).setup(saved).get();
		shadowOf(up).callOnActivityResult(UserPhotoActivity.REQUEST_CODE_CAMERA1, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), PublicData.IDandBank_Path_maps.get(1));
	}

	@Test
	public void checkedDataIsSubmittedAndOpensVideoCheck() {
		String[] kept = { "joinMemId", "3", "certType", "身份证", "bankName", "招商银行", "bankId",
				"6225880112345678", "phoneNum", PHONE, "photoPositiveFile", "/upload/1.jpg",
				"photoBackFile", "/upload/2.jpg", "userPhoto", "/upload/3.jpg", "bankPhoto", "/upload/4.jpg" };
		// userData is filled as the earlier screens leave it, with upload paths for all four
		// photos.
		SharedPreferences.Editor edit = data().edit();
		for (int i = 0; i < kept.length; i += 2) {
			edit.putString(kept[i], kept[i + 1]);
		}
		edit.commit();
		PublicData.PaperType = "身份证";
		CheckPerMesActivity cp = launch(CheckPerMesActivity.class);
		// With nothing in OCRUtil.paper the screen asks for manual entry.
		assertEquals("信息扫描失败，请手动填写", toast());
		fill(cp, ID);
		tap(cp, R.id.ll_cp_occupation);
		choose("教师");
		tap(cp, R.id.ll_cp_chosedegree);
		choose("本科");
		assertEquals("教师", text(cp, R.id.tv_showoccuption));
		// The first next is refused with a network message; afterwards PublicData.CID is non-empty
		// and the second next goes through.
		refused(cp, R.id.rl_cpm_next, "当前网络状态差,请切换网络并重试");
		assertFalse("push initialized again", PublicData.CID.isEmpty());
		tap(cp, R.id.rl_cpm_next);
		Intent next = nextStarted(cp);
		assertEquals(PreVideoActivity.class.getName(), next.getComponent().getClassName());
		// The video screen gets ID 1,0, the member id and the name marked as a personal user.
		assertEquals("1,0", next.getStringExtra("ID"));
		assertEquals("3", next.getStringExtra("joinMemId"));
		assertEquals("张三(个人用户)", next.getStringExtra("userName"));
		// The first SubmitPersonalInfo form holds the typed fields, the chosen occupation and
		// education, dates as year-month-day without zero padding, and idCardUrl and bankUrl taken
		// from userPhoto and bankPhoto.
		Map<String, String> form = server.submitted("SubmitPersonalInfo").get(0);
		String[] held = { "userName", "张三", "certId", ID, "userAddress", "北京市朝阳区", "occupation", "教师",
				"eduLevel", "本科", "startDate", "2020-1-1", "endDate", "2040-1-1", "idCardUrl", "/upload/3.jpg",
				"bankUrl", "/upload/4.jpg" };
		for (int i = 0; i < held.length; i += 2) {
			assertEquals(held[i + 1], form.get(held[i]));
		}
		// kept.length - 4 skips the last two pairs, userPhoto and bankPhoto, which are sent as
		// idCardUrl and bankUrl instead.
		for (int i = 0; i < kept.length - 4; i += 2) {
			assertEquals(kept[i + 1], form.get(kept[i]));
		}
	}

	@Test
	public void checkRefusesMissingDataBadDatesAndUnknownIdCard() {
		data().edit().putString("certType", "身份证").commit();
		PublicData.CID = "cid-1"; // as the push receiver sets it
		CheckPerMesActivity cp = launch(CheckPerMesActivity.class);
		refused(cp, R.id.rl_cpm_next, "请填写用户名");
		type(cp, R.id.cm_et_name, "张三");
		refused(cp, R.id.rl_cpm_next, "请填写证件号");
		type(cp, R.id.cm_et_idnum, "110105194912310021");
		refused(cp, R.id.rl_cpm_next, "请填写证件地址");
		fill(cp, "110105194912310021");
		date(cp, R.id.tv_cp_starttime, 2041, 0, 1);
		// A start date after the end date, 2041 against 2040, is refused.
		refused(cp, R.id.rl_cpm_next, "请检查证件起止时间");
		date(cp, R.id.tv_cp_endtime, 2042, 0, 1);
		// With dates fixed the local checks pass and the number is refused after an asynchronous
		// check, before any SubmitPersonalInfo is sent.
		tap(cp, R.id.rl_cpm_next);
		waitForToast("身份证号码不正确");
		assertTrue(server.submitted("SubmitPersonalInfo").isEmpty());
		assertNull(shadowOf(cp).getNextStartedActivity());
	}

	@Test
	public void datesReadFromTheCardAreSubmittedAndBrokenRepliesShown() throws Exception {
		data().edit().putString("certType", "户口簿").putString("startDate", "2000-1-1").commit();
		PublicData.CID = "cid-1";
		String[] read = { "name", "张三", "papernum", "G1234567", "address", "北京市朝阳区", "starttime", "2021-3-4",
				"endtime", "2041-3-4" };
		// OCRUtil.paper is filled with what a read card would give; its starttime and endtime win
		// over the startDate in userData.
		for (int i = 0; i < read.length; i += 2) {
			OCRUtil.paper.put(read[i], read[i + 1]);
		}
		CheckPerMesActivity cp = launch(CheckPerMesActivity.class);
		// With this certType no ID check is made, as the later switch to the ID card type shows,
		// so next submits at once.
		tap(cp, R.id.rl_cpm_next);
		nextStarted(cp);
		Map<String, String> form = server.submitted("SubmitPersonalInfo").get(0);
		assertEquals("2021-3-4", form.get("startDate"));
		assertEquals("2041-3-4", form.get("endDate"));
		serverAnswers("{}");
		tap(cp, R.id.rl_cpm_next); // the submit's reply is broken
		waitForToast("服务器返回数据有误");
		data().edit().putString("certType", "身份证").commit();
		ShadowToast.reset();
		tap(cp, R.id.rl_cpm_next); // the ID check's reply is broken
		waitForToast("服务器返回数据有误");
	}

	private static SharedPreferences data() {
		return app().getSharedPreferences("userData", 0);
	}

	private byte[] served(String key) throws Exception {
		// The stored upload path is appended to the backend URL and the file fetched from there.
		return new URL(server.url() + data().getString(key, "")).openStream().readAllBytes();
	}

	/** Answers the pick request with an item whose file the media store can't name. */
	private static void pickUnreadable(Activity a) {
		shadowOf(a).getNextStartedActivity();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
		assertEquals("无法读取所选图片", toast());
	}

	/**
	 * Fills every field the check screen needs, with 2020-1-1 to 2040-1-1 as a valid period.
	 */
	private static void fill(Activity cp, String id) {
		type(cp, R.id.cm_et_name, "张三");
		type(cp, R.id.cm_et_idnum, id);
		type(cp, R.id.cm_et_paper_address, "北京市朝阳区");
		date(cp, R.id.tv_cp_starttime, 2020, 0, 1);
		date(cp, R.id.tv_cp_endtime, 2040, 0, 1);
	}

	private static void date(Activity a, int id, int y, int m, int d) {
		tap(a, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picker months are zero-based, so (2020, 0, 1) must show as 2020-1-1, with no zero
		// padding.
		picker.updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(y + "-" + (m + 1) + "-" + d, text(a, id));
	}

}
