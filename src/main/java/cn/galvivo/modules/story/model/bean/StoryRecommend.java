/*
 * Recommendation data made of a list of Video entries and a separate video_total count, which
 * nothing here ties to the list size.
 */
package cn.galvivo.modules.story.model.bean;

import java.util.List;

public class StoryRecommend {

    private int video_total;
    private List<Video> videos;

    public int getVideo_total() {
        return video_total;
    }

    public void setVideo_total(int video_total) {
        this.video_total = video_total;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

}
