/*
 * Plays one asset sound at a time through a single shared `MediaPlayer` held in static state.
 * `play` first calls `stop`, then builds a new player from the asset, requests transient audio
 * focus, prepares synchronously and starts. `stop` releases the player and focus, and reports
 * `onPlaybackFinished` only if playback had actually started. Completion, error and focus loss all
 * end in `stop`, while transient focus changes pause, duck or resume the same player.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {

    public static MediaPlayer mediaPlayer;
    public static PlaybackListener listener;
    public static boolean isPlaying;
    public static AudioManager audioManager;
    /**
     * Reacts to focus changes. Gain resumes a paused player and restores full volume. Permanent
     * loss stops and releases everything. Transient loss only pauses, and a duckable loss lowers
     * the volume to 0.2.
     */
    public static AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (getMediaPlayer() != null) {
                        if (!getMediaPlayer().isPlaying()) {
                            getMediaPlayer().start();
                            // `isPlaying` stays true during a transient pause, so the listener
                            // receives `onPlaybackStarted` again on resume.
                            if (isPlaying() && getPlaybackListener() != null) {
                                getPlaybackListener().onPlaybackStarted();
                            }
                        }
                        getMediaPlayer().setVolume(1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (getMediaPlayer() != null) {
                        if (getMediaPlayer().isPlaying()) {
                            getMediaPlayer().pause();
                        }
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (getMediaPlayer() != null) {
                        getMediaPlayer().setVolume(0.2f, 0.2f);
                    }
                    break;
            }
        }
    };

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static PlaybackListener getPlaybackListener() {
        return listener;
    }

    public static void onPlaybackCompleted(MediaPlayer mp) {
        stop();
    }

    public static boolean onPlaybackError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so `MediaPlayer` doesn't follow it with a
        // completion callback. `stop` has already run.
        return true;
    }

    public static void play(Context context, String assetFileName) {
        play(context, assetFileName, null);
    }

    public static void play(Context context, String assetFileName, PlaybackListener playbackListener) {
        if (context == null) return;
        try {
            // The application context is used both for reading the asset and for obtaining the
            // `AudioManager`.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            // 停止当前播放
            stop();

            mediaPlayer = new MediaPlayer();
            listener = playbackListener;
            // Stays false until `start` succeeds. If setup fails, the `stop` in the catch
            // therefore won't send `onPlaybackFinished` to the new listener.
            isPlaying = false;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AssetFileDescriptor descriptor = context.getAssets().openFd(assetFileName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));

            // Synchronous prepare blocks the calling thread until the asset is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying = true;
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        } catch (IOException e) {
            e.printStackTrace();
            stop();  // 释放资源
        }
    }

    // 回调接口，用于获取播放状态
    public interface PlaybackListener {
        void onPlaybackStarted();

        void onPlaybackFinished();
    }


    // 停止播放
    public static void stop() {
        // The listener is captured before the fields are cleared, and only if playback had
        // started. It is notified last, after the player and focus are released, so it may safely
        // call `play` again.
        PlaybackListener currentListener = isPlaying ? listener : null;
        listener = null;
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
            audioManager = null;
        }
        if (currentListener != null) {
            currentListener.onPlaybackFinished();
        }
    }
}
