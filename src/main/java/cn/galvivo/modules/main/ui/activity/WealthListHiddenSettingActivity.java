/*
 * Lets the user toggle wealth-list hiding settings. initView attaches an adapter over pushItems
 * and requests the current settings; a non-empty message list in the reply replaces pushItems.
 * Each row shows a title and a CheckBoxView that is checked when push equals "1". Toggling a row
 * builds a WealthListHiddenPushSet holding every item's key and push value, with the toggled row
 * changed, and submits it. States 471 and 401 uncheck the box and show a toast, a network failure
 * reverts the toggled item, and the row titled LIVEIMHIDDEN also mirrors into MyPreference.
 */
package cn.galvivo.modules.main.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.PushList;
import cn.galvivo.modules.main.model.bean.WealthListHiddenPushSet;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.view.CheckBoxView;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class WealthListHiddenSettingActivity extends BaseActivity {

    public static final String TAG = "WealthListHiddenSettingActivity";
    /**
     * Starts empty, so the adapter reports 0 rows until the fetch completes; the response replaces
     * the list rather than appending to it.
     */
    public List<PushList.PushItem> pushItems = new ArrayList<>();
    public PushItemAdapter pushAdapter;
    public ListView listView;
    public TextView noticeText;
    /**
     * Compared with each row's title to pick the row whose state is mirrored into MyPreference.
     */
    public static String LIVEIMHIDDEN="直播间隐身";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_list_hidden_setting);
        initView();
    }

    public final void initView() {
        listView = findViewById(R.id.listView);
        pushAdapter = new PushItemAdapter();
        listView.setAdapter(pushAdapter);
        fetchPushList();
        noticeText = findViewById(R.id.notice_text);
        noticeText.setText("注：财富等级达到“富61”，可以开启隐身功能；"+" 隐身功能开启后，个人相关标识及特效均不展示");
    }

    public final void fetchPushList() {
        ApiClient.getInstance().getApiService().getWealthSetting().enqueue(new Callback<BaseResponse<PushList>>() {
            @Override
            public void onResponse(Call<BaseResponse<PushList>> call,
                                   Response<BaseResponse<PushList>> apiResponse) {
                // A null body, null data or an empty message list leaves the current list and
                // adapter untouched.
                if (null != apiResponse && null != apiResponse.body()) {
                    PushList pushList = apiResponse.body().data;
                    if (null != pushList && ValidationUtils.isCollectionNotEmpty(pushList
                            .message)) {
                        pushItems = pushList.message;
                        pushAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<PushList>> call, Throwable t) {
                // Only cancels the call; the list stays empty or keeps its previous content.
                call.cancel();
            }
        });
    }

    public class PushItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pushItems.size();
        }

        @Override
        public PushList.PushItem getItem(int position) {
            return pushItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PushList.PushItem item = getItem(position);
            LogUtil.info(TAG, "MyListAdapter,getView," +
                    "item=" + item.toString());
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .list_wealth_hidden_setting, parent, false);
                holder = new ViewHolder();
                holder.titleText = convertView.findViewById(R.id.title_text);
                holder.pushCheckBox = convertView.findViewById(R.id.push_checkbox);
                // The holder is stored under the R.id.root tag key, and recycled views must read
                // it back with that same key.
                convertView.setTag(R.id.root, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.root);
            }

            holder.titleText.setText(item.title);
            // Any push value other than "1", including null, shows as unchecked.
            holder.pushCheckBox.setChecked("1".equals(item.push));
            if (LIVEIMHIDDEN.equals(item.title)){
                // Writes the box's isSelected() value into MyPreference every time this row is
                // bound.
                MyPreference.INSTANCE.setLiveIMHidden(holder.pushCheckBox.isSelected());
            }
            // A new listener is attached on each bind so that a recycled view reports the position
            // it now shows.
            holder.pushCheckBox.setOnCheckedChangeListener(new CheckChangeListener
                    (position));
            return convertView;
        }

        public class ViewHolder {
            public TextView titleText;
            public CheckBoxView pushCheckBox;
        }

        public class CheckChangeListener implements CheckBoxView
                .OnCheckedChangeListener {
            public int position;

            public CheckChangeListener(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CheckBoxView checkBox, boolean
                    isTrue) {
                WealthListHiddenPushSet pushSet = new WealthListHiddenPushSet();
                // Sends a snapshot of every row, not only the changed one. Integer.parseInt throws
                // if a push value is null or not numeric. For example, rows with "1" and "0", with
                // row 1 toggled on, send 1 and 1.
                for (int i = 0; i < pushItems.size(); i++) {
                    WealthListHiddenPushSet.PushMessage message = new WealthListHiddenPushSet
                            .PushMessage();
                    message.key = pushItems.get(i).key;
                    message.push = Integer.parseInt(pushItems.get(i).push);
                    pushSet.message.add(message);
                }
                // Both the outgoing set and the local item are changed before the server answers.
                pushSet.message.get(position).push = isTrue ? 1 : 0;
                pushItems.get(position).push = isTrue ? "1" : "0";
                submitPushSet(pushSet, checkBox);
            }
        }
    }

    /**
     * Returns at once for a null set; otherwise it posts the set and reacts to the state code, or
     * reverts the toggled item on a network failure.
     */
    public final void submitPushSet(WealthListHiddenPushSet pushSet, final CheckBoxView
            checkBoxView) {
        if (null == pushSet) {
            return;
        }
        ApiClient.getInstance().getApiService().pushWealthSetting(pushSet).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                   Response<BaseResponse<EmptyResponse>> apiResponse) {
                BaseResponse baseResponse = apiResponse.body();
                if (null != baseResponse) {
                    LogUtil.info(TAG, "submit,baseResponse=" + baseResponse);
                    // 200 only logs. 471 and 401 reset a still-selected box and show the server
                    // message, or the fallback text when it is empty. Any other state shows the
                    // same toast and leaves the box as it is.
                    switch (baseResponse.state) {
                        case 200:
                            LogUtil.info(TAG, "push success");
                            break;
                        case 471:
                        case 401:
                            LogUtil.info(TAG, "under wealth level.11");
                            // Only the box is reset here; pushItems keeps the value set in
                            // onCheckedChanged.
                            if(checkBoxView.isSelected()){
                                checkBoxView.setChecked(false);
                                checkBoxView.notifyCheckChanged();
                            }

                            String message = apiResponse.body().msg;
                            if (TextUtils.isEmpty(message)) {
                                message = "财富等级达到富12可以开启隐身功能";
                            }
                            ToastUtils2.showShortToast(message);
                            break;
                        default:
                            message = apiResponse.body().msg;
                            if (TextUtils.isEmpty(message)) {
                                message = "财富等级达到富12可以开启隐身功能";
                            }
                            ToastUtils2.showShortToast(message);
                            break;
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                call.cancel();
                LogUtil.info(TAG, "submit response fail");
                // The row is found from the checkbox view, because the submitted set covers every
                // row.
                int position = listView.getPositionForView(checkBoxView);
                if (position != ListView.INVALID_POSITION && position < pushItems.size()) {
                    // Sets the item to the opposite of what was sent, so a submitted 1 becomes
                    // "0", and the box follows.
                    pushItems.get(position).push = pushSet.message.get(position).push == 1 ? "0" : "1";
                    checkBoxView.updateChecked("1".equals(pushItems.get(position).push));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
