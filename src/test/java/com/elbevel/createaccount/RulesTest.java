package com.elbevel.createaccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elbevel.createaccount.ui.InputPerMesActivity;
import com.elbevel.createaccount.ui.MainActivity;
import com.elbevel.createaccount.ui.dialog.MyAlertDialog;
import com.elbevel.createaccount.utils.IdCardUtils;
import com.elbevel.createaccount.utils.OCRUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.TimeButton;
import com.elbevel.createaccount.view.city.CityPicker;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;

public class RulesTest extends AppTest {

	@Test
	public void mainScreenStoresThePushClientId() {
		launch(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		String cid = PushManager.getInstance().getClientid(app());
		assertEquals(32, cid.length());
		assertEquals(cid, PublicData.CID);
	}

	@Test
	public void pushedVideoAddressIsBroadcastToTheVideoScreen() {
		final Intent[] got = new Intent[1];
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter("com.jutton.video.Activity"));
		Intent push = new Intent("com.igexin.sdk.action.com.elbevel.createaccount")
				.setPackage(app().getPackageName())
				.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra("payload", "{\"ip\":\"127.0.0.1\",\"port\":8906}".getBytes());
		app().sendBroadcast(push);
		waitFor("the video address broadcast", new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals("127.0.0.1", got[0].getStringExtra("ip"));
		assertEquals(8906, got[0].getIntExtra("port", 0));
	}

	@Test
	public void idCardNumberChecks() {
		assertTrue(IdCardUtils.confirmation("11010519491231002X"));
		assertTrue(IdCardUtils.confirmation("11010519491231002x"));
		// wrong check digit
		assertFalse(IdCardUtils.confirmation("110105194912310021"));
		// right check digits, impossible or future birth dates
		assertFalse(IdCardUtils.confirmation("110105194902300020"));
		assertFalse(IdCardUtils.confirmation("110105194913310021"));
		assertFalse(IdCardUtils.confirmation("110105209912310029"));
		// letter among the first 17, wrong lengths
		assertFalse(IdCardUtils.confirmation("11010519491231A02X"));
		assertFalse(IdCardUtils.confirmation("11010519491231002"));
		assertFalse(IdCardUtils.confirmation("11010519491231002X1"));
		assertFalse(IdCardUtils.confirmation(null));
	}

	@Test
	public void codeButtonCountsDownAfterTheScreenSendsTheCode() {
		InputPerMesActivity screen = launch(InputPerMesActivity.class);
		((EditText) screen.findViewById(R.id.et_pm_phone_num)).setText("13800138000");
		TimeButton button = (TimeButton) screen.findViewById(R.id.timerbutton);
		button.performClick();
		assertFalse(button.isEnabled());
		assertEquals("60秒后重新获取", button.getText().toString());
		waitForToast("验证码已发送请注意查收");
		assertEquals(server.smsCode("13800138000"), PublicData.messageCode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", button.getText().toString());
		// a little short of the minute (the main looper's clock drifts some ms a tick), then past it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(button.isEnabled());
		assertEquals("发送验证码", button.getText().toString());
	}

	@Test
	public void cityPickerNarrowsAndSavesTheCodes() {
		Activity host = launch(MainActivity.class);
		View view = LayoutInflater.from(host).inflate(R.layout.dialog_select_city, null);
		CityPicker picker = (CityPicker) view.findViewById(R.id.citypicker);
		NumberPicker province = (NumberPicker) picker.findViewById(R.id.province);
		NumberPicker city = (NumberPicker) picker.findViewById(R.id.city);
		NumberPicker district = (NumberPicker) picker.findViewById(R.id.couny);
		assertEquals("北京市", picker.getProvince());
		assertArrayEquals(new String[] { "北京市" }, city.getDisplayedValues());
		turn(province, 2);
		assertArrayEquals(new String[] { "南京市", "苏州市" }, city.getDisplayedValues());
		turn(city, 1);
		assertArrayEquals(new String[] { "虎丘区", "吴中区" }, district.getDisplayedValues());
		district.setValue(1);
		assertEquals("江苏省 苏州市 吴中区",
				picker.getProvince() + " " + picker.getCity() + " " + picker.getDistrict());
		picker.saveSelectedId();
		assertEquals(Arrays.asList("320000", "320500", "320506"), PublicData.mListCityId);
		// back to a province with fewer cities: the lists shrink and start over
		turn(province, 0);
		assertEquals(0, city.getMaxValue());
		assertEquals("北京市 北京市 东城区",
				picker.getProvince() + " " + picker.getCity() + " " + picker.getDistrict());
	}

	/** Turns a picker as the user does: the value changes and its listener hears it. */
	private static void turn(NumberPicker picker, int value) {
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void ocrPutsLicenceFieldsInMapAndPaperFieldsInPaper() throws Exception {
		String path = image("scan.jpg").getPath();
		OCRUtil.OCR(path, PublicData.BUSINESSLINSENCE, app());
		assertFields(OCRUtil.map, "name", "type", "address", "capital", "starttime", "authority", "endtime");
		assertTrue(OCRUtil.paper.isEmpty());
		OCRUtil.map.clear();
		OCRUtil.OCR(path, PublicData.IDCARDPRE, app());
		assertFields(OCRUtil.paper, "name", "papernum", "people", "authority", "address", "starttime", "endtime");
		assertTrue(OCRUtil.map.isEmpty());
	}

	private static void assertFields(final Map<String, String> target, String... keys) {
		waitFor("OCR fields", new Callable<Boolean>() {
			public Boolean call() {
				return !target.isEmpty();
			}
		});
		assertEquals(new HashSet<String>(Arrays.asList(keys)), target.keySet());
		for (String value : target.values()) {
			assertEquals("", value);
		}
	}

	@Test
	public void alertDialogShowsSetButtonsAndClosesOnTap() {
		Activity host = launch(MainActivity.class);
		final List<String> taps = new ArrayList<String>();
		new MyAlertDialog(host).builder().setTitle("在线开户提示").setMsg("确定退出？")
				.setNegativeButton("取消", new View.OnClickListener() {
					public void onClick(View v) {
						taps.add("neg");
					}
				}).setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						taps.add("pos");
					}
				}).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("在线开户提示", text(dialog, R.id.txt_title));
		assertEquals("确定退出？", text(dialog, R.id.txt_msg));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_line).getVisibility());
		dialog.findViewById(R.id.btn_pos).performClick();
		assertEquals(Arrays.asList("pos"), taps);
		assertFalse(dialog.isShowing());
		// one button only: the other and the line between them stay hidden
		new MyAlertDialog(host).builder().setMsg("m").setNegativeButton("取消", null).show();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.txt_title).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_pos).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.img_line).getVisibility());
		dialog.findViewById(R.id.btn_neg).performClick();
		assertFalse(dialog.isShowing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
