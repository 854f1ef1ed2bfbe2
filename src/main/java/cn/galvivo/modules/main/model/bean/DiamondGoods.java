package cn.galvivo.modules.main.model.bean;

/**
 * One diamond goods offer: its id, name, price as shown, label (desc), tag image and whether it is
 * the highlighted one (isDefault 1).
 */
public class DiamondGoods {
    public String id;
    public String name;
    public String desc;
    public String display_price;
    public String tag_url;
    public int isDefault;
}
