/*
 * Activity that enrols the user's face as the lock credential. Preview frames are handled one at a
 * time: onePreviewCallback removes itself, wraps the frame with a rotation and mirror chosen by
 * camera id, and starts a FaceCheckTask. The task converts the frame to ARGB, runs the detector in
 * register mode, sends the detector's request through FaceClient and reads errnum from the reply.
 * On the main thread, onPostExecute shows any message and then either reinstalls the callback for
 * the next frame or, once finished is set, switches to the done page and stores the lock settings.
 * The share buttons then build an image from the bitmap loaded on success.
 */
package com.baidu.locker.unlock;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.facesdk.FaceClient;
import com.baidu.idl.facesdk.FaceDetector;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.LockerException;
import com.baidu.locker.event.OffsetEvent;
import com.baidu.locker.unlock.face.FaceConfig;
import com.baidu.locker.unlock.face.FaceSettings;
import com.baidu.locker.unlock.face.camera.CameraManager;
import com.baidu.locker.unlock.face.camera.CameraSizeChooser;
import com.baidu.locker.unlock.face.camera.CameraSurfaceView;
import com.baidu.locker.unlock.face.camera.PreviewFrame;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.ShareManager;
import com.baidu.locker.view.CommonDialog;
import com.baidu.locker.view.ShareLayout;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class FaceLockSetting extends SplashBlurActivity {

    private LockerPreferences lockSettings;
    private CommonDialog messageDialog;
    private CameraSurfaceView cameraPreview;
    private TextView infoText;
    private Handler uiHandler;
    /**
     * Text last shown in infoText; the handler and onPostExecute both compare against it so an
     * unchanged message is not set again.
     */
    private String lastMessage = "";
    /**
     * Set on the background thread once the server accepts a registration. It then stops frame
     * handling and server calls, and onResume and the camera-resume event check it before
     * restarting the camera.
     */
    private boolean finished;
    /**
     * Makes sure the switch to the done page in onPostExecute runs once.
     */
    private boolean resultShown = false;
    /**
     * Read from the "reSetPsw" intent flag. In reset mode a freshly built name is enrolled, and
     * the stored name is replaced only after that registration succeeds.
     */
    private boolean resetMode = false;
    private FaceDetector faceDetector;
    /**
     * Passed to every detect call; nothing in this class changes it.
     */
    private FaceDetector.Mode mode = FaceDetector.Mode.REGIST;
    /**
     * Static, so each onCreate replaces it; it holds the name that is being enrolled.
     */
    private static FaceSettings faceInfo;

    @Bind(R.id.layout_capture)
    protected View mSetPsw;

    @Bind(R.id.psw_done)
    protected View mPswDone;

    @Bind(R.id.psw_done_desc_warning)
    protected TextView mPswWarning;

    @Bind(R.id.gesture_done)
    protected TextView mPswDoneDesc;

    @Bind(R.id.done_textview)
    protected TextView mDoneTextView;

    @Bind(R.id.share_page)
    ShareLayout mSharePage;
    @Bind(R.id.share_content)
    View mShareContent;
    @Bind(R.id.share_img)
    ImageView mShareImageView;
    @Bind(R.id.share_bg)
    View mShareBg;

    @Bind(R.id.share_msg)
    TextView mShareMsg;

    /**
     * Set by an OffsetEvent with code 2; while true, back collapses the share page instead of
     * leaving the screen.
     */
    private boolean sharePageVisible;
    /**
     * Loaded only when enrolment succeeds; until then it is null when a share button builds its
     * image.
     */
    private Bitmap shareBitmap;
    /**
     * Makes sure the delete of the name's earlier enrolment is sent once per activity instance.
     */
    private boolean staleFaceDeleted;
    /**
     * Creation time; onPostExecute switches to a failure tip once five seconds have passed.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockSettings = new LockerPreferences(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.set_face_activity);
        ButterKnife.bind(this);

        // Defaults to false, so a plain launch is a first-time setup.
        resetMode = getIntentFlag("reSetPsw", false); //true to reset pwd
        initTitleView();

        titleView.show();
        titleView.setTransparentBackground(R.color.transparency);
        if(resetMode) {
            titleView.setTitleRes(R.string.reconfig_face_psw);
        } else {
            titleView.setTitleRes(R.string.open_lock_type_face);
        }

        faceDetector = new FaceDetector(this.getAssets(), this, "YOUR_APP_KEY",
                FaceSDK.AlignMethod.SDM, FaceSDK.ExtraModel.NOT_USE);
        faceDetector.a(false);
        faceDetector.b(FaceConfig.enabled);
        faceDetector.c(false);

        cameraPreview = (CameraSurfaceView) findViewById(R.id.camera_preview_capture);
        infoText = (TextView) findViewById(R.id.regist_info_show);

        // Registered here and unregistered in onDestroy; the two onEventMainThread methods receive
        // the events.
        EventBus.getDefault().register(this);

        // Name choice: with no stored name, a new one is built, stored at once and used. In reset
        // mode, a new name is built but the stored one stays until registration succeeds.
        // Otherwise the stored name is reused.
        faceInfo = new FaceSettings();
        if(TextUtils.isEmpty(lockSettings.getFaceUserName())) {
            String name = FaceSettings.buildLockerName(FaceLockSetting.this);
            lockSettings.setFaceUserName(name);
            faceInfo.setName(name);
        } else if(resetMode) {
            String name = FaceSettings.buildLockerName(FaceLockSetting.this);
            faceInfo.setName(name);
        } else {
            faceInfo.setName(lockSettings.getFaceUserName());
        }

        finished = false;
        infoText.setText("");
        // Created on the main thread in onCreate, so it runs there. what 1 hides the info text;
        // what 2 shows the string in msg.obj unless it matches lastMessage.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        infoText.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        String info = (String)msg.obj;
                        if (info != null && !info.equals(lastMessage)) {
                            lastMessage = info;
                            infoText.setText(lastMessage);
                        }
                        break;
                }
            }
        };
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        // Once enrolment has finished the camera is not reopened, so coming back to the done page
        // does not restart the preview.
        if(!finished) {
            startCamera();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Preview stops while the activity is paused; onResume restarts it through startCamera.
        CameraManager.getInstance().stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressLint("InlinedApi")
    private void startCamera() {
        LockerLog.debug("onResume");
        try {
            // Only a LockerException raised while the activity is not finishing shows the camera
            // permission dialog; other exceptions are only printed. The aspect ratio and callback
            // are set below either way.
            CameraManager.getInstance().openCamera(null, 1);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (e instanceof LockerException && !this.isFinishing()) {
                // One dialog is created lazily and reused on later failures.
                if (this.messageDialog == null) {
                    this.messageDialog = new CommonDialog(this);
                }
                this.messageDialog.setMessage(getString(R.string.face_need_camera));
                this.messageDialog.showMidButton(
                        this.getString(R.string.permission_tip), null);
                this.messageDialog.show();
            }
        }
        CameraManager.getInstance().setAspectRatio(CameraSizeChooser.getScreenAspectRatio(this));
        // Installing the callback starts the frame loop. Each callback removes itself and
        // onPostExecute reinstalls it, so at most one frame is checked at a time.
        CameraManager.getInstance().setPreviewCallback(onePreviewCallback);
    }

    public void onEventMainThread(AnimationEvent event) {
        LockerLog.debug("onEventMainThread UnlockEvent");
        // Code 8 reopens the camera unless enrolment has finished.
        if (event.code == 8) {
            LockerLog.debug("onEventMainThread MESSAGE_CAMERA_RESUME_REFRESH");
            if(!finished) {
                startCamera();
            }
        }
    }

    public void onEventMainThread(OffsetEvent event) {
        if (event.code == 2) {
            sharePageVisible = true;
        }
    }

    @OnClick(R.id.done_textview)
    public void done() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open share page; only a later one leaves the activity.
        if (sharePageVisible) {
            mSharePage.startCollapse();
            sharePageVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each share method checks that its target app is installed, otherwise shows a toast. It
     * builds a share image from shareBitmap tagged "face" and passes it with a channel code: 2
     * here, 1 for shareWeibo (which also sends the stored message), 3 for shareWxF and 4 for
     * shareWxT.
     */
    @OnClick(R.id.share_qq)
    public void shareQQ() {
        if (!ShareManager.isQqInstalled(this)) {
            Toast.makeText(this, R.string.share_qq_no, Toast.LENGTH_SHORT).show();
        } else {
            final String shareImg = ShareManager.getInstance(this).createShareImage(shareBitmap, "face", "face");
            ShareManager.share(this, "", shareImg, 2);
        }
    }

    @OnClick(R.id.share_weibo)
    public void shareWeibo() {
        if (!ShareManager.isWeiboInstalled(this)) {
            Toast.makeText(this, R.string.share_weibo_no, Toast.LENGTH_SHORT).show();
        } else {
            final String shareImg = ShareManager.getInstance(this).createShareImage(shareBitmap, "face", "face");
            ShareManager.share(this, lockSettings.getShareWeiboMsg(), shareImg, 1);
        }
    }
    @OnClick(R.id.share_wf)
    public void shareWxF() {
        if (!ShareManager.isWeChatInstalled(this)) {
            Toast.makeText(this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            final String shareImg = ShareManager.getInstance(this).createShareImage(shareBitmap, "face", "face");
            ShareManager.share(this, "", shareImg, 3);
        }
    }
    @OnClick(R.id.share_wt)
    public void shareWxT() {
        if (!ShareManager.isWeChatInstalled(this)) {
            Toast.makeText(this, R.string.share_wx_no, Toast.LENGTH_SHORT).show();
        } else {
            final String shareImg = ShareManager.getInstance(this).createShareImage(shareBitmap, "face", "face");
            ShareManager.share(this, "", shareImg, 4);
        }
    }
    /**
     * A new instance runs per frame: recognizeFace runs in the background, and its message returns
     * to onPostExecute on the main thread.
     */
    private final class FaceCheckTask extends AsyncTask {

        /**
         * Returns an empty string on success or when there is nothing to show, and otherwise the
         * text of a string resource describing why this frame did not register.
         */
        private String recognizeFace(PreviewFrame... params) {
            String msg = "";
            // The name's earlier enrolment is deleted once, before the first frame is registered; a
            // Delete on every frame could wipe the face just registered.
            if (!staleFaceDeleted && !finished) {
                staleFaceDeleted = true;
                // If building the JSON throws, strSend stays empty and the length check below
                // skips the send.
                String strSend = "";
                try {
                    JSONObject sendObject = new JSONObject();
                    JSONObject paramsObject = new JSONObject();
                    JSONArray paramsArr = new JSONArray();

                    // 格式化参数
                    paramsObject.put("username", faceInfo.getName());
                    paramsObject.put("cmdid", "10000");
                    paramsObject.put("type", "st_groupverify");
                    paramsObject.put("appid", FaceConfig.appId);
                    paramsObject.put("groupid", "1");
                    // getLocalIpAddress can return null; org.json's put with a null value leaves
                    // the key out.
                    paramsObject.put("clientip", getLocalIpAddress());
                    paramsObject.put("versionnum", "1.0.0");
                    paramsArr.put(paramsObject);

                    // 格式化发送json
                    sendObject.put("params", paramsArr);
                    sendObject.put("jsonrpc", "2.0");
                    sendObject.put("method", "Delete");

                    strSend = sendObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 发送，返回接收
                if (strSend.length() > 0) {
                    String ret = FaceClient.send(strSend);
                    if (ret.length() > 0) {
                        // 解析返回结果,得到注册状态
                        int errNum = -1;
                        try {
                            JSONObject result = new JSONObject(ret);
                            JSONObject resultObject = result.getJSONObject("result");
                            JSONObject resultRetObj = resultObject.getJSONObject("_ret");
                            errNum = resultRetObj.getInt("errnum");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // params[0] is null when the camera id was neither 0 nor 1. That frame is skipped, the
            // empty message is returned, and the next frame is tried.
            if (params[0] != null && !finished) {
                // the ARGB buffer is allocated once and reused for later frames
                if (argbBuffer == null) {
                    argbBuffer = new int[params[0].width * params[0].height];
                }
                // Converts the YUV preview bytes into ARGB pixels, applying the frame's rotation
                // and mirror flag.
                FaceSDK.getARGBFromYUVimg(params[0].data,
                        argbBuffer, params[0].width, params[0].height,
                        params[0].rotation, params[0].mirror);

                // Registers under the current name, app id and group "1". A true result means a
                // request is ready in getRequest; false leaves the reason in getFailure.
                boolean result = faceDetector.detect(argbBuffer, params[0].width,
                        params[0].height, FaceSDK.ImageType.ARGB, mode,
                        faceInfo.getName(), FaceConfig.appId, "1");

                if (result) {
                    byte[] buffer = faceDetector.getRequest();
                    String strRet = new String(buffer);
                    // finished is checked again because a call sent for an earlier frame may
                    // already have succeeded.
                    if (strRet.length() > 0 && !finished) {
                        String ret = FaceClient.send(strRet);
                        if (ret.length() > 0) {
                            // 解析返回结果,得到注册状态
                            int errNum = -1;
                            try {
                                JSONObject json = new JSONObject(ret);
                                JSONObject resultObject = json.getJSONObject("result");
                                JSONObject resultRetObj = resultObject.getJSONObject("_ret");
                                errNum = resultRetObj.getInt("errnum");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // errnum 0 is the only value treated as success.
                            if (errNum == 0) {
                                // 注册成功
                                msg = "";
                                // Set here on the background thread and read by onPostExecute to
                                // show the done page.
                                finished = true;

                                // In reset mode the enrolment under the stored name is deleted and
                                // the stored name is then overwritten. For example, with stored
                                // name A and new name B, B has just been registered, A is deleted
                                // and B is saved.
                                if(resetMode) {
                                    String strSend = "";
                                    try {
                                        JSONObject sendObject = new JSONObject();
                                        JSONObject paramsObject = new JSONObject();
                                        JSONArray paramsArr = new JSONArray();

                                        // 格式化参数
                                        paramsObject.put("username", lockSettings.getFaceUserName());
                                        paramsObject.put("cmdid", "10000");
                                        paramsObject.put("type", "st_groupverify");
                                        paramsObject.put("appid", FaceConfig.appId);
                                        paramsObject.put("groupid", "1");
                                        paramsObject.put("clientip", getLocalIpAddress());
                                        paramsObject.put("versionnum", "1.0.0");
                                        paramsArr.put(paramsObject);

                                        // 格式化发送json
                                        sendObject.put("params", paramsArr);
                                        sendObject.put("jsonrpc", "2.0");
                                        sendObject.put("method", "Delete");

                                        strSend = sendObject.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // 发送，返回接收
                                    if (strSend.length() > 0) {
                                        String resRet = FaceClient.send(strSend);
                                        if (resRet.length() > 0) {
                                            // 解析返回结果,得到注册状态
                                            int errNum2 = -1;
                                            try {
                                                JSONObject json = new JSONObject(resRet);
                                                JSONObject resultObject = json.getJSONObject("result");
                                                JSONObject resultRetObj = resultObject.getJSONObject("_ret");
                                                errNum2 = resultRetObj.getInt("errnum");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    lockSettings.setFaceUserName(faceInfo.getName());
                                }
                            } else {
                                // 注册失败
                                msg = getString(R.string.face_error_msg3);
                            }
                        } else {
                            // An empty reply or an empty request yields no message, and the loop
                            // simply tries the next frame.
                            msg = "";
                        }
                    } else {
                        msg = "";
                    }
                } else {
                    // 检查错误
                    FaceDetector.Failure error = faceDetector.getFailure();
                    // Pitch, yaw and lighting failures share one message; liveness and no-face
                    // have their own. Any other failure shows the network message only when no
                    // network is available, and otherwise stays empty.
                    if (error == FaceDetector.Failure.LIVENESS_NOT_SUCCEED) {
                        msg = getString(R.string.face_error_msg4);
                    }
                    else if (error == FaceDetector.Failure.NO_FACE_DETECTED) {
                        msg = getString(R.string.face_error_msg2);
                    }
                    else if (error == FaceDetector.Failure.PITCH_OUT_OF_RANGE) {
                        msg = getString(R.string.face_error_msg1);
                    }
                    else if (error == FaceDetector.Failure.YAW_OUT_OF_RANGE) {
                        msg = getString(R.string.face_error_msg1);
                    }
                    else if (error == FaceDetector.Failure.POOR_ILLUMINATION) {
                        msg = getString(R.string.face_error_msg1);
                    }
                    else {
                        LockerLog.debug("正在注册...");
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            msg = getString(R.string.face_error_msg3);
                        }
                    }
                }
            }

            return msg;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is always given a PreviewFrame array, so the varargs array has that runtime
            // type and the cast holds.
            return recognizeFace((PreviewFrame[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String msg = (String) result;
            LockerLog.debugWithTag("devlog","message="+ msg);
            // Once five seconds have passed since onCreate and a network is available, every
            // frame's message is replaced by the failure tip. At 6000 ms a pose message is dropped
            // in favour of that tip. Earlier, any non-empty message that differs from the last one
            // is shown.
            if((System.currentTimeMillis()- startTime)>=5*1000 && NetworkUtils.isNetworkAvailable(getApplicationContext())){
                msg = getString(R.string.fece_set_fail_tips);
                if (!TextUtils.isEmpty(msg) && !msg.equals(lastMessage)) {
                    if(!msg.equals(getString(R.string.face_error_msg3))) {
                    }
                    lastMessage = msg;
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(lastMessage);
                }

            }else if (!TextUtils.isEmpty(msg) && !msg.equals(lastMessage)) {
                if(!msg.equals(getString(R.string.face_error_msg3))) {
                }
                lastMessage = msg;
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(lastMessage);
            }

            // On success the capture layout gives way to the done page, the share bitmap is
            // loaded, lock type 4 and the inited flag are stored, and AnimationEvent 9 is posted.
            // The callback is not reinstalled, so no more frames are taken.
            if(finished && !resultShown) {
                resultShown = true;

                mSetPsw.setVisibility(View.GONE);
                mPswDone.setVisibility(View.VISIBLE);
                mPswWarning.setText(getString(R.string.face_done_desc1) + "\n" +
                        getString(R.string.change_to_number_desc));
                // Only reset mode changes the done description, to the "changed" text.
                if (resetMode) mPswDoneDesc.setText(R.string.face_psw_chg_done);
                // The share buttons build their image from the face share picture.
                shareBitmap = ShareManager.getInstance(FaceLockSetting.this).loadWallpaper("face");
                lockSettings.setLockType(4);
                lockSettings.setFaceLockInited(true);

                EventBus.getDefault().post(new AnimationEvent(9));
            } else {
                //process the next frame
                CameraManager.getInstance().setPreviewCallback(onePreviewCallback);
            }
        }

    };

    /**
     * Sized from the first frame and reused afterwards; only one task uses it at a time because
     * the callback stays removed until onPostExecute.
     */
    int[] argbBuffer = null;

    Camera.PreviewCallback onePreviewCallback = new Camera.PreviewCallback() {

        @Override
        public final void onPreviewFrame(byte[] data,
                                         android.hardware.Camera camera) {
            LockerLog.debugWithTag("devlog","previewCallback ");
            if (!finished) {
                // Removing the callback before the task starts keeps frames from arriving while
                // this one is being checked.
                CameraManager.getInstance().setPreviewCallback(null);

                Camera.Size size = camera.getParameters().getPreviewSize();
                PreviewFrame frame = null;
                // Camera id 1 gives rotation -90 with mirroring, and id 0 gives rotation 90
                // without it. Any other id leaves frame null, which recognizeFace skips.
                if (CameraManager.getCameraId() == 1) {
                    frame = new PreviewFrame(data,
                            size.width, size.height, -90, 1);
                } else if (CameraManager.getCameraId() == 0) {
                    frame = new PreviewFrame(data,
                            size.width, size.height, 90, 0);
                }

                // A fresh task is needed for each frame because an AsyncTask instance can be
                // executed only once.
                FaceCheckTask verify = new FaceCheckTask();
                verify.execute(new PreviewFrame[] { frame });
            }
        }

    };

    /**
     * Walks the interfaces and their addresses in enumeration order and returns the text of the
     * first non-loopback address, which may be IPv4 or IPv6. It returns null when there is none or
     * when enumeration throws.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        } catch (Exception e) {
        }
        return null;
    }
}
