/*
 * Contract for putting a drawable into a DisplayView and saying whether that display fades in.
 */
package app.display;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import view.DisplayView;

public interface ImageDisplayer {
    void display(@NonNull DisplayView view, @NonNull Drawable drawable);
    boolean isFadeEnabled();
}
