package com.baidu.speech.speakerrecognition.recorder;

/**
 * Called on the recorder's thread, except onRecordError for a microphone that cannot start.
 */
public interface RecorderCallback {
    void onStopRecording(AudioRecorder recorder, boolean isManual);

    void onAudioData(AudioRecorder recorder, AudioData audioData);

    void onRecordEnd(AudioRecorder recorder);

    /**
     * onRecordError is the only callback that may arrive off the recorder's thread.
     */
    void onRecordError(int which);
}
