// Stands in for the beauty/effect render engine (effect.EffectRenderHelper), whose engine and models
// can't be had here: frames pass through unchanged (processFrame answers the texture it was given).
package effect;

import android.content.Context;

public class EffectRenderHelper {

    public EffectRenderHelper(Context context) {
    }

    public void initialize() {
    }

    public void start() {
    }

    public void release() {
    }

    public int processFrame(int textureId, int width, int height) {
        return textureId;
    }

    public void processImage(int srcTexture, int dstTexture, int width, int height) {
    }
}
