/*
 * An album work adds a reference id, a template id and a duration as columns on top of Slide, plus
 * a topic route kept only in memory.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import java.util.Map;

/**
 * An album work (table "album").
 */
public class Album extends Slide {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "reference_id")
    private Integer referenceId;
    @DatabaseField(columnName = "template_id")
    private String templateId;
    /**
     * Being transient and unmapped, topic_route is dropped by Java serialization and by Gson's
     * default settings, and is never stored.
     */
    private transient Map topic_route;
    @DatabaseField(columnName = "duration")
    public Integer duration;

    public void setReferenceId(Integer referenceId) {
        this.referenceId = referenceId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTopic_route(Map topic_route) {
        this.topic_route = topic_route;
    }
}
