/*
 * Enrolls the user's voice with the speech SDK's SpeakerRecognizer. onCreate resets the shared
 * recognizer, shows the text to read and wires a press-and-hold record button: press starts try
 * tryIndex, and release finishes or cancels it. The SDK reports each uploaded try through
 * signUpListener. A failure shows a message and leaves tryIndex unchanged, so the same try is
 * recorded again. A success moves tryIndex forward. After the last try the voice lock is stored as
 * set up and current, and the done button replaces the record button.
 */
package com.baidu.locker.unlock;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.SplashBlurActivity;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;
import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;
import com.baidu.speech.speakerrecognition.Strategy;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;

/**
 * Screen that enrolls the user's voice as the lock. The user reads the SDK's text once per sign-up
 * try, holding the record button while speaking; when every try is accepted the voice lock is on.
 */
public class VoiceLockSetting extends SplashBlurActivity {

    private LockerPreferences lockSettings;
    private SpeakerRecognizer recognizer;
    private TextView tipsText;
    private View recordButton;
    private View doneButton;
    /** the sign-up try being recorded; a failed try is recorded again */
    private int tryIndex = 0;
    /**
     * Set on finger down and compared on release to reject short presses.
     */
    private long recordStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockSettings = new LockerPreferences(this);
        // Keeps the screen from timing out while the user holds the button and speaks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.voice_lock_setting);

        initTitleView();
        titleView.setTransparentBackground(R.color.transparency);
        // Only the title depends on reSetPsw; enrollment runs the same way either way.
        if (getIntentFlag("reSetPsw", false)) {
            titleView.setTitleRes(R.string.reconfig_voice_psw);
        } else {
            titleView.setTitleRes(R.string.open_lock_type_voice);
        }

        tipsText = (TextView) findViewById(R.id.voice_tips);
        recordButton = findViewById(R.id.voice_record);
        doneButton = findViewById(R.id.done_textview);

        // Same recognizer setup as the lock screen's voice pad, so the verify text and user match.
        SpeakerRecognizer.releaseInstance();
        recognizer = SpeakerRecognizer.getInstance(getApplicationContext(), signUpListener);
        recognizer.setStrategy(Strategy.INNER);
        recognizer.setProductID("2050");
        // The enrollment is reset before its text and try count are read for display.
        recognizer.resetRegister();
        ((TextView) findViewById(R.id.voice_text)).setText(recognizer.getRegisterText());
        // tryIndex is 0 here, so the tip shows try 1 of getRegisterCount().
        showProgress();

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps this view receiving the UP or CANCEL that
                // ends the try.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        recordStartTime = System.currentTimeMillis();
                        // Only the listener advances tryIndex, so a retried try reuses the same
                        // index.
                        recognizer.trySignUp(tryIndex);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        // A press of 500 ms or less is cancelled, as on the lock screen.
                        if (System.currentTimeMillis() - recordStartTime <= 500L) {
                            tipsText.setText(R.string.voice_too_short);
                            recognizer.cancelTry();
                        } else {
                            recognizer.finishedTry();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a 1-based try number: tryIndex 0 with a count of 3 reads as 1 of 3.
     */
    private void showProgress() {
        tipsText.setText(getString(R.string.voice_setting_progress, tryIndex + 1,
                recognizer.getRegisterCount()));
    }

    private SpeakerRecognizerListener signUpListener = new SpeakerRecognizerListener() {
        @Override
        public void onUploadSignUpAudioFinish(int index, SpeechError err) {
            LockerLog.debug("onUploadSignUpAudioFinish " + index + " " + err);
            // A try counts only when the code is 0 and the cached MD5 equals VALID_MD5. Otherwise
            // the message is shown and tryIndex stays, so the next press repeats this try.
            if (err.errorCode != 0 || !SpeakerRecognizer.VALID_MD5.equals(recognizer.getCachedMD5())) {
                tipsText.setText(errorText(err.errorCode));
                return;
            }
            // Derived from the reported index, not incremented. E.g. with a count of 3, index 1
            // gives tryIndex 2 and shows try 3 of 3; index 2 gives 3 and completes enrollment.
            tryIndex = index + 1;
            if (tryIndex < recognizer.getRegisterCount()) {
                showProgress();
                return;
            }
            // Lock type 3 is the voice row in the unlock type list.
            lockSettings.setVoiceLockInited(true);
            lockSettings.setLockType(3);
            tipsText.setText(R.string.voice_setting_done);
            recordButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        }

        /** Comes from the recorder's thread. */
        @Override
        public void onError(SpeechError err) {
            LockerLog.debug("onError " + err);
            // Only the recorder-unavailable error reaches the screen; any other error is only
            // logged. The text change is posted to the UI thread.
            if (err != null && err.errorCode == SpeakerRecognizer.ERROR_RECORDER_UNAVAILABLE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipsText.setText(R.string.voice_need_record);
                    }
                });
            }
        }

        @Override
        public void onUploadSignUpAudioStart(int index) {
        }

        @Override
        public void onVerifyStart(int index) {
        }

        @Override
        public void onVerifyComplete(int index, SpeechError err) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordFinish() {
        }
    };

    /** The lock screen's messages for the server's answers. */
    private static int errorText(int code) {
        // Each pair of codes shares one message; any code not listed maps to vocie_error_msg3.
        switch (code) {
            case SpeakerRecognizer.ERROR_SERVER_SPEECH_QUALITY_ERROR:
            case SpeakerRecognizer.ERROR_SERVER_SPEECH_QUALITY2_ERROR:
                return R.string.vocie_error_msg1;
            case SpeakerRecognizer.ERROR_SPEECH_TEXT_NOT_MATCH:
            case SpeakerRecognizer.ERROR_SERVER_PARAM_INVALID:
                return R.string.vocie_error_msg2;
            case SpeakerRecognizer.ERROR_SERVER_BACKEND_ERROR:
                return R.string.vocie_error_msg6;
            default:
                return R.string.vocie_error_msg3;
        }
    }
}
