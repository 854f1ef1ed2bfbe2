/*
 * Shows the signed-in user's groups in a list and returns the tapped one to whoever listens for
 * SelectGroupOrUserPostEvent. onCreate sets up the adapter, the click listener and the empty view
 * before it starts the request, because the response callbacks write to all three. The response is
 * turned back into JSON and parsed again to reach its my-groups section. The adapter's data is the
 * state that the response fills and the click handler reads by position.
 */
package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.FindGroupBeanV3;
import cn.galvivo.bean.FindPageEntityV3;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.net.retrofit.FindDataAdapter;
import cn.galvivo.net.retrofit.ResponseTransformer;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.LogUtil;
import json.JsonUtil;

/**
 * Picks the group to share to (the share sheet's 群组 channel): the groups the signed-in user is a
 * member of, as the home tab's group page lists them (GET /v11/station/group, its "my_groups").
 * A tapped group goes back to the share sheet as a SelectGroupOrUserPostEvent with that group's
 * id, and the screen closes.
 */
public class PostAndGroupActivity extends BaseActivity {

    public static void showActivity(Context context, boolean isPost, Integer userId, String kind) {
        Intent intent = new Intent(context, PostAndGroupActivity.class);
        intent.putExtra("isPost", isPost);
        intent.putExtra("byUserId", userId);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument form, with kind left null.
     */
    public static void showActivity(Context context, boolean isPost, Integer userId) {
        showActivity(context, isPost, userId, null);
    }

    /**
     * Each row shows only the group name. On a tap, the group id is read back from the adapter's
     * data by position, so the data order must match the row order.
     */
    private final BaseQuickAdapter<FindGroupBeanV3.GroupData, BaseViewHolder> adapter =
            new BaseQuickAdapter<FindGroupBeanV3.GroupData, BaseViewHolder>(R.layout.item_post_and_group) {
                @Override
                protected void convert(BaseViewHolder holder, FindGroupBeanV3.GroupData item) {
                    holder.setText(R.id.group_name, item.name);
                }
            };

    /**
     * Shown when the request fails or yields no groups, and hidden once at least one group is
     * listed.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.share_pick_group_title));
        emptyView = findViewById(R.id.user_list_empty);
        RecyclerView listView = findViewById(R.id.user_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The event carries a list with exactly one id, the tapped row's. It is posted before
        // finish(), so it goes out while this screen is still current.
        adapter.setOnItemClickListener((a, view, position) -> {
            SelectGroupOrUserPostEvent event = new SelectGroupOrUserPostEvent("group");
            event.groupIds = new ArrayList<>();
            event.groupIds.add(adapter.getData().get(position).id);
            EventBus.getDefault().post(event);
            finish();
        });
        // The request starts only after the adapter and empty view are ready, since both callbacks
        // touch them.
        addSubscribe(ApiClient.getInstance().getApiService().getStationGroups(0)
                .compose(new ResponseTransformer<>())
                .subscribe(result -> {
                    // The result is serialized again and parsed as FindPageEntityV3 with
                    // FindDataAdapter registered for that type, so the page is read the way that
                    // adapter defines.
                    Gson gson = new GsonBuilder().registerTypeAdapter(FindPageEntityV3.class, new FindDataAdapter()).create();
                    FindPageEntityV3 entity = gson.fromJson(JsonUtil.toJson(result), FindPageEntityV3.class);
                    FindGroupBeanV3 mine = entity == null ? null : entity.getMyGroupData();
                    // A null entity, section or group list leaves the adapter untouched. The
                    // empty-view check below then decides from whatever data the adapter already
                    // holds, which is none on first load.
                    if (mine != null && mine.getGroupList() != null) {
                        adapter.setList(mine.getGroupList());
                    }
                    emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }, e -> {
                    // On failure the error is logged and the empty view is shown, while the list
                    // keeps what it had.
                    LogUtil.error(e);
                    emptyView.setVisibility(View.VISIBLE);
                }));
    }
}
