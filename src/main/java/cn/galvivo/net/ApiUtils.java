package cn.galvivo.net;

import org.json.JSONObject;

import api.ApiClient;
import network.ServerConfig;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking server requests of the live area. No file holds this class; written from its callers
 * (ImLoginHelper, LiveImLoginUtilV2, LiveVisitorImLoginUtilV2) with the member they use.
 */
public class ApiUtils {

    /**
     * The IM signature the server issues for signing in to IM (POST /im/user_sig): for the
     * signed-in user when id and atk are null, else for the user id whose access token atk is
     * (a visitor). Null when the server gives none. Runs on the calling thread.
     */
    public static String getUserSig(String id, String atk) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (id != null) {
            form.add("user_id", id);
        }
        Request.Builder request = new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + "/im/user_sig")
                .post(form.build());
        if (atk != null) {
            request.header("token", atk);
        }
        try (Response response = ApiClient.getInstance().getHttpClient().newCall(request.build()).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            JSONObject data = body.optInt("state") == 200 ? body.optJSONObject("data") : null;
            return data == null ? null : data.optString("user_sig", null);
        }
    }
}
