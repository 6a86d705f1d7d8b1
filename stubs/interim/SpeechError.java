package com.baidu.speech.speakerrecognition.publicutility;

/**
 * Interim join, not a stand-in: the speech SDK's error (publicutility/SpeechError, which the voice
 * issue writes) as the unlock panel and SpeakerRecognizerListener read it. Delete this file when the
 * real one exists.
 */
public class SpeechError {
    public int errorCode;
}
