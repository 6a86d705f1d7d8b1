package com.baidu.speech.speakerrecognition.recorder;

/**
 * One chunk of 16 kHz mono PCM16 audio; reversed marks the last chunk of a recording.
 */
public class AudioData {
    public byte[] data;
    public boolean reversed;

    public AudioData(byte[] data, boolean reversed) {
        this.data = data;
        this.reversed = reversed;
    }
}
