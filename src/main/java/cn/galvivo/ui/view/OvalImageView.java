/*
 * Clips the image to a rounded rectangle with 6 dp corners. It does this through the view's
 * outline, so the bitmap itself is never redrawn or copied.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A cover with rounded corners.
 */
public class OvalImageView extends AppCompatImageView {

    public OvalImageView(Context context) {
        this(context, null);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 6 dp are turned into pixels once, with the screen density; for example, 6 × 3.0
        // gives 18 px.
        final float radius = 6 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Reads the view's size each time the outline is asked for, so the corners follow
                // the current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline would only shape the shadow, and the image would still draw
        // square corners.
        setClipToOutline(true);
    }
}
