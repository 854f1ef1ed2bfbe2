// Stand-in for androidx.media3 transformer.Effects (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the audio processors and video effects.
package androidx.media3.transformer;

import androidx.media3.common.Effect;
import androidx.media3.common.audio.AudioProcessor;

import java.util.List;

public final class Effects {
    public static final Effects EMPTY = new Effects(java.util.Collections.emptyList(), java.util.Collections.emptyList());

    public final List<AudioProcessor> audioProcessors;
    public final List<Effect> videoEffects;

    public Effects(List<AudioProcessor> audioProcessors, List<Effect> videoEffects) {
        this.audioProcessors = audioProcessors;
        this.videoEffects = videoEffects;
    }
}
