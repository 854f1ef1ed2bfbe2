package cn.galvivo.ormlite.model;

import java.util.Map;

/** (r3 group) The answer of a work's share: the route the publish dialog offers next (TopicPublishActivity.shareVideo). No file holds it. */
public class PublishVideoShareResponse {
    public Map<?, ?> route;
}
