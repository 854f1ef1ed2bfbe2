// Stand-in for androidx.media3 transformer.EditedMediaItem (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the item, its remove flags and effects.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;

public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final boolean removeAudio;
    public final boolean removeVideo;
    public final boolean flattenForSlowMotion;
    public final Effects effects;

    private EditedMediaItem(MediaItem mediaItem, boolean removeAudio, boolean removeVideo, boolean flattenForSlowMotion, Effects effects) {
        this.mediaItem = mediaItem;
        this.removeAudio = removeAudio;
        this.removeVideo = removeVideo;
        this.flattenForSlowMotion = flattenForSlowMotion;
        this.effects = effects;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private boolean removeAudio;
        private boolean removeVideo;
        private boolean flattenForSlowMotion;
        private Effects effects = Effects.EMPTY;

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public Builder setRemoveAudio(boolean removeAudio) {
            this.removeAudio = removeAudio;
            return this;
        }

        public Builder setRemoveVideo(boolean removeVideo) {
            this.removeVideo = removeVideo;
            return this;
        }

        public Builder setFlattenForSlowMotion(boolean flattenForSlowMotion) {
            this.flattenForSlowMotion = flattenForSlowMotion;
            return this;
        }

        public Builder setEffects(Effects effects) {
            this.effects = effects;
            return this;
        }

        /**
         * This stub builds even when both audio and video are removed, whereas the library throws
         * IllegalStateException for that combination.
         */
        public EditedMediaItem build() {
            return new EditedMediaItem(mediaItem, removeAudio, removeVideo, flattenForSlowMotion, effects);
        }
    }
}
