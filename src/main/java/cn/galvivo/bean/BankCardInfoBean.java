package cn.galvivo.bean;

/**
 * The card holder's name and the phone the bank keeps, sent to check a bank card (POST
 * /v1/user/add/bank_card).
 */
public class BankCardInfoBean {
    public String name;
    public String phone;

    public BankCardInfoBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
