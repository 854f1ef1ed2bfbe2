// Stand-in for androidx.media3 effect.TextOverlay (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A text overlay: the text per frame.
package androidx.media3.effect;

import android.text.SpannableString;

public abstract class TextOverlay extends TextureOverlay {
    public abstract SpannableString getText(long presentationTimeUs);

    public static TextOverlay createStaticTextOverlay(SpannableString overlayText, OverlaySettings overlaySettings) {
        return new TextOverlay() {
            @Override
            public SpannableString getText(long presentationTimeUs) {
                return overlayText;
            }

            @Override
            public OverlaySettings getOverlaySettings(long presentationTimeUs) {
                return overlaySettings;
            }
        };
    }
}
