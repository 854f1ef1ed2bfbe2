// Stands in for the project renderer's context manager (cn.galvivo.renderer.glkit.EcglContextManager): it hands
// out one shared context and the contexts the screens draw with; no GL work is done.
package cn.galvivo.renderer.glkit;

public class EcglContextManager {
    private EcglContext shared;

    public EcglContext createSharedContext() {
        shared = new EcglContext();
        return shared;
    }

    public EcglContext getContext() {
        return new EcglContext();
    }
}
