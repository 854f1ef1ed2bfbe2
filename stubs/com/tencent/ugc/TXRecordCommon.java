// Stands in for the Tencent short-video SDK's recorder constants (com.tencent.ugc.TXRecordCommon):
// the simple-preview settings the app fills, the snapshot listener it implements and the record
// listener type it sets (nothing is recorded here, so it is never called).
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

    public interface ITXVideoRecordListener {
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
