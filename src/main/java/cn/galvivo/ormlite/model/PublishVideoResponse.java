package cn.galvivo.ormlite.model;

/** (r3 group) The created work's id, as TopicPublishActivity reads the answer of /v2/video/create. No file holds it. */
public class PublishVideoResponse {
    public int id;

    @Override
    public String toString() {
        return "PublishVideoResponse{id=" + id + '}';
    }
}
