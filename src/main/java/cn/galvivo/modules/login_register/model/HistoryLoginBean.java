package cn.galvivo.modules.login_register.model;

import java.util.List;

import app.util2.JsonUtils;

/**
 * Payload of GET /user/login_history: the accounts that signed in on this device before, newest
 * first (HistoryLoginAdapter marks the first one as the last used).
 */
public class HistoryLoginBean {
    public List<History> history;

    public List<History> getHistory() {
        return history;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

    /**
     * One earlier sign-in: platform is "weixin", "qq" or "phone"; phone is the number a verify
     * code goes to, phone_str the (masked) number shown in the list.
     */
    public static class History {
        public String platform;
        public String phone;
        public String phone_str;
        public String name;
        public String icon_url;
        public int video_count;

        public String getPlatform() {
            return platform;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhone_str() {
            return phone_str;
        }

        public String getName() {
            return name;
        }

        public int getVideo_count() {
            return video_count;
        }
    }
}
