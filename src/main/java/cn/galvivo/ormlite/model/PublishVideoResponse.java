package cn.galvivo.ormlite.model;

/** The created work's id, as TopicPublishActivity reads the answer of /v2/video/create. */
public class PublishVideoResponse {
    public int id;

    @Override
    public String toString() {
        return "PublishVideoResponse{id=" + id + '}';
    }
}
