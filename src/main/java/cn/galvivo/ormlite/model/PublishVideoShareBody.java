package cn.galvivo.ormlite.model;

/** (r3 group) The channel a new work is shared on (POST /{type}/{id}/share), as TopicPublishActivity sends it. No file holds it. */
public class PublishVideoShareBody {
    public int channel;
}
