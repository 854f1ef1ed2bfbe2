/*
 * Shows a share panel with a video thumbnail and a horizontal list of share targets, chosen from
 * Settings flags. Tapping a target builds a RequestShareBody for the video. Two targets first open
 * a user picker or a post-and-group picker. Their result returns through EventBus to
 * shareToColorv, which fills the ids and resumes the share. Every share ends in shareToPlatform,
 * which asks the server for a ShareObject on a background thread and then passes it to ShareProxy,
 * whose completion callback removes the panel from its parent. Dragging the panel up by a third of
 * its height also removes it; a shorter drag snaps back on release.
 */
package cn.galvivo.modules.short_video_record.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.consts.Settings;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.model.ItemInfo;

import app.media3.ShareProxy;

public class SVShareView extends FrameLayout implements ShareProxy.ShareCallback {
    private Context context;
    private List<ItemInfo> shareItems;
    private ImageView thumbView;
    private RecyclerView shareList;
    private ShareAdapter shareAdapter;
    /**
     * Width of one list cell; the list is capped at five cells wide.
     */
    private int itemWidth = AppUtil.dp2px(55.0F);
    private ShareProxy shareHelper;
    private Video video;
    /**
     * Hold the most recent tap; shareToColorv reuses both, so a picker result needs an earlier tap
     * to have set them.
     */
    private RequestShareBody shareBody;
    private ItemInfo selectedItem;

    //----------touch----------
    private float touchY = 0f;
    private float downY = 0f;
    private float lastY = 0f;
    /**
     * One third of the view height, recomputed on each touch down.
     */
    private float dragThreshold = 0;
    /**
     * Bounds at touch down, restored when a drag is released short of the threshold.
     */
    private int originTop = 0;
    private int originBottom = 0;

    private Rect visibleRect = new Rect();

    public SVShareView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SVShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SVShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_short_video_share, this, true);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        shareHelper = new ShareProxy((Activity) context);
        thumbView = findViewById(R.id.share_thumb);
        shareList = findViewById(R.id.rv_share_list);
        // Loaded before the layout manager is built, because its onMeasure reads shareItems.
        loadShareItems();
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
                int width = 0;
                // With five or more items the list is fixed at five cells (275dp) and the rest
                // scroll; with fewer, it takes the width from the spec.
                if (shareItems.size() >= 5) {width = itemWidth * 5;} else {width = View.MeasureSpec.getSize(widthSpec);}
                setMeasuredDimension(width, View.MeasureSpec.getSize(heightSpec));
            }
        };
        shareAdapter = new ShareAdapter(context, shareItems);
        shareList.setAdapter(shareAdapter);
        shareList.setHasFixedSize(false);
        shareList.setLayoutManager(manager);
    }

    private void loadShareItems() {
        shareItems = new LinkedList<>();
        // Each target is added only when its Settings flag is true, in this order; handleItemClick
        // tests priority 16 and 18, the numbers given to the second and first entries.
        if (Settings.getInstance().isFirstRunDone()) { shareItems.add(new ItemInfo("群组", R.drawable.ic_share_group, 18)); }
        if (Settings.getInstance().isAutoPlayEnabled()) { shareItems.add(new ItemInfo("彩友", R.drawable.ic_share_friend, 16)); }
        if (Settings.getInstance().isHasUnreadNotice()) { shareItems.add(new ItemInfo("朋友圈", R.drawable.ic_share_timeline, 1)); }
        if (Settings.getInstance().isRedPointShown()) { shareItems.add(new ItemInfo("微信", R.drawable.ic_share_wechat, 2)); }
        if (Settings.getInstance().isHasNewMessage()) { shareItems.add(new ItemInfo("QQ", R.drawable.ic_share_qq, 6)); }
    }

    /**
     * setVideo must have been called first, since the video's server id is read here.
     */
    private void handleItemClick(ItemInfo info) {
        selectedItem = info;

        // A fresh body per tap drops any ids left from an earlier pick.
        shareBody = new RequestShareBody();
        shareBody.id = "" + video.getIdInServer();
        shareBody.kind = "video";

        // A picker opens only while the matching id lists are empty; otherwise, or for other
        // targets, the share goes straight to the server.
        if (info.priority == 16 && ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
            Intent intent = new Intent(context, FriendActivity.class);
            intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
            intent.putExtra("topTitle", context.getString(R.string.share));
            context.startActivity(intent);
        } else if (info.priority == 18
            && ValidationUtils.isCollectionEmpty(shareBody.post_ids)
            && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
            PostAndGroupActivity.showActivity(context, true, ServerHandler.getCurrentUserId(), shareBody.kind);
        } else {
            shareToPlatform(info, shareBody);
        }
    }

    private void shareToPlatform(ItemInfo info, RequestShareBody shareBody) {
        // Runs on the thread-pool executor, so overlapping taps can run in parallel; the server
        // call stays off the main thread, and onPostExecute runs back on it.
        new AsyncTask<String, Void, Integer>() {
            ShareObject shareObject;

            @Override
            protected Integer doInBackground(String... strings) {
                shareObject = ServerApi.shareVideo(video.getIdInServer(), info.priority, true, true, true, null, shareBody, null, "new_album");
                // A null response returns -1, and nothing is shared.
                if (shareObject != null) {
                    String miniPath = shareHelper.getMiniPicPath(video.getLogoPath(), shareObject.logo_url);
                    shareObject.mini_path = miniPath;
                    shareObject.channel = info.priority;
                    shareObject.share_type = "normal";
                    return 1;
                } else return -1;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // The ids are cleared whether the share succeeded or not, so the next picker
                // result starts from empty lists; this body is the same object as the field.
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                if (integer == 1) {
                    // Passes this view as the callback, so onShareComplete removes it.
                    shareHelper.share(shareObject, SVShareView.this);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so shareToColorv runs only while the view has a parent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShareComplete() {
        LogUtil.log("SVShareView", "onShareComplete");
        // Skips removal when the panel is already detached.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so moving the view does not shift the measured finger
                // position.
                touchY = downY = event.getRawY();
                dragThreshold = getHeight() / 3f;
                originTop = getTop();
                originBottom = getBottom();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = event.getRawY();
                // The delta is taken from the previous event; the lastY update at the end also
                // runs on DOWN, so the first move measures from the down point.
                float dY = touchY - lastY;

                // Only upward drags move the panel; a finger below its start leaves it in place.
                if (downY - touchY > 0) {
                    // Height 600 gives a threshold of 200, so dragging up 200px removes the panel
                    // in mid-gesture.
                    if (downY - touchY >= dragThreshold) {
                        ((ViewGroup) getParent()).removeView(this);
                    } else {
                        int top = getTop() + (int) dY;
                        int bottom = getBottom() + (int) dY;
                        // Shifts the panel's bounds by the delta directly, without changing its
                        // layout params.
                        layout(getLeft(), top, getRight(), bottom);
                    }
                }
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release short of the threshold restores the bounds recorded at touch down.
                if (downY - touchY < dragThreshold) {
                    layout(getLeft(), originTop, getRight(), originBottom);
                }
                break;
        }
        lastY = event.getRawY();
        // Consumes every event so that later move and up events keep arriving.
        return true;
    }

    public void setThumb(String localPath) {
        final File file = new File(localPath);
        // A missing file leaves the current image unchanged.
        if (file.exists()) {
            thumbView.setImageURI(Uri.fromFile(file));
        }
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView iconView;

        public ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.label);
            iconView = itemView.findViewById(R.id.icon);
            iconView.setEnabled(false);
        }
    }

    class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> implements View.OnClickListener {
        private List<ItemInfo> items;
        private Context context;

        public ShareAdapter(Context context, List<ItemInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {return items.size();}

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).name);
            holder.iconView.setImageResource(items.get(position).code);
            // The position is stored as a tag, so one listener serves every row and reads the item
            // back in onClick.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(this);
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the root layout params from the XML are not applied, and
            // RecyclerView supplies default params.
            View view = LayoutInflater.from(context).inflate(R.layout.cell_share_item, null, false);
            return new ShareViewHolder(view);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            int position = (int) view.getTag();
            handleItemClick(items.get(position));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void shareToColorv(SelectGroupOrUserPostEvent event) {
        // Runs only while registered, that is while attached, so the parent is present.
        ViewGroup parent = (ViewGroup) getParent();
        int childCount = parent.getChildCount();
        boolean isContained = false;
        // Stops at the first SVShareView child found from the top, which may be this view or
        // another.
        for (int i = childCount - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof SVShareView) {
                isContained = true;
                break;
            }
        }
        if (!isContained) return;

        // getLocalVisibleRect returns false when no part of the view is visible, so a hidden panel
        // ignores the event.
        if (!getLocalVisibleRect(visibleRect)) return;
        {
            // Only one kind of id is copied, in the order groups, then posts, then users; if all
            // are empty, the body is sent as it is.
            if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
                shareBody.group_ids = event.groupIds;
            }else if(ValidationUtils.isCollectionNotEmpty(event.postIds)){
                shareBody.post_ids = event.postIds;
            }else if(ValidationUtils.isCollectionNotEmpty(event.userIds)){
                shareBody.user_ids = event.userIds;
            }
            // Shares to the target from the last tap, not one carried by the event.
            shareToPlatform(selectedItem, shareBody);
        }
    }
}
