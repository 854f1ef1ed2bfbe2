// Stands in for the effect SDK's renderer (com.effectsar.labcv.effectsdk.RenderManager), whose native
// library can't be had here: loading the library does nothing.
package com.effectsar.labcv.effectsdk;

public class RenderManager {

    public static void loadLib() {
    }
}
