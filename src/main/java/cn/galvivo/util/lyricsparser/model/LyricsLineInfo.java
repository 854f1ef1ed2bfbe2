package cn.galvivo.util.lyricsparser.model;

/**
 * One line of lyrics: its text, its start and end in the song (ms), and its words with each
 * word's start within the line and its duration (ms).
 */
public class LyricsLineInfo {
    private int startTime;
    private int endTime;
    private String lineLyrics = "";
    public String[] lyricsWords = new String[0];
    public int[] wordsStartTime = new int[0];
    public int[] wordsDisInterval = new int[0];

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getLineLyrics() {
        return lineLyrics;
    }

    public void setLineLyrics(String lineLyrics) {
        this.lineLyrics = lineLyrics;
    }
}
