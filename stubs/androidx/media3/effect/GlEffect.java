// Stand-in for androidx.media3 effect.GlEffect (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). An effect that builds a GL shader program.
package androidx.media3.effect;

import android.content.Context;

import androidx.media3.common.Effect;
import androidx.media3.common.VideoFrameProcessingException;

public interface GlEffect extends Effect {
    GlShaderProgram toGlShaderProgram(Context context, boolean useHdr) throws VideoFrameProcessingException;

    default boolean isNoOp(int inputWidth, int inputHeight) {
        return false;
    }
}
