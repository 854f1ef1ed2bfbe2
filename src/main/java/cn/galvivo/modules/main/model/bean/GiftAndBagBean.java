package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/**
 * A group's gift panel (GroupGiftDialog): the gifts on sale, the user's bag, the user's diamonds and
 * beans, the group's fund and where the balances lead.
 */
public class GiftAndBagBean {
    public List<NormalGift> gift;
    public List<BagGift> bag;
    /** 1 when the bag holds something the user has not looked at. */
    public int bag_new_item;
    public String diamonds_count;
    public String beans_count;
    public String group_fund;
    public Map<String, Object> diamond_route;
    public Map<String, Object> bean_route;

    /** A gift on sale. */
    public static class NormalGift {
        public String id;
        public String name;
        public String icon_url;
        public String desc;
        public boolean isSelected;
    }

    /** A gift in the user's bag and how many of it. */
    public static class BagGift {
        public String id;
        public String name;
        public String icon_url;
        public String count;
        public boolean isSelected;
    }
}
