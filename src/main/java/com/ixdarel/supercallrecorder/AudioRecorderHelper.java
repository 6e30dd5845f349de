/*
 * Wraps a caller-supplied MediaRecorder and tracks whether it is recording. start waits up to one
 * second on this object's monitor before starting. stop stops the recorder, prints any error and
 * drops the reference, so later start or stop calls do nothing.
 */
package com.ixdarel.supercallrecorder;

import android.media.MediaRecorder;

class AudioRecorderHelper {

    private boolean recording = false;
    private MediaRecorder recorder;

    AudioRecorderHelper(MediaRecorder mRecorder)
    {
        this.recorder = mRecorder;
    }

    public void start() {
        if(recorder != null)
        {
            synchronized (this) {
                try {
                    this.wait(1000);
                } catch (Exception ignore) { }
            }
            recorder.start();
            recording = true;
        }
    }

    public void stop() {
        if(recorder != null)
        {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
            recording = false;
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
