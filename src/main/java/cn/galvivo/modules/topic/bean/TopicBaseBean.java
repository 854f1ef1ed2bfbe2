/*
 * Serializable core fields of a topic, including a generic route map and preset text used for
 * publishing.
 */
package cn.galvivo.modules.topic.bean;

import java.io.Serializable;
import java.util.Map;

public class TopicBaseBean implements Serializable {
    /**
     * Fixed so that Java serialization can still read stored or passed instances after the class
     * is recompiled.
     */
    private static final long serialVersionUID = 6582877903719098263L;
    public String description;
    public int id;
    public boolean immutable;
    public String name;
    public int participant_count;
    public int topic_type;
    public Map<?, ?> topic_publish_route;
    public String topic_title;
    public String preset_text;

    @Override
    public String toString() {
        // Leaves out immutable and preset_text, so two beans that differ only in those fields
        // print the same.
        return "TopicBaseBean{" +
                "description='" + description + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", participant_count=" + participant_count +
                ", topic_type=" + topic_type +
                ", topic_publish_route=" + topic_publish_route+
                ", topic_title='" + topic_title + '\'' +
                '}';
    }
}
