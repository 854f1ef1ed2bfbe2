// Stand-in for androidx.media3 effect.GlShaderProgram (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). A program that takes frames in and hands them on; its input listener is told when a frame is done with.
package androidx.media3.effect;

import androidx.media3.common.GlTextureInfo;

public interface GlShaderProgram {
    interface InputListener {
        default void onReadyToAcceptInputFrame() {
        }

        default void onInputFrameProcessed(GlTextureInfo inputTexture) {
        }
    }

    interface OutputListener {
        default void onOutputFrameAvailable(GlTextureInfo outputTexture, long presentationTimeUs) {
        }
    }

    void queueInputFrame(GlTextureInfo inputTexture, long presentationTimeUs);

    void flush();
}
