/*
 * Shows a drawable in a DisplayView at once, with no fade: any running animation on the view is
 * cleared first, and fading is reported as off.
 */
package app.display;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import view.DisplayView;

public class DefaultImageDisplayer implements ImageDisplayer {

    @Override
    public void display(@NonNull DisplayView imageView, @NonNull Drawable drawable) {
        imageView.clearAnimation();
        imageView.setImageDrawable(drawable);
    }

    @Override
    public boolean isFadeEnabled() {
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        return "DefaultImageDisplayer";
    }

}
