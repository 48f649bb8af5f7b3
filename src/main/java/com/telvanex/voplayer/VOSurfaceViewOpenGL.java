/*
 * GLSurfaceView that hosts one VORenderer on a translucent surface, with an OpenGL ES 2 context
 * and an exact 8-bit RGBA config, and ties the native renderer's life to the surface. When the
 * surface goes away, the renderer is only flushed if the EGL context is already destroyed.
 * Otherwise a listener is told and the native finish is queued on the GL thread. When a surface is
 * created the native renderer is set up again; rendererReady tracks these steps for
 * isRendererActive. onPause and onResume switch between on-demand and continuous rendering.
 */
package com.telvanex.voplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telvanex.common.VOLibraryLoader;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class VOSurfaceViewOpenGL extends GLSurfaceView implements SurfaceHolder.Callback
{
    protected interface RendererDeletedListener
    {
        void onRendererDeleted();
    }

    private static String TAG = "VOSurfaceViewOpenGL";
    
    private static boolean libraryLoaded = false;

    static
    {
    	libraryLoaded = VOLibraryLoader.loadLibraries();
    }
    
    // Finishes the native renderer on the GL thread
    private static final class RenderFinishTask implements Runnable
    {
        private VORenderer renderer;

        RenderFinishTask(VORenderer r)
        {
            renderer = r;
        }

        @Override
        public final void run()
        {
            // With a null renderer the task does nothing.
            if(renderer != null)
                renderer.nativeFinish();
        }
    }

    // the listener for deleted renderer
    private RendererDeletedListener rendererDeletedListener;

    /**
     * True after native init; false from releaseRenderer until the next surfaceCreated.
     */
    private boolean rendererReady = false;

    private VORenderer mRenderer;

    private final static class ContextFactory implements EGLContextFactory
    {
        /**
         * Set by destroyContext and cleared by createContext, so surfaceDestroyed can tell whether
         * a context still exists.
         */
        private boolean destroyed;

        private ContextFactory()
        {
            destroyed = false;
        }

        private static int CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            // Attribute/value pairs ended by EGL_NONE; the client-version attribute set to 2 asks
            // for an ES 2 context.
            int[] attrib_list = {CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            destroyed = false;
            return context;
        }

        @Override
        public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            // The flag is set before the context is destroyed.
            destroyed = true;
            egl.eglDestroyContext(display, context);
        }

        public final boolean isDestroyed()
        {
            return destroyed;
        }
    }

    /**
     * Kept as a field so surfaceDestroyed can query the same factory that GLSurfaceView uses.
     */
    ContextFactory contextFactory = new ContextFactory();

    protected VOSurfaceViewOpenGL(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        int reqGLESVersion = am.getDeviceConfigurationInfo().reqGlEsVersion;

        // A translucent format lets content behind the view show where frames carry alpha, such as
        // the half-transparent clear in VORenderer.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // GLSurfaceView requires the chooser and context factory to be set before setRenderer. The
        // arguments ask for exactly 8-bit red, green, blue and alpha, with any depth and stencil.
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));

        setEGLContextFactory(contextFactory);

        mRenderer = new VORenderer();        
        
        // create the renderer and its associated callbacks
        setRenderer(mRenderer);
        
        // Native init runs here once, so the renderer is set up before the first surface exists.
        mRenderer.ensureInitialized();
        
        rendererReady = true;        

        getHolder().addCallback(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if(mRenderer != null)
        {
            // If the context is already destroyed, only flush the buffers
            if(true == contextFactory.isDestroyed())
            {
                mRenderer.nativeFlushBuffers();
            }
            else
            {
                // release the renderer
                releaseRenderer();
            }
        }

        // super runs last, after the renderer has been flushed or its finish task queued.
        super.surfaceDestroyed(holder);
    }

    /**
     * The listener hears of the deletion before the finish task is queued; the task itself runs
     * later on the GL thread.
     */
    private synchronized void releaseRenderer()
    {
        // notify the listeners about deleted renderer
        if(rendererDeletedListener != null)
        {
            rendererDeletedListener.onRendererDeleted();
        }

        if(mRenderer != null)
        {
            // finish the native renderer on the GL thread; it stays set on the view, and
            // surfaceCreated initializes it again
            queueEvent(new RenderFinishTask(mRenderer));

            // From here isRendererActive returns false until surfaceCreated sets the flag again.
            rendererReady = false;
        }
    }

    public void onCreate()
    {
    }

    protected final void setRendererDeletedListener(RendererDeletedListener l)
    {
        rendererDeletedListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // super runs first. nativeInit is then called directly on this thread rather than through
        // ensureInitialized, so it runs on every surface creation.
        super.surfaceCreated(holder);

        if(mRenderer != null)
        {
        	mRenderer.nativeInit();
        	rendererReady = true;
        }
    }

    @Override
    public void onPause()
    {
        // Switching to on-demand rendering stops continuous frame requests; the native call then
        // blocks until frames already queued are rendered.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        if( mRenderer != null )
        {
            mRenderer.nativeWaitFramesAreRendered();
        }
    }

    protected final void setRenderingEnabled(boolean enabled)
    {
        if(mRenderer != null)
            mRenderer.setRenderingEnabled(enabled);
    }

    @Override
    public void onResume()
    {
        // rendering
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    protected final boolean isRendererActive()
    {
        return (mRenderer != null) && rendererReady;
    }

    public void onDestroy()
    {

    }

    private static final class ConfigChooser implements EGLConfigChooser
    {

        protected int redSize;

        protected int greenSize;

        protected int blueSize;

        protected int alphaSize;

        protected int depthSize;

        protected int stencilSize;

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        private static int ES2_RENDERABLE_BIT = 0x04;

        /**
         * Minimum of 4 bits per color plus ES 2 renderability; exact sizes are filtered
         * afterwards.
         */
        private static int[] configSpec = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, ES2_RENDERABLE_BIT, EGL10.EGL_NONE};

        /*
         * (non-Javadoc)
         * @see android.opengl.GLSurfaceView.EGLConfigChooser#chooseConfig(javax.microedition.khronos.egl.EGL10,
         * javax.microedition.khronos.egl.EGLDisplay)
         */
        @Override
        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] num_config = new int[1];

            // The first call passes a null array to learn only how many configs match; the second
            // fills an array of that size.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // With no candidates an IllegalArgumentException is thrown instead of returning.
            if(numConfigs <= 0)
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];

            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);

            return chooseConfig(egl, display, configs);
        }

        /**
         * Every attribute query writes into this one array.
         */
        private int[] attribValue = new int[1];

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
        {
            // A failed query gives 0. That meets a required depth or stencil of 0 but fails any
            // non-zero exact color size.
            int result = 0;

            if(egl.eglGetConfigAttrib(display, config, attribute, attribValue))
            {
                result = attribValue[0];
            }

            return result;
        }

        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            EGLConfig result = null;

            for(EGLConfig config : configs)
            {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);

                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

                // Depth and stencil need at least the requested size, and colors must match
                // exactly. With the view's 8,8,8,8,0,0, a config with 8-bit RGBA and a 24-bit
                // depth buffer is accepted, while a 5-6-5 config with no alpha is skipped.
                if((d >= depthSize) && (s >= stencilSize))
                {
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);

                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);

                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);

                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);

                    if((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
                    {
                        result = config;

                        break;
                    }
                }
            }

            // The first matching config wins; null comes back when none matches.
            return result;
        }
    }
}
