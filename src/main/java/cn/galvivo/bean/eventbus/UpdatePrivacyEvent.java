package cn.galvivo.bean.eventbus;

/** Posted when a work's privacy (public or private) was changed on the server. */
public class UpdatePrivacyEvent {
    public String message;

    public UpdatePrivacyEvent(String message) {
        this.message = message;
    }
}
