/*
 * A mutable holder of public fields that describes one sound source: a start, end and seek time,
 * flags, a video path, the IjkMediaPlayer attached to it, a channel count and fade-in and fade-out
 * durations. It has no behaviour of its own.
 */
package cn.galvivo.modules.album_new.model.bean;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SoundBean {
    public long startTime;
    public long endTime;
    public long seekTime;
    public boolean isMusic;
    public boolean isDecode;
    public String videoPath;
    public IjkMediaPlayer mediaPlayer;
    public int channelCount;
    public long fadeInDuration;
    public long fadeOutDuration;
}
