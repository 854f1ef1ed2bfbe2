/*
 * Wraps a list named table of SubTitleEffectItem entries. Each entry holds image and config
 * references, its own download and selection state, an AlertConfig and availability flags, and is
 * Serializable.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;
import java.util.List;

public class SubTitleEffectBody {
    public static class SubTitleEffectItem implements Serializable{
        /**
         * Pins the serialized form so compatible changes to the class do not break stored
         * instances.
         */
        private static final long serialVersionUID = 7537786203740976421L;
        public String cdn;
        public String style_id;
        public String pic_1;
        public String pic_0;
        public String pic_0_url;
        public String pic_1_url;
        public String config_url;
        public String config_path;
        public String config_etag;
        public String cloud_code;
        public boolean isLocal;
        public boolean isSelect;
        public boolean isDownLoad;
        /**
         * A plain int with no enforced range, updated by whoever handles the download. It starts
         * at 0.
         */
        public int progress;
        /**
         * Serializing an item also serializes this AlertConfig, so that class must be serializable
         * too.
         */
        public AlertConfig alert_config;
        public boolean available;
        public boolean isDefault;//是否是默认字幕
    }
    public List<SubTitleEffectItem> table;
}
