// Stand-in for com.czt.mp3recorder.MP3Recorder: no microphone here, start() only writes an empty ID3 tag to the file.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private final File recordFile;
    private boolean recording;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        FileOutputStream out = new FileOutputStream(recordFile);
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        out.close();
        recording = true;
    }

    public void stop() {
        recording = false;
    }
}
