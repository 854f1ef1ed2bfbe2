/*
 * Result of a VIP usage check: whether the background is a VIP one, whether to show an alert, and
 * how many scene templates can still be used.
 */
package cn.galvivo.modules.split_body.bean;

public class SplitBodyVipUseCheckBean {

    public boolean is_vip_background;

    /**
     * 是否展示提示
     */
    public boolean show_alert;

    /**
     * 场景模板可用个数
     */
    public int available_count;

    @Override
    public String toString() {
        return "SplitBodyVipUseCheckBean{" +
                "is_vip_background=" + is_vip_background +
                ", show_alert=" + show_alert +
                ", available_count=" + available_count +
                '}';
    }
}
