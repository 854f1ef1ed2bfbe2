package cn.galvivo.modules.album_new.util;

import cn.galvivo.renderer.glkit.EcglContext;
import cn.galvivo.renderer.glkit.EcglContextManager;

/**
 * The process's one render context manager and its shared context, made by the first screen that
 * draws (the lyric video's filter screen) and used by the later ones.
 */
public class StudioEcglManager {
    public static final StudioEcglManager INS = new StudioEcglManager();

    public EcglContextManager ecglContextManager;
    public EcglContext sharedContext;
}
