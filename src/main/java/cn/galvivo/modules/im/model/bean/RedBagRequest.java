package cn.galvivo.modules.im.model.bean;

/** Which red packet to open (its code). */
public class RedBagRequest {
    public String code;
}
