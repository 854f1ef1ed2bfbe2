package cn.galvivo.modules.main.model.bean;

/**
 * Posted when a payment goes on in the WeChat mini program (PayHelper): the pages that started it
 * close.
 */
public class OnClickWXMinEvent {
    public String msg;

    public OnClickWXMinEvent(String msg) {
        this.msg = msg;
    }
}
