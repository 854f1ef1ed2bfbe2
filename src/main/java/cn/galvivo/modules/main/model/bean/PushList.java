package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The wealth list hiding settings (data of /v2/user/wealth_setting): one switch per item, push "1"
 * on.
 */
public class PushList {
    public List<PushItem> message;

    public static class PushItem {
        public String key;
        public String title;
        public String push;

        @Override
        public String toString() {
            return "PushItem{key=" + key + ", title=" + title + ", push=" + push + "}";
        }
    }
}
