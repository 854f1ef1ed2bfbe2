package cn.galvivo.bean;

/**
 * The answer to a bank card check: the card's bank.
 */
public class BankCheckMsgBean {
    public String bank_name;
}
