/*
 * Serializable shopping-cart state: show flag, badge count, link, millisecond timestamp and an
 * untyped route Map.
 */
package cn.galvivo.modules.course_room.model.im_bean;

import java.io.Serializable;
import java.util.Map;

public class CourseUpdateYellowCart implements Serializable {

    public int show; //0-不展示，1-展示
    public int badge; //展示的数量
    public String url;

    public long timestamp_mili;

    public Map route;

}
