package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.galvivo.bean.SplashSettingBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.network.bean.RealtimeSettingsBody;
import cn.galvivo.network.exception.ApiException;
import cn.galvivo.network.interceptor.ErrorCheckTransformer;
import io.reactivex.Observable;
import network.RetrofitProvider;
import cn.galvivo.util.MyPreference;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.BackendStandIn;

/** Requests made through the app's own client reach the backend stand-in and come back parsed. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientStandInTest {

    private BackendStandIn server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = BackendStandIn.shared();
        // The app's setting: the stored API domain that Settings reads over AppConfig.apiHost.
        MyPreference.INSTANCE.setAttributeString("colorv_domain", server.baseUrl());
    }

    @Test
    public void splashSettingsComeBackParsed() {
        BaseResponse<SplashSettingBean> resp = ApiClient.getInstance().getApiService().getAdSettings(1080, 1920).blockingGet();
        assertEquals(200, resp.state);
        assertEquals(300, resp.data.fetch_interval);
        assertFalse(resp.data.ad_show);
        assertTrue(server.requests().contains("GET /cv_common/ad_settings"));
    }

    @Test
    public void realtimeSettingsNameTheHostsTheAppIsOn() throws Exception {
        RealtimeSettingsBean settings = ApiClient.getInstance().getApiService()
                .getRealtimeSettings(new RealtimeSettingsBody()).execute().body().data;
        assertEquals(network.ServerConfig.INSTANCE.getBackServer(), settings.colorv_domain);
        assertEquals(server.baseUrl(), settings.colorv_domains.get(0));
    }

    @Test
    public void followNeedsLoginAndTheConfiguredTokenHeaderGivesIt() throws Exception {
        // No token: the server answers state 401 and the error check turns it into ApiException.
        try {
            Observable.just(ApiClient.getInstance().getService().follow("1002").execute().body())
                    .compose(new ErrorCheckTransformer<EmptyResponse>()).blockingFirst();
            fail("expected ApiException");
        } catch (ApiException e) {
            assertEquals(401, e.mCode);
        }
        // Sign in by the SMS code through the app's OkHttp client, then let HeaderInterceptor add the token.
        String phone = "13800000009";
        post("/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        String once = post("/v1/user/verify_phone", new JSONObject().put("phone", phone)
                .put("code", server.lastCodeSentTo(phone))).getJSONObject("data").getString("token");
        String token = post("/v1/user/phone_login", new JSONObject().put("phone", phone).put("token", once))
                .getJSONObject("data").getString("atk");
        RetrofitProvider.instance.getConfig().setHeader("token", token);
        try {
            BaseResponse<EmptyResponse> ok = ApiClient.getInstance().getApi().follow("1002").execute().body();
            assertEquals(200, ok.state);
            BaseResponse<EmptyResponse> missing = ApiClient.getInstance().getApi().follow("4242").execute().body();
            assertEquals(404, missing.state);
        } finally {
            RetrofitProvider.instance.getConfig().setHeader("token", null);
        }
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE)).build();
        try (Response r = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
            return new JSONObject(r.body().string());
        }
    }
}
