// Stands in for the native player engine behind VOPlayer's natives (the engine library is not in the tree). It keeps
// what the Java side hands it and answers from that; it reads the HLS playlist it is given when that is a file or a
// URL on this machine, and runs playback on the clock. It decodes and draws nothing. No licence ships and none is
// made: the SDK info leaves the expiry at -1 and Chromecast off.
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
import java.net.URI;
import java.util.Collections;
import java.util.List;

@Implements(value = VOPlayer.class, isInAndroidSdk = false)
public class ShadowVOPlayer {

    private static final String VERSION = "Robolectric stand-in VOPlayer-standin.1.0";
    private static final int FLAG_DRM_V2 = 4;
    private static final int SUBTITLE_TYPE_WEBVTT = 3;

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
            HlsPlaylist playlist = HlsPlaylist.read(localLocation(url));
            HlsPlaylist media = playlist.variants.isEmpty() ? playlist : HlsPlaylist.read(playlist.variants.get(0).uri.toString());
            variants = playlist.variants;
            audios = playlist.renditions("AUDIO");
            subtitles = playlist.renditions("SUBTITLES");
            duration = media.ended ? (int) media.durationMs() : 0;
            audioName = defaultName(audios);
            subtitleName = defaultName(subtitles);
        } catch (FileNotFoundException e) {
            post(100, VOPlayer.MEDIA_INFO_NETWORK, VOPlayer.MEDIA_INFO_NETWORK_NO_FILE);
            return;
        } catch (IOException | IllegalArgumentException e) {
            post(100, VOPlayer.MEDIA_INFO_NETWORK, VOPlayer.MEDIA_ERROR_NETWORK_BAD_URL);
            return;
        }
        opened = true;
        if (getVideoWidth() > 0) {
            post(5, getVideoWidth(), getVideoHeight());
        }
        post(1, 0, 0);
    }

    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123009() {
        if (!opened || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        post(200, VOPlayer.MEDIA_INFO_GENERIC, 8005); // playing
        if (!firstFrameShown) {
            firstFrameShown = true;
            post(200, VOPlayer.MEDIA_INFO_GENERIC, VOPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED);
        }
        scheduleEnd();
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
        post(4, 0, 0);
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
        if (find(audios, name) == null) {
            return -1;
        }
        audioName = name;
        return 0;
    }

    // subtitle tracks: HLS subtitles are WebVTT.
    @Implementation
    protected Object[] SqNfMPGDFGDHDZARDDEOUA12300eTracks() {
        VOSubtitleTrack[] result = new VOSubtitleTrack[subtitles.size()];
        for (int i = 0; i < result.length; i++) {
            HlsPlaylist.Rendition subtitle = subtitles.get(i);
            result[i] = new VOSubtitleTrack(subtitle.name, subtitle.language, SUBTITLE_TYPE_WEBVTT, subtitle.name.equals(subtitleName), 0);
        }
        return result;
    }

    @Implementation
    protected int SqNfMPGDFGDHDZARDDEOUA12300g(String name, int subType) {
        if (subType != SUBTITLE_TYPE_WEBVTT || find(subtitles, name) == null) {
            return -1;
        }
        subtitleName = name;
        return 0;
    }

    /** The location when it is a file or a URL on this machine; the stand-in reaches no other host. */
    private static String localLocation(String location) throws IOException {
        if (location == null) {
            throw new IOException("no data source");
        }
        if (!location.startsWith("/") && !location.startsWith("file:")) {
            String host = URI.create(location).getHost();
            if (host == null || !(host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]"))) {
                throw new IOException("not on this machine: " + location);
            }
        }
        return location;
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

    private int clamp(int value) {
        return duration > 0 ? Math.max(0, Math.min(value, duration)) : Math.max(0, value);
    }

    private int getPosition() {
        return playing ? clamp(position + (int) (SystemClock.uptimeMillis() - playingSince)) : position;
    }

    /** A live stream (duration 0) has no end. */
    private void scheduleEnd() {
        clock.removeCallbacks(end);
        if (duration > 0) {
            clock.postDelayed(end, duration - getPosition());
        }
    }

    private void reachEnd() {
        if (looping) {
            position = 0;
            playingSince = SystemClock.uptimeMillis();
            scheduleEnd();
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
