/*
 * Public-field form of a story configuration with one background audio, a list of photos and two
 * edit-disable flags. Its nested StoryAudio and StoryPhoto carry the same fields as
 * StoryConf.ConfBean's AudioBean and PhotosBean, but the audio is held directly instead of in a
 * list.
 */
package cn.galvivo.modules.story.model.bean;

import java.util.List;

public class StoryConfig {

    public StoryAudio audio;//背景音
    public List<StoryPhoto> photos;
    public boolean audio_edit_disable;
    public boolean photo_edit_disable;

    public static class StoryAudio {
        public float start = 0;
        public float end = -1;
        public String etag;
        public String path;
        public String url;

        public String name;//音乐名称
        public String artist;//艺术家
        public String code;
        public String type;//StoryMusic.COULD or StoryMusic.LOCAL
        public float length;
    }

    public static class StoryPhoto {

        public float duration;
        public String path;
        public String type;
        public String filter;
        public String transition;

        public String text;
    }
}
