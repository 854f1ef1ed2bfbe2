// Stands in for the TextureView surface that a device gives a GLView: on a device the view's
// SurfaceTexture is made when the attached view is first drawn and released when it is detached; the
// host's views are drawn in software, so a TextureView never gets one and the renderer's views never hear
// onSurfaceTextureAvailable. This gives a GLView (PreviewPlayer and its subclasses) a SurfaceTexture once
// it is attached and laid out with a size, tells its size changes, and destroys it on detaching, through
// the view's own SurfaceTextureListener methods. Other TextureViews are left as they were.
package cn.galvivo.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(GLView.class)
public class ShadowGLView extends ShadowView {
    @RealObject
    private GLView realObject;
    private SurfaceTexture surface;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr) {
        Shadow.invokeConstructor(GLView.class, realObject, ClassParameter.from(Context.class, context),
                ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr));
        realObject.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> v.post(() -> update(v.isAttachedToWindow())));
        realObject.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                update(false);
            }
        });
    }

    private void update(boolean attached) {
        int w = realObject.getWidth();
        int h = realObject.getHeight();
        if (attached && w > 0 && h > 0) {
            if (surface == null) {
                surface = new SurfaceTexture(false);
                width = w;
                height = h;
                realObject.onSurfaceTextureAvailable(surface, w, h);
            } else if (w != width || h != height) {
                width = w;
                height = h;
                realObject.onSurfaceTextureSizeChanged(surface, w, h);
            }
        } else if (!attached && surface != null) {
            SurfaceTexture destroyed = surface;
            surface = null;
            if (realObject.onSurfaceTextureDestroyed(destroyed)) {
                destroyed.release();
            }
        }
    }
}
