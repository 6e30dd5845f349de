/*
 * Records audio to a WAV file in two phases. startRecording passes the AudioRecord to the Conf
 * helper, starts capture and launches a worker thread whose writeRawAudio loop streams PCM into a
 * raw temp file. stopRecording clears the volatile recording flag and joins that thread so the
 * file is closed, then releases the recorder. convertToWav then writes a 44-byte header plus the
 * raw bytes to filePath, and the temp file is removed. stopRecording is meant to follow
 * startRecording on the same instance, since it joins the thread that startRecording creates.
 */
package com.ixdarel.supercallrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.solsalia.naudio.Conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Captures PCM from the given AudioRecord into a raw temp file on a worker thread; stopRecording
 * then wraps that file as WAV at filePath.
 */
public class CallRecorder {
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord audioRecord = null;
    private int bufferSize = 0;
    private Thread recordingThread = null;
    /**
     * Volatile because stopRecording writes it on the caller's thread while the worker thread
     * checks it before every read.
     */
    public volatile boolean recording = false;
    private String filePath;

    private boolean permissionGranted;

    /**
     * Static, so it reflects only the latest recorder: each constructor sets it false and each
     * stopRecording sets it true.
     */
    public static boolean recordingFinished;
    private final CallRecorderService service;
    public static boolean active = false;

    public CallRecorder(CallRecorderService service, String filePath, int sampleRate, int channelConfig, int audioFormat, int bufferSize, AudioRecord audioRecord)
    {
        // Zero or negative rates are rejected before any field is set.
        if (sampleRate <= 0)
            throw new InvalidParameterException("Invalid sample rate specified.");

        this.service = service;
        this.filePath = filePath;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        // Both the capture reads and the WAV copy use this chunk size, from getMinBufferSize for
        // this rate, channel layout and encoding.
        this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
        this.audioRecord = audioRecord;

        // Fixed to true, so on Android M and later the Conf calls in startRecording always run.
        this.permissionGranted = true;
        recordingFinished = false;
    }

    private String getFilePath()
    {
        return filePath;
    }

    private String getTempFilePath()
    {
        // Creates the SuperCallRecorder folder if needed; the file deleted here lies in the
        // storage root, not at the returned folder path, so the later calls from stopRecording
        // leave the raw capture in place for conversion.
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(storagePath, "SuperCallRecorder");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File tempFile = new File(storagePath, "hitech_record_temp.raw");

        if (tempFile.exists())
            tempFile.delete();

        return (folder.getAbsolutePath() + "/" + "hitech_record_temp.raw");
    }

    public void startRecording()
    {
        // A second call while capturing returns at once, so no second worker thread starts.
        if (recording)
            return;

        // On M and later the permissionGranted field decides; below M PermissionUtils checks the
        // service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.permissionGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M && PermissionUtils.hasPermission(this.service)) {
            try {
                // Linkage errors and other exceptions from Conf are only printed, so capture goes
                // on even when the native helper fails.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Conf.getInstance().setArecord(audioRecord, audioRecord.getAudioSessionId(), 0);
                }
            }catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // With a null AudioRecord, recording stays false and no worker thread is started.
        if(audioRecord != null)
        {
            audioRecord.startRecording();
            recording = true;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.permissionGranted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M && PermissionUtils.hasPermission(this.service)) {
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Conf.getInstance().setArecord2();
                }
            }catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(audioRecord != null)
        {
            recordingThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                writeRawAudio();
                }
            }, "CallRecorder Thread");

            recordingThread.start();
        }
    }

    private void writeRawAudio()
    {
        byte data[] = new byte[bufferSize];
        String filePath = getTempFilePath();
        FileOutputStream os = null;
        try {
            // If the file can't be opened, os stays null and the thread ends without reading any
            // audio.
            os = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        int read = 0;

        if(os != null)
        {
            // Loops until stopRecording clears recording. Only the bytes a read returns are
            // written; an error code, which is negative, writes nothing.
            while(recording)
            {
                read = audioRecord.read(data, 0, bufferSize);
                if(read > 0)
                {
                    try {
                        os.write(data, 0, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopRecording()
    {
        if(audioRecord != null)
        {
            // Clearing the flag ends the read loop; join then waits until the stream is closed
            // before the file is converted.
            recording = false;
            try {
                recordingThread.join();
            } catch (InterruptedException ignore) { }

            // Stop and release come after the join, so the worker never reads from a released
            // recorder.
            audioRecord.stop();
            audioRecord.release();

            audioRecord = null;
            recordingThread = null;
        }

        // Runs even when audioRecord was already null; if no raw file exists, convertToWav only
        // prints a FileNotFoundException.
        convertToWav(getTempFilePath(), getFilePath());
        deleteTempFile();

        recordingFinished = true;
    }

    private void deleteTempFile() {
        File file = new File(getTempFilePath());
        file.delete();
    }

    private void convertToWav(String sourcePath, String targetPath) {
        long sampleRate = this.sampleRate;
        // The header always declares two channels, and the byte rate assumes 16-bit samples, e.g.
        // 44100 Hz gives 16 * 44100 * 2 / 8 = 176400 bytes per second.
        int channelCount = 2;
        long byteRate = 16 * this.sampleRate * channelCount / 8;
        byte[] data = new byte[this.bufferSize];

        // Both streams are closed however the copy ends.
        try (FileInputStream in = new FileInputStream(sourcePath);
             FileOutputStream out = new FileOutputStream(targetPath)) {
            long totalAudioLen = in.getChannel().size();
            // The chunk size counts the 36 header bytes after the first 8 plus the audio, e.g.
            // 1,000,000 raw bytes give 1,000,036.
            long totalDataLen = totalAudioLen + 36;

            writeWavHeader(out, totalAudioLen, totalDataLen, sampleRate, channelCount, byteRate);

            int bytesRead;
            while((bytesRead = in.read(data)) != -1) {
                out.write(data, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each length and rate is written as four little-endian bytes by shifting and masking, e.g.
     * 44100 (0xAC44) becomes 0x44, 0xAC, 0, 0; values of 2^32 or more keep only their low 32 bits.
     */
    private void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long sampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[]{
                82, 73, 70, 70, (byte)(totalDataLen & 255L), (byte)(totalDataLen >> 8 & 255L),
                (byte)(totalDataLen >> 16 & 255L), (byte)(totalDataLen >> 24 & 255L),
                87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0,
                (byte)channels, 0, (byte)(sampleRate & 255L), (byte)(sampleRate >> 8 & 255L),
                (byte)(sampleRate >> 16 & 255L), (byte)(sampleRate >> 24 & 255L), (byte)(byteRate & 255L), (byte)(byteRate >> 8 & 255L), (byte)(byteRate >> 16 & 255L), (byte)(byteRate >> 24 & 255L), 4, 0, 16, 0,
                100, 97, 116, 97, (byte)(totalAudioLen & 255L),
            (byte)(totalAudioLen >> 8 & 255L), (byte)(totalAudioLen >> 16 & 255L), (byte)(totalAudioLen >> 24 & 255L)
        };
        // Exactly 44 bytes, which is the size the +36 in convertToWav assumes.
        out.write(header, 0, 44);
    }

}
