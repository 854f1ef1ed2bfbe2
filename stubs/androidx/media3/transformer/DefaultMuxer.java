// Stand-in for androidx.media3 transformer.DefaultMuxer (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the muxer factory's sample delay.
package androidx.media3.transformer;

public final class DefaultMuxer {
    private DefaultMuxer() {
    }

    public static final class Factory {
        public final long maxDelayBetweenSamplesMs;

        public Factory(long maxDelayBetweenSamplesMs) {
            this.maxDelayBetweenSamplesMs = maxDelayBetweenSamplesMs;
        }
    }
}
