// Part of the native engine stand-ins (player and downloader): reads an HLS playlist from a file or a URL on
// this machine, as the engines read the streams they are given. It decodes no media and reaches no other host.
package com.telvanex.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylist {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** A variant of a master playlist (EXT-X-STREAM-INF). */
    public static final class Variant {
        public final int bandwidth;
        public final int width;
        public final int height;
        public final URI uri;

        Variant(Map<String, String> attributes, URI uri) {
            bandwidth = Integer.parseInt(attributes.getOrDefault("BANDWIDTH", "0"));
            String[] resolution = attributes.getOrDefault("RESOLUTION", "0x0").split("x");
            width = Integer.parseInt(resolution[0]);
            height = Integer.parseInt(resolution[1]);
            this.uri = uri;
        }
    }

    /** An alternative rendition of a master playlist (EXT-X-MEDIA): an audio or subtitle track. */
    public static final class Rendition {
        public final String type;
        public final String name;
        public final String language;
        public final boolean isDefault;
        public final URI uri;

        Rendition(Map<String, String> attributes, URI uri) {
            type = attributes.get("TYPE");
            name = attributes.getOrDefault("NAME", "");
            language = attributes.getOrDefault("LANGUAGE", "");
            isDefault = "YES".equals(attributes.get("DEFAULT"));
            this.uri = uri;
        }
    }

    /** A media segment (EXTINF). */
    public static final class Segment {
        public final double duration;
        public final URI uri;

        Segment(double duration, URI uri) {
            this.duration = duration;
            this.uri = uri;
        }
    }

    /** A key of the segments that follow it (EXT-X-KEY); a DRM system's key carries its init data in the URI. */
    public static final class Key {
        public final String keyFormat;
        public final URI uri;

        Key(Map<String, String> attributes, URI uri) {
            keyFormat = attributes.getOrDefault("KEYFORMAT", "identity");
            this.uri = uri;
        }
    }

    public final URI uri;
    public final List<Variant> variants = new ArrayList<>();
    public final List<Rendition> renditions = new ArrayList<>();
    public final List<Segment> segments = new ArrayList<>();
    public final List<Key> keys = new ArrayList<>();
    /** False for a live playlist, which has no EXT-X-ENDLIST. */
    public boolean ended;

    private HlsPlaylist(URI uri) {
        this.uri = uri;
    }

    /** Reads the playlist at the URL or path; IOException when it cannot be read or is no playlist. */
    public static HlsPlaylist read(String location) throws IOException {
        if (location == null) {
            throw new IOException("no data source");
        }
        URI uri = uri(location);
        String text = new String(fetch(uri), "UTF-8");
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + location);
        }
        HlsPlaylist playlist = new HlsPlaylist(uri);
        Map<String, String> pendingVariant = null;
        double pendingDuration = -1;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pendingVariant = attributes(line);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String mediaUri = attributes.get("URI");
                playlist.renditions.add(new Rendition(attributes, mediaUri == null ? null : uri.resolve(mediaUri)));
            } else if (line.startsWith("#EXT-X-KEY:")) {
                Map<String, String> attributes = attributes(line);
                String keyUri = attributes.get("URI");
                playlist.keys.add(new Key(attributes, keyUri == null ? null : uri.resolve(keyUri)));
            } else if (line.startsWith("#EXTINF:")) {
                pendingDuration = Double.parseDouble(line.substring(8).split(",")[0]);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.ended = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (pendingVariant != null) {
                    playlist.variants.add(new Variant(pendingVariant, uri.resolve(line)));
                    pendingVariant = null;
                } else if (pendingDuration >= 0) {
                    playlist.segments.add(new Segment(pendingDuration, uri.resolve(line)));
                    pendingDuration = -1;
                }
            }
        }
        return playlist;
    }

    /** The URI of a URL or an absolute path. */
    public static URI uri(String location) {
        return location.startsWith("/") ? new java.io.File(location).toURI() : URI.create(location);
    }

    /** The bytes at a file URI, or an http URI on this machine. */
    public static byte[] fetch(URI uri) throws IOException {
        String host = uri.getHost();
        if (!"file".equals(uri.getScheme())
                && (host == null || !(host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]")))) {
            throw new IOException("not on this machine: " + uri);
        }
        try (InputStream in = uri.toURL().openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** The renditions of one type: AUDIO or SUBTITLES. */
    public List<Rendition> renditions(String type) {
        List<Rendition> result = new ArrayList<>();
        for (Rendition rendition : renditions) {
            if (type.equals(rendition.type)) {
                result.add(rendition);
            }
        }
        return result;
    }

    /** The media playlist an engine starts with: this one, or the first variant's of a master playlist. */
    public HlsPlaylist firstMedia() throws IOException {
        return variants.isEmpty() ? this : read(variants.get(0).uri.toString());
    }

    /** Duration in ms: the sum of the segments. */
    public long durationMs() {
        double seconds = 0;
        for (Segment segment : segments) {
            seconds += segment.duration;
        }
        return Math.round(seconds * 1000);
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> result = new LinkedHashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            result.put(matcher.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
        }
        return result;
    }
}
