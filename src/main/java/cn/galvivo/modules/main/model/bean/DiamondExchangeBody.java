package cn.galvivo.modules.main.model.bean;

/** An exchange of cai coins for diamond goods: where the page was opened from. No file holds this class; written from DiamondExchangePresenter. */
public class DiamondExchangeBody {
    public String place;
}
