/*
 * Callback interface whose onReady receives a TemplatePreviewer.
 */
package cn.galvivo.renderer.renderer.core;

import cn.galvivo.renderer.library.foundation.NativeInterface;

public interface TemplatePreviewerDelegate extends NativeInterface {
    void onReady(TemplatePreviewer previewer);
}
