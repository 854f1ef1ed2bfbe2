package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * One day's group of the user's repaired old photos (GET /photo/fixed_task_list).
 */
public class FixedPhotoListBean {
    public String date;
    public String title;
    public String year_title;
    public List<FixedPhoto> photos;

    /** A repaired photo of the group; select_num is the picker's own selection order. */
    public static class FixedPhoto {
        public String task_id;
        public String output_photo_url;
        public int pay_status;
        public int rotate;
        public int seq;
        public int select_num;
    }

    @Override
    public String toString() {
        return "FixedPhotoListBean{date=" + date + ", title=" + title + ", photos=" + (photos == null ? 0 : photos.size()) + "}";
    }
}
