/*
 * Media3 text overlay that prints each frame's presentation time in seconds, with two decimals, in
 * white. One OverlaySettings object is built in the constructor and returned for every frame.
 */
package cn.galvivo.modules.short_film.trans_video;

import android.graphics.Color;
import android.opengl.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.media3.common.C;
import androidx.media3.common.util.GlUtil;
import androidx.media3.effect.OverlaySettings;
import androidx.media3.effect.TextOverlay;

import java.util.Locale;

public class VideoTransformerTimerOverlay extends TextOverlay {
    public final OverlaySettings overlaySettings;

    public VideoTransformerTimerOverlay() {
        super();
        float[] matrix = GlUtil.create4x4IdentityMatrix();
        // Shifts the overlay by -0.7 on x and -0.95 on y in normalized coordinates, which moves it
        // toward the lower left.
        Matrix.translateM(matrix, 0, -0.7f, -0.95f, 1);
        overlaySettings = new OverlaySettings.Builder()
                .setAnchor(-1f, -1f)
                .setMatrix(matrix)
                .build();
    }

    @Override
    public OverlaySettings getOverlaySettings(long presentationTimeUs) {
        return overlaySettings;
    }

    @Override
    public SpannableString getText(long presentationTimeUs) {
        SpannableString text =
                new SpannableString(
                        String.format(Locale.US, "%.02f", (float) presentationTimeUs / C.MICROS_PER_SECOND));
        // The span covers the whole string, so every character is white.
        text.setSpan(
                new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
