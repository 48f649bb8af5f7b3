package com.telvanex.voplayerdemo.database;

import java.io.Serializable;

/**
 * What the app keeps for one media id: download state, resume position and the subtitle and audio
 * choices made in the player. Serializable because media items carry it in intents and the store
 * writes it to disk.
 */
public class DatabaseInfo implements Serializable {
    /** 0 none, 1 downloaded, 2 downloading, 3 stopped */
    public int DlStatus = 0;
    public String DlLocalServerUrl = null;
    public int DLBitrate = 0;
    /** downloaded duration in ms while downloading, 100 once downloaded */
    public int DLProgress = 0;
    public int mediaDurationInMs = 0;
    public int lastPlaybackPosInMs = 0;
    public String associatedSubtitleFile = null;
    public String associatedTimedTextTrack = null;
    public int associatedTimedTextType = 0;
    public String associatedAudioTrack = null;
    /** comma separated track names */
    public String DLSelectedSubtitles = null;
    public String DLSelectedAudioTracks = null;
}
