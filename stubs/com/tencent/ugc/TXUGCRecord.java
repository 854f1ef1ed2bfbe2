// Stands in for the Tencent short-video SDK's recorder (com.tencent.ugc.TXUGCRecord): only its
// frame-processing listener type, which the app implements; nothing here records or calls it.
package com.tencent.ugc;

public class TXUGCRecord {

    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestroyed();

        void onDetectFacePoints(float[] points);
    }
}
