/*
 * Robolectric tests that drive RNAudioPlayer the way JavaScript would, through its callback
 * methods. Playback is simulated by ShadowMediaPlayer, and time moves forward by idling the main
 * looper. The first test covers play, pause, resume, audio focus changes, stop and track
 * completion, checking isPlaying and the events sent to JS. The second test checks that a
 * scheduled player error reaches JS as an audioError event.
 */
package com.seldedex;

import static android.media.AudioManager.*;
import static com.seldedex.JsSide.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;

import com.facebook.react.bridge.*;
import com.seldedex.audio_player.RNAudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private RNAudioPlayer player;

    /**
     * Runs a callback-taking module method with a fresh Reply and returns the arguments that reply
     * recorded; in these tests index 1 holds the result.
     */
    private static List<Object> call(Consumer<Reply> method) {
        Reply reply = new Reply();
        method.accept(reply);
        return Arrays.asList(reply.args);
    }

    private Object playing() {
        // Before preparation completes, isPlaying reports "preparing" instead of a boolean.
        return call(player::isPlaying).get(1);
    }

    private static void advance(int ms) {
        // Runs main-looper tasks due within ms milliseconds, which lets the shadow player finish
        // preparing, reach the end of the track or hit a scheduled error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesStopsAndFollowsFocus() {
        String url = "https://audio.test/a.mp3";
        // Registers a 5000 ms track with a 100 ms preparation delay for this url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 100));
        MainActivity activity = start();
        ReactContext js = reactContext(activity);
        player = module(activity, RNAudioPlayer.class);
        assertEquals("preparing", call(r -> player.playFromUrl(url, r)).get(1));
        assertEquals("preparing", playing());
        // After 100 ms, preparation completes, playback starts and exactly one trackStart event is
        // emitted.
        advance(100);
        assertEquals(1, events(js, "trackStart").size());
        assertEquals(true, playing());
        call(player::pause);
        assertEquals(false, playing());
        call(player::continuePlay);
        assertEquals(true, playing());

        // Takes the focus listener that the player registered with AudioManager, so the test can
        // simulate focus changes from the system.
        var focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback and the following gain resumes it; a permanent loss,
        // further down, stops playback and emits lostFocus.
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(false, playing());
        focus.onAudioFocusChange(AUDIOFOCUS_GAIN);
        assertEquals(true, playing());
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS);
        assertEquals(1, events(js, "lostFocus").size());
        assertEquals(false, playing());

        // stop replies with a null error and true.
        assertEquals(Arrays.asList(null, true), call(player::stop));
        assertEquals(false, playing());
        call(r -> player.playFromUrl(url, r));
        // 5100 ms covers the 100 ms preparation plus the 5000 ms track, so playback reaches the
        // end and emits trackEnd.
        advance(5100);
        assertEquals(1, events(js, "trackEnd").size());
    }

    @Test
    public void playerErrorReachesJavaScript() {
        String url = "https://audio.test/bad.mp3";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // Schedules an error with what 1 and extra -1004 at 1000 ms; because preparation has no
        // delay here, idling for 1500 ms passes that point.
        info.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        MainActivity activity = start();
        module(activity, RNAudioPlayer.class).playFromUrl(url, new Reply());
        advance(1500);
        // The event payload nests the player's codes under "error".
        ReadableMap error = ((ReadableMap) events(reactContext(activity), "audioError").get(0)).getMap("error");
        assertEquals(1, error.getInt("what"));
        assertEquals(-1004, error.getInt("extra"));
    }
}
