package view;

import android.graphics.drawable.Drawable;

/**
 * The view an ImageDisplayer puts a drawable into.
 */
public interface DisplayView {
    void clearAnimation();

    void setImageDrawable(Drawable drawable);
}
