// Stands in for the Tencent short-video SDK's recorder constants (com.tencent.ugc.TXRecordCommon):
// the simple- and custom-preview settings the app fills, the snapshot listener it implements, the
// record listener (progress, completion, events) and the result a recording ends with.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXRecordCommon {

    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
        public int maxDuration;
        public int minDuration;
    }

    public static class TXUGCCustomConfig {
        public int videoResolution;
        public int videoFps;
        public int videoBitrate;
        public int videoGop;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
        public int maxDuration;
        public int minDuration;
    }

    /** What a recording ended with: retCode 0 (or below 0 on failure), the files written. */
    public static class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }

    /** Event ids reported to onRecordEvent. */
    public static final int EVT_ID_PAUSE = 1;

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, android.os.Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
