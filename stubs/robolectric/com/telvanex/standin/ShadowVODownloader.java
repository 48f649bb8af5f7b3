// Stands in for the native downloader engine: the natives of com.telvanex.vodownloader.VODownloader. It keeps what
// the Java side hands it, reads the HLS playlist it is given (a file or a URL on this machine) for the variants and
// their audio and subtitle tracks, and on a thread of its own copies the chosen variant's playlists and segments
// into <download root>/<media id>/ for the local server, reporting speed, progress and completion as events.
package com.telvanex.standin;

import com.telvanex.vodownloader.VODownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(VODownloader.class)
public class ShadowVODownloader {

    // Event categories of VODownloader's EventHandler; the codes go in arg1.
    private static final int PREPARED = 0;
    private static final int INFO = 100;
    private static final int ERROR = 200;

    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]*)\"");

    /** A playlist being downloaded: the variant (type null) or an audio or subtitle track. */
    private static final class Track {
        final String type;
        final String name;
        final URI uri;
        final List<URI> files = new ArrayList<>();
        final Map<URI, Double> seconds = new HashMap<>();
        volatile double downloadedSeconds;

        Track(String type, String name, URI uri) {
            this.type = type;
            this.name = name;
            this.uri = uri;
        }
    }

    @RealObject
    private VODownloader downloader;

    private Object reference;
    private String mediaId;
    private String downloadRoot;
    private String localServerUrl;
    private String url;
    private volatile HlsPlaylist master;
    private volatile int durationMs;
    private volatile int quality;
    private volatile String[] audioNames = new String[0];
    private volatile String[] subtitleNames = new String[0];
    private volatile List<Track> tracks = Collections.emptyList();
    private volatile boolean running;
    private Thread worker;

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123004(Object downloaderReference, String cachePath, String mId) {
        reference = downloaderReference;
        mediaId = mId;
        ReflectionHelpers.setField(downloader, "mNativeContext", 1);
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123006() {
        stopWorker();
        ReflectionHelpers.setField(downloader, "mNativeContext", 0);
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300o(String path) {
        downloadRoot = path;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300p(String serverUrl) {
        localServerUrl = serverUrl;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300w(String dataSource) {
        url = dataSource;
    }

    /** Prepare: reads the playlist, then posts prepared, or the bad URL error when it cannot be read. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123007() {
        final String location = url;
        runOnWorker(() -> {
            try {
                HlsPlaylist playlist = HlsPlaylist.read(location);
                HlsPlaylist first = playlist.firstMedia();
                durationMs = first.ended ? (int) first.durationMs() : 0;
                master = playlist;
                post(PREPARED, 0, 0);
            } catch (IOException | RuntimeException e) {
                post(ERROR, VODownloader.DOWNLOADER_ERROR_BAD_URL, 0);
            }
        });
    }

    /** Number of qualities: the variants of a master playlist, or the one media playlist. */
    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300F() {
        return master == null ? 0 : Math.max(1, master.variants.size());
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300a(int index) {
        HlsPlaylist.Variant variant = variant(index);
        return variant == null ? 0 : variant.bandwidth;
    }

    @Implementation
    protected int[] nativeDL_getResolutionByIndex(int index) {
        HlsPlaylist.Variant variant = variant(index);
        return variant == null ? new int[] {0, 0} : new int[] {variant.width, variant.height};
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index) {
        if (index >= SqNfDlDGDFGDHDZARDDEOUA12300F()) {
            throw new IllegalArgumentException("no quality " + index);
        }
        quality = index;
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300b() {
        return SqNfDlDGDFGDHDZARDDEOUA12300a(quality);
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300e() {
        return durationMs;
    }

    /** Downloaded duration in ms: that of the variant's segments on disk. */
    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300c() {
        return downloadedMs(null, null);
    }

    @Implementation
    protected int SqNfDlDGDFGDHDZARDDEOUA12300d(String name) {
        return downloadedMs("AUDIO", name);
    }

    /** The URL the local server gives the downloaded copy of the playlist at. */
    @Implementation
    protected String SqNfDlDGDFGDHDZARDDEOUA12300q() {
        if (localServerUrl == null || url == null) {
            return null;
        }
        URI uri = URI.create(url);
        return localServerUrl + mediaId + "/" + localName(uri, uri);
    }

    @Implementation
    protected VODownloader.AudioTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA12300z() {
        List<HlsPlaylist.Rendition> renditions = renditions("AUDIO");
        VODownloader.AudioTrackInfo[] result = new VODownloader.AudioTrackInfo[renditions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new VODownloader.AudioTrackInfo();
            result[i].language = renditions.get(i).language;
            result[i].name = renditions.get(i).name;
            result[i].isDefault = renditions.get(i).isDefault;
        }
        return result;
    }

    @Implementation
    protected VODownloader.SubtitleTrackInfo[] SqNfDlDGDFGDHDZARDDEOUA123011() {
        List<HlsPlaylist.Rendition> renditions = renditions("SUBTITLES");
        VODownloader.SubtitleTrackInfo[] result = new VODownloader.SubtitleTrackInfo[renditions.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new VODownloader.SubtitleTrackInfo();
            result[i].language = renditions.get(i).language;
            result[i].name = renditions.get(i).name;
            result[i].isDefault = renditions.get(i).isDefault;
            result[i].downloadedDuration = downloadedMs("SUBTITLES", result[i].name);
        }
        return result;
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123010(String[] names) {
        audioNames = names.clone();
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123012(String[] names) {
        subtitleNames = names.clone();
    }

    /** Start: downloads the chosen quality and tracks, skipping the files already in the media's folder. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300x() {
        final HlsPlaylist playlist = master;
        if (playlist == null) {
            throw new IllegalStateException("not prepared");
        }
        if (durationMs == 0) {
            throw new UnsupportedOperationException("live stream");
        }
        final int index = quality;
        final String[] audio = audioNames;
        final String[] subtitles = subtitleNames;
        runOnWorker(() -> download(playlist, index, audio, subtitles));
    }

    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300y() {
        stopWorker();
    }

    /** Delete: stops and removes the media's folder. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123008() {
        stopWorker();
        delete(mediaFolder());
    }

    /** Offline key renewal: the engine holds no offline keys, and the licence server it would ask refuses. */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12301b() {
        post(INFO, VODownloader.DOWNLOADER_INFO_OFFLINE_NOT_ALLOWED, 0);
    }

    private void download(HlsPlaylist playlist, int index, String[] audio, String[] subtitles) {
        try {
            File folder = mediaFolder();
            folder.mkdirs();
            List<Track> chosen = new ArrayList<>();
            chosen.add(new Track(null, null, playlist.variants.isEmpty() ? playlist.uri : playlist.variants.get(index).uri));
            for (HlsPlaylist.Rendition rendition : playlist.renditions) {
                List<String> names = Arrays.asList("AUDIO".equals(rendition.type) ? audio : subtitles);
                // With no audio track chosen, the default one comes, as a player needs one.
                boolean wanted = names.contains(rendition.name)
                        || (names.isEmpty() && "AUDIO".equals(rendition.type) && rendition.isDefault);
                if (rendition.uri != null && wanted) {
                    chosen.add(new Track(rendition.type, rendition.name, rendition.uri));
                }
            }
            tracks = chosen;
            Set<URI> kept = new HashSet<>();
            int rounds = 0;
            for (Track track : chosen) {
                if (!running) {
                    return;
                }
                kept.add(track.uri);
                for (HlsPlaylist.Segment segment : HlsPlaylist.read(track.uri.toString()).segments) {
                    track.seconds.put(segment.uri, segment.duration);
                }
                write(folder, localName(playlist.uri, track.uri), localCopy(playlist.uri, track.uri, null, track.files));
                rounds = Math.max(rounds, track.files.size());
            }
            if (!playlist.variants.isEmpty()) {
                write(folder, localName(playlist.uri, playlist.uri), localCopy(playlist.uri, playlist.uri, kept, null));
            }
            // The tracks' files go by turns, so what is downloaded plays with all its tracks.
            long bytes = 0;
            long startNanos = System.nanoTime();
            for (int i = 0; i < rounds; i++) {
                for (Track track : chosen) {
                    if (!running) {
                        return;
                    }
                    if (i < track.files.size()) {
                        URI file = track.files.get(i);
                        bytes += copy(file, new File(folder, localName(playlist.uri, file)));
                        track.downloadedSeconds += track.seconds.getOrDefault(file, 0.0);
                    }
                }
                long elapsedMs = Math.max(1, (System.nanoTime() - startNanos) / 1000000);
                post(INFO, VODownloader.DOWNLOADER_INFO_DOWNLOAD_SPEED, (int) Math.min(Integer.MAX_VALUE, bytes * 8000 / elapsedMs));
                post(INFO, VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS, downloadedMs(null, null));
            }
            post(INFO, VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED, 0);
        } catch (IOException | RuntimeException e) {
            if (running) {
                post(ERROR, VODownloader.DOWNLOADER_ERROR_NETWORK_BROKEN, 0);
            }
        }
    }

    /**
     * The playlist's text for the media's folder, each file it names turned into its local name. Of a master
     * playlist (kept not null) only the playlists in kept stay; a media playlist's files are added to files.
     */
    private static String localCopy(URI base, URI uri, Set<URI> kept, List<URI> files) throws IOException {
        StringBuilder out = new StringBuilder();
        String variantTag = null;
        for (String line : new String(HlsPlaylist.fetch(uri), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantTag = line;
                continue;
            }
            Matcher attribute = URI_ATTRIBUTE.matcher(line);
            boolean isUriLine = !line.isEmpty() && !line.startsWith("#");
            URI file = isUriLine ? uri.resolve(line.trim()) : attribute.find() ? uri.resolve(attribute.group(1)) : null;
            if (file != null && ("http".equals(file.getScheme()) || "https".equals(file.getScheme())
                    || "file".equals(file.getScheme()))) {
                if (kept != null && !kept.contains(file)) {
                    variantTag = null;
                    continue;
                }
                if (files != null) {
                    files.add(file);
                }
                String name = localName(base, file);
                line = isUriLine ? name : line.substring(0, attribute.start(1)) + name + line.substring(attribute.end(1));
                if (variantTag != null) {
                    out.append(variantTag).append('\n');
                    variantTag = null;
                }
            }
            out.append(line).append('\n');
        }
        return out.toString();
    }

    /** The flat name a file gets in the media's folder: its path beside the master playlist. */
    private static String localName(URI base, URI uri) {
        URI relative = base.resolve(".").relativize(uri);
        String path = relative.isAbsolute() ? uri.getPath() : relative.getPath();
        return path.replaceAll("^/+", "").replace('/', '_');
    }

    /** Copies the file unless it is there already; the bytes copied. */
    private static long copy(URI uri, File target) throws IOException {
        if (target.exists()) {
            return 0;
        }
        byte[] data = HlsPlaylist.fetch(uri);
        File part = new File(target.getPath() + ".part");
        Files.write(part.toPath(), data);
        Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return data.length;
    }

    private static void write(File folder, String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private File mediaFolder() {
        return new File(downloadRoot, mediaId);
    }

    private HlsPlaylist.Variant variant(int index) {
        HlsPlaylist playlist = master;
        return playlist == null || index < 0 || index >= playlist.variants.size() ? null : playlist.variants.get(index);
    }

    private List<HlsPlaylist.Rendition> renditions(String type) {
        HlsPlaylist playlist = master;
        return playlist == null ? Collections.emptyList() : playlist.renditions(type);
    }

    private int downloadedMs(String type, String name) {
        for (Track track : tracks) {
            if (type == null ? track.type == null : type.equals(track.type) && name.equals(track.name)) {
                return (int) Math.round(track.downloadedSeconds * 1000);
            }
        }
        return 0;
    }

    private synchronized void runOnWorker(Runnable work) {
        stopWorker();
        running = true;
        worker = new Thread(work, "VODownloader engine " + mediaId);
        worker.setDaemon(true);
        worker.start();
    }

    /** Stops the engine's thread after the file it is at, and waits for it. */
    private synchronized void stopWorker() {
        running = false;
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(VODownloader.class, "postEventFromNative",
                ClassParameter.from(Object.class, reference), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
