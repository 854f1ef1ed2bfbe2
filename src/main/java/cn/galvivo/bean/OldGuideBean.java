package cn.galvivo.bean;

import java.util.List;

/**
 * The old-photo guide's examples (GET /photo/old_photo_demo): each style a before and an after
 * picture, a thumbnail and a name.
 */
public class OldGuideBean {
    public List<PhotoStyle> photo_list;

    public static class PhotoStyle {
        public String name;
        public String thumbnail;
        public String before_photo;
        public String after_photo;
        /** Which example the row shows selected; set on the phone, not by the server. */
        public boolean isSelected;
    }
}
