package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The VIP center's data (GET /v3/user/vip_center): per tab its buy
 * buttons and its privilege groups, as VipCenterFragment reads them.
 */
public class VipCenterInfo {

    public static class VipTab {
        public VipButton vip_top_button;
        public VipButton vip_bottom_button;
        public List<VipPrivilegeInfo> privileges;
    }

    public static class VipButton {
        public String text;
        public int buy_vip;
    }

    /** One group of privileges under a title. */
    public static class VipPrivilegeInfo {
        public String title;
        public List<VipPrivilege> list;
    }

    public static class VipPrivilege {
        public String icon_url;
        public String desc;
        public String tag_url;
        public String h5_url;
    }
}
