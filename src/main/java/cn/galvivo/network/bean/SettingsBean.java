/*
 * Main settings reply that gathers domains, feature ints, nested config beans and privilege
 * limits. Strings start empty, ints start at zero and nested beans are null until set; toString
 * prints the whole reply as JSON.
 */
package cn.galvivo.network.bean;

import java.util.ArrayList;

import app.util2.JsonUtils;

public class SettingsBean {
    public String cdn_url = "";
    public String cdn_bj_url = "";
    /**
     * 域名
     */
    public String colorv_domain = "";
    /**
     * web域名
     */
    public String web_domain = "";
    public String page_domain = "";
    public String search_domain = "";
    public String colorv_stats_domain = "";
    /**
     * volatile guards only the reference to each list: readers on other threads see a reassigned
     * list, but not edits made in place.
     */
    public volatile ArrayList<String> assistant_ids;
    public volatile ArrayList<String> colorv_domains;
    public long current_time;
    public long server_time;
    public String agreement = "";
    /**
     * album_param and video_param share the VideoParamBean type but are separate fields.
     */
    public VideoParamBean album_param;
    public PrivilegeBean privilege;
    public VideoParamBean video_param;
    public String privacy_policy = "";
    public OaidConfigBean oaid_cert_pem_config;
    public ConstConfigBean const_config;
    public EvvivoConfigBean evvivo_config;
    public String certificate_photo = "";
    public PlusFlotageBean plus_flotage;
    public String home_page_name = "";
    public PromotionPageBean promotion_page;
    /**
     * Most switches here are ints that default to 0; is_multiple_request_location is the only
     * boolean.
     */
    public boolean is_multiple_request_location = false;
    public int iap = 0;
    public int new_user = 0;
    public int store_last = 0;
    public int teenager_mode = 0;
    public MainTabBarBean main_tabbar;
    public int main_bottom_index_cache = 0;
    public int work_room_option = 0;
    public int show_live_content = 0;
    public int photo_fix_polling = 0;
    public int report_jira_bug = 0;
    public int is_show_live = 0;
    public int android_is_show_live = 0;
    public int home_page_setting = 0;
    public int home_page_default = 0;
    public SensorBean sensors;
    /**
     * stats is null until set; when it is created through StatsBean's constructor, its count and
     * interval start at 10.
     */
    public StatsBean stats;
    public int landing_page = 0;
    public int make_video_login = 0;
    public int forced_login = 0;
    public int guide_login = 0;
    public int login_history = 0;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
