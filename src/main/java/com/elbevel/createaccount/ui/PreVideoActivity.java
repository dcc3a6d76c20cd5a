/*
 * Runs the screen where a user asks to join a video account-opening session and waits to be
 * called. Pressing start posts the user's push client id and identity to the booking endpoint, and
 * a successful reply switches the screen to a waiting hint. A broadcast carrying the server ip and
 * port then makes the video SDK connect and log in. Connect or login failures retry against the
 * same address until a shared counter runs out. An incoming call is answered automatically, and
 * when the session starts the screen hands over to VideoActivity without tearing the SDK down.
 */
package com.elbevel.createaccount.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatVideoCallEvent;
import com.igexin.sdk.PushManager;
import com.elbevel.createaccount.R;
import com.elbevel.createaccount.bussinesscenter.BussinessCenter;
import com.elbevel.createaccount.bussinesscenter.SessionItem;
import com.elbevel.createaccount.ui.dialog.MyAlertDialog;
import com.elbevel.createaccount.utils.ConfigEntity;
import com.elbevel.createaccount.utils.ConfigService;
import com.elbevel.createaccount.utils.NetWorkUtil;
import com.elbevel.createaccount.utils.PublicData;
import com.elbevel.createaccount.utils.ToastUtil;
import com.elbevel.createaccount.utils.getSafeKey;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with the video SDK as both the base-event and the video-call
 * listener, so the callbacks below run against the views and fields set up in onCreate.
 */
public class PreVideoActivity extends Activity implements View.OnClickListener,
        AnyChatBaseEvent, AnyChatVideoCallEvent {
    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // Only failures are handled here; a successful connect is followed by the login callback,
        // which does the state changes.
        if (!bSuccess) {
            LogUtils.e("111111111111111111111111111111111111111");
            // The failure counts toward the same five-try budget as login failures, so connect and
            // login failures together end the screen.
            if (outOfTries()) {
                return;
            }
            // 若网络可用,重连视频
            if (NetWorkUtil.netIsAviliable(this)) {
                 ToastUtil.showShort(getApplicationContext(), "正在连接视频");
                // urlIP and port are the values last delivered by MyReceiver, so a retry reuses
                // the address the server pushed.
                anyChatSDK.Connect(urlIP, port);
                anyChatSDK.Login(videoId, "123");
            } else {
                ToastUtil.showShort(getApplicationContext(), "请先检查你的网络连接，建议在WIFI环境下进行");
            }

        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // Error code 0 is the only case treated as success; any other code re-enables the start
        // button and retries.
        if (dwErrorCode == 0) {
            isReady = true;
            ps.dismiss();
            // The own user id is kept in BussinessCenter because the session item built when a
            // call starts reads it from there.
            BussinessCenter.selfUserId = dwUserId;
            BussinessCenter.selfUserName = anyChatSDK.GetUserName(dwUserId);
            // Once isLogin is true, a later address broadcast to MyReceiver closes the screen
            // instead of connecting again.
            isLogin = true;
        } else {
            isReady = false;
            rlNext.setClickable(true);
            if (outOfTries()) {
                return;
            }

            // 若登陆失败,再次连接并登陆
            anyChatSDK.Connect(urlIP, port);
            anyChatSDK.Login(videoId, "123");
            Log.e("jeremy", "登陆系统失败ErrorCode:" + dwErrorCode);

        }
    }

    // 连接或登录失败共计超过5次，提示并关闭界面
    private boolean outOfTries() {
        // Worked case: the counter starts at 0, so the fifth failure leaves it at 5 and still
        // retries, while the sixth raises it to 6, shows the failure toast and finishes the
        // activity.
        loginTime++;
        if (loginTime > 5){
            ToastUtil.showShort(getApplicationContext(), "视频连接失败,请重试");
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }


    // 用户进出房间时调用
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Log.e("jeremy", "UserAtRoomMessage---------");

        // Only a leave is handled; when the other side exits, the screen restores its prepare
        // layout, leaves every room, logs out and closes.
        if (!bEnter) {
            // 对方已经退出
            isReady = false;
            layout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            rlNext.setVisibility(View.VISIBLE);
            rlNext.setClickable(true);
            anyChatSDK.LeaveRoom(-1);
            anyChatSDK.Logout();
            finish();
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // A dropped server link is handled like the other side leaving: the state is cleared and
        // the screen closes, after which onDestroy releases the SDK because whetherLogout is still
        // true.
        isReady = false;
        layout.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        rlNext.setVisibility(View.VISIBLE);
        rlNext.setClickable(true);
        anyChatSDK.LeaveRoom(-1);
        anyChatSDK.Logout();
        finish();

        Log.e("jeremy", "与服务器断开连接，错误代码是" + dwErrorCode);


    }

    // 用于检测是否已经登陆,isReady==true已经登陆成功
    private boolean isReady = false;

    // 销毁时是否退出登陆
    private boolean whetherLogout = true;

    private MyAlertDialog dialog;
    private int userSelfID;
    public AnyChatCoreSDK anyChatSDK;
    private String targetUserId;
    private String videoId;
    private RelativeLayout rlNext;
    private RelativeLayout rl_back;
    private LinearLayout layout;
    private TextView textView;
    private ProgressDialog ps;
    private String cid;
    private Timer timer;
    private Timer delTimer;
    private String urlIP;
    private int port;
    private MyReceiver myReceiver;
    private boolean isLogin;
    /**
     * The editor is kept alongside so onCreate can save a non-empty cid for later launches.
     */
    SharedPreferences preferences;  // 当获取到的cid为空时，从想起中取出cid使用
    SharedPreferences.Editor editor;
    /**
     * Shared count of connect and login failures, read only through outOfTries.
     */
    private int loginTime;

    private HomeKeyEventBroadCastReceiver receiver;

    /**
     * Listens for the system-dialog close broadcast, whose reason extra separates a home press
     * from the recent-apps key, and for screen-off.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        static final String SYSTEM_REASON = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    // A home press both removes the booking record on the server and logs out of
                    // the video service, so the user has to press start again on return.
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // 短按home键
                        Log.e("homekey", "home键被点击");
                        delUserVideoInfor();
                        logout();

                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // 长按home键
                        Log.e("homekey", "长按home键");
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                logout();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_prepare_viedo);
        isLogin = false;
        //在视频页面获取cid
        cid = PublicData.CID;
        // The cid is resolved in order: the value in PublicData, then the one saved in
        // preferences, then the push SDK's client id. A non-empty PublicData value is saved first,
        // so the next launch has a fallback.
        preferences = getSharedPreferences("cid", Context.MODE_PRIVATE);
        editor = preferences.edit();
        if (cid != null && !"".equals(cid)) {
            editor.putString("cid", cid);
            editor.commit();
        }
        if (cid == null || "".equals(cid)) {
            cid = preferences.getString("cid", "");
            if (cid == null || "".equals(cid)) {
                cid = PushManager.getInstance().getClientid(
                        getApplicationContext());
            }
        }
        Log.d("Tag", "cid----------" + cid);
        // 初始化sdk
        initSDK();
        // 初始化视频参数
        ApplyVideoConfig();

        // Views are looked up here before any callback or receiver can touch them; the receivers
        // registered after this use layout, textView and rlNext directly.
        init();//初始化一些数据，设置监听

        // 监听home键和锁屏
        receiver = new HomeKeyEventBroadCastReceiver();
        IntentFilter filterHomeKey = new IntentFilter();
        filterHomeKey.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filterHomeKey.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filterHomeKey);

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jutton.video.Activity");
        // From API 33 the address receiver is registered as not exported; on older versions
        // broadcasters must hold the app's video-address permission for delivery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter, "com.elbevel.createaccount.permission.VIDEO_ADDRESS", null);
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push client id can become available after onCreate, so each resume takes a non-null
        // value in place of the resolved cid.
        String clientId = PushManager.getInstance().getClientid(PreVideoActivity.this);
        if (clientId != null) {
            cid = clientId;
        }
        // BussinessCenter is given this activity as its current context on every resume.
        BussinessCenter.mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BussinessCenter.getBussinessCenter().realseData();
        unregisterReceiver(myReceiver);
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        // Skipped when a session was handed to VideoActivity. Otherwise the booking record is
        // deleted and the SDK fully released, so a new screen must build a fresh instance in
        // initSDK.
        if (whetherLogout) {
            // 删除cid
            delUserVideoInfor();
            anyChatSDK.LeaveRoom(-1);
            anyChatSDK.Logout();
            anyChatSDK.Release();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initSDK() {
        // The null check means listeners are set and the SDK initialised only once per activity
        // instance.
        if (anyChatSDK == null) {
            anyChatSDK = AnyChatCoreSDK.getInstance(this);
            anyChatSDK.SetBaseEvent(this); // 设置sdk底层事件监听
            anyChatSDK.SetVideoCallEvent(this); // 设置视频呼叫事件监听
            anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0); // 初始化sdk
        }
    }

    /**
     * Besides looking up the views, creates the progress dialog that videoOrder shows and the
     * login callback dismisses.
     */
    private void init() {
        ps = new ProgressDialog(this);
        // 点击开始 加载video_activity
        rlNext = (RelativeLayout) findViewById(R.id.rl_pv_start);

        rl_back = (RelativeLayout) findViewById(R.id.top_back);
        layout = (LinearLayout) findViewById(R.id.ll_apv_prepare);
        textView = (TextView) findViewById(R.id.tv_apv_hint);
        rlNext.setOnClickListener(this);
        rl_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pv_start:
                // The start button requires a connection, and then specifically Wi-Fi or 4G; other
                // networks only show a hint.
                if (!NetWorkUtil.netIsAviliable(this)) {
                    Toast.makeText(this,"请先链接后重试",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (NetWorkUtil.netIsWiFiOr4G(this)) {
                    // Only null is checked here; an empty cid still goes on to the booking
                    // request.
                    if (cid != null) {
                        videoOrder();  // 网络请求获取param
                        break;
                    } else {
                        cid = PushManager.getInstance().getClientid(getApplicationContext());

                        if (cid != null) {
                            videoOrder();
                            break;
                        } else {
                            Toast.makeText(this, "视频初始化失败,请重试", Toast.LENGTH_SHORT).show();
                            // When no client id is available even after asking again, the push SDK
                            // is initialised so that a later tap can obtain one.
                            PushManager.getInstance().initialize(getApplicationContext());
                            break;
                        }
                    }

                } else {
                    ToastUtil.showShort(PreVideoActivity.this, "请在4G或者WIFI的环境下进行视频验证");
                }
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }


    /**
     * 退出登陆
     **/
    private void logout() {
        // Resets the screen to its pre-booking state, with the start button visible and clickable,
        // so the user can book again after a logout.
        delUserVideoInfor();
        isReady = false;
        isLogin = false;
        layout.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        rlNext.setVisibility(View.VISIBLE);
        rlNext.setClickable(true);
        anyChatSDK.LeaveRoom(-1);
        anyChatSDK.Logout();
    }

    /**
     * "rl_pv_start"被点击时的网络请求
     **/
    private void videoOrder() {
        ps.setMessage("正在连接服务器，请稍等。。。");
        ps.show();
        // The button stays unclickable until a failure or refusal re-enables it, which blocks
        // duplicate booking requests while one is in flight.
        rlNext.setClickable(false);


        HttpUtils httpUtils = new HttpUtils();
        Intent intent = getIntent();
        BussinessCenter.selfUserName = intent.getStringExtra("ID");
        String name = intent.getStringExtra("userName");
        String joinMemId = intent.getStringExtra("joinMemId");

        // Identity comes from the launching intent's extras. When the ID extra is missing, the
        // previously stored PublicData values are used unchanged.
        if(BussinessCenter.selfUserName != null) {
            PublicData.userId = BussinessCenter.selfUserName;
            PublicData.userName = name;
            PublicData.joinMemId = joinMemId;
        }
        // videoId is the part of the user id before the first comma, e.g. "42,abc" gives "42".
        // Without a comma videoId keeps whatever value it had. The same id is used as the video
        // login name and by delUserVideoInfor.
        if(PublicData.userId.contains(",")){
            videoId = PublicData.userId.split(",")[0];
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("cId", cid);
        params.addBodyParameter("openAccountName", PublicData.userName);
        params.addBodyParameter("joinMemberId", PublicData.joinMemId);
        params.addBodyParameter("id", videoId);
        // The request is sent asynchronously; its callbacks run later and change the dialog, the
        // button and isReady from there.
        params.addBodyParameter("safeKey", getSafeKey.safeKey());

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.video-service.example/App_Areas/App_One/AddUserVideoInfor",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ps.dismiss();
                        rlNext.setClickable(true);
                        isReady = false;
                        ToastUtil.showShort(getApplicationContext(), "请检查网络是否通畅");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String statusCode = "";

                        try {
                            ps.dismiss();
                            JSONObject jsonObject = new JSONObject(arg0.result.toString());
                            Log.d("Tag", "videoOrder---result" + arg0.result.toString());
                            statusCode = jsonObject.getString("status");

                            // Status "0" is a refusal: the server's prompt is shown and the button
                            // enabled again. Any other status counts as a booking, which switches
                            // to the waiting view. Connecting then waits for the address
                            // broadcast.
                            if ("0".equals(statusCode)) {
                                rlNext.setClickable(true);
                                //弹出不可以登陆提示
                                String errorInfo = jsonObject.getString("promptInfor");
                                ToastUtil.showShort(getApplicationContext(), errorInfo);
                            } else {
                                //预约成功提示，，可以登陆
                                readyView();
                                String errorInfo = jsonObject.getString("promptInfor");
                                ToastUtil.showShort(getApplicationContext(), errorInfo);
                                ProgressDialog ps = new ProgressDialog(getApplicationContext());
                                ps.setCancelable(false);
                                ps.setMessage("正在排队中...");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            rlNext.setClickable(true);
                            ToastUtil.showShort(getApplicationContext(), "服务器返回数据有误");
                        }

                    }
                });
    }

    /**
     * 登陆成功改变样式
     **/
    private void readyView() {
        // The waiting view hides the prepare layout and the start button, so from here only a
        // broadcast, a call or a logout changes the screen.
        isReady = true;  // 视频是否登陆成功标志符
        layout.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        rlNext.setVisibility(View.GONE);
    }

    /**
     * Builds a confirmation dialog; cancel only closes it. Confirming releases the SDK and returns
     * to MainActivity with CLEAR_TOP and a finish action, then closes this screen.
     */
    private void showDialog() {
        dialog = new MyAlertDialog(this).builder().setTitle("在线开户提示")
                .setMsg("视频正在连接中  你确定退出在线开户？")
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                anyChatSDK.LeaveRoom(-1);
                anyChatSDK.Logout();
                anyChatSDK.Release();
                Intent intent = new Intent(PreVideoActivity.this,
                        MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("com.mainactivity.finish");
                startActivity(intent);
                finish();

            }
        });
        dialog.show();
    }


    public void OnAnyChatVideoCallEvent(int dwEventType,
                                        int dwUserId,
                                        int dwErrorCode,
                                        int dwFlags,
                                        int dwParam,
                                        String userStr) {
        switch (dwEventType) {
            case 1:  // 视频呼叫请求
                // 自动应答
                anyChatSDK.VideoCallControl(
                        2, dwUserId, 0,
                        dwFlags, dwParam, anyChatSDK.GetUserName(-1));
                break;
            case 2:  // 呼叫回复
                ToastUtil.showShort(getApplicationContext(), "源用户主动放弃会话");
                break;
            case 3: // 会话开始

                // A still-visible exit confirmation is dismissed so it cannot release the SDK
                // after the session has begun.
                if (dialog != null) {
                    if (dialog.isShow()) {
                        dialog.dismiss();
                    }
                }

                // The session records the call flags, the own id saved at login and the caller's
                // id; the room id comes from dwParam for VideoActivity to use.
                BussinessCenter.sessionItem = new SessionItem(
                        dwFlags, BussinessCenter.selfUserId, dwUserId);
                BussinessCenter.sessionItem.setRoomId(dwParam);
                Intent video = new Intent();
                video.setClass(PreVideoActivity.this, VideoActivity.class);
                startActivity(video);
                // Must be cleared before finish, since finish leads to onDestroy, which would
                // otherwise log out and release the SDK VideoActivity now relies on.
                whetherLogout = false;
                finish();
                break;
            case 4: // 会话结束
                BussinessCenter.sessionItem = null;
                // After a session ends the user is sent to the review waiting screen, with its
                // title and a show flag passed as extras.
                Intent intent = new Intent(PreVideoActivity.this, WaitCheckActivity.class);
                intent.putExtra("title", "开户审核");
                intent.putExtra("show", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * 签退时上传后台
     **/
    private boolean delUserVideoInfor() {
        // Removes the booking record on the server for the current videoId. The request is
        // fire-and-forget: both callbacks are empty and the method returns true before any reply,
        // so the result never reports success.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", videoId);
        params.addBodyParameter("safeKey",getSafeKey.safeKey());
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://www.video-service.example/App_Areas/App_One/DelUserVideoInfor", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
        return true;
    }

    /**
     * 视频的配置
     **/
    private void ApplyVideoConfig() {
        ConfigEntity configEntity = ConfigService.LoadConfig(this);
        // Mode 1 applies the stored custom video parameters; any other mode skips this block, and
        // only the mode value and the general options below are set.
        if (configEntity.configMode == 1) // 自定义视频参数
        {
            AnyChatCoreSDK.SetSDKOptionInt(
                    30,
                    configEntity.videoBitrate);
            // The quality option is applied only when the bitrate is 0, so a fixed bitrate takes
            // precedence over quality.
            if (configEntity.videoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(
                        31,
                        configEntity.videoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(
                    33,
                    configEntity.videoFps);
            // This option is derived as four times the frame rate, e.g. 15 fps gives 60.
            AnyChatCoreSDK.SetSDKOptionInt(
                    32,
                    configEntity.videoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(
                    38,
                    configEntity.resolution_width);
            AnyChatCoreSDK.SetSDKOptionInt(
                    39,
                    configEntity.resolution_height);
            AnyChatCoreSDK.SetSDKOptionInt(
                    34,
                    configEntity.videoPreset);
        }
        // The config mode is always passed to the SDK whichever branch ran, together with the P2P,
        // overlay, echo, codec, rotation, colour and render settings that follow.
        AnyChatCoreSDK.SetSDKOptionInt(
                35,
                configEntity.configMode);

        AnyChatCoreSDK.SetSDKOptionInt(
                40,
                configEntity.enableP2P);
        AnyChatCoreSDK.SetSDKOptionInt(
                92,
                configEntity.videoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(
                3,
                configEntity.enableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(
                18,
                configEntity.useHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(
                94,
                configEntity.videorotatemode);
        AnyChatCoreSDK.SetSDKOptionInt(
                96,
                configEntity.fixcolordeviation);
        AnyChatCoreSDK.SetSDKOptionInt(
                84,
                configEntity.videoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(
                98,
                configEntity.videoAutoRotation);
    }


    /**
     * Acts only on messages with arg1 equal to 1 while isReady is true. It logs out, restores the
     * start button and asks the user to reconnect by hand. Any other message, or one arriving when
     * not ready, is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isReady) {  //已经成功登陆，重新登陆
                if (msg.arg1 == 1) {

                    isReady = false;

                    layout.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.GONE);
                    rlNext.setVisibility(View.VISIBLE);
                    rlNext.setClickable(true);
                    anyChatSDK.LeaveRoom(-1);
                    anyChatSDK.Logout();
                    Toast.makeText(PreVideoActivity.this,
                            "由于等待时间过长，请手动重连",
                            Toast.LENGTH_SHORT).show();

                }
            }
        }
    };

    /**
     * Receives the video server address from the app's own broadcast and stores it in the fields
     * used by every later connect retry.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jutton.video.Activity")) {
                urlIP = intent.getStringExtra("ip");
                // A missing port extra yields -1, and in that case no connection is attempted,
                // though urlIP is still overwritten.
                port = intent.getIntExtra("port", -1);

                // A new address after a successful login ends the screen. Before login, the SDK
                // connects and logs in as videoId, and the result arrives through the connect and
                // login callbacks above.
                if (isLogin){//已经登陆成功
                    Toast.makeText(context,"视频连接失败,请重试",Toast.LENGTH_SHORT).show();
                    finish();
                }else {//连接并登陆
                    if (port != -1) {
                        LogUtils.e("MyReceiver  MyReceiver  MyReceiver");
                        anyChatSDK.Connect(urlIP, port);
                        anyChatSDK.Login(videoId, "123");
                    }
                }
            }
        }
    }
}
