// Stand-in for androidx.media3 effect.SingleColorLut (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the colour cube it is given.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class SingleColorLut implements Effect {
    public final int[][][] cube;

    private SingleColorLut(int[][][] cube) {
        this.cube = cube;
    }

    public static SingleColorLut createFromCube(int[][][] lutCube) {
        return new SingleColorLut(lutCube);
    }
}
