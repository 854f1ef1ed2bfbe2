package cn.galvivo.bean;

import java.util.Map;

/**
 * The answer to an old-photo repair's pay check (GET fix pay for a task): whether the repair is paid,
 * and the popup shown when the free repairs are used up.
 */
public class FixPayBean {

    /** 1: the repair is paid and its photos may be saved. */
    public int pay_status;
    public PopInfo pop_info;

    public static class PopInfo {
        public String title;
        public String left_text;
        public String left_detail;
        public Map<?, ?> left_route;
        public String right_text;
        public String right_detail;
        public Map<?, ?> right_route;
        /** 1: the user has not shared yet (the popup's stat events differ). */
        public int is_first_share;
        /** 0: the user is not VIP. */
        public int vip_status;
    }
}
