package com.baidu.speech.speakerrecognition;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
