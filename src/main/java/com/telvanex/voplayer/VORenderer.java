/*
 * Renderer for GLSurfaceView that passes surface-size changes and frame drawing to native code.
 * While rendering is disabled it clears each frame instead of drawing.
 */
package com.telvanex.voplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * This class defines the rendering context that provides access to image data for rendering. 
 *
 */
class VORenderer implements GLSurfaceView.Renderer
{
    private static String TAG = "VORenderer";

    private int surfaceWidth = 0;

    private int surfaceHeight = 0;

    private boolean initialized;

    private boolean renderingEnabled;

    @SuppressWarnings("unused")
    private final int mNativeHDSettings;

    @SuppressWarnings("unused")
    private final int mNativeJniInterfaceCtx;

    @SuppressWarnings("unused")
    private final int mNativeRenderer;

    private Object lock = null;

    VORenderer()
    {
        mNativeRenderer = 0;

        mNativeHDSettings = 0;

        mNativeJniInterfaceCtx = 0;

        initialized = false;

        renderingEnabled = true;
    }

    protected final void ensureInitialized()
    {
        // The flag limits nativeInit to one call through this method; VOSurfaceViewOpenGL also
        // calls nativeInit directly whenever a surface is created.
        if(!initialized)
        {
            nativeInit();

            initialized = true;
        }
    }
    protected final void setRenderingEnabled(boolean enabled)
    {
        renderingEnabled = enabled;
    }

    protected native int nativeChangeSurface(int surfaceWidth, int surfaceHeight);
    protected native int nativeDraw();
    protected native void nativeFlushBuffers();
    protected native void nativeWaitFramesAreRendered();
    protected native void nativeFinish();
    protected native void nativeInit();

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if( renderingEnabled )
        {
            nativeDraw();
        }
        else
        {
            // Color and depth buffers are cleared to black with alpha 0.5.
            gl.glClearColor(0f,0f,0f,.5f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;

        // The native return value is ignored.
        nativeChangeSurface(surfaceWidth, surfaceHeight);
    }

    /**
     * Left empty: native setup runs through ensureInitialized and the view's surfaceCreated.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }
}
