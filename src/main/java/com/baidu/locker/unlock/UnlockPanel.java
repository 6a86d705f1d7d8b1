/*
 * Runs the lock screen's unlock panel, which offers one of four methods: a four-digit PIN pad, a
 * gesture pad, voice verification or face verification. onResume picks the method from the stored
 * lock type. It falls back to the PIN pad when the panel is held in number mode, when voice or
 * face has no network, or when face matching runs past its time limit. One shared instance
 * restores its failure counters from LockerPreferences and writes them back as attempts change.
 * bindView must run before onResume, because later methods use the views it looks up without null
 * checks. View text changes go through mHandler, and results leave as EventBus AnimationEvent
 * codes.
 */
package com.baidu.locker.unlock;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceClient;
import com.baidu.idl.facesdk.FaceDetector;
import com.baidu.locker.R;
import com.baidu.locker.event.AnimationEvent;
import com.baidu.locker.event.LockerException;
import com.baidu.locker.event.ProgressEvent;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.locker.util.Md5Util;
import com.baidu.locker.util.NetworkUtils;
import com.baidu.locker.util.VibratorHelper;
import com.baidu.locker.unlock.face.FaceConfig;
import com.baidu.locker.unlock.face.FaceSettings;
import com.baidu.locker.unlock.face.camera.CameraManager;
import com.baidu.locker.unlock.face.camera.CameraSurfaceView;
import com.baidu.locker.unlock.face.camera.PreviewFrame;
import com.baidu.locker.unlock.gesture.component.LocusPassWordView;
import com.baidu.locker.view.NumberLockLed;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;
import com.baidu.speech.speakerrecognition.Strategy;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.event.EventBus;

/**
 * Single panel object that owns the unlock views, the failure counters and the face and voice
 * sessions. It also serves as the click listener for the back key and the switch-to-number button.
 */
public final class UnlockPanel implements View.OnClickListener {
    /**
     * Created on first use by getInstance and shared after that; no code shown here clears it.
     */
    private static UnlockPanel instance;
    /**
     * Static flag that pauses face work. While it is true, preview frames are skipped, verifyFace
     * returns early and face tips are not shown. switchToNumberPad, onPause and a matched face set
     * it; startFaceVerify clears it.
     */
    private static boolean stopped;
    View rootView;
    private View inputPad;
    protected View numberPad;
    protected View facePad;
    protected View voicePad;
    protected LocusPassWordView gesturePad;
    protected NumberLockLed psw1Led;
    protected NumberLockLed psw2Led;
    protected NumberLockLed psw3Led;
    protected NumberLockLed psw4Led;
    protected CameraSurfaceView cameraView;
    protected TextView descText;
    protected TextView tipsText;
    private View recordButton;
    private TextView recordText;
    private View ledList;
    /**
     * Digits typed so far, from zero to four characters; the digit at index i is shown by
     * ledArray[i].
     */
    private String currentInput = "";
    /**
     * MD5 hashes of distinct wrong PINs in the current day, at most five. Because it is a set,
     * typing the same wrong PIN three times adds only one entry.
     */
    private HashSet<String> wrongPasswords = new HashSet<String>();
    /**
     * When true, onResume shows the PIN pad whatever the lock type is. The same value is stored as
     * the manual number lock so it survives a restart.
     */
    private boolean locked;
    /**
     * Stays at 0 until the fifth distinct wrong PIN, then counts freeze rounds. Each round sets
     * the freeze to round × 30 seconds.
     */
    private int lockRound = 0;
    /**
     * Keeps EventBus registration to a single register/unregister pair even if onResume or onPause
     * repeats.
     */
    private boolean eventRegistered;
    View gotoNumberButton;
    private View.OnClickListener numberPadListener;
    /**
     * Day string stored with the wrong-PIN counters. checkPassword resets all counters when this
     * string sorts before NetworkUtils.getToday().
     */
    private String today;

    private Context appContext;
    LockerPreferences passwordStore;

    /**
     * Keeps the application context rather than the caller's context, because the single instance
     * outlives any one screen. State is loaded before the handler is built.
     */
    private UnlockPanel(Context context) {
        this.appContext = context.getApplicationContext();
        this.passwordStore = new LockerPreferences(appContext);
        loadState();
        // Handler() binds to the looper of the thread running the constructor, so getInstance must
        // first be called on a looper thread. Worker threads and delayed steps then reach the
        // views through these message codes.
        mHandler = new Handler() {
            public final void handleMessage(Message msg) {
                String message = (String) msg.obj;
                switch (msg.what) {
                    // Code 1 shows a tip. A null text or views that are not yet bound leave the
                    // tip unchanged.
                    case 1:
                        LockerLog.debugWithTag("lzf", "mUnlockTips=" + tipsText + ",str=" + message);
                        if (tipsText != null && message != null) {
                            tipsText.setText(message);
                            tipsText.setVisibility(View.VISIBLE);
                            return;
                        }
                        break;
                    case 2:
                        if (descText != null && message != null) {
                            descText.setText(message);
                            return;
                        }
                        break;
                    case 3:
                        if (tipsText != null) {
                            tipsText.setVisibility(View.INVISIBLE);
                            return;
                        }
                        break;
                    // Code 4 arrives 10 seconds after a record press. It returns the record button
                    // to full size and sets fakeRecording; onRecordPressed clears the flag on the
                    // next press.
                    case 4:
                        if (recordButton != null) {
                            LockerLog.debugWithTag("lzf", "fakeRecordBtnUp");
                            animateScale(1.0f);
                            fakeRecording = true;
                            return;
                        }
                        break;
                    // Code 5 comes from the speech onError path and re-posts it as
                    // AnimationEvent(6) from the handler's thread.
                    case 5:
                        EventBus.getDefault().post(new AnimationEvent(6));
                        break;
                    // Code 6 is sent 180 ms after the fourth digit, so the fourth LED is lit
                    // briefly before the check clears the input.
                    case 6:
                        checkPassword();
                        break;
                }
            }
        };
    }

    /**
     * Synchronized so two first calls cannot build two panels. Later calls ignore their context
     * and keep the first one's application context.
     */
    public static synchronized UnlockPanel getInstance(Context cxt) {
        if (instance == null) {
            instance = new UnlockPanel(cxt);
        }
        return instance;
    }

    /**
     * Stops the camera and sets stopped, so face results still in flight show no tips. Setting
     * locked and the stored manual lock makes the next onResume open on the PIN pad until
     * resetUnlockState clears them.
     */
    public final void switchToNumberPad() {
        CameraManager.getInstance().stopPreview();
        stopped = true;
        locked = true;
        passwordStore.setManualNumberLock(true);
        showNumberMode();
        hideTips();
    }

    /**
     * Goes through message 2 so any thread can set the description; a null text is ignored by the
     * handler.
     */
    private void setDesc(final String desc) {
        Message msg = this.mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = desc;
        this.mHandler.sendMessage(msg);
    }

    /**
     * Upper limit, in seconds, for both the PIN freeze and the voice freeze.
     */
    static int maxLockSeconds = 300;
    /**
     * Freeze length in seconds, computed on repeated failures and saved by onUnlocked as the
     * screen frozen time.
     */
    int lockSeconds = 0;
    /**
     * Set on the AsyncTask worker thread inside verifyFace and read in onPostExecute on the main
     * thread.
     */
    private boolean faceVerified = false;
    Handler mHandler;
    /**
     * Replaced at each startFaceVerify. Its name is passed to the detector, and after a server
     * reply it holds the returned name and score.
     */
    private static FaceSettings faceSettings;

    /**
     * Cancels any pending hide, shows the tip and schedules a hide 3 seconds later. Each call
     * restarts that window: a tip at 0 s followed by another at 2 s disappears at 5 s.
     */
    void showTip(final String tips) {
        this.mHandler.removeMessages(3);
        Message msg = this.mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = tips;
        this.mHandler.sendMessage(msg);
        this.mHandler.sendEmptyMessageDelayed(3, 3000L);
        tipsAnimator.start();
    }

    /**
     * Unlike showTip, it schedules no hide, so the tip stays until hideTips or showTip. Empty or
     * null text is ignored, which means an empty result from verifyFace leaves the current tip in
     * place.
     */
    private void showTipNoDelay(final String tips) {
        if (!TextUtils.isEmpty(tips)) {
            this.mHandler.removeMessages(3);
            Message msg = this.mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = tips;
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Drops the pending delayed hide first so it cannot fire later, then hides the tip through the
     * queue.
     */
    final void hideTips() {
        this.mHandler.removeMessages(3);
        this.mHandler.sendEmptyMessage(3);
    }

    /**
     * Scales the record button to x on both axes together; 1.0 returns it to normal size.
     */
    void animateScale(float x) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(this.recordButton, "scaleX",
                x);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(this.recordButton, "scaleY",
                x);
        oa2.setDuration(100);
        AnimatorSet as = new AnimatorSet();
        as.play(oa).with(oa2);
        as.start();
    }

    /**
     * Looks up every view the panel uses and fills ledArray in PIN position order. It routes the
     * ten digit keys to UnlockClickListener and the back and goto buttons to onClick, and sets the
     * gesture completion listener. It also builds shakeAnimator, which the wrong-PIN and
     * voice-failure paths start.
     */
    public final void bindView(final View view) {
        this.rootView = view;
        descText = (TextView) this.rootView.findViewById(R.id.unlock_desc);
        tipsText = (TextView) this.rootView.findViewById(R.id.unlock_tips);
        numberPad = this.rootView.findViewById(R.id.number_pad);
        psw1Led = (NumberLockLed) this.rootView.findViewById(R.id.psw1);
        psw2Led = (NumberLockLed) this.rootView.findViewById(R.id.psw2);
        psw3Led = (NumberLockLed) this.rootView.findViewById(R.id.psw3);
        psw4Led = (NumberLockLed) this.rootView.findViewById(R.id.psw4);
        this.ledArray[0] = this.psw1Led;
        this.ledArray[1] = this.psw2Led;
        this.ledArray[2] = this.psw3Led;
        this.ledArray[3] = this.psw4Led;
        gesturePad = (LocusPassWordView) this.rootView.findViewById(R.id.gesture_pad);
        cameraView = (CameraSurfaceView) this.rootView.findViewById(R.id.face_view);
        facePad = this.rootView.findViewById(R.id.face_pad);
        voicePad = this.rootView.findViewById(R.id.voice_pad);
        recordButton = this.rootView.findViewById(R.id.record);
        recordText = (TextView) this.rootView.findViewById(R.id.record_text);
        gotoNumberButton = this.rootView.findViewById(R.id.goto_number);
        ledList = this.rootView.findViewById(R.id.led_list);
        inputPad = this.rootView.findViewById(R.id.input_pad);
        gotoNumberButton.setOnClickListener(UnlockPanel.this);
        numberPadListener = new UnlockClickListener(this);
        rootView.findViewById(R.id.num0).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num1).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num2).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num3).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num4).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num5).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num6).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num7).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num8).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num9).setOnClickListener(this.numberPadListener);
        rootView.findViewById(R.id.num_back).setOnClickListener(UnlockPanel.this);

        this.gesturePad.setOnCompleteListener(new GesturePswListener(this));

        // The shake moves the whole root view through 0, -35, 35, -35, 0 px over 500 ms. At the
        // same time the tip blinks three times over 600 ms.
        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationX", 0, -35, 35, -35, 0).setDuration(500);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this.tipsText, "alpha", 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f).setDuration(600);
        shakeAnimator.playTogether(translate, alpha);
    }

    /**
     * Maps a key's id to its digit. An id not in the list gives 0, the same as the 0 key.
     */
    private static int getNumber(View v) {
        int num = 0;

        switch (v.getId()) {
            case R.id.num1:
                num = 1;
                break;
            case R.id.num2:
                num = 2;
                break;
            case R.id.num3:
                num = 3;
                break;
            case R.id.num4:
                num = 4;
                break;
            case R.id.num5:
                num = 5;
                break;
            case R.id.num6:
                num = 6;
                break;
            case R.id.num7:
                num = 7;
                break;
            case R.id.num8:
                num = 8;
                break;
            case R.id.num9:
                num = 9;
                break;
            case R.id.num0:
                num = 0;
                break;
        }

        return num;
    }

    boolean fakeRecording = false;
    long recordStartTime = 0;
    private NumberLockLed[] ledArray = new NumberLockLed[4];
    AnimatorSet shakeAnimator = new AnimatorSet();

    /**
     * Appends the digit only while fewer than four are typed. Further presses are ignored until
     * checkPassword clears the input. For example, "12" plus key 3 gives "123" and lights
     * ledArray[2].
     */
    public final void onNumberKeyPressed(final View v) {
        hideTips();
        int num = getNumber(v);
        VibratorHelper.getInstance(appContext).vibrateShort();
        if (currentInput == null) {
            currentInput = "";
        }

        final int len = currentInput.length();
        if (len < 4) {
            currentInput += num + "";
            updateLeds(true);

            // Reaching four digits schedules the check instead of running it at once; see message
            // 6.
            if (currentInput.length() >= 4) {
                mHandler.sendEmptyMessageDelayed(6, 180);
            }
        }
    }

    /**
     * With input true, it lights the LED for the newest digit. With input false (after a
     * backspace), it turns off the LED at the new length: "123" becoming "12" turns off
     * ledArray[2].
     */
    private void updateLeds(boolean input) {
        if (input) {
            int i = currentInput.length() - 1;
            if (i >= 0 && i < 4) {
                ledArray[i].turnOn();
            }
        } else {
            final int len = currentInput.length();
            // An empty input after backspace turns every LED off and resets the text to "".
            if (len <= 0) {
                clearInput();
            } else if (len < 4) {
                ledArray[len].turnOff();
            }
        }
    }

    /**
     * Turns off all four LEDs and empties the input; it runs after every check and whenever the
     * PIN pad is shown.
     */
    private void clearInput() {
        for (NumberLockLed led : ledArray) {
            led.turnOff();
        }
        currentInput = "";
    }

    // Compares the entered PIN with the stored hash; repeated failures freeze the screen.
    private void checkPassword() {
        // A new day clears the wrong-PIN set, the freeze round and their stored copies, and
        // records the new day. A freeze therefore never carries past midnight by this path.
        String todayStr = NetworkUtils.getToday();
        LockerLog.debugWithTag("lzf", "today=" + todayStr + ",mToday=" + today);
        if (today.compareTo(todayStr) < 0) {
            passwordStore.setContinueWrongPsw("");
            today = todayStr;
            passwordStore.setWrongPswDay(todayStr);
            wrongPasswords.clear();
            lockRound = 0;
            passwordStore.setFailedTimeAfterFrozen(0);
        }
        LockerLog.debugWithTag("lzf", "valid mCurrPswInput length=" + currentInput.length());
        // A backspace during the 180 ms wait leaves fewer than 4 digits: nothing to check yet.
        if (currentInput.length() < 4) {
            return;
        }
        // The stored PIN is kept only as a hash. Equality holds only if it is stored in the exact
        // string form that Md5Util.md5String produces.
        String storedPassword = passwordStore.getNumberPsw();
        String inputMd5 = Md5Util.md5String(currentInput);
        if (inputMd5.equals(storedPassword)) {
            // On success the pad slides away with unlock false, which ends in AnimationEvent(1),
            // and every failure counter is cleared.
            hideInputPad(false);
            resetUnlockState();
        } else {
            showTip(appContext.getString(R.string.psw_wrong));
            // Only the first five distinct wrong hashes are kept and stored; after that the set
            // stops growing.
            if (wrongPasswords.size() < 5) {
                wrongPasswords.add(inputMd5);
                passwordStore.setContinueWrongPswSet(wrongPasswords);
            }
            LockerLog.debugWithTag("lzf", "mWrongPsws size=" + wrongPasswords.size());
            // Freeze progression: the fifth distinct wrong PIN sets round 1 (30 s), the next wrong
            // PIN gives round 2 (60 s), and round 10 gives 300 s. Round 11 would give 330 s, which
            // is capped to 300.
            if (lockRound > 0) {
                lockRound++;
                lockSeconds = lockRound * 30;
                if (lockSeconds > maxLockSeconds) {
                    lockSeconds = maxLockSeconds;
                }
                hideInputPad(true);
            } else if (wrongPasswords.size() == 5) {
                lockRound = 1;
                lockSeconds = 30;
                hideInputPad(true);
            } else {
                shakeAnimator.start();
            }
            // Stored on every wrong PIN so the round survives a restart; loadState reads it back.
            passwordStore.setFailedTimeAfterFrozen(lockRound);
        }
        // Runs on both success and failure so the pad always starts empty.
        clearInput();
    }

    /**
     * One task per preview frame. Detection and the server round trip run in doInBackground on a
     * worker thread, and onPostExecute decides the outcome on the main thread.
     */
    private final class FaceVerifyTask extends AsyncTask<PreviewFrame, Integer, String> {

        @Override
        protected String doInBackground(PreviewFrame... params) {
            return verifyFace(params);
        }

        @Override
        protected final void onPostExecute(String result) {
            // The next frame is taken only once this one is checked, so frames do not queue up
            // behind the face server.
            CameraManager.getInstance().setPreviewCallback(previewCallback);
            LockerLog.debug("message=" + result);
            // A match slides the face pad away and clears all failure counters; no further frames
            // are processed because verifyFace has set stopped.
            if (faceVerified) {
                hideVoicePad(facePad, false);
                resetUnlockState();
            } else {
                // With no match, elapsed time chooses the outcome. At 15 s or more the panel
                // switches to the PIN pad with a tip. Between 5 and 15 s with a network
                // connection, one general tip replaces the frame's own message; at 7 s, for
                // example, that tip shows whatever the frame reported. Before 5 s the frame's
                // message is shown.
                if (System.currentTimeMillis() - faceStartTime >= 15000) {
                    switchToNumberPad();
                    showTipNoDelay(getText(R.string.unlock_face_fail_number));
                    return;
                } else if (System.currentTimeMillis() - faceStartTime >= 5000 && NetworkUtils.isNetworkConnected(appContext)) {
                    if (!stopped) {
                        showTipNoDelay(getText(R.string.fece_set_fail_tips));
                    }
                    return;
                }
            }
            if (!stopped) {
                showTipNoDelay(result);
            }
        }

        /**
         * Converts the YUV frame to ARGB and runs the detector in verify mode with faceSettings'
         * name. On success it sends the request through FaceClient and reads result._ret from the
         * reply. A match needs errnum 0, a score of at least FaceConfig.threshold, a decoded name
         * equal to the stored face user name, and a score above 70. It returns "" on a match, or
         * when nothing was checked, and otherwise a tip text.
         */
        private String verifyFace(PreviewFrame[] params) {
            String message = "";
            if (params[0].data != null) {
                if (!stopped) {
                    int width = params[0].width;
                    int height = params[0].height;
                    // The buffer is allocated once from the first frame's size and reused, so
                    // every later frame must have the same width × height.
                    if (argbBuffer == null) {
                        argbBuffer = new int[width * height];
                    }
                    FaceSDK.getARGBFromYUVimg(params[0].data, argbBuffer, width, height, params[0].rotation, params[0].mirror);
                    if (faceDetector.detect(argbBuffer, width, height, FaceSDK.ImageType.ARGB,
                            FaceDetector.Mode.VERIFY,
                            faceSettings.getName(), FaceConfig.appId, "1")) {
                        String faceResult = new String(faceDetector.getRequest());
                        // These defaults make a reply that fails to parse count as a non-match,
                        // because errnum stays 1.
                        int errnum = 1;
                        String username = "";
                        double score = 0;
                        if (faceResult.length() > 0) {
                            String formatJson = FaceClient.send(faceResult);
                            if (formatJson.length() > 0) {

                                try {
                                    JSONObject jsonObject = new JSONObject(formatJson);
                                    jsonObject = jsonObject.getJSONObject("result")
                                            .getJSONObject("_ret");
                                    errnum = jsonObject.getInt("errnum");
                                    username = jsonObject.getString("username");
                                    score = jsonObject.getDouble("score");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                message = getText(R.string.face_error_msg1);
                                if (errnum == 0 && score >= FaceConfig.threshold) {
                                    String name;
                                    // Reads each char of the returned name as one Latin-1 byte and
                                    // decodes those bytes as UTF-8, so multi-byte names come out
                                    // as whole characters.
                                    try {
                                        name = new String(
                                                username.getBytes("ISO-8859-1"), "utf-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        name = "";
                                    }
                                    faceSettings.setName(name);
                                    faceSettings.setScore(score);
                                    if (passwordStore.getFaceUserName().equals(faceSettings.getName()) &&
                                            faceSettings.getScore() > 70) {
                                        // Setting stopped here makes frames already on their way
                                        // skip detection once a match is found.
                                        faceVerified = true;
                                        stopped = true;
                                        return "";
                                    }
                                } else {
                                    message = getText(R.string.face_error_msg1);
                                }
                            }
                        }
                    } else {
                        // Detector failures map to tips: liveness failure gives msg4, no face
                        // gives msg2, and pitch, yaw or poor light give msg1. Any other failure
                        // gives msg3 only when offline and an empty message otherwise.
                        FaceDetector.Failure error = faceDetector.getFailure();
                        if (error == FaceDetector.Failure.LIVENESS_NOT_SUCCEED) {
                            message = getText(R.string.face_error_msg4);
                        } else if (error == FaceDetector.Failure.NO_FACE_DETECTED) {
                            message = getText(R.string.face_error_msg2);
                        } else if (error == FaceDetector.Failure.PITCH_OUT_OF_RANGE) {    // 俯仰角超出范围
                            message = getText(R.string.face_error_msg1);
                        } else if (error == FaceDetector.Failure.YAW_OUT_OF_RANGE) {    // 偏航角超出范围
                            message = getText(R.string.face_error_msg1);
                        } else if (error == FaceDetector.Failure.POOR_ILLUMINATION) {  // 光照不足
                            message = getText(R.string.face_error_msg1);
                        } else {
                            LockerLog.debug("正在识别...");
                            if (!NetworkUtils.isNetworkConnected(appContext)) {
                                message = getText(R.string.face_error_msg3);
                            }
                        }

                    }
                }
            }
            return message;

        }
    }

    /**
     * Slides the PIN pad down 800 px and the LEDs and description up 500 px, fading all three.
     * unlock true (the freeze path) ends in onUnlocked; false ends in AnimationEvent(1).
     */
    private void hideInputPad(final boolean unlock) {
        ObjectAnimator translateIn = ObjectAnimator.ofFloat(this.inputPad, "translationY", 0, 800).setDuration(400);
        ObjectAnimator translateIn2 = ObjectAnimator.ofFloat(this.ledList, "translationY", 0, -500).setDuration(400);
        ObjectAnimator translateIn3 = ObjectAnimator.ofFloat(this.descText, "translationY", 0, -500).setDuration(400);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(this.inputPad, "alpha", 1.0f, 0.0f).setDuration(200);
        ObjectAnimator alphaIn2 = ObjectAnimator.ofFloat(this.ledList, "alpha", 1.0f, 0.0f).setDuration(200);
        ObjectAnimator alphaIn3 = ObjectAnimator.ofFloat(this.descText, "alpha", 1.0f, 0.0f).setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateIn, translateIn2, translateIn3, alphaIn, alphaIn2, alphaIn3);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the root view is hidden, every moved view gets its alpha and offset back
                // so the next showing starts from the normal layout.
                rootView.setVisibility(View.GONE);
                ViewHelper.setAlpha(inputPad, 1.0f);
                ViewHelper.setTranslationY(inputPad, 0);
                ViewHelper.setAlpha(descText, 1.0f);
                ViewHelper.setTranslationY(descText, 0);
                ViewHelper.setAlpha(ledList, 1.0f);
                ViewHelper.setTranslationY(ledList, 0);
                ViewHelper.setAlpha(tipsText, 1.0f);
                ViewHelper.setTranslationY(tipsText, 0);
                if (unlock) {
                    onUnlocked();
                } else {
                    EventBus.getDefault().post(new AnimationEvent(1));
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Slides the given pad (voice or face) and the goto button down 1000 px, and the description
     * up 500 px, fading each. IconAnimEndListener handles the end of the animation.
     */
    private void hideVoicePad(View pad, boolean unlock) {
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(pad, "translationY", 0, 1000).setDuration(400);
        ObjectAnimator translateOut2 = ObjectAnimator.ofFloat(this.gotoNumberButton, "translationY", 0, 1000).setDuration(400);
        ObjectAnimator translateOut3 = ObjectAnimator.ofFloat(this.descText, "translationY", 0, -500).setDuration(400);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(pad, "alpha", 1.0f, 0.0f).setDuration(300);
        ObjectAnimator alphaOut2 = ObjectAnimator.ofFloat(this.gotoNumberButton, "alpha", 1.0f, 0.0f).setDuration(300);
        ObjectAnimator alphaOut3 = ObjectAnimator.ofFloat(this.descText, "alpha", 1.0f, 0.0f).setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateOut, translateOut3, translateOut2, alphaOut, alphaOut3, alphaOut2);
        set.addListener(new IconAnimEndListener(this, false));
        set.start();
    }

    /**
     * Same exit animation as hideVoicePad, applied to the gesture pad, with PanelAnimEndListener
     * at the end.
     */
    void hideGesturePad(boolean unlock) {
        ObjectAnimator translateOut = ObjectAnimator.ofFloat(this.gesturePad, "translationY", 0, 1000).setDuration(400);
        ObjectAnimator translateOut2 = ObjectAnimator.ofFloat(this.gotoNumberButton, "translationY", 0, 1000).setDuration(400);
        ObjectAnimator translateOut3 = ObjectAnimator.ofFloat(this.descText, "translationY", 0, -500).setDuration(400);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(this.gesturePad, "alpha", 1.0f, 0.0f).setDuration(300);
        ObjectAnimator alphaOut2 = ObjectAnimator.ofFloat(this.gotoNumberButton, "alpha", 1.0f, 0.0f).setDuration(300);
        ObjectAnimator alphaOut3 = ObjectAnimator.ofFloat(this.descText, "alpha", 1.0f, 0.0f).setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateOut, translateOut3, translateOut2, alphaOut, alphaOut3, alphaOut2);
        set.addListener(new PanelAnimEndListener(this, false));
        set.start();
    }

    /**
     * Stores the current freeze length and posts AnimationEvent(4). It is reached from a PIN
     * freeze through hideInputPad(true) and from every voice failure from the fifth onward.
     */
    final void onUnlocked() {
        passwordStore.setScreenFrozenTime(this.lockSeconds);
        EventBus.getDefault().post(new AnimationEvent(4));
    }

    /**
     * Time the current face session began; the 5 s and 15 s limits in onPostExecute are measured
     * from it, and 0 means no session.
     */
    private long faceStartTime = 0;

    /**
     * Clears every failure counter, both in memory and in preferences, drops the manual number
     * lock and ends the face clock. It is called after each successful PIN, face or voice check.
     */
    final void resetUnlockState() {
        this.locked = false;
        passwordStore.setManualNumberLock(false);
        passwordStore.setContinueWrongPsw("");
        this.wrongPasswords.clear();
        this.lockRound = 0;
        passwordStore.setFailedTimeAfterFrozen(0);
        this.errorCount = 0;
        verifyFailCount = 0;
        passwordStore.setGestureFailedTime(0);
        passwordStore.setVoiceFailedTime(0);
        faceStartTime = 0;
    }

    /**
     * Restores the counters written by the failure paths so a restart cannot clear a freeze or a
     * failure count. Wrong hashes come from one string split on "#": "a#b" gives two entries, and
     * an empty string gives none.
     */
    private void loadState() {
        String wrongInputs = passwordStore
                .getContinueWrongPsw();
        today = passwordStore.getWrongPswDay();
        this.lockRound = passwordStore.getFailedTimeAfterFrozen();
        this.lockSeconds = passwordStore.getScreenFrozenTime();
        if (!TextUtils.isEmpty(wrongInputs)) {
            String[] arrayInputs = wrongInputs.split("#");
            if (arrayInputs != null && arrayInputs.length > 0) {
                for (String each : arrayInputs) {
                    this.wrongPasswords.add(each);
                }
            }
        }

        this.errorCount = passwordStore.getGestureFailedTime();
        verifyFailCount = passwordStore.getVoiceFailedTime();
        this.locked = passwordStore.isManualNumberLock();
    }

    /**
     * Gesture failure count, restored from and cleared to the stored gesture failure time.
     */
    int errorCount = 0;
    private AnimatorSet tipsAnimator = new AnimatorSet();

    /**
     * Registers for events once, clears the description and hides the pads, then picks a mode.
     * Type 0 shows nothing; locked or type 1 shows the PIN pad; type 2 shows the gesture pad. When
     * there is no network, any other type gets a tip and the PIN pad. Type 3 starts voice and type
     * 4 starts face.
     */
    public final void onResume() {
        if (!eventRegistered) {
            EventBus.getDefault().register(this);
            eventRegistered = true;
        }

        setDesc("");

        numberPad.setVisibility(View.GONE);
        voicePad.setVisibility(View.GONE);
        gesturePad.setVisibility(View.GONE);

        int pswType = passwordStore.getLockType();

        if (pswType == 0) {
            // no pad to show for this lock type
        } else if (locked || pswType == 1) {
            showNumberMode();
        } else if (pswType == 2) {
            numberPad.setVisibility(View.GONE);
            facePad.setVisibility(View.GONE);
            voicePad.setVisibility(View.GONE);
            gesturePad.setVisibility(View.VISIBLE);
            setDesc(getText(R.string.draw_psw_sj));
            gotoNumberButton.setVisibility(View.VISIBLE);
        } else if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showTipNoDelay(getText(R.string.unlock_no_network));
            showNumberMode();
        } else if (pswType == 3) {
            numberPad.setVisibility(View.GONE);
            facePad.setVisibility(View.GONE);
            voicePad.setVisibility(View.VISIBLE);
            gesturePad.setVisibility(View.GONE);
            gotoNumberButton.setVisibility(View.VISIBLE);
            setDesc(getText(R.string.speak_word));

            // Releases the previous recognizer so a fresh one is bound to verifyListener.
            // resetVerify runs before getVerifyText, so the text shown on the button comes from
            // the new session.
            strategy = Strategy.INNER;
            SpeakerRecognizer.releaseInstance();
            speakerRecognizer = SpeakerRecognizer.getInstance(appContext, verifyListener);
            speakerRecognizer.setStrategy(strategy);
            speakerRecognizer.setProductID("2050");
            speakerRecognizer.resetVerify();
            recordButton.setOnTouchListener(new UnlockTouchListener(this));

            recordText.setText(speakerRecognizer.getVerifyText());
            EventBus.getDefault().post(new AnimationEvent(5));
        } else if (pswType == 4) {
            numberPad.setVisibility(View.GONE);
            voicePad.setVisibility(View.GONE);
            gesturePad.setVisibility(View.GONE);
            facePad.setVisibility(View.VISIBLE);
            // The camera view must be made visible again because onPause sets it to INVISIBLE.
            cameraView.setVisibility(View.VISIBLE);
            gotoNumberButton.setVisibility(View.VISIBLE);
            startFaceVerify();
        }
    }

    /**
     * Starts face unlock: a fresh detector state and clock, then the front camera with
     * previewCallback. A camera that cannot be opened posts AnimationEvent(7) (camera permission
     * tip on the lock window).
     */
    private void startFaceVerify() {
        stopped = false;
        faceVerified = false;
        faceStartTime = System.currentTimeMillis();
        faceSettings = new FaceSettings();
        // The detector is built once and reused by later face sessions; only faceSettings and the
        // clock are renewed each time.
        if (faceDetector == null) {
            faceDetector = new FaceDetector(appContext.getAssets(), appContext, "YOUR_APP_KEY",
                    FaceSDK.AlignMethod.SDM, FaceSDK.ExtraModel.NOT_USE);
            faceDetector.a(false);
            faceDetector.b(FaceConfig.enabled);
            faceDetector.c(false);
        }
        try {
            CameraManager.getInstance().openCamera(null, 1);
        } catch (LockerException e) {
            EventBus.getDefault().post(new AnimationEvent(7));
            return;
        }
        CameraManager.getInstance().setPreviewCallback(previewCallback);
    }

    /**
     * Each delivered frame becomes one FaceVerifyTask. Camera id 1 frames are built with rotation
     * -90 and mirror 1; camera id 0 frames use rotation 90 and mirror 0.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public final void onPreviewFrame(byte[] data, Camera camera) {
            // The callback is detached while a frame is checked; FaceVerifyTask re-attaches it.
            CameraManager.getInstance().setPreviewCallback(null);
            if (!stopped) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                PreviewFrame frame = null;
                if (CameraManager.getInstance().getCameraId() == 1) {
                    frame = new PreviewFrame(data, size.width, size.height, -90,
                            1);
                } else if (CameraManager.getInstance().getCameraId() == 0) {
                    frame = new PreviewFrame(data, size.width, size.height, 90, 0);
                }
                new FaceVerifyTask().execute(frame);
            }
        }
    };
    private int[] argbBuffer = null;
    private FaceDetector faceDetector;
    SpeakerRecognizer speakerRecognizer;
    private Strategy strategy;
    /**
     * Only onVerifyComplete and onError change the panel's state; the other callbacks only log.
     */
    private SpeakerRecognizerListener verifyListener = new SpeakerRecognizerListener() {
        @Override
        public void onVerifyStart(int sessionID) {
            LockerLog.debug("onVerifyComplete");
        }

        @Override
        public void onVerifyComplete(int sessionID, SpeechError err) {
            // Starting value of the tip for a failed verification; each case below replaces it.
            int messageId = R.string.vocie_error_msg2;
            switch (err.errorCode) {
                case 0:
                    // Error code 0 counts as success only when the recognizer's cached MD5 equals
                    // "1"; any other value is reported as a voice failure.
                    if ("1".equals(speakerRecognizer.getCachedMD5())) {
                        LockerLog.debug("onVerifyComplete verify success");
                        hideVoicePad(voicePad, false);
                        resetUnlockState();
                    } else {
                        LockerLog.debug("verify failed,md5 was not 1");
                        onVoiceVerifyFailed(R.string.vocie_error_msg2);
                    }
                    break;
                // Each non-zero code selects a tip: -3007 and -3005 give msg1, -3002 gives msg6,
                // -3009 and -3001 give msg2, and any unlisted code gives msg3.
                case -3009:
                    LockerLog.debug("用户语音与要求文本不符");
                    messageId = R.string.vocie_error_msg2;
                    break;
                case -3007:
                    LockerLog.debug("语音质量有问题");
                    messageId = R.string.vocie_error_msg1;
                    break;
                case -3005:
                    LockerLog.debug("语音质量有问题");
                    messageId = R.string.vocie_error_msg1;
                    break;
                case -3002:
                    LockerLog.debug("服务器后端错误");
                    messageId = R.string.vocie_error_msg6;
                    break;
                case -3001:
                    LockerLog.debug("无效参数");
                    messageId = R.string.vocie_error_msg2;
                    break;
                default:
                    LockerLog.debug("sentence upload failed error=" + err.toString());
                    messageId = R.string.vocie_error_msg3;
                    break;
            }

            // Code 0 was already handled above in both its branches, so only real errors are
            // counted here.
            if (err.errorCode != 0) {
                onVoiceVerifyFailed(messageId);
            }
        }

        @Override
        public void onUploadSignUpAudioStart(int sessionID) {
            LockerLog.debug("onUploadSignUpAudioStart");
        }

        @Override
        public void onUploadSignUpAudioFinish(int sessionID, SpeechError err) {
            LockerLog.debug("onUploadSignUpAudioFinish");
        }

        @Override
        public void onRecordStart() {
            LockerLog.debug("onRecordStart");
        }

        @Override
        public void onRecordFinish() {
            LockerLog.debug("onRecordFinish");
        }


        @Override
        public void onError(SpeechError err) {
            LockerLog.debug("onError");
            // Error 1001 is passed to message 5, which posts AnimationEvent(6) from the handler's
            // thread.
            if (err != null && err.errorCode == 1001) {
                mHandler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onCancel() {
            LockerLog.debug("onCancel");
        }
    };

    /**
     * Voice failure count, restored from and written back to the stored voice failed time, and
     * cleared by resetUnlockState.
     */
    private int verifyFailCount = 0;

    /**
     * The start time is recorded before recording begins, so finishVoiceVerify can measure how
     * long the button was held.
     */
    void startVoiceVerify() {
        recordStartTime = System.currentTimeMillis();
        speakerRecognizer.tryVerify(1);
    }

    /**
     * Press on the record button: starts a verification, and after the recognizer's 10 s cap
     * message 4 lets the button up by itself, so the later release sends nothing.
     */
    void onRecordPressed() {
        fakeRecording = false;
        startVoiceVerify();
        mHandler.sendEmptyMessageDelayed(4, 10000L);
    }

    /** Release of the record button: sends the recording, or cancels one that is too short. */
    void onRecordReleased() {
        finishVoiceVerify();
    }

    /** The record button's breathing pulse; its callers only ever stop it and none starts it. */
    void onBreath(boolean breathing) {
    }

    /**
     * A hold of 500 ms or less cancels the try with a too-short tip: release at 400 ms cancels,
     * while release at 600 ms calls finishedTry. The result of finishedTry arrives later in
     * onVerifyComplete.
     */
    void finishVoiceVerify() {
        if (System.currentTimeMillis() - recordStartTime <= 500L) {
            showTip(getText(R.string.voice_too_short));
            speakerRecognizer.cancelTry();
        } else {
            speakerRecognizer.finishedTry();
        }
    }

    // Five or more failed voice attempts freeze the screen for a growing time.
    private void onVoiceVerifyFailed(int messageId) {
        // Every failure shakes the screen and raises the count.
        shakeAnimator.start();
        verifyFailCount++;
        // The third failure shows advice instead of the failure's own tip.
        if (verifyFailCount == 3) {
            showTip(getText(R.string.unlock_failed_advice));
        } else {
            showTip(getText(messageId));
        }
        // Freeze length example: the 5th failure gives 30 s, the 6th gives 60 s and the 14th gives
        // 300 s. The 15th would give 330 s, capped to 300. Each of these failures calls
        // onUnlocked.
        if (verifyFailCount >= 5) {
            lockSeconds = (verifyFailCount - 4) * 30;
            if (lockSeconds > maxLockSeconds) {
                lockSeconds = maxLockSeconds;
            }
            onUnlocked();
        }
        // Stored after every failure so the count survives a restart.
        passwordStore.setVoiceFailedTime(verifyFailCount);
    }

    /**
     * Releases the camera preview, hides any tip and the camera view, and halts face work through
     * stopped. EventBus delivery stops until the next onResume.
     */
    public final void onPause() {
        CameraManager.getInstance().stopPreview();
        hideTips();
        if (cameraView != null) {
            cameraView.setVisibility(View.INVISIBLE);
        }

        stopped = true;
        if (eventRegistered) {
            EventBus.getDefault().unregister(this);
            eventRegistered = false;
        }
    }

    /**
     * Shows only the PIN pad with its description, hides the goto button, and clears any partial
     * input left from before.
     */
    private void showNumberMode() {
        numberPad.setVisibility(View.VISIBLE);
        facePad.setVisibility(View.GONE);
        voicePad.setVisibility(View.GONE);
        gesturePad.setVisibility(View.GONE);
        setDesc(getText(R.string.type_number_psw));
        gotoNumberButton.setVisibility(View.GONE);
        clearInput();
    }

    /**
     * Reads a string resource through the application context; the worker-thread face code uses it
     * too.
     */
    String getText(int msgId) {
        return appContext.getString(msgId);
    }

    /**
     * Back removes the last digit when there is one. On empty input, updateLeds(false) clears all
     * LEDs. The goto button drops face or voice and gesture for the PIN pad.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_back:
                if (!TextUtils.isEmpty(currentInput)) {
                    currentInput = currentInput.substring(0,
                            currentInput.length() - 1);
                }

                updateLeds(false);
                return;
            case R.id.goto_number:
                switchToNumberPad();
                return;
        }
    }

    private boolean pendingFlag = false;

    /**
     * EventBus calls this on the main thread while the panel is registered, between onResume and
     * onPause. It acts only for the gesture lock type: code 1 shows the pattern-too-short tip and
     * code 2 hides the tip.
     */
    public final void onEventMainThread(ProgressEvent event) {
        if (passwordStore.getLockType() == 2) {

            if (tipsText == null) {
                return;
            }
            switch (event.code) {
                case 1:
                    showTip(getText(R.string.gesture_psw_short));
                    break;
                case 2:
                    hideTips();
                    break;
            }
        }
    }
}
