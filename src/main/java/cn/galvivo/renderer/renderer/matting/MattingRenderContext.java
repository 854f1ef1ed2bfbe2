package cn.galvivo.renderer.renderer.matting;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

/**
 * The matting (split-body) renderer's context, in the form of AlbumRenderContext and
 * FilmRenderContext.
 */
public class MattingRenderContext extends RenderContext {
    /**
     * Binds this context to the given argument set and returns the context itself.
     */
    public native MattingRenderContext init(ArgumentSet argumentSet);

    /**
     * The user's data (video, background, stickers, texts) as SplitBodyRenderDataManager builds it.
     */
    public native void updateUserConfig(JsonValue config);

    public static native String getRenderVersion();
}
