package com.baidu.speech.speakerrecognition.publicutility;

/**
 * Result code handed to the listener: 0 for success, a server err_no (-3xxx), a transport or
 * recorder code (1001, 21xx, 22xx) or an HTTP status.
 */
public class SpeechError {
    public int errorCode;
    public String errorMsg;
    public String recogStr;

    /**
     * errorMsg and recogStr stay null with this constructor.
     */
    public SpeechError(int code) {
        errorCode = code;
    }

    /**
     * An HTTP status that differs from the expected one; the status is the code.
     */
    public SpeechError(int httpStatus, int expected) {
        // The status itself becomes the code, in the same field as server and recorder codes.
        errorCode = httpStatus;
        errorMsg = "http status " + httpStatus + ", expected " + expected;
    }

    @Override
    public String toString() {
        return "SpeechError{code=" + errorCode + ", msg=" + errorMsg + ", recog=" + recogStr + "}";
    }
}
