/*
 * Stand-in for the AnyChat video SDK, its server, camera and renderer.
 * Connect only tests that a TCP socket to ip:port opens; Login, rooms and calls
 * are answered by this class as the server would. Network work runs on one
 * worker thread; all callbacks are posted to the main looper.
 */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AnyChatCoreSDK {
	private static final String TAG = "AnyChat";
	private static final int CONNECT_TIMEOUT = 2000;

	private static AnyChatCoreSDK instance;
	// ids the "server" hands out
	private static int nextUserId = 1001;
	private static int nextRoomId = 1;

	private static final ExecutorService worker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AnyChat-worker");
					t.setDaemon(true);
					return t;
				}
			});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AnyChatBaseEvent baseEvent;
	private AnyChatVideoCallEvent videoCallEvent;

	private volatile boolean connected;
	private volatile int selfId = -1;
	private volatile String selfName;
	private final Set<Integer> openCameras = new HashSet<Integer>();

	private AnyChatCoreSDK() {
	}

	public static synchronized AnyChatCoreSDK getInstance(Context context) {
		if (instance == null) {
			instance = new AnyChatCoreSDK();
		}
		return instance;
	}

	public void SetBaseEvent(AnyChatBaseEvent e) {
		baseEvent = e;
	}

	public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
		videoCallEvent = e;
	}

	public void InitSDK(int osVersion, int flags) {
		Log.d(TAG, "InitSDK " + osVersion + " " + flags);
	}

	public static void SetSDKOptionInt(int option, int value) {
		Log.d(TAG, "SetSDKOptionInt " + option + "=" + value);
	}

	public void Connect(final String ip, final int port) {
		Log.d(TAG, "Connect " + ip + ":" + port);
		worker.execute(new Runnable() {

			@Override
			public void run() {
				boolean ok;
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					ok = true;
				} catch (IOException e) {
					ok = false;
				} catch (IllegalArgumentException e) {
					ok = false;
				} finally {
					try {
						s.close();
					} catch (IOException e) {
					}
				}
				connected = ok;
				Log.d(TAG, "Connect result " + ok);
				final boolean result = ok;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (baseEvent != null) {
							baseEvent.OnAnyChatConnectMessage(result);
						}
					}
				});
			}
		});
	}

	public void Login(final String user, String password) {
		Log.d(TAG, "Login " + user);
		worker.execute(new Runnable() {

			@Override
			public void run() {
				if (!connected) {
					return;
				}
				final int id;
				synchronized (AnyChatCoreSDK.class) {
					id = nextUserId++;
				}
				selfId = id;
				selfName = user;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (baseEvent != null) {
							baseEvent.OnAnyChatLoginMessage(id, 0);
						}
					}
				});
			}
		});
	}

	// -1 = self
	public String GetUserName(int userId) {
		if (userId == -1 || userId == selfId) {
			return selfName;
		}
		return "";
	}

	public void EnterRoom(final int roomId, String password) {
		Log.d(TAG, "EnterRoom " + roomId);
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (baseEvent != null) {
					baseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
				}
			}
		});
	}

	public void LeaveRoom(int roomId) {
		Log.d(TAG, "LeaveRoom " + roomId);
		openCameras.clear();
	}

	public void Logout() {
		Log.d(TAG, "Logout");
		selfId = -1;
		openCameras.clear();
	}

	public void Release() {
		Log.d(TAG, "Release");
		connected = false;
		selfId = -1;
		selfName = null;
		openCameras.clear();
		baseEvent = null;
		videoCallEvent = null;
	}

	// 2 = reply (accept), 4 = finish
	public void VideoCallControl(int eventType, final int userId, int errorCode,
			final int flags, final int param, String userStr) {
		Log.d(TAG, "VideoCallControl " + eventType + " user " + userId + " err " + errorCode);
		if (eventType == 2 && errorCode == 0) {
			final int roomId;
			synchronized (AnyChatCoreSDK.class) {
				roomId = nextRoomId++;
			}
			postCallEvent(3, userId, flags, roomId);
		} else if (eventType == 4) {
			postCallEvent(4, userId, flags, param);
		}
	}

	private void postCallEvent(final int type, final int userId, final int flags,
			final int param) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (videoCallEvent != null) {
					videoCallEvent.OnAnyChatVideoCallEvent(type, userId, 0, flags, param, "");
				}
			}
		});
	}

	// -1 = self; open 1 opens, 0 closes
	public int UserCameraControl(int userId, int open) {
		Log.d(TAG, "UserCameraControl " + userId + " " + open);
		int id = userId == -1 ? selfId : userId;
		if (open != 0) {
			openCameras.add(id);
		} else {
			openCameras.remove(id);
		}
		return 0;
	}

	public int UserSpeakControl(int userId, int open) {
		Log.d(TAG, "UserSpeakControl " + userId + " " + open);
		return 0;
	}

	// 2 = open, 0 = closed
	public int GetCameraState(int userId) {
		int id = userId == -1 ? selfId : userId;
		return openCameras.contains(id) ? 2 : 0;
	}

	// the renderer stand-in only records the binding
	public void SetVideoPos(int userId, SurfaceHolder holder) {
		Log.d(TAG, "SetVideoPos " + userId + " " + holder);
	}
}
