// Stands in for the surface that a device gives the video players' TextureView (Jzvd's JZTextureView): on a
// device the view's SurfaceTexture is made when the attached view is first drawn; the host draws in software,
// so the view never gets one and the player's media engine, its listener, never hears
// onSurfaceTextureAvailable and never prepares. This gives the view a SurfaceTexture once it is attached and
// laid out with a size, through its own listener, as ShadowGLView does for the renderer's views.
package cn.galvivo.host;

import android.content.Context;
import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import cn.jzvd.JZTextureView;

@Implements(JZTextureView.class)
public class ShadowJZTextureView extends ShadowView {
    @RealObject
    private JZTextureView realObject;
    private SurfaceTexture surface;

    @Implementation
    protected void __constructor__(Context context) {
        Shadow.invokeConstructor(JZTextureView.class, realObject, ClassParameter.from(Context.class, context));
        realObject.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> v.post(() -> {
            if (surface == null && v.isAttachedToWindow() && v.getWidth() > 0 && v.getHeight() > 0
                    && realObject.getSurfaceTextureListener() != null) {
                surface = new SurfaceTexture(false);
                realObject.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, v.getWidth(), v.getHeight());
            }
        }));
    }
}
