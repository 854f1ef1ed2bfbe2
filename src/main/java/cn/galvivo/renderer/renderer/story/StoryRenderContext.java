package cn.galvivo.renderer.renderer.story;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

/**
 * The story renderer's context, in the form of AlbumRenderContext and MattingRenderContext.
 */
public class StoryRenderContext extends RenderContext {
    /**
     * Binds this context to the given argument set and returns the context itself.
     */
    public native StoryRenderContext init(ArgumentSet argumentSet);

    /**
     * The story's items, music and texts as the story preview builds them.
     */
    public native void updateUserConfig(JsonValue userConfig);
}
