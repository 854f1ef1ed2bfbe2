/*
 * Fetches wealth level info asynchronously through the shared API client and turns its privileges
 * and levels arrays into rows of string-keyed maps. loadWealthLevels passes the decoded data to a
 * WealthLevelCallback only when both a body and its data are present; failures and empty responses
 * produce no callback. addPrivileges and addLevels append one map per array entry to a list the
 * caller supplies, so repeated calls on the same list accumulate rows.
 */
package app.policy;

import cn.galvivo.modules.main.model.bean.WealthLevelInfoList;
import cn.galvivo.network.bean.BaseResponse;

import api.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WealthLevelLoader {
    public static void loadWealthLevels(final WealthLevelCallback callback) {
        Call<BaseResponse<WealthLevelInfoList>> call = ApiClient.getInstance().getApiService().getWealthLevelInfo();
        call.enqueue(new Callback<BaseResponse<WealthLevelInfoList>>() {
            @Override
            public void onFailure(Call<BaseResponse<WealthLevelInfoList>> call, Throwable t) {
                // On failure the call is cancelled and the callback is never invoked, so callers
                // see no result instead of an error.
                call.cancel();
            }

            @Override
            public void onResponse(Call<BaseResponse<WealthLevelInfoList>> call, Response<BaseResponse<WealthLevelInfoList>> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                BaseResponse<WealthLevelInfoList> baseResponse = response.body();
                WealthLevelInfoList list = baseResponse.data;
                // A null callback is allowed; in that case the response is simply dropped.
                if (callback != null && list != null) {
                    callback.onDataResponse(list);
                }
            }
        });
    }

    public interface WealthLevelCallback {
        void onDataResponse(WealthLevelInfoList wealthLevelInfoList);
    }

    /**
     * Null info, a null array or an empty array leaves data unchanged; data itself must be
     * non-null and mutable.
     */
    public static void addPrivileges(List<Map<String, Object>> data, WealthLevelInfoList wealthLevelInfoList) {
        if (wealthLevelInfoList != null && wealthLevelInfoList.privileges != null && wealthLevelInfoList.privileges.length != 0) {
            int count = wealthLevelInfoList.privileges.length;
            for (int j = 0; j < count; j++) {
                Map<String, Object> wealthLevelItem = new HashMap<>();
                // Each row maps these keys to the privilege's icon URL, name and route, and
                // whatever consumes the list reads the values by key.
                wealthLevelItem.put("item_icon", wealthLevelInfoList.privileges[j].icon_url);
                wealthLevelItem.put("tv_name", wealthLevelInfoList.privileges[j].icon_name);
                wealthLevelItem.put("item_route", wealthLevelInfoList.privileges[j].route);

                data.add(wealthLevelItem);
            }
        }
    }

    public static void addLevels(List<Map<String, Object>> data, WealthLevelInfoList wealthLevelInfoList) {
        if (wealthLevelInfoList != null && wealthLevelInfoList.levels != null && wealthLevelInfoList.levels.length != 0) {
            int count = wealthLevelInfoList.levels.length;
            for (int j = 0; j < count; j++) {
                // Level rows use a different key set from privilege rows, adding a title, a
                // description icon and description text.
                Map<String, Object> wealthLevelItem = new HashMap<>();
                wealthLevelItem.put("item_icon", wealthLevelInfoList.levels[j].icon_url);
                wealthLevelItem.put("name_text", wealthLevelInfoList.levels[j].title);
                wealthLevelItem.put("lock_icon", wealthLevelInfoList.levels[j].desc_icon);
                wealthLevelItem.put("lock_summary", wealthLevelInfoList.levels[j].desc_text);
                wealthLevelItem.put("item_route", wealthLevelInfoList.levels[j].route);

                data.add(wealthLevelItem);
            }
        }
    }
}
