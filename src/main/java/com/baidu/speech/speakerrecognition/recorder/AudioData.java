package com.baidu.speech.speakerrecognition.recorder;

/**
 * One chunk of 16 kHz mono PCM16 audio; last marks the last chunk of a recording.
 */
public class AudioData {
    /**
     * Normally 3200 bytes. A short read gives a shorter chunk, sized to its data.
     */
    public byte[] data;
    public boolean last;

    public AudioData(byte[] data, boolean last) {
        this.data = data;
        this.last = last;
    }
}
