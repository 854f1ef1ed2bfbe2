/*
 * Story photo with local and cloud paths and a playback time that defaults to 3.
 */
package cn.galvivo.modules.story.model.bean;

public class StoryPhoto {
    public String localPath;//本地图片的路径

    public String couldPath;//云图片的路径

    public float speed = 3;//图片播放时间
}
