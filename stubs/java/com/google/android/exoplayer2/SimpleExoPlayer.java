/*
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer (a renderer): it keeps what it is told and plays
 * nothing. Having no media, it reports a state, a duration, a video size or an error only when
 * one of its report methods is called, which stands for the stream.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
        void onRenderedFirstFrame();
    }

    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private float volume = 1;
    private long position;
    // No duration is known until the stream reports one.
    private long duration = C.TIME_UNSET;

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        position = 0;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void release() {
        listeners.clear();
        videoListeners.clear();
    }

    // What the stream would report.
    public void reportDuration(long durationMs) {
        duration = durationMs;
    }

    public void reportState(int playbackState) {
        for (Player.EventListener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public void reportVideoSize(int width, int height) {
        for (VideoListener listener : videoListeners)
            listener.onVideoSizeChanged(width, height, 0, 1f);
    }

    public void reportError(ExoPlaybackException error) {
        for (Player.EventListener listener : listeners)
            listener.onPlayerError(error);
    }
}
