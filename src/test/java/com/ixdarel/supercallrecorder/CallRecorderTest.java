/*
 * Runs CallRecorder against a Robolectric AudioRecord fed by a paced, counting byte source, then
 * checks the WAV it writes byte by byte. pacedSource must be installed before the AudioRecord is
 * built, and assertWav expects exactly that counting sequence, so the two helpers only work as a
 * pair. The recorder's fixed temp file is planted with stale data first to show that it is neither
 * reused nor left behind.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {

    /** A start called twice at 8000 Hz over a stale temp file still gives one clean WAV of the source, temp gone. */
    @Test
    public void shortRecordingBecomesWav() throws Exception {
        // Installed first so the AudioRecord built below reads from this source.
        pacedSource();
        File temp = new File(Environment.getExternalStorageDirectory(), "SuperCallRecorder/hitech_record_temp.raw");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // 100000 zero bytes; if any of them reached the WAV, the data check in assertWav would
            // fail at the first zero where the sequence expects another value.
            out.write(new byte[100000]);
        }
        int channels = AudioFormat.CHANNEL_IN_STEREO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // Twice the platform minimum for 8000 Hz 16-bit stereo is passed both to AudioRecord and
        // to the recorder.
        int size = 2 * AudioRecord.getMinBufferSize(8000, channels, encoding);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, channels, encoding, size);
        File wav = new File(Environment.getExternalStorageDirectory(), "test.wav");
        CallRecorder recorder = new CallRecorder(null, wav.getPath(), 8000, channels, encoding, size, record);
        recorder.startRecording();
        // A second start must not begin a second capture; bytes written twice or out of order
        // would break the sequence check.
        recorder.startRecording();
        // At about 5 ms per read, 150 ms gives the recorder many reads, enough to pass the
        // 1000-byte minimum in assertWav.
        Thread.sleep(150);
        recorder.stopRecording();
        assertWav(wav, 8000);
        // The temp file must be gone after stop, whether the recorder deleted the stale one or its
        // own.
        assertFalse(temp.exists());
    }

    /** One microphone whose reads, about 5 ms each, yield 0, 1, 2, ... (mod 251) from this call on. */
    static void pacedSource() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // One counter shared by every read, so successive reads continue the sequence rather
            // than restart it.
            private int next;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignore) {
                }
                for (int i = 0; i < size; i++) {
                    // With a period of 251, a dropped or repeated run of bytes goes unnoticed only
                    // if its length is a multiple of 251. The byte cast makes 128..250 negative,
                    // and assertWav applies the same cast.
                    data[offset + i] = (byte) (next++ % 251);
                }
                return size;
            }
        });
    }

    /** Checks the 44-byte header of a 2-channel 16-bit WAV and that its data is the paced source's 0, 1, 2, ... */
    static void assertWav(File file, int rate) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A bare header, or only a few reads, fails here before the field checks.
        assertTrue(file.getName(), bytes.length > 44 + 1000);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF chunk size excludes the 8 bytes of "RIFF" and the size field itself.
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // fmt chunk size 16 and format 1 mean plain PCM with no extra format bytes.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(rate, header.getInt(24));
        // Byte rate = rate × channels × bytes per sample = 8000 × 2 × 2 = 32000 for this test.
        assertEquals(rate * 4, header.getInt(28));
        // Block align is 2 channels × 2 bytes = 4, and 16 is the bit depth.
        assertEquals(4, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data size is everything after the 44-byte header, so no trailing chunk may follow.
        assertEquals(bytes.length - 44, header.getInt(40));
        for (int i = 44; i < bytes.length; i++) {
            // The data must start at 0 right after the header; any offset or gap shows as the
            // first wrong byte's index.
            if (bytes[i] != (byte) ((i - 44) % 251)) {
                throw new AssertionError("data byte " + (i - 44) + " is " + bytes[i]);
            }
        }
    }
}
