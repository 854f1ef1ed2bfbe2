package cn.galvivo.modules.main.model.bean;

/** An exchange of cai coins for diamond goods: where the page was opened from. */
public class DiamondExchangeBody {
    public String place;
}
