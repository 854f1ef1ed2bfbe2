/*
 * Wraps a list of AeVideoListBean entries, each an ae_id with its logo URL and name; both levels
 * expose their fields only through getters and setters with no defaults, so the list and every
 * field may be null until set.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

public class CustomListMineInfo {


    private List<AeVideoListBean> ae_video_list;

    public List<AeVideoListBean> getAe_video_list() {
        return ae_video_list;
    }

    public void setAe_video_list(List<AeVideoListBean> ae_video_list) {
        this.ae_video_list = ae_video_list;
    }

    public static class AeVideoListBean {
        private String ae_id;
        private String logo_url;
        private String name;

        public String getAe_id() {
            return ae_id;
        }

        public void setAe_id(String ae_id) {
            this.ae_id = ae_id;
        }

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
