/*
 * Stand-in for Sketch's SketchImageView (me.panpf:sketch, an image view with pinch zoom), which
 * no registry here serves. A plain ImageView: the image loaders draw into it as into any
 * ImageView; setZoomEnabled only keeps the flag, no zooming is done.
 */
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SketchImageView extends ImageView {
    private boolean zoomEnabled;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }
}
