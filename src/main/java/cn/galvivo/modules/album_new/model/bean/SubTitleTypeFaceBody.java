/*
 * Wraps a list named table of SubTitleTypeFace entries. Each entry holds image and config
 * references plus local, selected and downloaded flags, and is Serializable.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;
import java.util.List;

public class SubTitleTypeFaceBody {
    public static class SubTitleTypeFace implements Serializable{
        /**
         * Keeps the serialized form stable across compatible changes to the class.
         */
        private static final long serialVersionUID = -484817941343862154L;
        public String font_id;
        public String cdn;
        public String pic_1;
        public String pic_0;
        public String pic_0_url;
        public String pic_1_url;
        public String config_url;
        public String config_path;
        public String config_etag;
        public String cloud_code;
        /**
         * The three flags start false and are public, so any holder can change them.
         */
        public boolean isLocal;
        public boolean isSelect;
        public boolean isDownLoad;
    }
    public List<SubTitleTypeFace> table;
}
