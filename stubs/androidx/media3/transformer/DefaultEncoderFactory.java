// Stand-in for androidx.media3 transformer.DefaultEncoderFactory (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the requested encoder settings; there is no encoder to pick here.
package androidx.media3.transformer;

import android.content.Context;

public final class DefaultEncoderFactory {
    public final VideoEncoderSettings requestedVideoEncoderSettings;
    public final boolean enableFallback;

    private DefaultEncoderFactory(VideoEncoderSettings requestedVideoEncoderSettings, boolean enableFallback) {
        this.requestedVideoEncoderSettings = requestedVideoEncoderSettings;
        this.enableFallback = enableFallback;
    }

    public static final class Builder {
        private VideoEncoderSettings requestedVideoEncoderSettings;
        private boolean enableFallback;

        public Builder(Context context) {
        }

        public Builder setRequestedVideoEncoderSettings(VideoEncoderSettings requestedVideoEncoderSettings) {
            this.requestedVideoEncoderSettings = requestedVideoEncoderSettings;
            return this;
        }

        public Builder setEnableFallback(boolean enableFallback) {
            this.enableFallback = enableFallback;
            return this;
        }

        public DefaultEncoderFactory build() {
            return new DefaultEncoderFactory(requestedVideoEncoderSettings, enableFallback);
        }
    }
}
