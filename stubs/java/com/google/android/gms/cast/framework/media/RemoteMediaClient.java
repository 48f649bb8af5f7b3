// Stand-in for the Cast SDK's RemoteMediaClient and the receiver behind it: keeps the loaded media, its state and position.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo = null;
    private MediaStatus mediaStatus = null;
    /** Stream position in ms at positionTime, on the clock of SystemClock.elapsedRealtime(). */
    private long position = 0;
    private long positionTime = 0;

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        /**
         * This stub never calls onMetadataUpdated, not even after a load.
         */
        public void onMetadataUpdated() {
        }
    }

    public void registerCallback(Callback callback) {
        if (null != callback && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public boolean hasMediaSession() {
        return null != mediaStatus;
    }

    public int getPlayerState() {
        return (null == mediaStatus) ? MediaStatus.PLAYER_STATE_IDLE : mediaStatus.getPlayerState();
    }

    public boolean isPlaying() {
        return MediaStatus.PLAYER_STATE_PLAYING == getPlayerState();
    }

    public boolean isPaused() {
        return MediaStatus.PLAYER_STATE_PAUSED == getPlayerState();
    }

    public long getApproximateStreamPosition() {
        return isPlaying() ? position + (SystemClock.elapsedRealtime() - positionTime) : position;
    }

    public PendingResult<MediaChannelResult> load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        mediaStatus = null;
        setPosition(options.getPlayPosition());
        // Unlike the SDK's client, which sends the command to the receiver and reports back later,
        // this stub sets the new status, calls onStatusUpdated and returns a result that is
        // already complete, all before load returns.
        return update(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, options.getActiveTrackIds());
    }

    public PendingResult<MediaChannelResult> play() {
        return update(MediaStatus.PLAYER_STATE_PLAYING, activeTrackIds());
    }

    public PendingResult<MediaChannelResult> pause() {
        return update(MediaStatus.PLAYER_STATE_PAUSED, activeTrackIds());
    }

    public PendingResult<MediaChannelResult> seek(long position) {
        if (!hasMediaSession()) {
            return result(CommonStatusCodes.ERROR);
        }
        setPosition(position);
        return update(getPlayerState(), activeTrackIds());
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        return update(getPlayerState(), trackIds);
    }

    /**
     * The receiver unloads the media and goes idle.
     */
    public PendingResult<MediaChannelResult> stop() {
        if (!hasMediaSession()) {
            return result(CommonStatusCodes.ERROR);
        }
        setPosition(0);
        mediaInfo = null;
        mediaStatus = null;
        notifyStatus();
        return result(CommonStatusCodes.SUCCESS);
    }

    private long[] activeTrackIds() {
        return (null == mediaStatus) ? null : mediaStatus.getActiveTrackIds();
    }

    private void setPosition(long value) {
        position = value;
        positionTime = SystemClock.elapsedRealtime();
    }

    /**
     * Every command but load needs loaded media; the position runs on from where it is.
     */
    private PendingResult<MediaChannelResult> update(int playerState, long[] trackIds) {
        if (null == mediaInfo) {
            return result(CommonStatusCodes.ERROR);
        }
        setPosition(getApproximateStreamPosition());
        mediaStatus = new MediaStatus(playerState, trackIds);
        notifyStatus();
        return result(CommonStatusCodes.SUCCESS);
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    private static PendingResult<MediaChannelResult> result(int statusCode) {
        final Status status = new Status(statusCode);
        return PendingResults.immediatePendingResult(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
