package cn.galvivo.ormlite.model;

import java.util.Map;

/** The answer of a work's share: the route the publish dialog offers next (TopicPublishActivity.shareVideo). */
public class PublishVideoShareResponse {
    public Map<?, ?> route;
}
