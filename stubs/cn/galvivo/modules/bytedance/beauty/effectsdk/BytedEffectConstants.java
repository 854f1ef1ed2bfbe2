// Stands in for ByteDance's effect SDK constants (BytedEffectConstants, shipped with the SDK that can't
// be had here): the texture formats and rotations the camera presenters hand the effect stand-in.
package cn.galvivo.modules.bytedance.beauty.effectsdk;

public class BytedEffectConstants {

    public enum TextureFormat {
        Texure2D,
        Texture_Oes
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0,
        CLOCKWISE_ROTATE_90,
        CLOCKWISE_ROTATE_180,
        CLOCKWISE_ROTATE_270
    }
}
