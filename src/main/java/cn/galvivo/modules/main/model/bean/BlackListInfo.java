package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The users one has blacklisted, as the blacklist page lists them: each user's id, name, icon and
 * VIP mark, and whether the row is picked (select mode, to remove several at once).
 */
public class BlackListInfo {
    public List<BlackItem> list;

    public static class BlackItem {
        public String user_id;
        public String user_name;
        public String user_icon_url;
        public int vip;
        public boolean hasSelect;
    }
}
