package cn.galvivo.modules.im.model.bean;

/**
 * Posted when a keyword red packet is tapped: the keyword to type in the chat's input. No file holds
 * this class; written from its callers (the newer chat's CustomMessage posts it, ChatDetailView takes it).
 */
public class PassWordInputEvent {
    public String password;

    public PassWordInputEvent(String password) {
        this.password = password;
    }
}
