package cn.galvivo.ormlite.model;

/** The channel a new work is shared on (POST /{type}/{id}/share), as TopicPublishActivity sends it. */
public class PublishVideoShareBody {
    public int channel;
}
