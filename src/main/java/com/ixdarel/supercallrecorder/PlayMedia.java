/*
 * Plays one audio file as soon as the screen opens, and a single button toggles pause and play,
 * its label naming the action it will take next. onCreate prepares the MediaPlayer synchronously,
 * so a bad path or an unreadable file fails right there and closes the screen with a toast.
 * onDestroy releases the player.
 */
package com.ixdarel.supercallrecorder;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * The app's own player: plays the recording in extra "filePath", titled with extra "fileName".
 * The button pauses and resumes; the player is released when the screen closes.
 */
public class PlayMedia extends AppCompatActivity {

    private MediaPlayer mediaPlayer;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_media);
        setTitle(getIntent().getStringExtra("fileName"));
        playButton = (Button) findViewById(R.id.btn_play);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getIntent().getStringExtra("filePath"));
            // prepare blocks until the file is ready; start is valid only after it.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After completion isPlaying is false, so the next tap calls start, which
                    // plays again from the beginning.
                    playButton.setText(getString(R.string.play));
                }
            });
            mediaPlayer.start();
            playButton.setText(getString(R.string.pause));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_text) + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void onPlayPause(View view) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText(getString(R.string.play));
        } else {
            mediaPlayer.start();
            playButton.setText(getString(R.string.pause));
        }
    }

    @Override
    protected void onDestroy() {
        // mediaPlayer is null if the constructor threw, and it is cleared after release so a
        // second release never happens.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
