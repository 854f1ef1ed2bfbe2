package cn.galvivo.modules.main.model.bean;

/**
 * The user's bonus and what a withdrawal needs (GET /v1/user/bonusinfo, read whole, not wrapped):
 * the texts, the cash one may withdraw, the real-name state (-1 refused, 0 not sent, 1 under
 * review, else passed) with its three notices, the bound phone (0 none), the bank card and its
 * opening bank, whether a withdrawal waits for review, the pages of records and help, and a
 * message that blocks withdrawing (msg_show) or the whole answer (error_msg).
 */
public class BonusInfo {
    public String desc;
    public String available_cash;
    public int authentication;
    public String authentication_info;
    public String authenticating_info;
    public String authentication_refused_info;
    public int bind_phone;
    public String id_card;
    public String id_card_bank;
    public String bank_name;
    public boolean withdraw_applying;
    public String record_url;
    public String help_url;
    public String msg_show;
    public String error_msg;
}
