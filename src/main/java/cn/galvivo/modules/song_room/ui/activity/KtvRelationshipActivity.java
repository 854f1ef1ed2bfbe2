/*
 * Shows one room's paged member list for a single relationship kind (managers, controllers, muted
 * users or the blacklist), taken from the launching intent. loadData fetches the first page of
 * pageSize rows from KtvApi on an AsyncTask and replaces the adapter's rows. Scrolling to the last
 * row of a full list calls loadMoreData, which asks for the next page at an offset equal to the
 * rows already held and appends it. Changes made through the adapter's callback go to the server
 * in updateRelationship and then reload the first page, as does an OK result from the friend
 * picker.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ktv.KtvApi;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.song_room.adapter.KtvRelationshipListAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvInviteFriend;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.StatusCallback;

public class KtvRelationshipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows requested per call, and also the paging threshold: the scroll listener only tries to
     * load more once the adapter holds at least this many rows, so a first page of, say, 12 rows
     * never triggers a second request.
     */
    private static final int pageSize = 20;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private KtvRelationshipListAdapter adapter;
    private RelativeLayout emptyView;

    /**
     * Room id from the "room_id" extra, 0 when the extra is absent; it is sent with every list and
     * relationship request.
     */
    private int roomId;
    /**
     * Kind from the "kind" extra; it picks the title, empty text and add button in initView and is
     * sent as the list type to the server and to the adapter.
     */
    private String kind;
    /**
     * Set while a load-more request is in flight so repeated scroll events do not fire duplicate
     * requests. It is cleared when a page comes back with rows or when the first page is reloaded.
     * After an empty or failed page it stays set until that reload.
     */
    private boolean loading;

    /**
     * Starts this screen with the "room_id" and "kind" extras that onCreate reads back under the
     * same keys.
     */
    public static void showActivity(Context context, int roomId, String kind){
        Intent intent = new Intent(context, KtvRelationshipActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ktv_relationship_layout);

        // Both fields must be set before initView and loadData, because the view setup branches on
        // kind and the first request uses roomId and kind.
        roomId = getIntent().getIntExtra("room_id", 0);
        kind = getIntent().getStringExtra("kind");
        initView();
        loadData();
    }

    private void initView(){
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        TextView addTv = (TextView) findViewById(R.id.tv_add);
        addTv.setOnClickListener(this);

        TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // Only the manager and controller kinds make the add button visible; mute and blacklist
        // get a title and empty text only, and any other kind leaves all three as the layout
        // defines them.
        if (TextUtils.equals("manager", kind)) {
            tvTitle.setText("房间管理员");
            tvEmpty.setText("还没有设置管理员哦~");
            addTv.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals("controller", kind)) {
            tvTitle.setText("场控管理");
            tvEmpty.setText("还没有设置场控哦~");
            addTv.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals("mute", kind)) {
            tvTitle.setText("禁言名单");
            tvEmpty.setText("还没有禁言人员哦~");
        }
        else if (TextUtils.equals("blacklist", kind)) {
            tvTitle.setText("黑名单");
            tvEmpty.setText("还没有设置黑名单哦~");
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_layout);
        // A pull reloads the first page, which also clears the loading flag and so reenables
        // paging after an empty page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(){
                loadData();
            }
        });

        // The callback's boolean becomes isUp 1 or 0 for updateRelationship, and the kind it
        // reports is what gets sent to the server, not the field of the same name.
        adapter = new KtvRelationshipListAdapter(this, kind, new StatusCallback(){
            @Override
            public void onStatus(int type, String kind, boolean msg){
                updateRelationship(type, kind, msg ? 1 : 0);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // load the next page once a full page is shown and the last item is visible
                if (adapter != null && adapter.getItemCount() >= pageSize) {
                    if (loading)
                        return;

                    // Stays -1 if the layout manager is not linear, which with at least pageSize
                    // rows can never equal the last index, so no page is requested.
                    int lastItem = -1;
                    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Example: with 20 rows the last index is 19; once position 19 is visible the
                    // flag is set before the request, so further scroll events return early.
                    if (lastItem == view.getLayoutManager().getItemCount() - 1) {
                        loading = true;
                        loadMoreData();
                    }
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        emptyView = (RelativeLayout) findViewById(R.id.rltEmpty);
    }

    private void loadMoreData(){
        new AsyncTask<String, Integer, KtvInviteFriend>() {

            @Override
            protected KtvInviteFriend doInBackground(String... strings) {
                // The offset is the current row count, so with 40 rows shown this asks for rows 40
                // to 59; the count is read on the background thread when the task runs.
                return KtvApi.getRelationshipList(roomId + "", kind, adapter.getItemCount(), pageSize);
            }

            @Override
            protected void onPostExecute(KtvInviteFriend ktvInviteFriend) {
                if (adapter == null) return;

                if (ktvInviteFriend != null && ktvInviteFriend.list != null && ktvInviteFriend.list.size() != 0) {
                    refreshLayout.setRefreshing(false);
                    // The new page goes below the rows already shown, which stay where they are.
                    int start = adapter.getItemCount();
                    adapter.userInfos.addAll(ktvInviteFriend.list);
                    adapter.notifyItemRangeInserted(start, ktvInviteFriend.list.size());
                    emptyView.setVisibility(View.GONE);
                    loading = false;
                }
                else {
                    refreshLayout.setRefreshing(false);
                    // An empty or null next page shows the empty view only when no rows remain,
                    // and it leaves loading set to true until the next reload.
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Sends the change for user number with isUp 1 or 0 and the given kind, then on the main
     * thread reloads the first page whether or not the call succeeded, and shows the server's
     * message or a generic error toast when the reply is null.
     */
    private void updateRelationship(final int number, final String kind, final int isUp){
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... args) {
                return KtvApi.setUserRelationship(roomId, number, isUp, kind);
            }

            @Override
            protected void onPostExecute(String msg) {
                loadData();
                if (msg == null) {
                    ToastUtil.showShortToast(KtvRelationshipActivity.this, "请求异常");
                }
                else {
                    ToastUtil.showShortToast(KtvRelationshipActivity.this, msg);
                }
            }
        }.execute();
    }

    /**
     * Fetches the first page at offset 0 and replaces the list; pull-to-refresh, relationship
     * changes and the picker's result all come through here.
     */
    public void loadData(){
        new AsyncTask<String, Integer, KtvInviteFriend>() {

            @Override
            protected KtvInviteFriend doInBackground(String... strings) {
                return KtvApi.getRelationshipList(roomId + "", kind, 0, pageSize);
            }

            @Override
            protected void onPostExecute(KtvInviteFriend ktvInviteFriend) {
                // The spinner and loading flag are reset before the null checks, so any reply,
                // even an empty one, reenables paging.
                refreshLayout.setRefreshing(false);
                loading = false;

                if (adapter == null) return;

                // A null reply shows the empty view but leaves the previous rows in the adapter.
                if (ktvInviteFriend == null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    if (ktvInviteFriend.list == null || ktvInviteFriend.list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // The list is handed over even when it is null or empty, and the view scrolls
                    // back to the top because the rows were replaced.
                    adapter.setUserInfos(ktvInviteFriend.list);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }.execute();
    }

    /**
     * Request code 0 matches the picker launch in onClick; SelectFriendsActivity sets RESULT_OK
     * when opened with fromRelation, so closing it reloads this list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            loadData();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v){
        // The back icon finishes; the add button opens the picker with this screen's kind and room
        // id under the keys SelectFriendsActivity reads. The analytics call runs after either
        // branch.
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();

        }
        else if (viewId == R.id.tv_add) {
            Intent intent = new Intent(KtvRelationshipActivity.this, SelectFriendsActivity.class);
            intent.putExtra("kind", kind);
            intent.putExtra("roomId", roomId);
            intent.putExtra("fromRelation", true);
            startActivityForResult(intent, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends isUp 0 for user number with this screen's kind and toasts the reply; unlike
     * updateRelationship it does not reload the list afterwards.
     */
    public void setRelationship(final int number) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... args) {
                return KtvApi.setUserRelationship(roomId, number, 0, kind);
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    ToastUtil.showShortToast(KtvRelationshipActivity.this, "请求异常");
                }
                else {
                    ToastUtil.showShortToast(KtvRelationshipActivity.this, msg);
                }
            }
        }.execute();
    }
}
