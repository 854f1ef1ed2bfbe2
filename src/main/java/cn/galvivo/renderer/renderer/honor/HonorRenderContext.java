package cn.galvivo.renderer.renderer.honor;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

/**
 * The honor header/tail renderer's context, in the form of the album, film and story contexts
 * beside HonorModule.
 */
public class HonorRenderContext extends RenderContext {
    /**
     * Binds this context to the given argument set and returns the context itself.
     */
    public native HonorRenderContext init(ArgumentSet argumentSet);

    /**
     * The piece's size and background segments (HonorRenderBean as JSON).
     */
    public native void updateUserConfig(JsonValue userConfig);
}
