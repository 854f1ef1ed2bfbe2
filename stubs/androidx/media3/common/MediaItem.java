// Stand-in for androidx.media3 common.MediaItem (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the uri and clipping it is given.
package androidx.media3.common;

public final class MediaItem {
    public final String uri;
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(String uri, ClippingConfiguration clippingConfiguration) {
        this.uri = uri;
        this.clippingConfiguration = clippingConfiguration;
    }

    public static final class Builder {
        private String uri;
        private ClippingConfiguration clippingConfiguration;

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clippingConfiguration) {
            this.clippingConfiguration = clippingConfiguration;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clippingConfiguration);
        }
    }

    public static final class ClippingConfiguration {
        public final long startPositionMs;
        public final long endPositionMs;

        private ClippingConfiguration(long startPositionMs, long endPositionMs) {
            this.startPositionMs = startPositionMs;
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long startPositionMs;
            /**
             * An unset end defaults to C.TIME_UNSET in this stub, whereas the library's builder
             * defaults it to C.TIME_END_OF_SOURCE.
             */
            private long endPositionMs = C.TIME_UNSET;

            /**
             * This stub does not check that the start is not negative, unlike the library, which
             * throws on a negative start.
             */
            public Builder setStartPositionMs(long startPositionMs) {
                this.startPositionMs = startPositionMs;
                return this;
            }

            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(startPositionMs, endPositionMs);
            }
        }
    }
}
