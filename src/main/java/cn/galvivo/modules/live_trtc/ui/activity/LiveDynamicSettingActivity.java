/*
 * Loads a list of on/off settings with getLiveRecommendSettings and shows each one as a row with a
 * title and a checkbox. settingResponse is the shared state: the adapter reads it to count and
 * draw rows, and every checkbox change sends all of it back with setLiveRecommendSettings. The
 * adapter shows zero rows until the first successful load, and a failed save restores the toggled
 * setting.
 */
package cn.galvivo.modules.live_trtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.view.CheckBoxView;

import java.util.List;

import api.ApiClient;
import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 直播开播通知设置页面
public class LiveDynamicSettingActivity extends BaseActivity {

    /**
     * null until the first successful load, then replaced as a whole; it is also the request body
     * for every save.
     */
    public LiveDynamicSettingResponse settingResponse;
    /**
     * Created in onCreate before loadData runs, because the load and save callbacks call
     * notifyDataSetChanged on it.
     */
    public SettingAdapter adapter;

    public static void showActivity(Context context, boolean from_push) {
        Intent intent = new Intent(context, LiveDynamicSettingActivity.class);
        PushJumpHandler.startActivity(context, intent, from_push);
    }

    /**
     * A failure is ignored, so the list keeps whatever it showed before, which is empty on the
     * first load.
     */
    public final void loadData() {
        ApiClient.getInstance().getApiService().getLiveRecommendSettings().enqueue(new Callback<BaseResponse<LiveDynamicSettingResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<LiveDynamicSettingResponse>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<LiveDynamicSettingResponse>> call, Response<BaseResponse<LiveDynamicSettingResponse>> response) {
                if (response != null && response.body() != null && response.body().data != null) {
                    settingResponse = response.body().data;
                    // The whole list is redrawn because the entire settings object has been
                    // replaced.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_dynamic_setting_layout);
        RecyclerView listView = findViewById(2131366944);
        listView.setLayoutManager(new MyLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned before loadData is called, so it exists when the response
        // arrives.
        listView.setAdapter(adapter = new SettingAdapter());

        loadData();
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public int getItemCount() {
            // Reports zero rows while nothing has loaded or the server sent no settings list. This
            // also makes onBindViewHolder run only once settingResponse is set.
            return (settingResponse != null && settingResponse.settings != null) ? settingResponse.settings.size() : 0;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            LiveDynamicSettingBean bean = settingResponse.settings.get(position);
            holder.bean = bean;
            holder.titleText.setText(bean.text);
            // Shows the setting's stored state on this reused row.
            holder.switchView.updateChecked(bean.open);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(activity).inflate(R.layout.live_dynamic_setting_item, parent, false));
        }
    }

    /**
     * Binds one setting row. A checkbox change updates the bound setting and saves the whole list.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder {

        public LiveDynamicSettingBean bean;
        public TextView titleText;
        public CheckBoxView switchView;

        public SettingViewHolder(View convertView) {
            super(convertView);
            titleText = convertView.findViewById(R.id.setting_item_text);
            switchView = convertView.findViewById(R.id.setting_item_checkbox);
            switchView.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CheckBoxView checkBoxView, boolean checked) {
                    // The bound bean is changed in place and then the whole settingResponse, with
                    // every setting, is sent to the server. On a failure or a response other than
                    // state 200 the bean is set back and the list is redrawn.
                    final LiveDynamicSettingBean target = bean;
                    bean.open = checked;
                    // 提交设置变化
                    ApiClient.getInstance().getApiService().setLiveRecommendSettings(settingResponse).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                        @Override
                        public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                            // !checked is the value before the toggle. Redrawing all rows moves
                            // the checkbox back to that value.
                            target.open = !checked;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                            if (response == null || !response.isSuccessful() || response.body() == null || response.body().state != 200) {
                                target.open = !checked;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The server's settings payload. The same object is sent back unchanged except for the toggled
     * open flags.
     */
    public static class LiveDynamicSettingResponse {
        public List<LiveDynamicSettingBean> settings;
    }

    /**
     * One setting: text is the row title and open is the checkbox state sent to the server.
     */
    public static class LiveDynamicSettingBean {
        public String id;
        public String text;
        public boolean open;
    }

}
