package cn.galvivo.bean;

/**
 * The answer to a bank card check: the card's bank. No file holds this bean: written from
 * VerifyBankUserActivity.
 */
public class BankCheckMsgBean {
    public String bank_name;
}
