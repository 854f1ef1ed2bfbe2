package cn.galvivo.modules.main.model.bean;

/** The answer to an exchange: what to tell the user and the cai coins left. */
public class DiamondExchangeResponse {
    public String desc;
    public String cai_coin_count;
}
