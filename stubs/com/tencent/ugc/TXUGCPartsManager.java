// Stands in for the Tencent short-video SDK's record parts (com.tencent.ugc.TXUGCPartsManager): the
// parts TXUGCRecord's stand-in recorded, each with its length, as the recorder screen counts them.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    void add(String path, long durationMs) {
        paths.add(path);
        durations.add(durationMs);
    }

    public List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    /** The recorded parts' total length, ms. */
    public int getDuration() {
        long total = 0;
        for (long d : durations) total += d;
        return (int) total;
    }

    public void deleteLastPart() {
        if (paths.isEmpty()) return;
        paths.remove(paths.size() - 1);
        durations.remove(durations.size() - 1);
    }

    public void deleteAllParts() {
        paths.clear();
        durations.clear();
    }
}
