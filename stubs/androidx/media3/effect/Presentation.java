// Stand-in for androidx.media3 effect.Presentation (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the output height it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class Presentation implements Effect {
    public final int height;

    private Presentation(int height) {
        this.height = height;
    }

    public static Presentation createForHeight(int height) {
        return new Presentation(height);
    }
}
