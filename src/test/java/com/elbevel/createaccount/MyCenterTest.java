/*
 * Robolectric tests of login and the member center, using accounts 10001, 10002 and 10003 typed
 * into the real login form. A successful login stores the account under name in the memberdata
 * preferences and opens MyCenterActivity. The tests cover the ordered login and change-password
 * checks, the account-state screens, and exit, which stops the push client and finishes the main
 * screen through a CLEAR_TOP intent with the action finish. After serverAnswers sets a fixed
 * reply, the tests check that a malformed reply is reported with a toast and opens nothing.
 */
package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.elbevel.createaccount.ui.ChangePSWActivity;
import com.elbevel.createaccount.ui.CheckedActivity;
import com.elbevel.createaccount.ui.CheckingActivity;
import com.elbevel.createaccount.ui.LoginActivity;
import com.elbevel.createaccount.ui.MainActivity;
import com.elbevel.createaccount.ui.MyCenterActivity;
import com.elbevel.createaccount.utils.PublicData;
import com.igexin.sdk.PushManager;

public class MyCenterTest extends AppTest {

	@Test
	public void logsInFromTheMainScreen() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.tt_into_mycenter).performClick();
		LoginActivity login = follow(main, LoginActivity.class);
		follow(login(login, "10001", "123456"), MyCenterActivity.class);
		assertEquals("登录成功", toast());
		assertEquals("10001", memberdata().getString("name", null));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		// Empty fields are refused before any request, account first; no progress dialog has
		// appeared and memberdata is still empty.
		LoginActivity login = login(launch(LoginActivity.class), "", "123456");
		assertEquals("请输入开户账号", toast());
		login(login, "10001", "");
		assertEquals("请输入开户密码", toast());
		assertNull("nothing sent", ShadowDialog.getLatestDialog());
		assertTrue(memberdata().getAll().isEmpty());
		// A wrong password is only caught after a request, so its toast is waited for, and no
		// screen is started.
		login(login, "10001", "654321");
		waitForToast("账号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// With this reply even correct credentials get the same toast as other malformed replies
		// and open nothing.
		serverAnswers("{\"status\":\"ok\"}");
		login(login, "10001", "123456");
		waitForToast("服务器返回数据有误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void showsTheAccountState() throws Exception {
		MyCenterActivity center = center("10002", "abc123");
		center.findViewById(R.id.ll_goto_check).performClick();
		// The state screen depends on the account: 10002 opens CheckingActivity and 10001 opens
		// CheckedActivity, each showing its state in tv_result.
		assertEquals("您的账号状态：账号未激活", result(follow(center, CheckingActivity.class)));
		center = center("10001", "123456");
		center.findViewById(R.id.ll_goto_check).performClick();
		assertEquals("您的账号状态：账号已激活", result(follow(center, CheckedActivity.class)));
		// The reply is replaced after login, so only the state query sees it.
		serverAnswers("{\"status\":\"1\"}");
		center.findViewById(R.id.ll_goto_check).performClick();
		waitForToast("服务器返回数据有误");
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void changesThePasswordAndClosesTheCenter() {
		MyCenterActivity center = center("10003", "888888");
		center.findViewById(R.id.ll_goto_changepsw).performClick();
		// The request intent is kept because it both launches the change screen and is handed back
		// with its result below.
		Intent request = nextStarted(center);
		final ChangePSWActivity change = launch(ChangePSWActivity.class, request);
		// The account field is filled from the logged-in account.
		assertEquals("10003", text(change, R.id.cpsw_et_account));
		change(change, "888888", "666666", "666666");
		// The change is confirmed asynchronously, so the test waits until the screen finishes
		// itself.
		waitFor("password changed", new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		});
		assertEquals("密码修改成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// Feeding RESULT_OK back to the center makes it finish, so the user must log in again.
		shadowOf(center).receiveResult(request, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		assertTrue(center.isFinishing());
		// The old password is now refused and the new one logs in, so the change reached the
		// backend's stored account.
		login(launch(LoginActivity.class), "10003", "888888");
		waitForToast("账号或密码错误");
		center("10003", "666666");
	}

	@Test
	public void changePasswordChecksInOrder() throws Exception {
		// The account comes from memberdata; with none stored, the account check fails before any
		// password is looked at.
		ChangePSWActivity change = change(launch(ChangePSWActivity.class), "", "", "");
		assertEquals("请填写用户名", toast());
		memberdata().edit().putString("name", "10001").commit();
		change = change(launch(ChangePSWActivity.class), "", "", "");
		assertEquals("请填旧密码", toast());
		change(change, "000000", "", "");
		assertEquals("请填写新密码", toast());
		change(change, "000000", "654321", "");
		assertEquals("请填写确认密码", toast());
		// A confirmation one digit off is refused locally; no progress dialog has been shown, so
		// no request went out.
		change(change, "000000", "654321", "654320");
		assertEquals("两次输入密码不匹配", toast());
		assertNull("nothing sent", ShadowDialog.getLatestDialog());
		// All local checks pass, so the wrong old password is caught only by the server and the
		// screen stays open.
		change(change, "000000", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		serverAnswers("not json");
		change(change, "000000", "654321", "654321");
		waitForToast("服务器返回数据有误");
		assertFalse(change.isFinishing());
	}

	@Test
	public void exitConfirmedStopsPushAndFinishesMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until the push client id equals PublicData.CID, so an id exists before exit is
		// expected to clear it.
		waitFor("push client id", new Callable<Boolean>() {
			public Boolean call() {
				return PublicData.CID.equals(PushManager.getInstance().getClientid(app()));
			}
		});
		assertNotNull(PushManager.getInstance().getClientid(app()));
		MyCenterActivity center = launch(MyCenterActivity.class);
		center.findViewById(R.id.center_exit).performClick();
		Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("是", yes.getText().toString());
		yes.performClick();
		Intent intent = nextStarted(center);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The exit intent must carry exactly FLAG_ACTIVITY_CLEAR_TOP and the action finish;
		// delivering it to the running main screen through newIntent stops push and finishes that
		// screen.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertEquals("finish", intent.getAction());
		main.newIntent(intent);
		assertNull(PushManager.getInstance().getClientid(app()));
		assertTrue(main.get().isFinishing());
	}

	/**
	 * Fills both login fields and clicks login; the same activity is returned so checks can follow
	 * on it.
	 */
	private static LoginActivity login(LoginActivity login, String account, String password) {
		((TextView) login.findViewById(R.id.login_username)).setText(account);
		((TextView) login.findViewById(R.id.login_psw)).setText(password);
		login.findViewById(R.id.rl_login_ok).performClick();
		return login;
	}

	/**
	 * Logs in on a fresh login screen and follows into the center, so the credentials must be
	 * valid on the backend.
	 */
	private static MyCenterActivity center(String account, String password) {
		return follow(login(launch(LoginActivity.class), account, password), MyCenterActivity.class);
	}

	/**
	 * Fills old, new and confirmation fields, then clicks next; empty strings leave a field blank
	 * for the order checks.
	 */
	private static ChangePSWActivity change(ChangePSWActivity change, String old, String now, String again) {
		((TextView) change.findViewById(R.id.cpsw_et_oldpsw)).setText(old);
		((TextView) change.findViewById(R.id.cpsw_et_newpsw)).setText(now);
		((TextView) change.findViewById(R.id.cpsw_et_confignewpsw)).setText(again);
		change.findViewById(R.id.rl_cpsw_next).performClick();
		return change;
	}


	private static String result(Activity screen) {
		return text(screen, R.id.tv_result);
	}

	private static SharedPreferences memberdata() {
		return app().getSharedPreferences("memberdata", 0);
	}
}
