/*
 * Receives QQ share callbacks. Cancel, error and warning are only logged. On completion, a
 * "forward" result with success set to true is built from the object that SharePresenter stored
 * statically: its id, kind, place and channel. That result is posted on the default EventBus as a
 * ShareEvent2.
 */
package cn.galvivo.module_share;

import cn.galvivo.module_share.bean.ShareObject;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

import app.share.SharePresenter;

import app.util2.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import event.ShareEvent2;

public class QQShareListener implements IUiListener {



    @Override
    public void onCancel() {
        LogUtils2.logWithTag("qq_share", "cancel");
    }

    @Override
    public void onComplete(Object o) {
        try {
            // If the payload is not a JSONObject, or building the event throws, the exception is
            // swallowed and no success event is posted.
            JSONObject result = (JSONObject) o;
            LogUtils2.logWithTag("qq_share onComplete " , result.toString());

            shareSuccessToEvvivo();
        } catch (Exception e) {

        }
    }

    public final void shareSuccessToEvvivo() {
        // SharePresenter.sharedObject must be set before the share starts. A null value throws
        // while the data is filled in, and onComplete swallows that exception.
        ShareObject shareObject = SharePresenter.sharedObject;
        JSONObject result = new JSONObject();
        try {
            result.put("option", "forward");
            JSONObject data = new JSONObject();
            data.put("success", true);
            data.put("id", shareObject.id);
            data.put("kind", shareObject.kind);
            data.put("place", shareObject.place);
            data.put("channel", shareObject.channel);
            result.put("data", data);
            LogUtils2.logWithTag("sendToEvvivoShareEvent", result.toString());
        } catch (JSONException e) {
        }
        // Posted even if a JSONException interrupted building, in which case the result holds only
        // the fields put before the failure.
        EventBus.getDefault().post(new ShareEvent2(result));
    }

    @Override
    public void onError(UiError uiError) {
        LogUtils2.logWithTag("qq_share", "error " + uiError.errorDetail + "__" + uiError.errorMessage + "__" + uiError.errorCode);
    }

    @Override
    public void onWarning(int i) {
        LogUtils2.logDebug("qq_share onWarning " + i);
    }
}
