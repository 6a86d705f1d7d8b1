/*
 * Singleton that records speech for speaker sign-up and verification and uploads it. trySignUp and
 * tryVerify queue an encoder restart on a background HandlerThread, reset the recorder and begin
 * recording. Each recorded chunk goes as a message to the worker handler, which runs it through
 * the encoder, hex-encodes the output and submits a RequestParams to a RequestScheduler. Results
 * and errors come back as messages to the main-looper handler, which calls the listener. Strategy
 * decides whether the user id and register text come from the setters (OUTER) or from
 * UserIdProvider and generated text (INNER). productId must be set before any try, and
 * resetRegister must run before sign-up.
 */
package com.baidu.speech.speakerrecognition;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.speakerrecognition.request.ErrorReport;
import com.baidu.speech.speakerrecognition.request.RequestParams;
import com.baidu.speech.speakerrecognition.request.RequestScheduler;
import com.baidu.speech.speakerrecognition.request.ServerResult;
import com.baidu.speech.speakerrecognition.recorder.AudioData;
import com.baidu.speech.speakerrecognition.recorder.AudioRecorder;
import com.baidu.speech.speakerrecognition.recorder.RecorderCallback;
import com.baidu.speech.speakerrecognition.jni.SpeakerRecognitionJNI;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.AudioEncoder;
import com.baidu.speech.speakerrecognition.utility.DebugFileWriter;
import com.baidu.speech.speakerrecognition.utility.ServerConfig;
import com.baidu.speech.speakerrecognition.utility.SpeakerStore;
import com.baidu.speech.speakerrecognition.utility.UserIdProvider;
import com.baidu.speech.speakerrecognition.utility.Utils;

import java.util.ArrayList;

public class SpeakerRecognizer {
    private Context context;
    private SpeakerRecognizerListener listener;
    private AudioRecorder audioRecorder;
    private AudioEncoder audioEncoder;
    /**
     * Replaced on every startEncoder, after the old scheduler's pending requests are cancelled.
     */
    private RequestScheduler dataSender;

    private Handler mainHandler;
    private Handler workerHandler;
    /**
     * The worker handler runs on this thread's looper, so every encoder call and encoderStarted
     * access happen in order on this one thread.
     */
    private HandlerThread encodeThread;

    private String productId;
    private String userId;
    private String registerText;
    private String sessionId;
    private String verifyText;
    private ArrayList<String> registerTexts;
    /**
     * Last md5 received in a sign-up or verify result, exposed through getCachedMD5.
     */
    private String cachedMd5;
    /**
     * Register text for INNER mode. getRegisterText generates it lazily, and resetRegister always
     * replaces it.
     */
    private String generatedSpeakerText;
    /**
     * Created by resetRegister and sent with every sign-up chunk of every index until the next
     * reset, whereas sessionId is renewed on each try.
     */
    private String registerSessionId;
    private Strategy strategy = Strategy.OUTER;

    private boolean encoderStarted;
    /**
     * sentFrameCount numbers the chunks of the current recording, and sentByteCount sums their raw
     * bytes for the length cap. startRecorder zeroes both.
     */
    private int sentFrameCount = 0;
    private int sentByteCount = 0;
    /**
     * Set by tryVerify, sent as md5Type with verify chunks and reported back in the verify
     * callbacks.
     */
    private int verifyIndex = 0;
    private static SpeakerRecognizer instance;
    /**
     * Number of sign-up recordings, 3 by default. setRegisterCount accepts only 2 to 9.
     */
    private int registerCount = 3;
    public static final int TYPE_UNCHECKED = 0;
    public static final int TYPE_CHECKED = 1;

    private SpeakerRecognizer(Context context, SpeakerRecognizerListener listener) {
        this.context = context;
        this.listener = listener;
        // The thread has to be running before initHandlers, because HandlerThread.getLooper()
        // returns null for a thread that was not started.
        this.encodeThread = new HandlerThread("audioEncodeThread");
        this.encodeThread.start();
        this.audioEncoder = new AudioEncoder();
        initHandlers();
    }

    private void initHandlers() {
        // Delivers upload results and errors to the listener on the main thread. The first switch
        // only stops the recorder on failures, and the second switch does the reporting.
        mainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
                    case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
                    case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
                    case 2104:
                    case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
                    case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
                    case ERROR_VERIFY_HTTP_STATUS_ERROR:
                    case 2204:
                        // On any sign-up or verify upload failure, recording is stopped so no
                        // further chunks are produced for a request that already failed.
                        if (audioRecorder != null) {
                            audioRecorder.stop(true, false);
                        }
                        break;
                }
                switch (msg.what) {
                    // Sent by onRecordEnd once the recorder finishes.
                    case 101:
                        if (listener != null) listener.onRecordFinish();
                        break;
                    case 102:
                        RequestParams params = (RequestParams) msg.obj;
                        // useSpeakerMode is set by the worker only for verify chunks. Sign-up
                        // chunks instead carry the prefix that Utils.formatPrefix built from the
                        // recording index, which is parsed back here.
                        if (params.useSpeakerMode) {
                            if (listener != null) listener.onVerifyStart(verifyIndex);
                        } else {
                            int globalIndex = Utils.parseIndex(params.globalPrefix);
                            if (listener != null) listener.onUploadSignUpAudioStart(globalIndex);
                        }
                        break;
                    case 2100: {
                        ServerResult result = (ServerResult) msg.obj;
                        int globalIndex = Utils.parseIndex(result.globalIndex);
                        cachedMd5 = result.md5;
                        // The text stored here is what resetVerify later loads as verifyText for
                        // the same user. A result saves only when errNo is 0 and md5 equals "1",
                        // compared case-insensitively.
                        if (result.errNo == 0 && VALID_MD5.equalsIgnoreCase(cachedMd5)) {
                            // MD5为1，保存到本地
                            SpeakerStore.save(context, getUserId(), getRegisterText());
                        }
                        if (listener != null) {
                            SpeechError error = new SpeechError(result.errNo);
                            error.errorMsg = result.errorMessage;
                            listener.onUploadSignUpAudioFinish(globalIndex, error);
                        }
                        break;
                    }
                    // Connection and parse failures are reported with the message code itself as
                    // the error.
                    case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
                    case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
                        int index = Utils.parseIndex(((ErrorReport) msg.obj).groupIndex);
                        if (listener != null)
                            listener.onUploadSignUpAudioFinish(index, new SpeechError(msg.what));
                        break;
                    case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
                        // For HTTP failures the SpeechError is built from the returned status code
                        // together with 200.
                        ErrorReport report = (ErrorReport) msg.obj;
                        int globalIdx = Utils.parseIndex(report.groupIndex);
                        if (listener != null)
                            listener.onUploadSignUpAudioFinish(globalIdx,
                                    new SpeechError(report.statusCode, 200));
                        break;
                    case 2104:
                        // Unlike the failures above, this one passes the server's errNo and
                        // recognised text through to the listener.
                        ErrorReport errorReport = (ErrorReport) msg.obj;
                        int groupIndex = Utils.parseIndex(errorReport.groupIndex);
                        if (listener != null) {
                            SpeechError error = new SpeechError(errorReport.errNo);
                            if (errorReport != null) {
                                error.recogStr = errorReport.recogStr;
                            }
                            listener.onUploadSignUpAudioFinish(groupIndex, error);
                        }
                        break;
                    case 2200:
                        ServerResult result = (ServerResult) msg.obj;
                        cachedMd5 = result.md5;
                        // The index reported is the current verifyIndex field, not one carried in
                        // the message, so it reflects the most recent tryVerify.
                        if (listener != null) listener.onVerifyComplete(verifyIndex,
                                new SpeechError(result.errNo));
                        break;
                    case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
                    case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
                        if (listener != null)
                            listener.onVerifyComplete(verifyIndex, new SpeechError(msg.what));
                        break;
                    case ERROR_VERIFY_HTTP_STATUS_ERROR:
                        report = (ErrorReport) msg.obj;
                        if (listener != null)
                            listener.onVerifyComplete(verifyIndex,
                                    new SpeechError(report.statusCode, 200));
                        break;
                    case 2204:
                        ErrorReport errorReport1 = (ErrorReport) msg.obj;
                        if (listener != null) {
                            SpeechError error = new SpeechError(errorReport1.errNo);
                            if (errorReport1 != null) {
                                error.recogStr = errorReport1.recogStr;
                            }
                            listener.onVerifyComplete(verifyIndex, error);
                        }
                        break;
                }
            }
        };
        // Runs on the encode thread. Message 1 carries one recorded chunk with the recorder index
        // in arg2, and message -1 stops the encoder.
        workerHandler = new Handler(encodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The count is incremented before use, so chunk indexes start at 1. Three
                        // chunks with the last one flagged become 1, 2, -3.
                        sentFrameCount++;
                        AudioData audio = (AudioData) msg.obj;
                        short[] frames = Utils.toShortArray(audio.data);
                        // Chunks are 16-bit samples, so the byte length / 2 is passed as the
                        // sample count. A 3,200-byte chunk gives 1,600 samples.
                        audioEncoder.mfeSendData(frames, audio.data.length / 2);
                        SpeechLogger.logD("send bytes to mfe: " + audio.data.length);
                        // The output buffer is five times the input size, and only the recv bytes
                        // the encoder reports are hex-encoded below.
                        byte[] buf = new byte[audio.data.length * 5];
                        // Debug dumps are written only when the log level is DEBUG or lower. The
                        // file name uses the first six characters of sessionId.
                        if (SpeechLogger.getLogLevel() <= Log.DEBUG) {
                            DebugFileWriter dw = new DebugFileWriter(
                                    Environment.getExternalStorageDirectory() + "/speaker/"
                                            + sessionId.substring(0, 6) + "_" + msg.arg2 + ".pcm");
                            dw.write(audio.data);
                        }
                        int recv = audioEncoder.mfeGetCallbackData(buf, audio.data.length * 5);
                        SpeechLogger.logD("get bytes from mfe: " + recv);
                        RequestParams params = new RequestParams();
                        params.user = getUserId();
                        params.product = productId;
                        params.globalId = sessionId;
                        // The last chunk gets a negative index, which tells the server the group
                        // is complete.
                        params.index = audio.last ? -sentFrameCount : sentFrameCount;
                        int index = msg.arg2;

                        // An index from 0 to registerCount - 1 marks a sign-up chunk, and
                        // AudioRecorder.VERIFY_INDEX marks a verify chunk. With the default count
                        // of 3, indexes 0, 1 and 2 are sign-up. An index matching neither gets
                        // only the common fields.
                        if (index >= 0 && index < getRegisterCount()) {
                            params.sessionId = registerSessionId;
                            params.globalPrefix = Utils.formatPrefix(index);
                            params.text = getRegisterText();
                            params.num = registerCount;
                        } else if (index == AudioRecorder.VERIFY_INDEX) {
                            params.text = getVerifyText();
                            params.md5Type = verifyIndex;
                            params.useSpeakerMode = true;
                        }
                        params.audioData = Utils.bytesToHex(buf, 0, recv);
                        if (SpeechLogger.getLogLevel() <= Log.DEBUG) {
                            DebugFileWriter dw = new DebugFileWriter(
                                    Environment.getExternalStorageDirectory() + "/speaker/"
                                            + sessionId.substring(0, 6) + "_"
                                            + params.globalPrefix + ".bv");
                            dw.write(params.audioData);
                        }
                        // Responses for this request reach mainHandler, which this scheduler was
                        // built with.
                        dataSender.submit(params);
                        break;
                    case -1:
                        // Posted by onRecordEnd after every chunk message, so the looper's FIFO
                        // order stops the encoder only after all queued chunks are encoded.
                        stopEncoder();
                        break;
                }
            }
        };
    }

    /**
     * Only the first call's context and listener are used; later arguments are ignored while an
     * instance exists.
     */
    public static synchronized SpeakerRecognizer getInstance(Context context, SpeakerRecognizerListener listener) {
        if (instance == null) {
            instance = new SpeakerRecognizer(context, listener);
        }
        return instance;
    }

    /**
     * Only drops the static reference, so the next getInstance builds a new recognizer with a new
     * encode thread.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Writes the static ServerConfig.SERVER_URL. A null or empty url returns ERROR_PARAM_INVALID
     * and keeps the previous value.
     */
    public int setServerAddress(String url) {
        int code = BAIDU_SPEECH_SUCCESS;
        if (TextUtils.isEmpty(url)) {
            code = ERROR_PARAM_INVALID;
        } else {
            ServerConfig.SERVER_URL = url;
        }
        return code;
    }

    /**
     * startEncoder refuses to start while this is empty.
     */
    public int setProductID(String id) {
        int code = BAIDU_SPEECH_SUCCESS;
        if (TextUtils.isEmpty(id)) {
            code = ERROR_PARAM_INVALID;
        } else {
            productId = id;
        }
        return code;
    }

    public int setStrategy(Strategy strategy) {
        int code = BAIDU_SPEECH_SUCCESS;
        if (strategy == null) {
            code = ERROR_PARAM_INVALID;
        } else {
            this.strategy = strategy;
        }
        return code;
    }

    public int setUserId(String id) {
        int code = BAIDU_SPEECH_SUCCESS;
        if (TextUtils.isEmpty(id)) {
            code = ERROR_PARAM_INVALID;
        } else {
            userId = id;
        }
        return code;
    }

    /**
     * Accepts 1 to 8 characters. With isSpeech true the text becomes the seed for an 8-character
     * generated text; otherwise it is stored as given. A 9-character or empty text returns
     * ERROR_PARAM_INVALID and leaves the old text. The value is used only under OUTER.
     */
    public int setUserRegisterText(String text, boolean isSpeech) {
        int code = ERROR_PARAM_INVALID;
        if (!TextUtils.isEmpty(text) && text.length() <= 8) {
            code = BAIDU_SPEECH_SUCCESS;
            if (isSpeech) {
                registerText = SpeakerRecognitionJNI.generateTextBySeed(8, text);
            } else {
                registerText = text;
            }
        }
        return code;
    }

    /**
     * Under OUTER this returns whatever was set, possibly null. Under INNER the text is generated
     * on first use and cached until resetRegister replaces it.
     */
    public String getRegisterText() {
        String text = null;
        switch(strategy) {
            case OUTER:
                text = registerText;
                break;
            case INNER:
                if (isNotEmpty(generatedSpeakerText)) {
                    text = generatedSpeakerText;
                } else {
                    text = generatedSpeakerText = SpeakerRecognitionJNI.generateSpeakerText(8);
                }
                break;
        }
        return text;
    }

    private boolean isNotEmpty(String generatedSpeakerText) {
        return !TextUtils.isEmpty(generatedSpeakerText);
    }

    /**
     * Mirrors getRegisterText. The caller's id is used under OUTER and UserIdProvider's id under
     * INNER.
     */
    private String getUserId() {
        String result = null;
        switch(strategy) {
            case OUTER:
                result = userId;
                break;
            case INNER:
                result = UserIdProvider.getInstance().getUserId(context);
                break;
        }
        return result;
    }

    /**
     * For example, 1 or 10 returns ERROR_PARAM_INVALID and leaves the count unchanged.
     */
    public int setRegisterCount(int count) {
        int code = BAIDU_SPEECH_SUCCESS;
        if (!isValidRegisterCount(count)) {
            code = ERROR_PARAM_INVALID;
        } else {
            registerCount = count;
        }
        return code;
    }

    public int getRegisterCount() {
        return registerCount;
    }

    private boolean isValidRegisterCount(int num) {
        return num >= 2 && num <= 9;
    }

    /**
     * Starts a new registration: a new registerSessionId and, under INNER, a freshly generated
     * text. When the text is empty the list is left empty but non-null, which is all trySignUp
     * checks.
     */
    public void resetRegister() {
        registerSessionId = Utils.newSessionId();
        registerTexts = new ArrayList<String>();
        String text = null;
        switch(strategy) {
            case OUTER:
                text = registerText;
                break;
            case INNER:
                generatedSpeakerText = SpeakerRecognitionJNI.generateSpeakerText(8);
                text = generatedSpeakerText;
                break;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int i = 0; i < registerCount; i++) {
            registerTexts.add(text);
        }
    }

    /**
     * Loads the text saved for this user by a successful sign-up result in the 2100 handler.
     */
    public void resetVerify() {
        String user = null;
        switch (strategy) {
            case OUTER:
                user = userId;
                break;
            case INNER:
                user = UserIdProvider.getInstance().getUserId(context);
                break;
        }
        verifyText = SpeakerStore.load(context, user);
    }

    /**
     * Loaded only once. After a later sign-up, resetVerify must be called to pick up the newly
     * saved text.
     */
    public String getVerifyText() {
        if (verifyText == null) {
            resetVerify();
        }
        return verifyText;
    }

    /**
     * startEncoder runs first, so the encoder restart is queued and dataSender replaced before the
     * index and initialisation checks. With registerCount 3, only indexes 0 to 2 pass.
     */
    public int trySignUp(int index) {
        int code = startEncoder();
        if (code != BAIDU_SPEECH_SUCCESS) return code;
        sessionId = Utils.newSessionId();
        if (!(index <= getRegisterCount() - 1 && index >= 0)) {
            return ERROR_INDEX_OUT_OF_BOUNDS;
        }
        if (registerTexts == null || sessionId == null) {
            return ERROR_SIGNUP_NOT_INITED;
        }
        // startRecorder must come before the index assignment, since it creates audioRecorder on
        // first use.
        startRecorder();
        code = BAIDU_SPEECH_SUCCESS;
        if (listener != null) listener.onRecordStart();
        audioRecorder.index = index;
        audioRecorder.start();
        return code;
    }

    public int tryVerify(int index) {
        // Stored before the busy and productId checks, so it changes even when this call returns
        // an error.
        this.verifyIndex = index;
        int code = startEncoder();
        if (code != BAIDU_SPEECH_SUCCESS) return code;
        sessionId = Utils.newSessionId();
        startRecorder();
        code = BAIDU_SPEECH_SUCCESS;
        if (listener != null) listener.onRecordStart();
        audioRecorder.index = AudioRecorder.VERIFY_INDEX;
        audioRecorder.start();
        return code;
    }

    /**
     * Returns ERROR_RECORDER_BUSY while recording and ERROR_PRODUCT_ID_NOT_SET without a
     * productId. Otherwise it queues the encoder restart and swaps in a new request scheduler.
     */
    private int startEncoder() {
        int code = BAIDU_SPEECH_SUCCESS;
        if (audioRecorder != null && audioRecorder.isRecording()) {
            return ERROR_RECORDER_BUSY;
        }
        if (TextUtils.isEmpty(productId)) {
            return ERROR_PRODUCT_ID_NOT_SET;
        }
        // The encoder is only touched on the encode thread, so a stop still queued there from the
        // last recording runs before this restart, not after it.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (encoderStarted) {
                    stopEncoder();
                }
                audioEncoder.mfeSetParam(10, 0);
                audioEncoder.mfeInit(16000, 4);
                audioEncoder.mfeOpen();
                audioEncoder.mfeStart();
                encoderStarted = true;
            }
        });
        // Pending requests of the previous try are cancelled, and a new scheduler bound to
        // mainHandler takes this try's chunks.
        if (dataSender != null) dataSender.cancelAll();
        dataSender = new RequestScheduler(context, mainHandler);
        return code;
    }

    /**
     * Must run on the encode thread, like every other encoder call. It is reached only from the
     * worker's -1 message and the posted restart.
     */
    private void stopEncoder() {
        audioEncoder.mfeStop();
        audioEncoder.mfeClose();
        audioEncoder.mfeExit();
        encoderStarted = false;
    }

    /**
     * Stops recording normally. The encoder is then stopped by the -1 message that onRecordEnd
     * posts.
     */
    public void finishedTry() {
        if (audioRecorder != null) {
            audioRecorder.stop(false, true);
        }
    }

    /**
     * Also cancels pending uploads and calls onCancel, even when nothing was recording.
     */
    public void cancelTry() {
        if (audioRecorder != null) {
            audioRecorder.stop(true, true);
        }
        if (dataSender != null) {
            dataSender.cancelAll();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    public String getCachedMD5() {
        return cachedMd5;
    }

    /**
     * Return codes of the setters and try methods. The 0x835–0x837 and 0x899–0x89B codes are also
     * message codes that mainHandler turns into listener errors.
     */
    public static final int BAIDU_SPEECH_SUCCESS = 0;
    public static final int ERROR_RECORDER_UNAVAILABLE = 0x3E9;
    public static final int ERROR_RECORDER_BUSY = 0x3EA;
    public static final int ERROR_USER_IDENTITY_NOT_SET = 0x7D1;
    public static final int ERROR_PRODUCT_ID_NOT_SET = 0x7D2;
    public static final int ERROR_INDEX_OUT_OF_BOUNDS = 0x7D3;
    public static final int ERROR_SIGNUP_NOT_INITED = 0x7D4;
    public static final int ERROR_SIGN_UP_NETWORK_CONNECT_ERROR = 0x835;
    public static final int ERROR_SIGN_UP_RESPONSE_PARSE_ERROR = 0x836;
    public static final int ERROR_SIGN_UP_HTTP_STATUS_ERROR = 0x837;
    public static final int ERROR_VERIFY_NETWORK_CONNECT_ERROR = 0x899;
    public static final int ERROR_VERIFY_RESPONSE_PARSE_ERROR = 0x89A;
    public static final int ERROR_VERIFY_HTTP_STATUS_ERROR = 0x89B;


    public static final int ERROR_PARAM_INVALID = -4001;
    public static final int ERROR_SERVER_PARAM_INVALID = -3001;
    public static final int ERROR_SERVER_BACKEND_ERROR = -3002;
    public static final int ERROR_SERVER_SPEECH_QUALITY_ERROR = -3005;
    public static final int ERROR_SERVER_SPEECH_QUALITY2_ERROR = -3007;
    public static final int ERROR_SPEECH_TEXT_NOT_MATCH = -3009;
    public static final String VALID_MD5 = "1";

    /**
     * A new instance is attached by each startRecorder call.
     */
    private class RecognizerCallback implements RecorderCallback {
        @Override
        public void onStopRecording(AudioRecorder recorder, boolean isManual) {
            if (!isManual) {
                // 如果不是手动停止，则认为是异常
                SpeechError error = new SpeechError(ERROR_RECORDER_UNAVAILABLE);
                listener.onError(error);
            }
        }

        @Override
        public void onAudioData(AudioRecorder recorder, AudioData audioData) {
            SpeechLogger.logV("call back size: " + audioData.data.length);
            // The total covers the whole recording. Recording stops on the first chunk that pushes
            // it past 320,000 bytes; with 3,200-byte chunks that is the 101st, at 323,200.
            sentByteCount += audioData.data.length;
            // arg2 carries the recorder index, which the worker uses to tell sign-up chunks from
            // verify chunks. arg1 is unused.
            workerHandler.obtainMessage(1, 0, recorder.index,
                    audioData).sendToTarget();
            if (sentByteCount > 320000) { // >10S 结束
                audioRecorder.stop(false, false);
            }
        }

        @Override
        public void onRecordEnd(AudioRecorder recorder) {
            mainHandler.sendEmptyMessage(101);
            workerHandler.obtainMessage(-1).sendToTarget();
        }

        @Override
        public void onRecordError(int which) {
            // The which argument is not used; every recorder error is reported as
            // ERROR_RECORDER_UNAVAILABLE.
            SpeechError error = new SpeechError(ERROR_RECORDER_UNAVAILABLE);
            listener.onError(error);
        }
    }

    private void startRecorder() {
        // Both counters restart for each try, so chunk numbering begins at 1 again. An existing
        // recorder is reset and reused.
        sentByteCount = sentFrameCount = 0;
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder();
        } else {
            audioRecorder.reset();
        }
        audioRecorder.setCallback(new RecognizerCallback());
    }

}
