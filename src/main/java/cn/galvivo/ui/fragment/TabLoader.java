package cn.galvivo.ui.fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.application.MyApplication;
import network.ServerConfig;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a main-screen tab's list from the app's server through the app's own HTTP client, off the
 * main thread, and hands the rows back on the main thread. An answer is the server's envelope
 * {"state":200,"data":[...]}; any other state, or no answer, is a failure.
 */
class TabLoader {

    interface Listener {
        void onLoaded(List<String> rows);

        void onFailed();
    }

    /** Turns one item of the answer's data array into the row the tab shows. */
    interface RowFormat {
        String format(JSONObject item);
    }

    static void load(final String path, final RowFormat format, final Listener listener) {
        new Thread() {
            @Override
            public void run() {
                List<String> rows = null;
                try {
                    Request request = new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path).build();
                    try (Response response = ApiClient.getInstance().getHttpClient().newCall(request).execute()) {
                        JSONObject body = new JSONObject(response.body().string());
                        if (body.optInt("state") == 200) {
                            JSONArray data = body.optJSONArray("data");
                            rows = new ArrayList<>();
                            for (int i = 0; data != null && i < data.length(); i++) {
                                rows.add(format.format(data.getJSONObject(i)));
                            }
                        }
                    }
                } catch (Exception e) {
                    rows = null;
                }
                final List<String> loaded = rows;
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            listener.onFailed();
                        } else {
                            listener.onLoaded(loaded);
                        }
                    }
                });
            }
        }.start();
    }

    /** "title · author" for a work in a feed. */
    static final RowFormat WORK = new RowFormat() {
        @Override
        public String format(JSONObject item) {
            JSONObject user = item.optJSONObject("user");
            String title = item.optString("title");
            return user == null ? title : title + " · " + user.optString("name");
        }
    };
}
