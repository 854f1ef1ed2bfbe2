package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The diamond goods the user can buy with money (GET /v1/pay/goods_info/diamond): the goods, the
 * user's diamonds, the discount rate and a note; error_msg when they can't be had.
 */
public class DiamondGoodsInfo {
    public String error_msg;
    public float discount_rate = 1f;
    public String diamond_count;
    public String desc;
    public List<DiamondGoods> goods;
}
