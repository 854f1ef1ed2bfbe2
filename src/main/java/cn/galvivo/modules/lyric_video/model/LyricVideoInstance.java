package cn.galvivo.modules.lyric_video.model;

/**
 * What the lyric video's screens hand on to each other: the chosen music (SelectMusicFragmentActivity),
 * the clip and its cut (VideoCutActivity), the filter and cover (VideoFilterActivity), read by the
 * maker (VideoCreator).
 */
public class LyricVideoInstance {
    public static final LyricVideoInstance INS = new LyricVideoInstance();

    // the music
    public String musicPath;
    public String musicAlbumPath_1;
    public String musicAlbumPath_2;
    public float musicDuration;
    public String videoName;
    public float topOffset_1;
    public float topOffset_2;

    // the clip
    public String videoPath;
    public float videoStart;
    public float videoEnd;
    public int videoDegree;
    public int rotateDegree;
    public boolean isWidthLarge;

    // the look
    public int videoFilterIndex;
    public String imageCoverpath;

    private LyricVideoInstance() {
    }

    /** Forgets everything of an earlier lyric video. */
    public void clearCache() {
        musicPath = null;
        musicAlbumPath_1 = null;
        musicAlbumPath_2 = null;
        musicDuration = 0;
        videoName = null;
        topOffset_1 = 0;
        topOffset_2 = 0;
        videoPath = null;
        videoStart = 0;
        videoEnd = 0;
        videoDegree = 0;
        rotateDegree = 0;
        isWidthLarge = false;
        videoFilterIndex = 0;
        imageCoverpath = null;
    }
}
