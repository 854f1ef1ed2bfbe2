/*
 * Holds a rank banner anchor's user in plain public fields: an id, two icon addresses and an
 * untyped route map.
 */
package cn.galvivo.modules.main.model.bean;

import java.util.Map;

/** An anchor on a rank banner. */
public class HotItemTargetLiveRankListBeanAnchor {
    public User user;

    public static class User {
        public String userid;
        public String user_or_default_icon_url;
        public String circle_icon_url;
        public Map<?, ?> route;
    }
}
