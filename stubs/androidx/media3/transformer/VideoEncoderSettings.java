// Stand-in for androidx.media3 transformer.VideoEncoderSettings (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the bitrate and its mode.
package androidx.media3.transformer;

public final class VideoEncoderSettings {
    public final int bitrate;
    public final int bitrateMode;

    private VideoEncoderSettings(int bitrate, int bitrateMode) {
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
    }

    public static final class Builder {
        private int bitrate = -1;
        private int bitrateMode = -1;

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setBitrateMode(int bitrateMode) {
            this.bitrateMode = bitrateMode;
            return this;
        }

        public VideoEncoderSettings build() {
            return new VideoEncoderSettings(bitrate, bitrateMode);
        }
    }
}
