/*
 * Shows a paged list of groups and lets the user open, join or chat in each one. newInstance seeds
 * the group id and an optional first page. initView3 builds the list and registers for events,
 * then initData either shows the seeded items or fetches page 0 through loadGroups. The adapter's
 * bind calls back into the fragment, as its LoadMoreListener, when a row near the end is bound;
 * each fetched page is appended to response.list and the whole list is handed to the adapter
 * again. An apply-to-join event marks the matching item and re-sets the list so its button
 * relabels.
 */
package cn.galvivo.modules.group.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.media3.ChatLauncher;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.group.activity.GroupListActivity;
import cn.galvivo.modules.group.event.ApplyJoinGroupEvent;
import cn.galvivo.modules.main.model.bean.GroupListResponse;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * loadGroups and onMessageEvent both read and rewrite the shared response field, and both push the
 * full list back to the adapter.
 */
@SensorsDataFragmentTitle(title = "列表")
public class GroupList2Fragment extends BaseNewFragment implements GroupListActivity.LoadMoreListener {

    /**
     * Sent with every getGroupList request; it is assigned only in newInstance.
     */
    public String groupId;
    /**
     * Holds every loaded page. A page-0 result replaces it and later pages are appended to its
     * list. It stays null until seeded or until the first response with data arrives.
     */
    public GroupListResponse response;
    public BaseRecyclerView<GroupListResponse.GroupListItem, GroupListViewHolder> recyclerView;
    public GroupListAdapter adapter;

    /**
     * Set right after unregistering, so onDestroy unregisters from EventBus at most once.
     */
    public boolean unregistered = false;

    public GroupList2Fragment() {
    }

    /**
     * Fields are assigned directly on the instance, so a fragment built through the empty
     * constructor starts with both of them null.
     */
    public static GroupList2Fragment newInstance(String groupId, GroupListResponse response) {
        GroupList2Fragment f = new GroupList2Fragment();
        f.groupId = groupId;
        f.response = response;
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_list_2_fragment;
    }

    @Override
    public void initData() {
        // Needs recyclerView from initView3. A null response or an empty list falls back to
        // fetching page 0; otherwise the seeded items are shown without a request.
        if (response == null ||
                !ValidationUtils.isCollectionNotEmpty(response.list)) {
            loadGroups();
        } else {
            recyclerView.getItemAdapter().setItems(response.list);
        }
    }

    @Override
    public void initView3(View view) {
        recyclerView = (BaseRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), MyLinearLayoutManager.VERTICAL, false));

        // The fragment is passed as the LoadMoreListener so that binding near the end of the list
        // can call loadMoreData.
        adapter = new GroupListAdapter(getContext(), this);
        recyclerView.setUnifyListener(adapter);

        // The isRegistered check stops a repeated initView3 from registering twice, which EventBus
        // refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void loadMoreData() {
        loadGroups();
    }

    public final void loadGroups() {
        // The next page to request is carried by the last loaded item
        final int page;
        // Example: with no items yet, page 0 is requested; if the last of 20 loaded items carries
        // page 2, page 2 is requested.
        if (response == null ||
                !ValidationUtils.isCollectionNotEmpty(response.list)) {
            page = 0;
        } else {
            page = response.list.get(response.list.size() - 1).page;
        }


        ApiClient.getInstance().getApiService().getGroupList(groupId, page).enqueue(new Callback<BaseResponse<GroupListResponse>>() {
            @Override
            public void onFailure(@NonNull Call<BaseResponse<GroupListResponse>> call, @NonNull Throwable t) {
            }

            @Override
            public void onResponse(@NonNull Call<BaseResponse<GroupListResponse>> call, @NonNull Response<BaseResponse<GroupListResponse>> response) {
                // The callback parameter named response shadows the field, so the field is reached
                // through GroupList2Fragment.this. A missing body or missing data leaves the list
                // as it is.
                if (response == null ||
                        response.body() == null ||
                        response.body().data == null) {
                } else {
                    // A page-0 result replaces the held response and the whole list. Later pages
                    // are appended to response.list, so the next request reads the last loaded item.
                    if (page == 0) {
                        GroupList2Fragment.this.response = response.body().data;
                        recyclerView.getItemAdapter().setItems(GroupList2Fragment.this.response.list);
                    } else {
                        List<GroupListResponse.GroupListItem> more = response.body().data.list;
                        // This branch runs only when the request saw a non-empty list, so the held
                        // list exists. A null page list adds nothing, but the adapter still
                        // receives the list again.
                        if (more != null) GroupList2Fragment.this.response.list.addAll(more);
                        recyclerView.getItemAdapter().setItems(GroupList2Fragment.this.response.list);
                    }
                }
            }
        });
    }

    /**
     * Keeps the bound item for its click handler. Only the action button listens here; taps on the
     * row itself go through the adapter's onItemClick.
     */
    public static class GroupListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View container;
        public ImageView icon;
        public TextView nameView;
        public TextView descView;
        public TextView tagView1;
        public TextView tagView2;
        public TextView tagView3;
        public TextView actionView;

        public GroupListResponse.GroupListItem item;
        public Context context;

        /**
         * The context is kept for launching the chat or the join screen and for showing toasts.
         */
        public GroupListViewHolder(View itemView, Context context) {
            super(itemView);

            this.context = context;

            this.container = itemView.findViewById(R.id.container);
            this.icon = itemView.findViewById(R.id.icon);
            this.nameView = itemView.findViewById(R.id.name);
            this.tagView1 = itemView.findViewById(R.id.tag_1);
            this.tagView2 = itemView.findViewById(R.id.tag_2);
            this.tagView3 = itemView.findViewById(R.id.tag_3);
            this.descView = itemView.findViewById(R.id.desc);
            this.actionView = itemView.findViewById(R.id.action);
            this.actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // item must have been set by bindViewHolder before any click. The checks run in the
            // same order as the button labels in bindViewHolder (member, pending application,
            // full, otherwise join), so the action always matches the text shown.
            Map<String, String> statParams = new HashMap<>();
            statParams.put("groupId", this.item.im_group_id);
            if (this.item.is_member) {
                new ChatLauncher(context).startGroupChat(this.item.im_group_id, this.item.name, false);
                statParams.put("type", "4");
            } else if (this.item.is_apply) {
                ToastUtil.showShortToast(context, "您的申请已提交，请耐心等待");
                statParams.put("type", "2");
            } else if (this.item.full_flag) {
                ToastUtil.showShortToast(context, "群组已满员,暂时不可加入");
                statParams.put("type", "3");
            } else {
                JoinGroupActivity.showActivity(context, this.item.group_id, false);
                statParams.put("type", "1");
            }
            // Fired for all four branches, including the two that only show a toast, with the
            // branch's type value.
            StatUtil.onEvent(53307011, statParams);
        }
    }

    /**
     * Binds one item per row and triggers paging. shownPositions and statParams live as long as
     * the adapter does, across every page.
     */
    public static class GroupListAdapter implements BaseRecyclerView.AdapterCallback<GroupListResponse.GroupListItem, GroupListViewHolder> {

        public Context context;
        /**
         * Defaults to false; while it is false, the container view is hidden at every position.
         */
        public boolean highlightFirst;
        public GroupListActivity.LoadMoreListener listener;
        /**
         * Positions that have already triggered loadMoreData, so the same position cannot request
         * a page twice.
         */
        public Set<Integer> shownPositions = new HashSet<>();
        public Map<String, String> statParams = new HashMap<>();
        public Drawable joinIcon;

        public GroupListAdapter(Context context, GroupListActivity.LoadMoreListener listener) {
            this.context = context;
            this.listener = listener;

            // setCompoundDrawables draws using a drawable's bounds, so they are set once here;
            // without them the join icon would have zero size.
            joinIcon = context.getDrawable(R.drawable.group_join_icon);
            if (joinIcon != null) {
                joinIcon.setBounds(0, 0, joinIcon.getMinimumWidth(), joinIcon.getMinimumHeight());
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.group_list_2_item;
        }

        @Override
        public GroupListViewHolder createViewHolder(View view) {
            return new GroupListViewHolder(view, context);
        }

        @Override
        public void bindViewHolder(GroupListViewHolder holder, int position, GroupListResponse.GroupListItem item, int totalItem) {
            // Visibility is set in both cases because holders are recycled and could otherwise
            // keep the state from an earlier position.
            if (this.highlightFirst && position == 0) {
                holder.container.setVisibility(View.VISIBLE);
            } else {
                holder.container.setVisibility(View.GONE);
            }

            holder.item = item;

            // statParams is one map shared by every bind.
            statParams.put("groupId", item.group_id);
            StatUtil.onEvent(53307009, statParams);

            ImageLoader.loadImage(context, item.icon_url, 0, holder.icon);
            holder.nameView.setText(item.name);
            holder.descView.setText(item.desc);

            // At most three tags are shown
            List<GroupListResponse.GroupTagItem> tags = item.tags;
            // All three tag views are hidden first so a recycled row drops the tags of its
            // previous item. The loop visits every tag, but indices past 2 do nothing, and a null
            // entry leaves its view hidden.
            holder.tagView1.setVisibility(View.GONE);
            holder.tagView2.setVisibility(View.GONE);
            holder.tagView3.setVisibility(View.GONE);
            if (ValidationUtils.isCollectionNotEmpty(tags)) {
                for (int tagIndex = 0; tagIndex < tags.size(); tagIndex++) {
                    if (tagIndex == 0) {
                        GroupListResponse.GroupTagItem tagItem = tags.get(0);
                        if (tagItem != null) {
                            holder.tagView1.setVisibility(View.VISIBLE);
                            setTagItemView(tagItem, holder.tagView1);
                        }
                    } else if (tagIndex == 1) {
                        GroupListResponse.GroupTagItem tagItem = tags.get(1);
                        if (tagItem != null) {
                            holder.tagView2.setVisibility(View.VISIBLE);
                            setTagItemView(tagItem, holder.tagView2);
                        }
                    } else if (tagIndex == 2) {
                        GroupListResponse.GroupTagItem tagItem = tags.get(2);
                        if (tagItem != null) {
                            holder.tagView3.setVisibility(View.VISIBLE);
                            setTagItemView(tagItem, holder.tagView3);
                        }
                    }
                }
            }

            // The action button's background must be a GradientDrawable for this cast to hold.
            // Each branch resets the stroke, icon, colour and text for recycled rows, and only the
            // join state shows joinIcon.
            GradientDrawable bg = (GradientDrawable)holder.actionView.getBackground();
            if (item.is_member) {
                bg.setStroke(AppUtil.dp2px(1), Color.parseColor("#FDCE9F"));
                holder.actionView.setCompoundDrawables(null, null, null, null);
                holder.actionView.setTextColor(Color.parseColor("#FA8E23"));
                holder.actionView.setText("去聊天");
            } else if (item.is_apply) {
                bg.setStroke(AppUtil.dp2px(1), Color.parseColor("#E8E8E8"));
                holder.actionView.setCompoundDrawables(null, null, null, null);
                holder.actionView.setTextColor(Color.parseColor("#999999"));
                holder.actionView.setText("已申请");
            } else if (item.full_flag) {
                bg.setStroke(AppUtil.dp2px(1), Color.parseColor("#E8E8E8"));
                holder.actionView.setCompoundDrawables(null, null, null, null);
                holder.actionView.setTextColor(Color.parseColor("#999999"));
                holder.actionView.setText("已满员");
            } else {
                bg.setStroke(AppUtil.dp2px(1), Color.parseColor("#FFC4BC"));
                holder.actionView.setCompoundDrawables(joinIcon, null, null, null);
                holder.actionView.setTextColor(Color.parseColor("#f55a45"));
                holder.actionView.setText("加入");
            }

            // Preload the next page once, when binding the item ten positions before the end
            if (position == totalItem - 10 && !shownPositions.contains(position)) {
                // Example: with 30 items, binding position 20 calls loadMoreData; once 20 more are
                // appended, totalItem is 50 and position 40 fires. With fewer than 10 items the
                // target is negative, so no page is requested from here. Because positions stay in
                // the set, a page-0 reload that brings the count back to 30 will not fire at
                // position 20 again.
                shownPositions.add(position);
                if (listener != null) {
                    listener.loadMoreData();
                }
            }
        }

        @Override
        public void onItemClick(View view, GroupListResponse.GroupListItem itemData) {
            // The click statistics use their own new map, so the shared bind map is left
            // untouched.
            UnifyJumpHandler.INS.jump(context, itemData.route, false);
            Map<String, String> clickParams = new HashMap<>();
            clickParams.put("groupId", itemData.group_id);
            StatUtil.onEvent(53307010, clickParams);
        }

        public final void setTagItemView(GroupListResponse.GroupTagItem data, TextView view) {
            GradientDrawable bg = (GradientDrawable) view.getBackground();
            // Both colour fields must be strings that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise the call throws.
            bg.setColor(Color.parseColor(data.background_color));

            view.setText(data.desc);
            view.setTextColor(Color.parseColor(data.foreground_color));

            if (ValidationUtils.isStringNotEmpty(data.left_icon_url)) {
                // The view is tagged with the requested URL, so a late load for a recycled view is
                // ignored.
                view.setTag(data.left_icon_url);
                ImageLoader.loadAsBitmap(context, data.left_icon_url, 0, null, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is applied only if the view is still tagged with this URL, so
                        // a late load cannot land on a row that now shows another tag.
                        if (bitmap != null && data.left_icon_url.equals(view.getTag())) {
                            Drawable bd = new BitmapDrawable(MyApplication.getAppContext().getResources(), bitmap);
                            // The icon is given an 11dp square explicitly, because
                            // setCompoundDrawables uses the drawable's own bounds.
                            bd.setBounds(0,0, AppUtil.dp2px(11), AppUtil.dp2px(11));
                            view.setCompoundDrawables(bd, null, null, null);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Runs when the loader clears this target, which removes the icon so no
                        // cleared bitmap stays on screen.
                        view.setCompoundDrawables(null, null, null, null);
                    }
                });
            } else {
                // Clearing the tag makes any pending load for an earlier URL fail its equals check
                // and be dropped.
                view.setTag(null);
                view.setCompoundDrawables(null, null, null, null);
            }
        }

    }

    /**
     * Returns the field as it stands, which is null until initView3 has run.
     */
    public static BaseRecyclerView getRecyclerView(GroupList2Fragment fragment){
        return fragment.recyclerView;
    }

    @Override
    public void onDestroy() {
        if (!unregistered) {
            EventBus.getDefault().unregister(this);
            unregistered = true;
        }
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApplyJoinGroupEvent event){
        // response.list holds every loaded page, so it is searched and re-set. Nothing is done
        // before a response with a list has arrived.
        if (response == null || response.list == null) return;
        for (GroupListResponse.GroupListItem item : response.list){
            // Items with an empty id are skipped, and only the first item matching the event's
            // group id is marked.
            if(ValidationUtils.isStringNotEmpty(item.group_id) && item.group_id.equals(event.getGroupId())){
                item.is_apply = true;
                break;
            }
        }
        // The list is re-set so bindViewHolder redraws the marked item's button in the applied
        // state.
        recyclerView.getItemAdapter().setItems(response.list);
    }
}
