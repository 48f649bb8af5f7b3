package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The video view a player renders into. It holds one layout per decoding path: the OpenGL view
 * (its holder is the one the application watches), a TextureView (decoding into a SurfaceTexture)
 * and a SurfaceView (codec type 7), the last two created when the player needs them. Over the
 * picture lie the subtitles, the fingerprint, the debug information and the demo mark. The
 * player's handler is told when a surface becomes ready: 12000 when the OpenGL surface is
 * created, 12001 when the SurfaceTexture is available, 12002 when the SurfaceView's surface is
 * created.
 */
public class VOSurfaceView extends FrameLayout {
    /**
     * The subtitle page's own default resolution for TTML layout.
     */
    private static final int DEFAULT_SUBTITLE_WIDTH = 1280;
    private static final int DEFAULT_SUBTITLE_HEIGHT = 720;

    private final VOSurfaceViewOpenGL openGLView;
    private final SubtitleWebView subtitleView;
    private final TextView fingerprintView;
    private final TextView debugInfoView;
    private final TextView demoView;
    private TextureView textureView = null;
    private SurfaceView surfaceView = null;
    private Handler handler = null;
    private boolean secure = true;
    private float aspectRatio = 0;
    private int displayMode = VOPlayer.DISPLAY_MODE_FIT;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public VOSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        openGLView = new VOSurfaceViewOpenGL(context, null);
        openGLView.setSecure(secure);
        openGLView.getHolder().addCallback(sendWhenCreated(12000));
        addView(openGLView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        subtitleView = new SubtitleWebView(context);
        subtitleView.setBackgroundColor(Color.TRANSPARENT);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        fingerprintView = createLabel(context);
        addView(fingerprintView);
        debugInfoView = createLabel(context);
        addView(debugInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        demoView = createLabel(context);
        demoView.setText("DEMO");
        addView(demoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x80000000);
        label.setVisibility(GONE);
        return label;
    }

    private void sendToPlayer(int what) {
        Handler playerHandler = handler;
        if (playerHandler != null) {
            playerHandler.sendMessage(playerHandler.obtainMessage(what, this));
        }
    }

    private SurfaceHolder.Callback sendWhenCreated(final int what) {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                sendToPlayer(what);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        };
    }

    /**
     * The texture types decode into the TextureView and codec type 7 into the SurfaceView; the
     * other types render through the OpenGL view.
     */
    private static boolean usesTexture(int codecType) {
        return codecType == VOPlayer.CODECS_TYPE_HW_MC_TU || codecType == VOPlayer.CODECS_TYPE_HW_SF_TU;
    }

    /**
     * Lays the TextureView and SurfaceView out as the display mode asks: FIT shows the whole
     * picture, CROP fills the view and cuts what overflows, STRETCH fills the view. Subtitles cover
     * the visible part of the picture.
     */
    private void applyVideoLayout() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float ratio = aspectRatio;
        if (ratio <= 0 && videoWidth > 0 && videoHeight > 0) {
            ratio = (float) videoWidth / videoHeight;
        }
        int pictureWidth = width;
        int pictureHeight = height;
        if (ratio > 0 && displayMode != VOPlayer.DISPLAY_MODE_STRETCH) {
            if ((width > height * ratio) == (displayMode == VOPlayer.DISPLAY_MODE_CROP)) {
                pictureHeight = Math.round(width / ratio);
            } else {
                pictureWidth = Math.round(height * ratio);
            }
        }
        for (View view : new View[] {textureView, surfaceView}) {
            if (view != null) {
                view.setLayoutParams(new LayoutParams(pictureWidth, pictureHeight, Gravity.CENTER));
            }
        }
        subtitleView.setLayoutParams(new LayoutParams(Math.min(pictureWidth, width), Math.min(pictureHeight, height), Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        post(new Runnable() {
            @Override
            public void run() {
                applyVideoLayout();
            }
        });
    }

    /**
     * The holder of the view's main surface.
     */
    public SurfaceHolder getHolder() {
        return openGLView.getHolder();
    }

    /**
     * Secure surfaces, the default, keep the video out of screenshots and non-secure displays.
     */
    public void setSecure(boolean isSecure) {
        secure = isSecure;
        openGLView.setSecure(isSecure);
        if (surfaceView != null) {
            surfaceView.setSecure(isSecure);
        }
    }

    public void setUIOnTop(boolean uiOnTop) {
        subtitleView.setUiOnTop(uiOnTop);
    }

    public void setSubtitleCustomCSSStyling(String style) {
        subtitleView.setCustomStyle(style);
    }

    public void clearAllSubtitles() {
        subtitleView.clearSubtitles();
    }

    void prepareRenderer(int codecType, Handler playerHandler) {
        handler = playerHandler;
        if (usesTexture(codecType) && textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    sendToPlayer(12001);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                /**
                 * The player keeps the SurfaceTexture and hands it to the next view.
                 */
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            addView(textureView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            applyVideoLayout();
        }
    }

    void registerHandler(Handler playerHandler) {
        if (playerHandler == null) {
            throw new IllegalArgumentException("no handler");
        }
        handler = playerHandler;
    }

    boolean isAttached() {
        return handler != null;
    }

    void detachPlayer() {
        handler = null;
        hidePlayerLayouts();
        clearAllSubtitles();
    }

    boolean isSurfaceValid() {
        Surface surface = openGLView.getHolder().getSurface();
        return surface != null && surface.isValid();
    }

    /**
     * Null while its renderer is deleted, until its surface is created again: the player then
     * uses the other layouts.
     */
    VOSurfaceViewOpenGL getOpenGLView() {
        return openGLView.isRendererActive() ? openGLView : null;
    }

    TextureView getTextureView() {
        return textureView;
    }

    SurfaceView getSurfaceView() {
        return surfaceView;
    }

    void createSurfaceView(Handler playerHandler) {
        handler = playerHandler;
        surfaceView = new SurfaceView(getContext());
        surfaceView.setSecure(secure);
        surfaceView.getHolder().addCallback(sendWhenCreated(12002));
        addView(surfaceView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        applyVideoLayout();
    }

    void setSurfaceTexture(Handler playerHandler, Object surfaceTexture) {
        prepareRenderer(VOPlayer.CODECS_TYPE_HW_MC_TU, playerHandler);
        textureView.setSurfaceTexture((SurfaceTexture) surfaceTexture);
    }

    /**
     * Shows the layout of the decoding path in use; a type outside 0 to 7 is refused.
     */
    void showCodecType(int codecType) {
        if (codecType < VOPlayer.CODECS_TYPE_DEFAULT || codecType > VOPlayer.CODECS_TYPE_HW_MC_TU_TV) {
            throw new IllegalArgumentException("unknown codec type " + codecType);
        }
        openGLView.setRenderingEnabled(!usesTexture(codecType) && codecType != VOPlayer.CODECS_TYPE_HW_MC_TU_TV);
        if (textureView != null) {
            textureView.setVisibility(usesTexture(codecType) ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Clears the picture until the next showCodecType. The SurfaceView is left as it is, since
     * hiding it would destroy the surface the player renders into.
     */
    void hidePlayerLayouts() {
        openGLView.setRenderingEnabled(false);
        if (textureView != null) {
            textureView.setVisibility(INVISIBLE);
        }
        fingerprintView.setVisibility(GONE);
    }

    void setDemoMode(boolean demoMode) {
        demoView.setVisibility(demoMode ? VISIBLE : GONE);
    }

    void setAspectRatio(float ratio) {
        if (ratio <= 0) {
            throw new IllegalArgumentException("aspect ratio " + ratio);
        }
        aspectRatio = ratio;
        applyVideoLayout();
    }

    void updateLayout(int mode, int width, int height) {
        displayMode = mode;
        videoWidth = width;
        videoHeight = height;
        applyVideoLayout();
    }

    void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyVideoLayout();
    }

    /**
     * Null hides the information.
     */
    void showDebugInfo(String info) {
        debugInfoView.setText(info);
        debugInfoView.setVisibility(info != null ? VISIBLE : GONE);
    }

    /**
     * Null content hides the fingerprint; a width or height of 0 fits the text.
     */
    void showFingerprint(String content, int x, int y, int width, int height) {
        if (content == null) {
            fingerprintView.setVisibility(GONE);
            return;
        }
        LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT, height > 0 ? height : LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        fingerprintView.setLayoutParams(params);
        fingerprintView.setText(content);
        fingerprintView.setVisibility(VISIBLE);
    }

    void resetSubtitleArea() {
        subtitleView.setMaxResolution(DEFAULT_SUBTITLE_WIDTH, DEFAULT_SUBTITLE_HEIGHT);
    }

    void setSubtitleVideoSize(int width, int height) {
        subtitleView.setMaxResolution(width, height);
    }

    /**
     * 2100 shows a subtitle that could be read, 2200 removes it.
     */
    void showSubtitle(int code, int id, VOSubtitle subtitle) {
        if (VOPlayer.MEDIA_INFO_SUBTITLE_BEGIN == code) {
            if (subtitle != null && subtitle.getText() != null) {
                subtitleView.showSubtitle(id, Subtitles.fromText(subtitle.getText()));
            }
        } else if (VOPlayer.MEDIA_INFO_SUBTITLE_END == code) {
            subtitleView.removeSubtitle(id);
        }
    }
}
