package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * One date group of the user's repaired old photos (GET /photo/fixed_task_list): its title, the
 * year shown beside it when it changes, and its photos. No file holds this bean: written from its
 * readers (FixedPhotoActivity, ChooseOldPhotoActivity and their adapters).
 */
public class FixedPhotoListBean {
    public String title;
    public String year_title;
    /** The group's day; a next page's first group of the same day joins the last one. */
    public String date;
    public List<FixedPhoto> photos;

    /** One repaired photo: its task, the repaired picture, its quarter turns and pay state. */
    public static class FixedPhoto {
        public int seq;
        public String task_id;
        public String output_photo_url;
        public int rotate;
        public int pay_status;
        /** The order the user picked it in (ChooseOldPhotoAdapter), 0 when not picked. */
        public int select_num;
    }
}
