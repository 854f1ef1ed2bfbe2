/*
 * Describes one page of cooperation-project works as a list of CooperateWorks entries, which
 * CooperateWorksFragment passes to CooperateWorksAdapter and appends page by page. Each entry
 * bundles mp4 and logo path, URL and etag fields, counters, a nested UserBean and Location, and
 * several route maps. ProjectInfo holds project details with a list of UserBean members and is not
 * referenced by the list classes.
 */
package cn.galvivo.modules.cooperate.bean;

import java.util.List;
import java.util.Map;

public class CooperateWorksBean {

    public List<CooperateWorks> list;

    public static class CooperateWorks {
        public int id;
        public String name;
        public int shared;
        public String mp4_path;

        public String mp4_url;
        public String mp4_etag;
        public int renderer;
        public String logo_path;

        public String logo_url;
        public String logo_etag;
        public int mp4_width;
        public int mp4_height;

        public int like_count;
        public int share_count;
        public int page;
        public UserBean user;

        public int digested;
        public int quan_id;
        public int topic_id;
        public String border_image_url;

        public Location location;
        public int play_count;
        public int duration;
        public int is_fine;

        /**
         * topic starts as an empty string rather than null, unlike the other string fields, so it
         * is non-null unless assigned null.
         */
        public String topic="";
        public int liked;
        public String icon;
        public String race;

        public int comments_count;
        public int published;
        /**
         * These wildcard-typed maps can be read, but through these types nothing except null can
         * be put into them, so code filling them must assign whole maps.
         */
        public Map<?,?> video_route;
        public Map<?,?> route;
        public Map<?,?> location_route;
        public Map<?,?> topic_route;
    }

    public static class UserBean {

        public String name;
        public int id;
        public String icon;
        public String signature;
        public int follow_state;

        public String pendant_path;
        public String stamp_url;
    }

    public static class Location {

        public String name;
        public String adcode;
        public String full_name;
        public String poi_id;

        @Override
        public String toString() {
            return "Location{" +
                    "adcode='" + adcode + '\'' +
                    ", full_name='" + full_name + '\'' +
                    ", name='" + name + '\'' +
                    ", poi_id='" + poi_id + '\'' +
                    '}';
        }
    }

    /**
     * Stores the given list reference without copying, so later changes to that list show through
     * this bean.
     */
    public void setItems(List<CooperateWorks> list){
        this.list = list;
    }

    public static class ProjectInfo {
        public int id;
        public String project_desc;
        public String project_name;
        public String region;
        public String icon;
        public String type;
        public int user_count;
        public Map<?,?> route;
        public List<UserBean> user_list;

        @Override
        public String toString() {
            return "ProjectInfo{" +
                    "id=" + id +
                    ", project_desc='" + project_desc + '\'' +
                    ", project_name='" + project_name + '\'' +
                    ", region='" + region + '\'' +
                    ", icon='" + icon + '\'' +
                    ", type='" + type + '\'' +
                    ", route=" + route +
                    ", user_list=" + user_list +
                    '}';
        }
    }

}
