package com.telvanex.voplayer;

import android.text.Html;
import android.text.TextUtils;

/**
 * Turns decoded subtitle text into the cues that SubtitleWebView renders.
 */
final class Subtitles {

    /**
     * content is HTML, style the inline CSS of the cue's block and classes the page's CSS classes
     * for it.
     */
    static final class Cue {
        final String content;
        final String style;
        final String classes;

        Cue(String content, String style, String classes) {
            this.content = content;
            this.style = style;
            this.classes = classes;
        }
    }

    /**
     * The text is shown as written: markup characters are escaped and line breaks become
     * {@code <br/>}, in a full-width block at the bottom of the video.
     */
    static Cue fromText(String text) {
        String[] lines = text.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = Html.escapeHtml(lines[i]);
        }
        return new Cue(TextUtils.join("<br/>", lines), "width:100%;", "text-srt textshadow");
    }
}
