package view;

import android.graphics.drawable.Drawable;

/**
 * The view an ImageDisplayer puts a drawable into (no file holds this type; written from
 * DefaultImageDisplayer, which clears its animation and sets its drawable).
 */
public interface DisplayView {
    void clearAnimation();

    void setImageDrawable(Drawable drawable);
}
