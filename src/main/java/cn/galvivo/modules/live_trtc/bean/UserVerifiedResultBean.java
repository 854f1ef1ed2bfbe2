package cn.galvivo.modules.live_trtc.bean;

/**
 * The anchor certification audit state: 1 vanilla anchor failed, 2 waiting, 3 passed, 4 union
 * anchor failed.
 */
public class UserVerifiedResultBean {

    private int audit_status;

    public int getAudit_status() {
        return audit_status;
    }
}
