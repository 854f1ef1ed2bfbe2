/*
 * Story video with local, cloud and thumbnail paths and a total duration held as a long.
 */
package cn.galvivo.modules.story.model.bean;

public class StoryVideo {
    public String localPath;//本地视频的路径
    public String couldPath;//云端视频的路径
    public String thumbPath;//视频本地的缩略图路径
    public long duration;//视频总时长
}
