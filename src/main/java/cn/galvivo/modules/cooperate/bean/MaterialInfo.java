/*
 * Lists a project's materials, each with an id, a kind meant to match KIND_PHOTO or KIND_VIDEO,
 * and a photo URL; both classes implement Serializable, so the whole object graph can be written
 * with Java serialization.
 */
package cn.galvivo.modules.cooperate.bean;

import java.io.Serializable;
import java.util.List;

public class MaterialInfo implements Serializable {
    public static final int KIND_PHOTO = 0;
    public static final int KIND_VIDEO = 1;

    public List<MaterialItem> list;
    public long project_id;

    public static class MaterialItem implements Serializable {
        public long id;
        public int kind;
        public String photo_url;
    }
}
