// Stand-in for androidx.media3 transformer.Composition (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the sequences to export.
package androidx.media3.transformer;

import java.util.List;

public final class Composition {
    public final List<EditedMediaItemSequence> sequences;
    public final boolean forceAudioTrack;

    private Composition(List<EditedMediaItemSequence> sequences, boolean forceAudioTrack) {
        this.sequences = sequences;
        this.forceAudioTrack = forceAudioTrack;
    }

    public static final class Builder {
        private final List<EditedMediaItemSequence> sequences;
        private boolean forceAudioTrack;

        public Builder(List<EditedMediaItemSequence> sequences) {
            this.sequences = sequences;
        }

        public Builder experimentalSetForceAudioTrack(boolean forceAudioTrack) {
            this.forceAudioTrack = forceAudioTrack;
            return this;
        }

        public Composition build() {
            return new Composition(sequences, forceAudioTrack);
        }
    }
}
