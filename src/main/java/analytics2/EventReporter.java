/*
 * Sends one analytics event to the trace endpoint without blocking. pushEvent builds a JSON body
 * from the event id, the app and channel values and the caller's data, then enqueues it through
 * the TraceApi service built by ApiClient. Nothing is done with a response; a failure is only
 * logged.
 */
package analytics2;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;

import app.util2.LogUtils2;
import app.util2.SystemInfo;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ApiClient;

public class EventReporter {

    public static void pushEvent(final String eventId, JSONObject eventData) {
        String appKey = StatUtil.getAppChannel();
        String appId = StatUtil.getAppVersion();
        String channel = SystemInfo.getChannel();

        final JSONObject json = new JSONObject();
        try {
            // Null values are left out rather than stored, so the body may lack any of these keys.
            if (eventId != null) {
                json.put("event_id", eventId);
            }
            if (appKey != null) {
                json.put("app_id", appKey);
            }
            if (appId != null) {
                json.put("app_name", appId);
            }
            if (channel != null) {
                json.put("channel", channel);
            }
            if (eventData != null) {
                json.put("event_data", eventData);
            }
            json.put("event_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(ApiClient.INSTANCE.getJsonType(), json.toString());

        // enqueue returns at once, and the callbacks run later once the call finishes.
        ApiClient.INSTANCE.createService(TraceApi.class).uploadTrace(body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                LogUtils2.logWithTag("EventUtils","pushData Failure: eventId = " + eventId);
            }
        });
    }
}
