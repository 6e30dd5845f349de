/*
 * Tests the playback screen against Robolectric's shadow media player. play() starts PlayMedia
 * with path and name extras. The shadow is reached through the activity's private mediaPlayer
 * field, so its state can be read after each button press and lifecycle step.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayMediaTest {

    private static ActivityController<PlayMedia> play(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMedia.class)
                .putExtra("filePath", file.getPath()).putExtra("fileName", file.getName());
        return Robolectric.buildActivity(PlayMedia.class, intent).setup();
    }

    /** The recording plays at once; the button pauses and resumes; closing releases the player. */
    @Test
    public void playsPausesResumesAndReleases() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Incoming_5550100_20250102_101500.wav");
        // The file only has to exist; how playback behaves comes from the media info registered
        // next.
        Files.write(wav.toPath(), new byte[44]);
        // Registers a 1000 ms duration with no preparation delay for this path; unregistered
        // sources are not playable by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<PlayMedia> controller = play(wav);
        PlayMedia activity = controller.get();
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
        Button button = activity.findViewById(R.id.btn_play);
        assertEquals(wav.getName(), activity.getTitle());
        assertEquals(State.STARTED, player.getState());
        // The button names its next action: pause while playing, play while paused.
        assertEquals(activity.getString(R.string.pause), button.getText());

        button.performClick();
        assertEquals(State.PAUSED, player.getState());
        assertEquals(activity.getString(R.string.play), button.getText());
        button.performClick();
        assertEquals(State.STARTED, player.getState());

        // Driving pause, stop and destroy in order follows a real close; END shows the player was
        // released.
        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }

    /** A file the player cannot open shows the error and closes. */
    @Test
    public void unplayableFileToastsAndCloses() throws Exception {
        // The path does not exist and has no registered media info, so the player cannot open it.
        PlayMedia activity = play(new File("/nowhere/x.wav")).get();
        // The actual toast text is passed as the failure message, so a mismatch shows what
        // appeared.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_text)));
        assertTrue(activity.isFinishing());
    }
}
