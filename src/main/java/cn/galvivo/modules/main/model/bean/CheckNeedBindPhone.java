package cn.galvivo.modules.main.model.bean;

/**
 * The server's answer to whether a phone must be bound before sharing from a place
 * (ApiService.checkNeedBindPhone). No file holds this class: written from its readers
 * (ShortFilmEncodeActivity, SplitBodyShareActivity read need_bind_phone).
 */
public class CheckNeedBindPhone {
    public boolean need_bind_phone;
}
