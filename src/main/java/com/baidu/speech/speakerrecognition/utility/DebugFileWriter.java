/*
 * Appends byte arrays to the one file named by the path. Each write creates any missing parent
 * folders, then opens the file, writes the whole array and closes it, so no stream stays open
 * between calls. Write errors are logged, not passed to the caller.
 */
package com.baidu.speech.speakerrecognition.utility;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends debug dumps to a file, creating its folder; failures are only logged.
 */
public class DebugFileWriter {
    private final File file;

    public DebugFileWriter(String path) {
        file = new File(path);
    }

    public void write(byte[] data) {
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            // true opens in append mode, so earlier dumps stay in front of the new one.
            out = new FileOutputStream(file, true);
            out.write(data);
        } catch (IOException e) {
            SpeechLogger.logE("debug dump failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
