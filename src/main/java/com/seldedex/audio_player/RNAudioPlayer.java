/*
 * Plays one audio stream from a URL for JavaScript through a single MediaPlayer, together with
 * Android audio focus. playFromUrl creates or resets the player, prepares it asynchronously and
 * answers "preparing"; onPrepared then starts playback and sets isPrepared. pause, continuePlay
 * and stop control the player and give up or request focus, while focus changes pause, duck or
 * resume playback. Results go to callbacks as (error, value), and the trackStart, trackEnd,
 * lostFocus and audioError events go to the JavaScript event emitter. stopPlayer releases the
 * player and sets the field to null, so the next play builds a new one.
 */
package com.seldedex.audio_player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNAudioPlayer extends ReactContextBaseJavaModule
    implements LifecycleEventListener, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

  public static final String EVENT_PROP_AUDIO_ERROR = "audioError";
  public static final String EVENT_PROP_ERROR = "error";
  public static final String EVENT_PROP_WHAT = "what";
  public static final String EVENT_PROP_EXTRA = "extra";
  public static final String EVENT_PROP_TRACK_START = "trackStart";
  public static final String EVENT_PROP_TRACK_END = "trackEnd";
  public static final String EVENT_PROP_LOST_FOCUS = "lostFocus";

  static final String LOG_TAG = "AudioPlayer";

  /**
   * Null while no track is loaded; playFromUrl creates it, and stopPlayer, which runs on stop,
   * completion, error and host destroy, clears it.
   */
  MediaPlayer mediaPlayer = null;
  AudioManager mAudioManager = null;
  ReactContext mReactContext = null;

  private static final int MAX_VOLUME = 100;

  /**
   * False from each playFromUrl until onPrepared runs; while false, isPlaying answers "preparing"
   * instead of a boolean.
   */
  Boolean isPrepared = false;

  public RNAudioPlayer(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    // Registering for lifecycle events lets onHostDestroy release the player.
    mReactContext.addLifecycleEventListener(this);
    mAudioManager = (AudioManager) mReactContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  @ReactMethod
  public void playFromUrl(String url, Callback callback) {
    try {
      // Focus is requested only when a new player is created; a player that is reused skips the
      // request and is reset only if it is playing.
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
        requestFocus();
      } else if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
        mediaPlayer.reset();
      }

      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setDataSource(url);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
      // Returns at once; playback begins later in onPrepared, or onError reports a failure.
      mediaPlayer.prepareAsync();

      callback.invoke(null, "preparing");
      isPrepared = false;
    } catch (Exception exception) {
      exception.printStackTrace();
      // On failure the callback gets only an error map of the form {message}, and no result value.
      callback.invoke(makeErrorPayload(exception));
      isPrepared = false;
    }
  }

  @ReactMethod
  public void stop(Callback callback) {
    try {
      // stopPlayer does nothing when there is no player, so the callback gets true in both cases.
      stopPlayer();
      callback.invoke(null, true);
    } catch (Exception exception) {
      exception.printStackTrace();
      callback.invoke(makeErrorPayload(exception));
    }
  }

  @ReactMethod
  public void pause(Callback callback) {
    try {
      if (mediaPlayer != null) {
        mediaPlayer.pause();
        // Once focus is given up, focus changes no longer reach this listener, so a pause is not
        // undone by a focus gain; continuePlay asks for focus again.
        abandonFocus();
      }
      callback.invoke(null, false);
    } catch (Exception exception) {
      exception.printStackTrace();
      callback.invoke(makeErrorPayload(exception));
    }
  }

  @ReactMethod
  public void continuePlay(Callback callback) {
    try {
      if (mediaPlayer != null) {
        // The result of the focus request is ignored, and playback starts even if focus is denied.
        requestFocus();
        startPlayer();
      }
      callback.invoke(null, true);
    } catch (Exception exception) {
      exception.printStackTrace();
      callback.invoke(makeErrorPayload(exception));
    }
  }

  @ReactMethod
  public void isPlaying(final Callback callback) {

    // The callback gets the string "preparing" during async preparation; otherwise it gets a
    // boolean, which is false with no player or when isPlaying throws IllegalStateException.
    Boolean playingNow = false;
    String resultBlock = null;

    try {
      if (mediaPlayer != null) {
        if (!isPrepared) {
          resultBlock = "preparing";
          playingNow = false;
        } else {
          resultBlock = null;
          playingNow = mediaPlayer.isPlaying();
        }

      } else {
        resultBlock = null;
        playingNow = false;
      }
    } catch (IllegalStateException e) {
      resultBlock = null;
      playingNow = false;
    }

    if (resultBlock != null) {
      callback.invoke(null, resultBlock);
    } else {
      callback.invoke(null, playingNow);
    }
  }

  /**
   * Create and return an exception payload.
   */
  private WritableMap makeErrorPayload(Exception exception) {
    WritableMap error = Arguments.createMap();
    error.putString("message", exception.getMessage());
    return error;
  }

  /**
   * Called by onPrepared().
   */
  private void startPlayer() {
    // Also called from continuePlay and on focus gain, so trackStart is emitted on every resume as
    // well as on the first start.
    if (this.mediaPlayer != null) {
      this.mediaPlayer.start();
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(EVENT_PROP_TRACK_START, "start");
    }
  }

  private void stopPlayer() {
    // Focus is given up before release, and the field is nulled afterwards so every other method
    // treats the player as absent.
    if (this.mediaPlayer != null) {
      abandonFocus();
      this.mediaPlayer.reset();
      this.mediaPlayer.stop();
      this.mediaPlayer.release();
      this.mediaPlayer = null;
      isPrepared = false;
    }
  }

  /**
   * True only when focus is granted; the callers here ignore the result.
   */
  private boolean requestFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  private boolean abandonFocus() {
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
  }

  @Override
  public void onHostResume() { }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    // Releases the player and its focus when the React host is destroyed.
    stopPlayer();
  }

  /**
   * Incoming events to handle:
   * 1. After requesting focus after pausing
   * 2. After requesting focus after getting a request to play
   * 3. After loosing focus because another player requested focus
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    String description = "";
    switch (focusChange) {

      // Permanent loss: JavaScript is told through lostFocus, the player pauses and focus is given
      // up, so playback resumes only through continuePlay.
      case AudioManager.AUDIOFOCUS_LOSS: // -1
        description = "AUDIOFOCUS_LOSS";
        if (this.mediaPlayer != null) {
          mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(EVENT_PROP_LOST_FOCUS, "pause");
          this.mediaPlayer.pause();
          abandonFocus();
        }
        break;
      // Temporary loss: the player pauses without an event and focus is kept, so a later
      // AUDIOFOCUS_GAIN resumes it.
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // -2
        description = "AUDIOFOCUS_LOSS_TRANSIENT";
        if (this.mediaPlayer != null) {
          this.mediaPlayer.pause();
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // -3
        description = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
        if (this.mediaPlayer != null) {
          // With MAX_VOLUME 100 this is 1 - ln(50)/ln(100) = 1 - 3.912/4.605 ≈ 0.15, applied to
          // both channels only while playing.
          float volume = (float) (1 - (Math.log(MAX_VOLUME - 50) / Math.log(MAX_VOLUME)));
          if (mediaPlayer.isPlaying()) {
            mediaPlayer.setVolume(volume, volume);
          }
        }
        break;
      // Resumes a paused player and restores full volume after ducking.
      case AudioManager.AUDIOFOCUS_GAIN: // 1
        description = "AUDIOFOCUS_GAIN";
        if (mediaPlayer != null) {
          if (!mediaPlayer.isPlaying()) {
            startPlayer();
          }
          mediaPlayer.setVolume(1.0f, 1.0f);
        }
        break;
    }
    Log.d(LOG_TAG, "onAudioFocusChange: " + description);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // The identity check handles only the current player; its callbacks are ignored once it has
    // been released and replaced.
    if (mp == mediaPlayer) {
      // Releasing first means the next playFromUrl builds a new player.
      stopPlayer();
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(EVENT_PROP_TRACK_END, "stop");
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (mp == mediaPlayer) {
      // The event payload has the form {error: {what, extra}}, using the MediaPlayer error codes.
      WritableMap errorMap = Arguments.createMap();
      errorMap.putInt(EVENT_PROP_WHAT, what);
      errorMap.putInt(EVENT_PROP_EXTRA, extra);
      
      WritableMap event = Arguments.createMap();
      event.putMap(EVENT_PROP_ERROR, errorMap);
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(EVENT_PROP_AUDIO_ERROR, event);
      stopPlayer();
      // Returning true marks the error as handled, so MediaPlayer does not go on to call
      // onCompletion for it.
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mp == mediaPlayer) {
      // Playback starts before isPrepared is set, so isPlaying reports "preparing" until this
      // method returns.
      startPlayer();
      isPrepared = true;
    }
  }

  @Override
  public String getName() {
    // Name under which the module is exposed to JavaScript.
    return "RNAudioPlayer";
  }
}
