/*
 * Wraps a list named table of SubTitleColor entries. Each entry holds color strings, a cloud code,
 * untyped JSON data and two booleans, and is Serializable.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SubTitleColorBody {
    public static class SubTitleColor implements Serializable{
        /**
         * Fixed so that serialized instances still match after the class changes in ways that stay
         * compatible.
         */
        private static final long serialVersionUID = -715409786555848386L;
        public String color_id;
        public String color1;
        public String color2;
        public String cloud_code;
        /**
         * Untyped, so values read from it need casts. To serialize an entry, the map and its
         * contents must themselves be serializable.
         */
        public Map<?, ?> json_data;
        public boolean isSelect;
        public boolean _default;
    }

    public List<SubTitleColor> table;
}
