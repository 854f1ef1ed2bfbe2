package cn.galvivo.modules.main.model.bean;

/**
 * A VIP order's receipt (GET /v1/pay/ticket, its data): what VipOrderCompleteActivity shows.
 */
public class OrderInfoBody {
    public String vip_name_time;
    public String order_price;
    public String user_id;
    public String user_name;
    public String order_id;
    public String deal_time;
    public String vip_valid_time;
    public String vip_icon_url;
}
