// Stands in for the Tencent short-video SDK's video editor (com.tencent.ugc.TXVideoEditer), a codec
// engine this host lacks. It keeps the path, cut and rotation it is given; generateVideo writes the
// file the app names (the source's bytes: no cut, rotation or re-encoding is done) and reports
// progress and completion to the listener, retCode 0, or -1 with the reason when the source can't be read.
package com.tencent.ugc;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TXVideoEditer {

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private String videoPath;
    private long cutStartMs;
    private long cutEndMs;
    private int renderRotation;
    private TXVideoGenerateListener generateListener;

    public TXVideoEditer(Context context) {
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setCutFromTime(long startMs, long endMs) {
        cutStartMs = startMs;
        cutEndMs = endMs;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void generateVideo(int videoCompressed, String outputPath) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(new File(outputPath))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            result.retCode = 0;
            result.descMsg = "";
        } catch (IOException | NullPointerException e) {
            result.retCode = -1;
            result.descMsg = String.valueOf(e.getMessage());
        }
        TXVideoGenerateListener listener = generateListener;
        if (listener != null) {
            listener.onGenerateProgress(1.0f);
            listener.onGenerateComplete(result);
        }
    }

    public void release() {
        generateListener = null;
    }
}
