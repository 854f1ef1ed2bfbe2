// Stands in for the Tencent short-video SDK's recorder constants (com.tencent.ugc.TXRecordCommon):
// the simple-preview settings the app fills and the snapshot listener it implements.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXRecordCommon {

    public static class TXUGCSimpleConfig {
        public int videoQuality;
        public boolean isFront;
        public boolean touchFocus;
        public boolean needEdit;
    }

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
