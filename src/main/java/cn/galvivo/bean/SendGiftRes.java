package cn.galvivo.bean;

import cn.galvivo.modules.live_trtc.bean.LiveDialogBean;

/**
 * The answer to a gift send in a live or KTV room: the balances after the send, the free counts of
 * the sent gift, the sender's wealth level, the luck draw results, and a reminder dialog if any.
 */
public class SendGiftRes {

    /**
     * 消费提醒弹框，type为interrupt时不再继续
     */
    public LiveDialogBean dialog;

    public String error_msg;

    /**
     * 服务端时间戳，旧的结果不再覆盖新的
     */
    public long ts;

    public String diamond_count;
    public String bean_count;

    public String gift_id;
    public int total_free_count;
    public int available_free_count;

    public String wealth_level_icon;
    public String wealth_level_icon_url;
    public float wealth_progress;
    public String wealth_upgrade_text;
    public int wealth_upgrade_value;
    public int wealth_total_value;

    /**
     * 剩余免费幸运次数
     */
    public int incr_free_luck;
    public String incr_free_luck_str;
    public String luck_rate_url;
    public int draw_luck_total;

    /**
     * 1:需要刷新礼物列表
     */
    public int force_refresh_gift_list;

    @Override
    public String toString() {
        return "SendGiftRes{" +
                "diamond_count='" + diamond_count + '\'' +
                ", bean_count='" + bean_count + '\'' +
                ", gift_id='" + gift_id + '\'' +
                ", available_free_count=" + available_free_count +
                ", ts=" + ts +
                ", error_msg='" + error_msg + '\'' +
                '}';
    }
}
