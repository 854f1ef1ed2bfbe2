package cn.galvivo.modules.im.model.bean;

/**
 * Posted when a keyword red packet is tapped: the keyword to type in the chat's input.
 */
public class PassWordInputEvent {
    public String password;

    public PassWordInputEvent(String password) {
        this.password = password;
    }
}
