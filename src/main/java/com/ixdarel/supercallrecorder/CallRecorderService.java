/*
 * Handles start and stop commands for one call recording at a time. startRecording builds the
 * output path and an AudioRecord from the stored preferences, hands both to CallRecorder and marks
 * it active. stopRecording ends the recording, turns the speaker back off if it was turned on
 * here, counts the file as not yet viewed and may post a notification. Each command returns
 * START_NOT_STICKY, and a stop always calls stopSelf.
 */
package com.ixdarel.supercallrecorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records calls. start_command_id 2 starts a recording with CallRecorder (extras callNumber,
 * phoneNumber, call_type); 3 stops it. The recording is kept in static fields so a stop reaches
 * it whichever service instance gets the command.
 */
public class CallRecorderService extends Service {

    private static final String CHANNEL_ID = "recordings";

    /**
     * Non-null only while a recording started here is running; stopRecording treats null as
     * nothing to stop.
     */
    private static CallRecorder callRecorder;
    private static String recordingFile;
    /**
     * True only when this service switched the speaker on, so a stop switches it off only in that
     * case.
     */
    private static boolean speakerTurnedOn;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The instance is not kept; it is built before any of the static ContactHelper fields
            // used below are read.
            new ContactHelper(this);
            int commandId = intent.getIntExtra("start_command_id", 0);
            if (commandId == 2) {
                startRecording(intent.getStringExtra("callNumber"));
            } else if (commandId == 3) {
                stopRecording();
            }
        }
        // After the process is killed the service is not restarted with a null intent; the null
        // check still guards against one.
        return START_NOT_STICKY;
    }

    private void startRecording(String callNumber) {
        // A start that arrives while a recording is running is ignored, so a repeated start never
        // opens a second file.
        if (CallRecorder.active) return;

        try {
            // <callNumber>_<yyyyMMdd>_<HHmmss>.wav, read back by parseNumberFromFileName and
            // parseDateFromFileName.
            Date now = new Date();
            String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            String time = new SimpleDateFormat("HHmmss", Locale.US).format(now);
            new File(ContactHelper.recordingPath).mkdirs();
            recordingFile = ContactHelper.recordingPath + "/" + callNumber + "_" + date + "_" + time + ".wav";

            // Both preferences are stored as strings; a value that is not a number throws
            // NumberFormatException, which the catch below handles.
            int audioSource = Integer.parseInt(ContactHelper.prefs.getString("audioSource", "1"));
            int sampleRate = Integer.parseInt(ContactHelper.prefs.getString("quality", "44100"));
            int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // Twice the minimum, so the record has room beyond the size CallRecorder reads at a time.
            int bufferSize = 2 * AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

            if (ContactHelper.prefs.getBoolean("speakerONOrOFF", false)) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                speakerTurnedOn = true;
            }

            callRecorder = new CallRecorder(this, recordingFile, sampleRate, channelConfig, audioFormat, bufferSize, audioRecord);
            callRecorder.startRecording();
            // Marked active only after startRecording has returned without an exception.
            CallRecorder.active = true;
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
            // After a failure the field is null, so the later stop command goes straight to
            // stopSelf.
            callRecorder = null;
        }
    }

    private void stopRecording() {
        if (callRecorder != null) {
            callRecorder.stopRecording();
            callRecorder = null;
            CallRecorder.active = false;

            if (speakerTurnedOn) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(false);
                speakerTurnedOn = false;
            }

            int count = ContactHelper.prefs.getInt("notViewedRecordingCount", 0);
            // commit writes synchronously, so the new count is stored before the event is sent.
            ContactHelper.prefsEditor.putInt("notViewedRecordingCount", count + 1).commit();
            EventTracker.getInstance().send(2);

            if (ContactHelper.prefs.getBoolean("notification", true)) {
                showNotification(new File(recordingFile).getName());
            }
        }
        // Called even when nothing was recording, so a stop with no recording still ends the
        // service.
        stopSelf();
    }

    private void showNotification(String fileName) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a channel before posting; creating it again with the same id
        // on later stops is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent that opens
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_recording)
                .setContentTitle(getString(R.string.new_recording_text))
                .setContentText(fileName)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The fixed id 1 means each new recording's notification replaces the previous one.
        notificationManager.notify(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }
}
