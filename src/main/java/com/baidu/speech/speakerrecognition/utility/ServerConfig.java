package com.baidu.speech.speakerrecognition.utility;

/**
 * Address of the speech server. The SDK's own address is not part of this tree: it is a setting,
 * the system property "speech.server.url" or SpeakerRecognizer.setServerAddress.
 */
public class ServerConfig {
    /**
     * The system property wins if set; otherwise port 8090 on this device. The field is not final
     * and can be reassigned.
     */
    public static String SERVER_URL = System.getProperty("speech.server.url", "http://127.0.0.1:8090/");
}
