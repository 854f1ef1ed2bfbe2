package cn.galvivo.bean;

import java.util.List;

/**
 * A VIP goods offer (data of the commodity request), parsed by ServerHandler.fetchCommodity and
 * CommodityHandler.getCommodity. Gson fills it from the server's JSON; the VIP order page shows its
 * name, price, time span and tags and pays for its id.
 */
public class Commodity implements java.io.Serializable {
    private Integer id;
    private String name;
    private Double pay_price;
    private String start_time;
    private String end_time;
    private List<String> tags;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPayPrice() {
        return pay_price;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getEndTime() {
        return end_time;
    }

    public List<String> getTags() {
        return tags;
    }

    /** A coupon the buyer may use on an offer (VipCouponBottomSheet lists them; coupon_id goes with the order). */
    public static class CouponInfo implements java.io.Serializable {
        public String coupon_id;
        public String title;
        public String final_price;
    }
}
