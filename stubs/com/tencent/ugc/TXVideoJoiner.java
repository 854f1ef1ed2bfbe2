// Stands in for the Tencent short-video SDK's video joiner (com.tencent.ugc.TXVideoJoiner), a codec
// engine this host lacks. joinVideo writes the file the app names from the pieces set (their bytes one
// after another: no re-muxing or re-encoding is done) and reports progress and completion to the
// listener, retCode 0, or -1 with the reason when a piece can't be read; cancel stops before the next piece.
package com.tencent.ugc;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TXVideoJoiner {

    public interface TXVideoJoinerListener {
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    private final List<String> paths = new ArrayList<>();
    private TXVideoJoinerListener listener;
    private volatile boolean cancelled;

    public TXVideoJoiner(Context context) {
    }

    public int setVideoPathList(List<String> videoPathList) {
        paths.clear();
        if (videoPathList != null) paths.addAll(videoPathList);
        return 0;
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        this.listener = listener;
    }

    public void joinVideo(int videoCompressed, String outputPath) {
        cancelled = false;
        TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
        try (OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < paths.size() && !cancelled; i++) {
                try (InputStream in = new FileInputStream(paths.get(i))) {
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                }
                if (listener != null) listener.onJoinProgress((i + 1) / (float) paths.size());
            }
            result.retCode = 0;
            result.descMsg = "";
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = String.valueOf(e.getMessage());
        }
        if (!cancelled && listener != null) listener.onJoinComplete(result);
    }

    public void cancel() {
        cancelled = true;
    }
}
