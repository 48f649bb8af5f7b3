// Stands in for the host's display behind the SDK's GL video view (VOSurfaceViewOpenGL, a GLSurfaceView): on a
// device, once such a SurfaceView is attached and laid out, the system creates its surface and calls its holder
// callbacks' surfaceCreated. Robolectric creates no surface; this makes that call at the first draw after layout.
// surfaceChanged is not called: it would start the GL thread's EGL set-up, which the host cannot do.
package com.telvanex.standin;

import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;

@Implements(className = "com.telvanex.voplayer.VOSurfaceViewOpenGL", isInAndroidSdk = false)
public class ShadowVOSurfaceViewOpenGL extends ShadowGLSurfaceView {

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        realView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (realView.getWidth() > 0 && realView.getHeight() > 0) {
                    realView.getViewTreeObserver().removeOnPreDrawListener(this);
                    SurfaceHolder holder = getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                        callback.surfaceCreated(holder);
                    }
                }
                return true;
            }
        });
    }
}
