package cn.galvivo.modules.main.model.bean;

/**
 * The answer to checking the bank's phone (GET /v1/user/phone/check/{phone}), which sends the
 * code: the phone and the line that tells where the code went.
 */
public class BankPhoneVerifyInfo {
    public String phone_number;
    public String text_phone_desc;
}
