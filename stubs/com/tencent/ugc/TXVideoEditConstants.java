// Stands in for the Tencent short-video SDK's editor constants (com.tencent.ugc.TXVideoEditConstants):
// the generate result the app's editor listeners read, the video info TXVideoInfoReader answers,
// and the preview and thumbnail settings the app hands the editor.
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    /** The joiner's result (TXVideoJoiner), read like the generate result. */
    public static final class TXJoinerResult {
        public int retCode;
        public String descMsg;
    }

    public static final class TXVideoInfo {
        public int width;
        public int height;
        public long duration;
    }

    /** A speed segment of the video (short-video cutter and editor). */
    public static final class TXSpeed {
        public int speedLevel;
        public long startTime;
        public long endTime;
    }

    public static final class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static final class TXThumbnail {
        public int count;
        public int width;
        public int height;
    }
}
