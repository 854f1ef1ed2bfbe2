/*
 * User data for a cloud photo render: a title, the ordered photo segments and the audio records.
 * toString prints both lists through each element's own toString.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.List;

public class CloudPhotoCreateData {

    public String title;
    public List<CloudPhotoSegmentBean> segments;
    public List<CloudPhotoRecordBean> records;

    @Override
    public String toString() {
        return "CloudPhotoCreateData{" +
                "title='" + title + '\'' +
                ", segments=" + segments +
                ", records=" + records +
                '}';
    }
}
