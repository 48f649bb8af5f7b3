// Stands in for the native player engine behind VOPlayer's natives (the engine library is not in the tree). It keeps
// what the Java side hands it and answers from that; it reads the HLS playlist it is given when that is a file or a
// URL on this machine, and runs playback on the clock. It decodes and draws nothing. A stream with a Widevine key
// (EXT-X-KEY) stops at the DRM step (info 3003) and hands the key's PSSH to the Java side, which gets the DRM
// licence. No licence ships and none is made: the SDK info leaves the expiry at -1 and Chromecast off.
// The cues of the chosen WebVTT track or opened subtitle file (WebVTT or SubRip) come as subtitle events on the clock.
// A live playlist starts at its live edge, which the position does not pass; when the Java side forces event
// playlists, it is reported as one. A VAST request or a secondary content at 0 on this machine plays as a linear ad
// before the content. With ID3 retrieval on, the tag a segment of the media playlist begins with is handed on as
// playback reaches the segment, and again after a seek.
package com.telvanex.standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telvanex.voplayer.VOAlternateInfo;
import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSubtitleTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = VOPlayer.class, isInAndroidSdk = false)
public class ShadowVOPlayer {

    private static final String VERSION = "Robolectric stand-in VOPlayer-standin.1.0";
    private static final int FLAG_DRM_V2 = 4;
    private static final int SUBTITLE_TYPE_WEBVTT = 3;
    private static final String WIDEVINE_KEY_FORMAT = "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final int INFO_DRM_STEP = 3003;
    private static final int SUBTITLE_TYPE_FILE = 1;
    private static final int SUBTITLE_FORMAT_UTF8 = 2;
    private static final int AD_REQUEST_VAST_URI = 0;
    private static final Pattern LINEAR = Pattern.compile("<Linear\\b([^>]*)>(.*?)</Linear>", Pattern.DOTALL);
    private static final Pattern SKIP_OFFSET = Pattern.compile("skipoffset=\"([^\"]*)\"");
    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*([^<]*?)\\s*</Duration>");
    private static final Pattern CLICK_THROUGH = Pattern.compile(
            "<ClickThrough[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:]]>)?\\s*</ClickThrough>", Pattern.DOTALL);
    private static final Pattern CUE_TIMES = Pattern.compile(
            "(?:(\\d+):)?(\\d+):(\\d+)[.,](\\d{3})\\s+-->\\s+(?:(\\d+):)?(\\d+):(\\d+)[.,](\\d{3})");

    /** A subtitle cue: from and to (ms) and its text. */
    private static final class Cue {
        final int start;
        final int end;
        final String text;

        Cue(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /** A linear ad played before the content: a VAST creative (info 11000) or a secondary content (info 10000). */
    private static final class Ad {
        final boolean vast;
        final int duration;
        /** From the ad's start (ms); -1: it cannot be skipped. */
        final int skipOffset;
        final String clickThrough;

        Ad(boolean vast, int duration, int skipOffset, String clickThrough) {
            this.vast = vast;
            this.duration = duration;
            this.skipOffset = skipOffset;
            this.clickThrough = clickThrough;
        }
    }

    @RealObject
    private VOPlayer player;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            reachEnd();
        }
    };
    private Object playerReference;
    private String url;
    private List<HlsPlaylist.Variant> variants = Collections.emptyList();
    private List<HlsPlaylist.Rendition> audios = Collections.emptyList();
    private List<HlsPlaylist.Rendition> subtitles = Collections.emptyList();
    private boolean opened;
    private int duration;
    private int chosenAlternate = -1;
    private String audioName;
    private String subtitleName;
    private boolean playing;
    private boolean firstFrameShown;
    private boolean looping;
    private int position;
    private long playingSince;
    /** The PSSH box of the stream's Widevine key; null when the stream carries none. */
    private byte[] widevineHeader;
    private final Runnable cueClock = new Runnable() {
        @Override
        public void run() {
            showCues();
        }
    };
    /** Cues of the chosen subtitle track; the one on screen (-1: none) is its index, the subtitle id. */
    private List<Cue> cues = Collections.emptyList();
    private int shownCue = -1;
    private boolean subtitlesVisible = true;
    /** The opened subtitle file's track name and cues. */
    private String subtitleFile;
    private List<Cue> fileCues = Collections.emptyList();
    /** Length of the listed segments (ms): the seekable range, and for live the live edge. */
    private int listed;
    private boolean eventPlaylistForced;
    private int videoExperience;
    private int audioBoosterMode;
    private final Map<Integer, Integer> debugLevels = new HashMap<>();
    /** The ads still to play before the content, the one playing (null: the content) and the content's position meanwhile. */
    private final List<Ad> ads = new ArrayList<>();
    private Ad ad;
    private int contentPosition;
    private final Runnable skipClock = new Runnable() {
        @Override
        public void run() {
            showSkip();
        }
    };
    /** The playing media playlist, the ID3 tags its segments begin with (by start, ms; read when first needed) and the last one handed on. */
    private HlsPlaylist media;
    private TreeMap<Integer, byte[]> id3Tags;
    private byte[] id3Tag;
    private boolean id3Enabled;
    private final Runnable id3Clock = new Runnable() {
        @Override
        public void run() {
            showId3Tag();
        }
    };

    // setup: keeps the weak reference events go back through; a non-zero context lets the Java side handle them.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300z(Object mediaplayer_this, String dataDir) {
        playerReference = mediaplayer_this;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
    }

    // SDK info: the stand-in's version only; expiry and Chromecast flag stay as the Java side set them.
    @Implementation
    protected static void SqNfMPGDFGDHDZARDDEOUA123021(String licensePath) {
        ReflectionHelpers.setStaticField(VOPlayer.class, "mSDKVersionStatic", VERSION);
    }

    @Implementation
    protected static boolean SqNfMPGDFGDHDZARDDEOUA12301s(int flag) {
        return flag == FLAG_DRM_V2;
    }

    // benchmark: nothing to measure here; it completes when the files folder it reports into exists.
    @Implementation
    protected static boolean SqNfMPGDFGDHDZARDDEOUA12302f(String libraryName, String filesDirPath, int screenWidth, int screenHeight, boolean fullBenchForced) {
        return new File(filesDirPath).isDirectory();
    }

    // codec type: software decoding, so no texture has to become available.
    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12302h(Object systemInfo, boolean dynamic) {
        return VOPlayer.CODECS_TYPE_SW;
    }

    // data source
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123003(String streamURL) {
        url = streamURL;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123006() {
        ReflectionHelpers.setField(player, "mStreamURL", url);
    }

    // open: reads the playlist, then posts video size and prepared, or the network error the Java side maps.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123008() {
        try {
            HlsPlaylist playlist = HlsPlaylist.read(url);
            media = playlist.firstMedia();
            variants = playlist.variants;
            audios = playlist.renditions("AUDIO");
            subtitles = playlist.renditions("SUBTITLES");
            listed = (int) media.durationMs();
            duration = media.ended ? listed : 0;
            position = media.ended ? 0 : listed;
            // the tracks chosen before it opened, when the stream has them
            audioName = find(audios, audioName) != null ? audioName : defaultName(audios);
            subtitleName = find(subtitles, subtitleName) != null ? subtitleName : defaultName(subtitles);
            cues = subtitleName == null ? Collections.<Cue>emptyList() : trackCues(find(subtitles, subtitleName));
            widevineHeader = widevineHeader(media);
        } catch (FileNotFoundException e) {
            post(100, VOPlayer.MEDIA_INFO_NETWORK, VOPlayer.MEDIA_INFO_NETWORK_NO_FILE);
            return;
        } catch (IOException | IllegalArgumentException e) {
            post(100, VOPlayer.MEDIA_INFO_NETWORK, VOPlayer.MEDIA_ERROR_NETWORK_BAD_URL);
            return;
        }
        if (widevineHeader != null) {
            // DRM step: the Java side reads the PSSH and gets the licence; a failure comes back through 12303c.
            post(200, VOPlayer.MEDIA_INFO_DRM, INFO_DRM_STEP);
            return;
        }
        opened = true;
        if (getVideoWidth() > 0) {
            post(5, getVideoWidth(), getVideoHeight());
        }
        if (duration == 0 && eventPlaylistForced) {
            post(200, VOPlayer.MEDIA_INFO_HTTP_STREAMING, VOPlayer.MEDIA_INFO_EVENT_PLAYLIST_START);
        }
        post(1, 0, 0);
        post(3, 100, 0); // buffered what it needs to start
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123009() {
        if (!opened || playing) {
            return;
        }
        playing = true;
        if (ad == null && duration > 0 && position >= duration) {
            position = 0; // started after the end: plays again from the start
        }
        playingSince = SystemClock.uptimeMillis();
        post(200, VOPlayer.MEDIA_INFO_GENERIC, 8005); // playing
        if (ad != null) {
            scheduleEnd();
            showSkip();
        } else if (!ads.isEmpty()) {
            beginAd();
        } else {
            playContent();
        }
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123009At(double value) {
        SqNfMPGDFGDHDZARDDEOUA12300m();
        position = clamp((int) value);
        SqNfMPGDFGDHDZARDDEOUA123009();
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300m() {
        position = getPosition();
        playing = false;
        clock.removeCallbacks(end);
        clock.removeCallbacks(cueClock);
        clock.removeCallbacks(skipClock);
        clock.removeCallbacks(id3Clock);
    }

    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12300n() {
        return playing;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300O() {
        return getPosition();
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300r() {
        return duration;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300c(int msec) {
        position = clamp(msec);
        playingSince = SystemClock.uptimeMillis();
        if (playing) {
            scheduleEnd();
        }
        showCues();
        id3Tag = null; // the segment reached is fetched again: its tag is handed on again
        showId3Tag();
        post(4, 0, 0);
        post(3, 100, 0); // buffered from the new position
    }

    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12303u() {
        return opened;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300v(boolean isLooping) {
        looping = isLooping;
    }

    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12300w() {
        return looping;
    }

    // reset
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300t() {
        clock.removeCallbacks(end);
        url = null;
        variants = Collections.emptyList();
        audios = Collections.emptyList();
        subtitles = Collections.emptyList();
        opened = playing = firstFrameShown = looping = false;
        duration = position = 0;
        chosenAlternate = -1;
        audioName = subtitleName = null;
        widevineHeader = null;
        clock.removeCallbacks(cueClock);
        cues = fileCues = Collections.emptyList();
        shownCue = -1;
        subtitleFile = null;
        listed = 0;
        clock.removeCallbacks(skipClock);
        clock.removeCallbacks(id3Clock);
        ads.clear();
        ad = null;
        media = null;
        id3Tags = null;
        id3Tag = null;
    }

    // release: nothing more reaches the Java side.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300s() {
        SqNfMPGDFGDHDZARDDEOUA12300t();
        ReflectionHelpers.setField(player, "mNativeContext", 0);
    }

    // video size and aspect ratio of the alternate in use
    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123013() {
        return getVideoWidth();
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123015() {
        return getVideoHeight();
    }

    @Implementation
    protected float SqNfMPGDFGDHDZARDDEOUA123017() {
        return getVideoHeight() > 0 ? (float) getVideoWidth() / getVideoHeight() : 0;
    }

    // alternates: -1 is automatic, which keeps to the first listed alternate.
    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12301z() {
        VOAlternateInfo[] result = new VOAlternateInfo[variants.size()];
        for (int i = 0; i < result.length; i++) {
            HlsPlaylist.Variant variant = variants.get(i);
            result[i] = new VOAlternateInfo(variant.bandwidth, variant.width, variant.height, i == currentAlternate());
        }
        return result;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123020(int alternateIndex) {
        if (alternateIndex < -1 || alternateIndex >= variants.size()) {
            return -1;
        }
        int previous = currentAlternate();
        chosenAlternate = alternateIndex;
        if (opened && previous != currentAlternate()) {
            post(200, VOPlayer.MEDIA_INFO_HTTP_STREAMING, VOPlayer.MEDIA_INFO_ALTERNATE_CHANGE);
            post(5, getVideoWidth(), getVideoHeight());
        }
        return 0;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12301e() {
        return variants.isEmpty() ? 0 : variants.get(currentAlternate()).bandwidth;
    }

    // audio tracks
    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12301x() {
        VOAudioTrack[] result = new VOAudioTrack[audios.size()];
        for (int i = 0; i < result.length; i++) {
            HlsPlaylist.Rendition audio = audios.get(i);
            result[i] = new VOAudioTrack(audio.name, audio.language, null, audio.name.equals(audioName), audio.isDefault);
        }
        return result;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12301y(String name) {
        if (opened && find(audios, name) == null) {
            return -1;
        }
        audioName = name;
        return 0;
    }

    // subtitle tracks: HLS subtitles are WebVTT; an opened subtitle file adds a track of its own.
    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() {
        VOSubtitleTrack[] result = new VOSubtitleTrack[subtitles.size() + (subtitleFile == null ? 0 : 1)];
        for (int i = 0; i < subtitles.size(); i++) {
            HlsPlaylist.Rendition subtitle = subtitles.get(i);
            result[i] = new VOSubtitleTrack(subtitle.name, subtitle.language, SUBTITLE_TYPE_WEBVTT, subtitle.name.equals(subtitleName), 0);
        }
        if (subtitleFile != null) {
            result[subtitles.size()] = new VOSubtitleTrack(subtitleFile, "", SUBTITLE_TYPE_FILE, subtitleFile.equals(subtitleName), 0);
        }
        return result;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300g(String name, int subType) {
        if (subType == SUBTITLE_TYPE_FILE && name.equals(subtitleFile)) {
            subtitleName = name;
            setCues(fileCues);
            return 0;
        }
        if (subType != SUBTITLE_TYPE_WEBVTT || (opened && find(subtitles, name) == null)) {
            return -1;
        }
        subtitleName = name;
        if (opened) {
            setCues(trackCues(find(subtitles, name)));
        }
        return 0;
    }

    // subtitle file: open, close
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300h(String filePath) throws IOException {
        fileCues = cues(new String(HlsPlaylist.fetch(new File(filePath).toURI()), StandardCharsets.UTF_8));
        subtitleFile = new File(filePath).getName();
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300i() {
        if (subtitleFile != null && subtitleFile.equals(subtitleName)) {
            subtitleName = null;
            setCues(Collections.<Cue>emptyList());
        }
        subtitleFile = null;
    }

    // subtitle visibility
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300j(boolean isOn) {
        subtitlesVisible = isOn;
        showCues();
    }

    // the text of a subtitle event's cue (its id), as UTF-8
    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA12300e(Object handle, int position) {
        if (position < 0 || position >= cues.size()) {
            return false;
        }
        ReflectionHelpers.setField(handle, "format", SUBTITLE_FORMAT_UTF8);
        ReflectionHelpers.setField(handle, "rawText", cues.get(position).text.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    // seekable range: the listed segments
    @Implementation
    protected int[] SqNfMPGDFGDHDZARDDEOUA12302e() {
        return opened ? new int[] {0, listed, listed} : null;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123022(boolean enable) {
        eventPlaylistForced = enable;
    }

    // video experience: a stream with video can have it; the config packs the mode above the low byte.
    @Implementation
    protected boolean SqNfMPGDFGDHDZARDDEOUA123026() {
        return opened && getVideoWidth() > 0;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123023(int videoExperienceConfig) {
        videoExperience = videoExperienceConfig;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123025() {
        return videoExperience >> 8;
    }

    // audio booster (engine 1): the mode while on, 0 while off
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123038(int engine, boolean isOn, int mode) {
        audioBoosterMode = isOn ? mode : 0;
    }

    // log level of a module (both by ordinal)
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123035(int module, int value) {
        debugLevels.put(module, value);
    }

    // PSSH of the audio (123030) and video (123032) tracks: the segments are muxed, so both share the stream's key.
    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123030Size() {
        return widevineHeader == null ? 0 : widevineHeader.length;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123030(Buffer buffer, int bufferSize) {
        ((ByteBuffer) buffer).duplicate().put(widevineHeader, 0, bufferSize);
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123032Size() {
        return SqNfMPGDFGDHDZARDDEOUA123030Size();
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123032(Buffer buffer, int bufferSize) {
        SqNfMPGDFGDHDZARDDEOUA123030(buffer, bufferSize);
    }

    // DRM error from the Java side (e.g. the licence step failed): the engine reports it; the stream stays unopened.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12303c(int errorCode) {
        post(100, VOPlayer.MEDIA_ERROR_DRM, errorCode);
    }

    // ad request: a VAST document on this machine brings its linear ad; anything else (e.g. a VMAP) brings none.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12302w(String uri, int type) {
        if (type != AD_REQUEST_VAST_URI) {
            return;
        }
        try {
            Matcher linear = LINEAR.matcher(new String(HlsPlaylist.fetch(HlsPlaylist.uri(uri)), StandardCharsets.UTF_8));
            if (linear.find()) {
                Matcher duration = DURATION.matcher(linear.group(2));
                Matcher skipOffset = SKIP_OFFSET.matcher(linear.group(1));
                Matcher clickThrough = CLICK_THROUGH.matcher(linear.group(2));
                int length = duration.find() ? vastTime(duration.group(1), 0) : 0;
                ads.add(new Ad(true, length, skipOffset.find() ? vastTime(skipOffset.group(1), length) : -1,
                        clickThrough.find() ? clickThrough.group(1) : null));
            }
        } catch (IOException | IllegalArgumentException e) {
            // not on this machine, or no VAST: no ad
        }
    }

    // secondary content: a stream on this machine at position 0 plays before the content.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123002(Object secondaryContent) {
        String uri = ReflectionHelpers.getField(secondaryContent, "uri");
        int at = ReflectionHelpers.getField(secondaryContent, "position");
        boolean skippable = ReflectionHelpers.getField(secondaryContent, "skippable");
        try {
            if (at == 0) {
                ads.add(new Ad(false, (int) HlsPlaylist.read(uri).firstMedia().durationMs(), skippable ? 0 : -1, null));
            }
        } catch (IOException | IllegalArgumentException e) {
            // not on this machine: nothing to insert
        }
    }

    // skip: the playing ad ends once it may be skipped.
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12302x() {
        if (ad != null && ad.skipOffset >= 0 && getPosition() >= ad.skipOffset) {
            endAd();
        }
    }

    // click-through of the playing ad
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12302y() {
        ReflectionHelpers.setField(player, "mClickThroughURL", ad == null ? null : ad.clickThrough);
    }

    // ID3 retrieval, and the last tag handed on
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123028(boolean enabled) {
        id3Enabled = enabled;
        id3Tag = null;
        showId3Tag();
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA123029Size() {
        return id3Tag == null ? 0 : id3Tag.length;
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123029(Buffer buffer, int bufferSize) {
        ((ByteBuffer) buffer).duplicate().put(id3Tag, 0, bufferSize);
    }

    /** A VAST time, HH:MM:SS(.mmm), in ms; a skip offset may also be a percentage of the duration. */
    private static int vastTime(String time, int duration) {
        if (time.endsWith("%")) {
            return (int) (duration * Double.parseDouble(time.substring(0, time.length() - 1)) / 100);
        }
        String[] parts = time.split(":");
        return (int) Math.round(((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }

    /** The ID3v2 tags the segments begin with, by the segment's start (ms); a segment that cannot be read has none. */
    private static TreeMap<Integer, byte[]> id3Tags(HlsPlaylist playlist) {
        TreeMap<Integer, byte[]> result = new TreeMap<>();
        double start = 0;
        for (HlsPlaylist.Segment segment : playlist.segments) {
            try {
                byte[] data = HlsPlaylist.fetch(segment.uri);
                if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                    // the header, then the frames (a syncsafe size) and a footer when its flag is set
                    int size = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | data[9] & 0x7F)
                            + ((data[5] & 0x10) != 0 ? 10 : 0);
                    result.put((int) Math.round(start * 1000), Arrays.copyOf(data, Math.min(size, data.length)));
                }
            } catch (IOException e) {
                // no tag
            }
            start += segment.duration;
        }
        return result;
    }

    /** The Widevine key's PSSH box, which HLS carries base64-encoded in a data URI. */
    private static byte[] widevineHeader(HlsPlaylist playlist) {
        for (HlsPlaylist.Key key : playlist.keys) {
            if (WIDEVINE_KEY_FORMAT.equals(key.keyFormat) && key.uri != null && "data".equals(key.uri.getScheme())) {
                String data = key.uri.getSchemeSpecificPart();
                return Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
            }
        }
        return null;
    }

    /** The cues of a WebVTT track's segments; none when they cannot be read. */
    private static List<Cue> trackCues(HlsPlaylist.Rendition track) {
        List<Cue> result = new ArrayList<>();
        try {
            for (HlsPlaylist.Segment segment : HlsPlaylist.read(track.uri.toString()).segments) {
                result.addAll(cues(new String(HlsPlaylist.fetch(segment.uri), StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            return Collections.emptyList();
        }
        return result;
    }

    /** The cues of a WebVTT or SubRip text: a line of times, then the lines of text up to a blank line. */
    private static List<Cue> cues(String text) {
        List<Cue> result = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher times = CUE_TIMES.matcher(lines[i]);
            if (times.find()) {
                StringBuilder cueText = new StringBuilder();
                for (int j = i + 1; j < lines.length && !lines[j].trim().isEmpty(); j++) {
                    cueText.append(cueText.length() > 0 ? "\n" : "").append(lines[j]);
                }
                result.add(new Cue(ms(times, 1), ms(times, 5), cueText.toString()));
            }
        }
        return result;
    }

    /** The time (ms) of the cue line's groups from the first: hours (optional), minutes, seconds, milliseconds. */
    private static int ms(Matcher times, int first) {
        int hours = times.group(first) == null ? 0 : Integer.parseInt(times.group(first));
        int seconds = (hours * 60 + Integer.parseInt(times.group(first + 1))) * 60 + Integer.parseInt(times.group(first + 2));
        return seconds * 1000 + Integer.parseInt(times.group(first + 3));
    }

    /** Takes the cues of another track: the one on screen ends first. */
    private void setCues(List<Cue> trackCues) {
        if (shownCue >= 0) {
            post(200, VOPlayer.MEDIA_INFO_SUBTITLE_END, shownCue);
            shownCue = -1;
        }
        cues = trackCues;
        showCues();
    }

    /** Begins or ends the cue at the position, and while playing comes back at the next cue's start or end. */
    private void showCues() {
        clock.removeCallbacks(cueClock);
        int now = getPosition();
        int current = -1;
        int next = Integer.MAX_VALUE;
        for (int i = 0; subtitlesVisible && i < cues.size(); i++) {
            Cue cue = cues.get(i);
            if (cue.start <= now && now < cue.end) {
                current = i;
            }
            next = Math.min(next, cue.start > now ? cue.start : cue.end > now ? cue.end : Integer.MAX_VALUE);
        }
        if (current != shownCue) {
            if (shownCue >= 0) {
                post(200, VOPlayer.MEDIA_INFO_SUBTITLE_END, shownCue);
            }
            if (current >= 0) {
                post(200, VOPlayer.MEDIA_INFO_SUBTITLE_BEGIN, current);
            }
            shownCue = current;
        }
        if (playing && next != Integer.MAX_VALUE) {
            clock.postDelayed(cueClock, next - now);
        }
    }

    private static String defaultName(List<HlsPlaylist.Rendition> renditions) {
        for (HlsPlaylist.Rendition rendition : renditions) {
            if (rendition.isDefault) {
                return rendition.name;
            }
        }
        return null;
    }

    private static HlsPlaylist.Rendition find(List<HlsPlaylist.Rendition> renditions, String name) {
        for (HlsPlaylist.Rendition rendition : renditions) {
            if (rendition.name.equals(name)) {
                return rendition;
            }
        }
        return null;
    }

    private int currentAlternate() {
        return chosenAlternate >= 0 ? chosenAlternate : 0;
    }

    private int getVideoWidth() {
        return variants.isEmpty() ? 0 : variants.get(currentAlternate()).width;
    }

    private int getVideoHeight() {
        return variants.isEmpty() ? 0 : variants.get(currentAlternate()).height;
    }

    /** Within the playing ad, the VOD, or a live stream's seekable range. */
    private int clamp(int value) {
        return Math.max(0, Math.min(value, ad != null ? ad.duration : duration > 0 ? duration : listed));
    }

    private int getPosition() {
        return playing ? clamp(position + (int) (SystemClock.uptimeMillis() - playingSince)) : position;
    }

    /** A live stream (duration 0) has no end. */
    private void scheduleEnd() {
        clock.removeCallbacks(end);
        if (ad != null || duration > 0) {
            clock.postDelayed(end, (ad != null ? ad.duration : duration) - getPosition());
        }
    }

    /** The content plays: the bitrate of the HTTP segments it fetches, its first frame once, its cues and tags. */
    private void playContent() {
        if (url.startsWith("http")) {
            post(200, VOPlayer.MEDIA_INFO_HTTP_STREAMING, VOPlayer.MEDIA_INFO_CURRENT_BITRATE);
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            post(200, VOPlayer.MEDIA_INFO_GENERIC, VOPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED);
        }
        scheduleEnd();
        showCues();
        showId3Tag();
    }

    /** The next ad plays from its start while the content waits at its position. */
    private void beginAd() {
        ad = ads.remove(0);
        contentPosition = position;
        position = 0;
        playingSince = SystemClock.uptimeMillis();
        if (ad.vast) {
            post(200, VOPlayer.MEDIA_INFO_VAST, VOPlayer.MEDIA_INFO_VAST_ADVERTISEMENT);
        } else {
            post(200, VOPlayer.MEDIA_INFO_CONTENT_INSERTION, VOPlayer.MEDIA_INFO_SECONDARY_CONTENT_STARTED);
        }
        post(200, VOPlayer.MEDIA_INFO_GENERIC, VOPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED);
        scheduleEnd();
        showSkip();
    }

    /** The ad ends; the next ad or the content plays on if it was playing. */
    private void endAd() {
        if (ad.vast) {
            post(200, VOPlayer.MEDIA_INFO_VAST, VOPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT);
        } else {
            post(200, VOPlayer.MEDIA_INFO_CONTENT_INSERTION, VOPlayer.MEDIA_INFO_PRIMARY_CONTENT_STARTED);
        }
        ad = null;
        position = contentPosition;
        clock.removeCallbacks(skipClock);
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            if (ads.isEmpty()) {
                playContent();
            } else {
                beginAd();
            }
        }
    }

    /** The seconds left until the playing ad may be skipped, each second while it plays, down to 0. */
    private void showSkip() {
        clock.removeCallbacks(skipClock);
        if (ad == null || ad.skipOffset < 0) {
            return;
        }
        int left = Math.max(0, ad.skipOffset - getPosition());
        int seconds = (left + 999) / 1000;
        post(200, VOPlayer.MEDIA_INFO_VAST_SKIPPABLE_IN_SEC, seconds);
        if (playing && seconds > 0) {
            clock.postDelayed(skipClock, left - (seconds - 1) * 1000);
        }
    }

    /** Hands on the tag of the segment playback has reached, and while playing comes back at the next tag. */
    private void showId3Tag() {
        clock.removeCallbacks(id3Clock);
        if (!id3Enabled || media == null || ad != null) {
            return;
        }
        if (id3Tags == null) {
            id3Tags = id3Tags(media);
        }
        int now = getPosition();
        Map.Entry<Integer, byte[]> reached = id3Tags.floorEntry(now);
        if (reached != null && reached.getValue() != id3Tag) {
            id3Tag = reached.getValue();
            post(200, VOPlayer.MEDIA_INFO_HTTP_STREAMING, VOPlayer.MEDIA_INFO_NEW_METADATA_ID3);
        }
        Integer next = id3Tags.higherKey(now);
        if (playing && next != null) {
            clock.postDelayed(id3Clock, next - now);
        }
    }

    private void reachEnd() {
        if (ad != null) {
            endAd();
            return;
        }
        if (looping) {
            position = 0;
            playingSince = SystemClock.uptimeMillis();
            playContent();
            return;
        }
        position = duration;
        playing = false;
        post(2, 0, 0);
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(VOPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, playerReference), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2), ClassParameter.from(Object.class, null));
    }
}
