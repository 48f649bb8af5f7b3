/*
 * Extracts a fixed set of ID3v2.3/2.4 frame values from a byte buffer into fields that the getters
 * return. parse walks each consecutive tag and steps over an extended header. It hands every frame
 * body to readFrame, which takes the text encoding from the body's first byte and uses findEnd,
 * skipTerminated and decode to cut out the wanted string or image bytes. Fields are never reset,
 * so a frame missing from a later buffer keeps the value an earlier parse set.
 */
package com.telvanex.voplayerdemo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the ID3v2 (2.3 / 2.4) tags of a stream's timed metadata: artist (TPE1), title (TIT2),
 * user text (TXXX value), private frame owner (PRIV), encapsulated object as text (GEOB) and
 * attached picture (APIC).
 */
public class LVID3MetadataParser {
    private static final String TAG = "LVID3MetadataParser";
    /**
     * Indexed by the ID3 text-encoding byte: 0 Latin-1, 1 UTF-16 with byte-order mark, 2 UTF-16BE,
     * 3 UTF-8.
     */
    private static final Charset[] ENCODINGS = {
            Charset.forName("ISO-8859-1"), Charset.forName("UTF-16"),
            Charset.forName("UTF-16BE"), Charset.forName("UTF-8")};

    private String artist = null;
    private String title = null;
    private String textInfo = null;
    private String privOwnerIdentifier = null;
    private String geobSubtitle = null;
    private Bitmap embeddedPicture = null;

    /**
     * Returns false when the buffer holds no ID3v2 tag or a frame runs past its tag.
     */
    public boolean parse(ByteBuffer buffer) {
        if (buffer == null) {
            return false;
        }
        // Works on a duplicate rewound to index 0, so bytes are read from the start up to the
        // limit whatever the buffer's position, and the caller's position is left as it was.
        ByteBuffer source = buffer.duplicate();
        source.rewind();
        byte[] data = new byte[source.remaining()];
        source.get(data);

        boolean tagFound = false;
        int pos = 0;
        // several tags may follow one another
        while (pos + 10 <= data.length && data[pos] == 'I' && data[pos + 1] == 'D' && data[pos + 2] == '3') {
            int version = data[pos + 3];
            int flags = data[pos + 5] & 0xFF;
            // The tag size is sync-safe and excludes the 10-byte header. Size bytes 00 00 02 01
            // give 2*128+1 = 257, so the tag ends 267 bytes after pos, clipped to the data length.
            int end = Math.min(data.length, pos + 10 + readSyncSafe(data, pos + 6));
            int framePos = pos + 10;
            // An unsupported version is stepped over whole rather than failing, so a following tag
            // can still be read.
            if (version != 3 && version != 4) {
                Log.w(TAG, "parse - unsupported ID3v2." + version + " tag");
                pos = end;
                continue;
            }
            // Flag bit 0x40 marks an extended header.
            if ((flags & 0x40) != 0 && framePos + 4 <= end) {
                // extended header: its size counts itself in 2.4, not in 2.3
                framePos += (version == 4) ? readSyncSafe(data, framePos) : readInt(data, framePos) + 4;
            }
            // A zero byte where a frame id should start is padding and ends this tag's frames.
            while (framePos + 10 <= end && data[framePos] != 0) {
                String frameId = new String(data, framePos, 4, ENCODINGS[0]);
                // Frame sizes are sync-safe only in 2.4. In 2.3 they are plain big-endian ints,
                // which come out negative when the top bit is set, hence the check below.
                int frameSize = (version == 4) ? readSyncSafe(data, framePos + 4) : readInt(data, framePos + 4);
                int start = framePos + 10;
                // One frame overrunning its tag makes the whole call return false, even after
                // earlier tags were read; fields already set stay set.
                if (frameSize < 0 || start + frameSize > end) {
                    Log.e(TAG, "parse - frame " + frameId + " larger than its tag");
                    return false;
                }
                readFrame(frameId, data, start, start + frameSize);
                framePos = start + frameSize;
            }
            tagFound = true;
            pos = end;
        }
        return tagFound;
    }

    private void readFrame(String frameId, byte[] data, int start, int end) {
        // An empty frame body has no encoding byte, so nothing is read from it.
        if (start >= end) {
            return;
        }
        int encoding = data[start] & 0xFF;
        // PRIV has no encoding byte: its owner is zero-terminated Latin-1 text starting at the
        // body's first byte.
        if (frameId.equals("PRIV")) {
            privOwnerIdentifier = decode(0, data, start, findEnd(0, data, start, end));
            return;
        }
        // An encoding byte above 3 would index past ENCODINGS.
        if (encoding >= ENCODINGS.length) {
            Log.w(TAG, "readFrame - unknown text encoding in " + frameId);
            return;
        }
        int pos = start + 1;
        if (frameId.equals("TPE1")) {
            artist = decode(encoding, data, pos, findEnd(encoding, data, pos, end));
        } else if (frameId.equals("TIT2")) {
            title = decode(encoding, data, pos, findEnd(encoding, data, pos, end));
        } else if (frameId.equals("TXXX")) {
            // TXXX holds a description followed by the value; only the value is kept.
            pos = skipTerminated(encoding, data, pos, end);
            textInfo = decode(encoding, data, pos, findEnd(encoding, data, pos, end));
        } else if (frameId.equals("GEOB")) {
            pos = skipTerminated(0, data, pos, end);          // MIME type
            pos = skipTerminated(encoding, data, pos, end);   // file name
            pos = skipTerminated(encoding, data, pos, end);   // content description
            // The object bytes are decoded as UTF-8 whatever the frame's encoding byte says.
            geobSubtitle = decode(3, data, pos, findEnd(3, data, pos, end));
        } else if (frameId.equals("APIC")) {
            // The MIME type is Latin-1 text; the +1 steps over the one-byte picture type.
            pos = skipTerminated(0, data, pos, end) + 1;      // MIME type, picture type
            pos = skipTerminated(encoding, data, pos, end);   // description
            // If the description runs to the frame end, no image is decoded and any earlier
            // picture is kept.
            if (pos < end) {
                embeddedPicture = BitmapFactory.decodeByteArray(data, pos, end - pos);
            }
        }
    }

    /** index of the terminator of the string starting at pos, or end when there is none */
    private static int findEnd(int encoding, byte[] data, int pos, int end) {
        // UTF-16 terminators are two zero bytes at an even offset from pos, so a zero byte inside
        // a character does not end the string.
        if (encoding == 1 || encoding == 2) {
            for (int i = pos; i + 1 < end; i += 2) {
                if (data[i] == 0 && data[i + 1] == 0) {
                    return i;
                }
            }
            return end;
        }
        for (int i = pos; i < end; i++) {
            if (data[i] == 0) {
                return i;
            }
        }
        return end;
    }

    /** index just after the terminated string starting at pos */
    private static int skipTerminated(int encoding, byte[] data, int pos, int end) {
        int stringEnd = findEnd(encoding, data, pos, end);
        // Clamped to end, so a missing terminator leaves the next read empty instead of reading
        // past the frame.
        return Math.min(end, stringEnd + ((encoding == 1 || encoding == 2) ? 2 : 1));
    }

    private static String decode(int encoding, byte[] data, int from, int to) {
        // An empty string, such as a terminator at the first byte, gives null, not "".
        if (to <= from) {
            return null;
        }
        return new String(data, from, to - from, ENCODINGS[encoding]);
    }

    private static int readSyncSafe(byte[] data, int pos) {
        // Each byte contributes its low 7 bits, for a 28-bit value.
        return ((data[pos] & 0x7F) << 21) | ((data[pos + 1] & 0x7F) << 14)
                | ((data[pos + 2] & 0x7F) << 7) | (data[pos + 3] & 0x7F);
    }

    private static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public String getPrivOwnerIdentifier() {
        return privOwnerIdentifier;
    }

    public String getGeobSubtitle() {
        return geobSubtitle;
    }

    public Bitmap getEmbeddedPicture() {
        return embeddedPicture;
    }
}
