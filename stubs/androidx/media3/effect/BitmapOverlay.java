// Stand-in for androidx.media3 effect.BitmapOverlay (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the image uri and settings it is given.
package androidx.media3.effect;

import android.content.Context;
import android.net.Uri;

public class BitmapOverlay extends TextureOverlay {
    public final Uri overlayBitmapUri;
    private final OverlaySettings overlaySettings;

    private BitmapOverlay(Uri overlayBitmapUri, OverlaySettings overlaySettings) {
        this.overlayBitmapUri = overlayBitmapUri;
        this.overlaySettings = overlaySettings;
    }

    public static BitmapOverlay createStaticBitmapOverlay(Context context, Uri overlayBitmapUri, OverlaySettings overlaySettings) {
        return new BitmapOverlay(overlayBitmapUri, overlaySettings);
    }

    @Override
    public OverlaySettings getOverlaySettings(long presentationTimeUs) {
        return overlaySettings;
    }
}
