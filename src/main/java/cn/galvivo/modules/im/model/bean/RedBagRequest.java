package cn.galvivo.modules.im.model.bean;

/** Which red packet to open (its code). No file holds this class; written from RedBagDetailActivity. */
public class RedBagRequest {
    public String code;
}
