// Stands in for the project renderer's start-up (cn.galvivo.renderer.base.RendererInitializer): nothing to load here.
package cn.galvivo.renderer.base;

public class RendererInitializer {
    public static void init() {
    }
}
