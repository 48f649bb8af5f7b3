// Stand-in for the Cast SDK's MediaTrack: one audio or text track of the media sent to the receiver.
package com.google.android.gms.cast;

public class MediaTrack {
    // The callers rely on TYPE_TEXT and SUBTYPE_SUBTITLES having the same value.
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long id;
    private final int type;
    private int subtype = 0;
    private String contentType = null;
    private String language = null;
    private String name = null;

    private MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final MediaTrack track;

        /**
         * Any track type is accepted here, while the Cast SDK's builder throws
         * IllegalArgumentException for a type it does not define.
         */
        public Builder(long id, int type) {
            track = new MediaTrack(id, type);
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        public Builder setContentType(String contentType) {
            track.contentType = contentType;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
