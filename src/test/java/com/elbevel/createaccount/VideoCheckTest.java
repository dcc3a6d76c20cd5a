package com.elbevel.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.elbevel.createaccount.bussinesscenter.BussinessCenter;
import com.elbevel.createaccount.ui.PreVideoActivity;
import com.elbevel.createaccount.ui.VideoActivity;
import com.elbevel.createaccount.ui.WaitCheckActivity;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.elbevel.createaccount.utils.PublicData;

public class VideoCheckTest extends AppTest {
	private ServerSocket videoServer;

	@Before
	public void openVideoServer() throws Exception {
		videoServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
	}

	@After
	public void closeVideoServer() throws Exception {
		videoServer.close();
	}

	/** The push service starts (as MainActivity.onResume has it) and CheckPerMesActivity opens the screen. */
	private PreVideoActivity open(String id) {
		PushManager.getInstance().initialize(app());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushManager.getInstance().getClientid(app()), PublicData.CID);
		return launch(PreVideoActivity.class, new Intent(app(), PreVideoActivity.class)
				.putExtra("ID", id).putExtra("joinMemId", "3").putExtra("userName", "张三(个人用户)"));
	}

	private PreVideoActivity queued() {
		PreVideoActivity pre = open("7,0");
		pre.findViewById(R.id.rl_pv_start).performClick();
		waitFor("queued", () -> shown(pre, R.id.tv_apv_hint));
		assertEquals(Collections.singleton("7"), server.videoQueue());
		return pre;
	}

	/** Plays the push service delivering the video server's address. */
	private static void push(int port) {
		app().sendBroadcast(new Intent("com.igexin.sdk.action." + app().getPackageName())
				.setPackage(app().getPackageName()).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
				.putExtra("payload", ("{\"ip\":\"127.0.0.1\",\"port\":" + port + "}").getBytes()));
	}

	private PreVideoActivity connected() {
		PreVideoActivity pre = queued();
		BussinessCenter.selfUserName = null;
		push(videoServer.getLocalPort());
		waitFor("login", () -> "7".equals(BussinessCenter.selfUserName));
		return pre;
	}


	@Test
	public void queuesForTheCheckOn4G() {
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		PreVideoActivity pre = queued();
		assertEquals("排队成功，请等待客服接入", toast());
		assertEquals(View.GONE, pre.findViewById(R.id.ll_apv_prepare).getVisibility());
	}

	@Test
	public void queueNeedsAFastNetworkAndTheServersConsent() throws Exception {
		PreVideoActivity pre = open(",0");
		View start = pre.findViewById(R.id.rl_pv_start);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start.performClick();
		assertEquals("请先链接后重试", toast());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		start.performClick();
		assertEquals("请在4G或者WIFI的环境下进行视频验证", toast());
		network(ConnectivityManager.TYPE_WIFI, 0);
		start.performClick();
		waitForToast("排队失败，信息不完整");
		assertTrue(server.videoQueue().isEmpty());
		assertTrue(shown(pre, R.id.rl_pv_start));
		serverAnswers("not json");
		start.performClick();
		waitForToast("服务器返回数据有误");
		assertTrue(shown(pre, R.id.rl_pv_start) && start.isClickable());
	}

	@Test
	public void pushedAddressConnectsAndLogsIn() throws Exception {
		connected();
		videoServer.setSoTimeout(5000);
		try (Socket s = videoServer.accept()) {
			assertNotNull(s);
		}
	}

	@Test
	public void savedClientIdServesWhileThePushServiceHasNone() {
		PushManager.getInstance().stopService(app());
		app().getSharedPreferences("cid", Context.MODE_PRIVATE).edit().putString("cid", "c1").commit();
		PreVideoActivity pre = launch(PreVideoActivity.class, new Intent(app(), PreVideoActivity.class)
				.putExtra("ID", "7,0").putExtra("joinMemId", "3").putExtra("userName", "张三(个人用户)"));
		pre.findViewById(R.id.rl_pv_start).performClick();
		waitFor("queued", () -> shown(pre, R.id.tv_apv_hint));
	}

	@Test
	public void failedLoginIsRetriedAsTheVideoIdFiveTimesThenCloses() {
		PreVideoActivity pre = connected();
		BussinessCenter.selfUserName = null;
		pre.OnAnyChatLoginMessage(-1, 100);
		waitFor("login again", () -> BussinessCenter.selfUserName != null);
		assertEquals("7", BussinessCenter.selfUserName);
		for (int i = 0; i < 5; i++) {
			pre.OnAnyChatLoginMessage(-1, 100);
		}
		assertTrue(pre.isFinishing());
	}

	@Test
	public void failedConnectionIsRetriedFiveTimesThenCloses() throws Exception {
		PreVideoActivity pre = queued();
		int toasts = ShadowToast.shownToastCount();
		int port = videoServer.getLocalPort();
		videoServer.close();
		push(port);
		waitFor("closing", pre::isFinishing);
		assertEquals("视频连接失败,请重试", toast());
		assertEquals(toasts + 6, ShadowToast.shownToastCount());
	}

	@Test
	public void agentsCallRunsTheSessionThenWaitsForTheCheck() {
		PreVideoActivity pre = connected();
		pre.OnAnyChatVideoCallEvent(2, 2001, 0, 0, 0, "");
		assertEquals("源用户主动放弃会话", toast());
		assertFalse(pre.isFinishing());
		pre.OnAnyChatVideoCallEvent(1, 2001, 0, 0, 0, "");
		VideoActivity video = follow(pre, VideoActivity.class);
		assertTrue(pre.isFinishing());
		TextView time = (TextView) video.findViewById(R.id.txt_time);
		waitFor("running time", () -> "00:00".equals(time.getText().toString()));
		assertFalse(shown(video, R.id.progress_local));
		assertFalse(shown(video, R.id.progress_remote));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", time.getText().toString());
		video.findViewById(R.id.video_session).performClick();
		assertTrue(video.isFinishing());
		WaitCheckActivity wait = follow(video, WaitCheckActivity.class);
		assertEquals("开户审核", ((TextView) wait.findViewById(R.id.main_title)).getText().toString());
		assertTrue(shown(wait, R.id.tv_hint_ok));
	}

	@Test
	public void backKeyEndsTheSessionLikeItsButton() {
		PreVideoActivity pre = connected();
		pre.OnAnyChatVideoCallEvent(1, 2001, 0, 0, 0, "");
		VideoActivity video = follow(pre, VideoActivity.class);
		waitFor("camera open", () -> AnyChatCoreSDK.getInstance(video).GetCameraState(-1) == 2);
		video.onBackPressed();
		assertTrue(video.isFinishing());
		assertEquals(0, AnyChatCoreSDK.getInstance(video).GetCameraState(-1));
		follow(video, WaitCheckActivity.class);
	}

	@Test
	public void screenOffOrHomeKeyLeavesTheQueueAndLogsOut() {
		PreVideoActivity pre = connected();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor("off the queue", () -> server.videoQueue().isEmpty());
		assertTrue(shown(pre, R.id.ll_apv_prepare) && shown(pre, R.id.rl_pv_start));
		assertFalse(shown(pre, R.id.tv_apv_hint));
		pre.findViewById(R.id.rl_pv_start).performClick();
		waitFor("queued again", () -> shown(pre, R.id.tv_apv_hint));
		assertFalse(server.videoQueue().isEmpty());
		BussinessCenter.selfUserName = null;
		push(videoServer.getLocalPort());
		waitFor("logged in again", () -> "7".equals(BussinessCenter.selfUserName));
		assertFalse(pre.isFinishing());
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor("off the queue", () -> server.videoQueue().isEmpty());
		assertTrue(shown(pre, R.id.rl_pv_start));
	}
}
