package com.telvanex.voplayerdemo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the player layout that draws the ABR graph page over the video.
 */
public class VORenderingWebView extends WebView {

    public VORenderingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
