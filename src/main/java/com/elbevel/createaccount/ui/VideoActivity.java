/*
 * Runs one video call for BussinessCenter.sessionItem, which must be set before launch. onCreate
 * only asks the SDK to enter the room. Cameras, microphones and the clock start in the enter-room
 * callback, and the clock then refreshes every second. Ending by the button, the back key, the
 * peer leaving or a lost link all goes through exitSession, which closes both sides' audio and
 * video and leaves the room.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.elbevel.createaccount.R;
import com.elbevel.createaccount.bussinesscenter.BussinessCenter;
import com.elbevel.createaccount.bussinesscenter.SessionItem;

/**
 * 视频会话界面：进入会话房间，打开双方摄像头和麦克风，显示双方视频和通话时长
 */
public class VideoActivity extends Activity implements View.OnClickListener,
		AnyChatBaseEvent {
	private AnyChatCoreSDK anyChatSDK;
	private SessionItem sessionItem;
	private SurfaceView surfaceRemote, surfaceLocal;
	private ProgressBar progressRemote, progressLocal;
	private TextView txtTime;
	private int seconds;
	private Handler handler = new Handler();
	// 每秒刷新通话时长，视频打开后隐藏等待进度
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Example: with seconds at 75 the clock shows 01:15. The count is shown before it is
			// incremented, so the first tick shows 00:00.
			txtTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			seconds++;
			// Each spinner hides once the SDK reports camera state 2 for that user, using -1 for
			// the local side as SetVideoPos does below. The check repeats on every tick.
			if (anyChatSDK.GetCameraState(-1) == 2) {
				progressLocal.setVisibility(View.GONE);
			}
			if (anyChatSDK.GetCameraState(sessionItem.getPeerUserId()) == 2) {
				progressRemote.setVisibility(View.GONE);
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for the length of the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_activity);
		sessionItem = BussinessCenter.sessionItem;
		surfaceRemote = (SurfaceView) findViewById(R.id.surface_remote);
		surfaceLocal = (SurfaceView) findViewById(R.id.surface_local);
		progressRemote = (ProgressBar) findViewById(R.id.progress_remote);
		progressLocal = (ProgressBar) findViewById(R.id.progress_local);
		txtTime = (TextView) findViewById(R.id.txt_time);
		findViewById(R.id.video_session).setOnClickListener(this);
		anyChatSDK = AnyChatCoreSDK.getInstance(this);
		anyChatSDK.SetBaseEvent(this);
		anyChatSDK.EnterRoom(sessionItem.getRoomId(), "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_session:// 结束会话
			// Sends a call-control message to the peer for this room before the local teardown.
			anyChatSDK.VideoCallControl(4, sessionItem.getPeerUserId(), 0, 0,
					sessionItem.getRoomId(), "");
			exitSession();
			break;
		default:
			break;
		}
	}

	// 返回键与结束会话按钮相同
	@Override
	public void onBackPressed() {
		onClick(findViewById(R.id.video_session));
	}

	/** 关闭双方音视频，离开房间并关闭界面 */
	private void exitSession() {
		// Stops the clock first so that no tick runs against a finishing screen.
		handler.removeCallbacks(tick);
		anyChatSDK.UserCameraControl(-1, 0);
		anyChatSDK.UserSpeakControl(-1, 0);
		anyChatSDK.UserCameraControl(sessionItem.getPeerUserId(), 0);
		anyChatSDK.UserSpeakControl(sessionItem.getPeerUserId(), 0);
		anyChatSDK.LeaveRoom(-1);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(tick);
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
	}

	// 进入房间后打开自己和客服的摄像头、麦克风并显示视频
	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		// If entering the room fails, the screen closes without turning on any camera or
		// microphone.
		if (dwErrorCode != 0) {
			finish();
			return;
		}
		int peer = sessionItem.getPeerUserId();
		anyChatSDK.UserCameraControl(-1, 1);
		anyChatSDK.UserSpeakControl(-1, 1);
		anyChatSDK.SetVideoPos(-1, surfaceLocal.getHolder());
		anyChatSDK.UserCameraControl(peer, 1);
		anyChatSDK.UserSpeakControl(peer, 1);
		anyChatSDK.SetVideoPos(peer, surfaceRemote.getHolder());
		handler.post(tick);
	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
	}

	// 客服离开房间时结束会话
	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		if (!bEnter && dwUserId == sessionItem.getPeerUserId()) {
			exitSession();
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// A lost server link ends the call like the end button does, but without the call-control
		// message to the peer.
		exitSession();
	}
}
