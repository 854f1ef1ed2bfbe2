/*
 * Serializable alert definition with title, body, two button texts and a route map for each
 * button.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;
import java.util.Map;

public class AlertConfig implements Serializable{
    /**
     * Changing this value makes alerts serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 4452223842059107996L;
    public String title;
    public String content;
    public String cancel_text;
    public String ok_text;
    public Map cancel_route;
    public Map ok_route;
}
