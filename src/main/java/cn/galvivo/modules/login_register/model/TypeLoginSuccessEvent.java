/*
 * Message event with a type field; the activity's subscriber acts only when type equals LOGIN.
 */
package cn.galvivo.modules.login_register.model;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TypeLoginSuccessEvent extends NewMessageEvent {
    public static String LOGIN = "login";
    public static String THIRDLOGIN = "thirdlogin";
    public String type;
    public TypeLoginSuccessEvent(String msg) {
        super(msg);
    }
}
