package cn.galvivo.modules.main.model.bean;

/**
 * The server's answer to whether a phone must be bound before sharing from a place
 * (ApiService.checkNeedBindPhone).
 */
public class CheckNeedBindPhone {
    public boolean need_bind_phone;
}
