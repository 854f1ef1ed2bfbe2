/*
 * Process-wide singleton, made as a one-constant enum, holding the current story's items, music,
 * topic, id, duration and flags; width and height are fixed at 720 by 1280.
 */
package cn.galvivo.modules.story.model.bean;

import java.util.List;

public enum StoryDataPool {

    INSTANCE;

    public final int width = 720;
    public final int height = 1280;

    public List<StoryItem> storyItems;//多张图片视频，即 story_templates 数组
    public StoryMusic storyMusic;//图片视频对应的背景音乐，story_audio 对象
    public String topic;
    public int story_id;
    public int duration;
    public boolean photo_edit_disable;
    public boolean audio_edit_disable;
    public boolean isFollow;

    /**
     * Resets items, music, topic, id and duration, but leaves both edit-disable flags and isFollow
     * as they were.
     */
    public void clear() {
        storyItems = null;
        storyMusic = null;
        topic = null;
        story_id = 0;
        duration = 0;
    }
}
