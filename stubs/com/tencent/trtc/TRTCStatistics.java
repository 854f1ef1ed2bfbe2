// Stands in for the TRTC SDK's statistics report (com.tencent.trtc.TRTCStatistics): the fields the
// app reads; the stand-in TRTCCloud sends no reports.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCStatistics {

    public ArrayList<TRTCLocalStatistics> localArray = new ArrayList<>();
    public ArrayList<TRTCRemoteStatistics> remoteArray = new ArrayList<>();

    public static class TRTCLocalStatistics {
        public int width;
        public int height;
    }

    public static class TRTCRemoteStatistics {
        public String userId;
        public int width;
        public int height;
    }
}
