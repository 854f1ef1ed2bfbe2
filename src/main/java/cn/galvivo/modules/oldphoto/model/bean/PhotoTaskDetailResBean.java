/*
 * Holds a task result: a title, input and output photo paths and URLs, pay status, rotation, AI
 * tips and a list of per-face before and after entries. Both classes implement Serializable, so
 * Java serialization of this object also needs AITips and every list element to be serializable.
 */
package cn.galvivo.modules.oldphoto.model.bean;

import cn.galvivo.ormlite.model.AITips;

import java.io.Serializable;
import java.util.List;

public class PhotoTaskDetailResBean implements Serializable {

    public String title;
    public String input_photo_path;
    public String input_photo_url;
    public String output_photo_path;
    public String output_photo_url;
    public String output_photo_download_url;
    public int pay_status;
    public int rotate;
    public AITips ai_tips;
    public List<PhotoCompareFaceBean> face_list;

    /**
     * Prints face_list first, which calls toString on each PhotoCompareFaceBean, and then the
     * plain fields; ai_tips and output_photo_download_url are not part of the output.
     */
    @Override
    public String toString() {
        return "PhotoTaskDetailResBean{" +
                "face_list=" + face_list +
                ", pay_status=" + pay_status +
                ", title='" + title + '\'' +
                ", input_photo_path='" + input_photo_path + '\'' +
                ", input_photo_url='" + input_photo_url + '\'' +
                ", output_photo_path='" + output_photo_path + '\'' +
                ", output_photo_url='" + output_photo_url + '\'' +
                ", rotate=" + rotate +
                '}';
    }

    /**
     * Static and Serializable, so each entry in face_list is serialized along with its parent.
     */
    public static class PhotoCompareFaceBean implements Serializable {
        public String title;
        public String before_face_path;
        public String before_face_url;
        public String after_face_path;
        public String after_face_url;
        public String after_face_download_url;
        /**
         * Defaults to false and is an ordinary field, so it is kept when the object is serialized.
         */
        public boolean isSelected;

        @Override
        public String toString() {
            return "PhotoCompareFaceBean{" +
                    "title='" + title + '\'' +
                    ", before_face_path='" + before_face_path + '\'' +
                    ", before_face_url='" + before_face_url + '\'' +
                    ", after_face_path='" + after_face_path + '\'' +
                    ", after_face_url='" + after_face_url + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }
}
