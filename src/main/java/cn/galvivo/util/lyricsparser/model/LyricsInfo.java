package cn.galvivo.util.lyricsparser.model;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A song's parsed lyrics: its tags ([ti:...], [offset:...], the singers' roles,...) and its lines
 * in order, keyed 0, 1, 2,...
 */
public class LyricsInfo {
    private final Map<String, String> lyricsTags = new HashMap<>();
    private final TreeMap<Integer, LyricsLineInfo> lyricsLineInfos = new TreeMap<>();

    public Map<String, String> getLyricsTags() {
        return lyricsTags;
    }

    public TreeMap<Integer, LyricsLineInfo> getLyricsLineInfos() {
        return lyricsLineInfos;
    }

    /** The [ti:] tag, "" when the lyrics have none. */
    public String getTitle() {
        String title = lyricsTags.get(lyricstags.LyricsTags.TITLE);
        return title == null ? "" : title;
    }
}
