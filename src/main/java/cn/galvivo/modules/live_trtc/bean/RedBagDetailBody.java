/*
 * Red-bag detail payload: a gain description and ug_list entries with user, gain, time, lucky and
 * kind fields. RedBagItem also implements ListItem, so entries can be passed where that type is
 * expected.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.im.model.bean.SimpleUser;
import businessPresenter.ListItem;

import java.util.List;

public class RedBagDetailBody implements BaseBean{
    public String gain_desc_live;

    public List<RedBagItem> ug_list;

    public static class RedBagItem implements BaseBean, ListItem {
        public SimpleUser user;
        public String gain;
        public String time;
        public String lucky_desc;
        public String kind;
        public String kind_url;
    }

}
