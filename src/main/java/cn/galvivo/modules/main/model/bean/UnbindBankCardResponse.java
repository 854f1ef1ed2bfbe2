package cn.galvivo.modules.main.model.bean;

/**
 * The answer to unbinding the bank card (GET /v1/user/re_bank_card): the phone the code went to
 * and the line that tells so, or why it failed.
 */
public class UnbindBankCardResponse {
    public String phone_number;
    public String text_phone_desc;
    public String error_msg;
}
