package cn.galvivo.handler;

import org.json.JSONException;
import org.json.JSONObject;

import cn.galvivo.consts.PathConsts;

/**
 * The client's identity token. No file holds this class; part "main" owns it (MainActivity also
 * calls refreshCategories, getNoticeCount, getRemindCount; LoginActivity refreshToken,
 * getTokenJson). Minimal copy from the socket part with getToken only, which MessageHandler sends
 * as the "utk" header: a JSON text holding the device id as "udid", the shape the network layer
 * reads back from that header (RequestHelper.getUdid).
 */
public class TokenProvider {

    public static String getToken() {
        JSONObject token = new JSONObject();
        try {
            token.put("udid", PathConsts.udid == null ? "" : PathConsts.udid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token.toString();
    }
}
