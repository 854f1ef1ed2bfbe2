package cn.galvivo.ui.fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.ApiHandler;

/**
 * Loads a main-screen tab's list from the app's server (ApiHandler.getArray: the data array of a
 * {"state":200,"data":[...]} answer), off the main thread, and hands the rows back on the main
 * thread. Any other state, or no answer, is a failure.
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
                JSONArray data = ApiHandler.getArray(path);
                if (data != null) {
                    rows = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        rows.add(format.format(data.optJSONObject(i)));
                    }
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
