/*
 * Holds the launch-screen settings as a value type: two beans with the same content are equal even
 * when parsed separately, because equals descends into the nested promotion page. hashCode hashes
 * exactly the fields equals compares, so equal beans always hash alike, and toString renders the
 * bean as JSON through JsonUtils.toJson2.
 */
package cn.galvivo.bean;

import java.util.Map;
import java.util.Objects;

import app.util2.JsonUtils;

/**
 * Launch-screen settings answered by /cv_common/ad_settings: whether the splash ad shows, its
 * placement and timings (seconds), and an optional promotion page shown instead.
 * equals compares every field, so SplashSettings.save can skip an unchanged answer.
 */
public class SplashSettingBean {
    public int type;
    public boolean ad_show;
    public int ad_state_interval;
    public int ad_fetch_timeout;
    public int fetch_timestamp;
    public int fetch_interval;
    public String placement_id;
    public String scene_id;
    /**
     * Null when unset; Objects.equals in equals treats two nulls as equal and a null against a
     * page as different.
     */
    public PromotionPage promotion_page;

    public static class PromotionPage {
        public int id;
        /**
         * These strings start empty rather than null, so a page whose strings are never assigned
         * equals one assigned empty strings.
         */
        public String type = "";
        public String path = "";
        public String etag = "";
        public String url = "";
        public int time;
        public long min_ts;
        public long max_ts;
        /**
         * Compared with Map.equals, which matches two maps holding equal entries whatever class
         * each map is.
         */
        public Map<?, ?> route;
        public int shake_status;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PromotionPage)) return false;
            PromotionPage p = (PromotionPage) o;
            return id == p.id && time == p.time && min_ts == p.min_ts && max_ts == p.max_ts
                    && shake_status == p.shake_status && Objects.equals(type, p.type)
                    && Objects.equals(path, p.path) && Objects.equals(etag, p.etag)
                    && Objects.equals(url, p.url) && Objects.equals(route, p.route);
        }

        @Override
        public int hashCode() {
            // Hashes the same ten fields equals checks, so equal pages get equal hashes.
            return Objects.hash(id, type, path, etag, url, time, min_ts, max_ts, route, shake_status);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SplashSettingBean)) return false;
        SplashSettingBean b = (SplashSettingBean) o;
        return type == b.type && ad_show == b.ad_show && ad_state_interval == b.ad_state_interval
                && ad_fetch_timeout == b.ad_fetch_timeout && fetch_timestamp == b.fetch_timestamp
                && fetch_interval == b.fetch_interval && Objects.equals(placement_id, b.placement_id)
                && Objects.equals(scene_id, b.scene_id) && Objects.equals(promotion_page, b.promotion_page);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each primitive and counts a null promotion_page as 0, else uses
        // PromotionPage.hashCode.
        return Objects.hash(type, ad_show, ad_state_interval, ad_fetch_timeout, fetch_timestamp,
                fetch_interval, placement_id, scene_id, promotion_page);
    }

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
