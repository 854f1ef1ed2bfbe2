package cn.galvivo.modules.live_trtc.util;

import cn.galvivo.network.bean.BaseResponse;
import kotlin.Unit;

/**
 * Signs a visitor (no app account) in to IM with the visitor id and atk the server issued, and
 * answers as the room's sign-in callback.
 */
public class VisitorLoginUtil {

    public static void login(String id, String atk, final LiveLoginCallback callback) {
        LiveVisitorImLoginUtilV2.INSTANCE.checkVisitorLoginIm(id, atk, (BaseResponse<String> res) -> {
            if (callback != null) {
                if (res.state == 200) {
                    callback.loginSuccess();
                } else {
                    callback.loginFail(true, res.msg);
                }
            }
            return Unit.INSTANCE;
        });
    }
}
