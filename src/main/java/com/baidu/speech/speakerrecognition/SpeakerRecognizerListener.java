/*
 * Receives SpeakerRecognizer events. Results and onRecordFinish arrive through its main-looper
 * handler, while onRecordStart, onCancel and onError are called directly by the caller's thread or
 * the recorder callback.
 */
package com.baidu.speech.speakerrecognition;

import com.baidu.speech.speakerrecognition.publicutility.SpeechError;

public interface SpeakerRecognizerListener {
    void onError(SpeechError error);

    void onUploadSignUpAudioStart(int index);

    void onUploadSignUpAudioFinish(int index, SpeechError error);

    void onVerifyStart(int index);

    void onVerifyComplete(int index, SpeechError error);

    void onCancel();

    void onRecordStart();

    void onRecordFinish();
}
