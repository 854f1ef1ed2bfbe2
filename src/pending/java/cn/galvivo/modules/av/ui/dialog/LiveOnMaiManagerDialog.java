/*
 * Shows a bottom dialog for managing who is on the live room's mic. It has two pages: pending
 * applicants (upMaiView) and online users (onlineView). Both pages share one UserListAdapter, and
 * every row's buttons come from statusMap, a user-id to status-string map that the caller owns and
 * injects. Clicks send numbered custom commands through the activity's live helper and update
 * statusMap, which moves a user through the apply, connecting, on-mic and removed states. Pending
 * invites and acceptances are undone after 30 seconds through statusHandler. setLiveActivity and
 * setStatusMap have to be called before rows bind or buttons are clicked.
 */
package cn.galvivo.modules.av.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.av.model.bean.CurLiveInfo;
import cn.galvivo.modules.av.model.bean.MySelfInfo;
import cn.galvivo.modules.av.ui.activity.LiveNewActivity;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.UserListResponse;
import cn.galvivo.net.UserSession;
import cn.galvivo.ui.activity.hanlder.IdConverter;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseAdapter;
import cn.galvivo.ui.view.v4.BaseViewHolder;
import cn.galvivo.ui.view.v4.MyLinearLayoutManager;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.EmptyUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理上麦人员Dialog
 * 在上麦成员中选择，邀请上麦
 */
public class LiveOnMaiManagerDialog extends Dialog implements ViewPager.OnPageChangeListener {

    /**
     * Target of the slide-in and slide-out animations in show and dismiss.
     */
    private View rootView;
    /**
     * Page 0 (applicants, no pull refresh or load more) and page 1 (online users, paged from the
     * server); both inflate the same layout.
     */
    private XBaseView<User, UserListAdapter.UserViewHolder> upMaiView, onlineView;
    private ViewPager viewPager;
    private LiveNewActivity liveActivity;
    private Context context;
    /**
     * Keyed by the string form of a user's server id. Status values read here are apply_up_*_mai,
     * connecting_*, on_*_maiing; an absent key means the user can be invited. This is the caller's
     * map, not a copy, so changes made here are seen by the caller.
     */
    private Map<String, String> statusMap;

    /**
     * Feeds only onlineView, in pages of 20 users for the current room; a null response yields a
     * null list.
     */
    private BaseAdapter.DataLoader<User> userLoader = new BaseAdapter.DefaultLoader<User>() {
        @Override
        public List<User> loadFirst(boolean refresh) {
            UserListResponse response = UserSession.fetchUserList(CurLiveInfo.room_id,
                    "list", 0, 20);
            return response == null ? null : response.users;
        }

        @Override
        public List<User> loadMore(int skip) {
            // The offset is the number of users onlineView already holds, e.g. after two pages (40
            // rows) the next request starts at 40.
            UserListResponse response = UserSession.fetchUserList(CurLiveInfo.room_id,
                    "list", onlineView.getData().size(), 20);
            return response == null ? null : response.users;
        }

        @Override
        public boolean hasMore() {
            return true;
        }
    };

    /**
     * Runs on the thread that created the dialog, so timeouts touch statusMap and the adapters on
     * the same thread as the click handlers. Messages are keyed only by what and a user id, so a
     * later invite for the same user replaces an earlier pending invite timeout.
     */
    private Handler statusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Without the activity or its live helper no command can be sent, so the timeout is
            // dropped and statusMap is left as it is.
            if (liveActivity == null || liveActivity.getLiveHelper() == null) {
                return false;
            }
            switch (msg.what) {
                //邀请上麦超时，取消邀请
                case 10:
                    // Invite timeout: act only if the user is still connecting, i.e. has not
                    // accepted (on_*_maiing) or been removed in the meantime.
                    String videoId = (String) msg.obj;
                    if (statusMap.containsKey(videoId)) {
                        String status = statusMap.get(videoId);
                        // The cancel command matches the invite type; the entry is then removed so
                        // the row shows the invite button again.
                        if (status.equals("connecting_video")) {
                            liveActivity.getLiveHelper().sendCustomCmd(2057, videoId);
                            statusMap.remove(videoId);
                            onlineView.getItemAdapter().notifyDataChanged();
                        } else if (status.equals("connecting_audio")) {
                            liveActivity.getLiveHelper().sendCustomCmd(2067, videoId);
                            statusMap.remove(videoId);
                            onlineView.getItemAdapter().notifyDataChanged();
                        }
                    }
                    break;
                //同意上麦超时，恢复为申请状态
                case 11:
                    // Acceptance timeout: a user still connecting goes back to the matching
                    // applicant status, so the row shows the up-mic button again on the applicant
                    // page.
                    String id = (String) msg.obj;
                    if (statusMap.containsKey(id)) {
                        String status = statusMap.get(id);
                        if (status.equals("connecting_video")) {
                            statusMap.put(id, "apply_up_video_mai");
                            upMaiView.getItemAdapter().notifyDataChanged();
                        } else if (status.equals("connecting_audio")) {
                            statusMap.put(id, "apply_up_audio_mai");
                            upMaiView.getItemAdapter().notifyDataChanged();
                        }
                    }
                    break;
            }
            // Returning false in every case lets the Handler also run its own handleMessage, which
            // this anonymous Handler does not override.
            return false;
        }
    });

    /**
     * The title feature must be requested before the content view is set in onCreate, so it is
     * done here.
     */
    public LiveOnMaiManagerDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setLiveActivity(LiveNewActivity activity) {
        this.liveActivity = activity;
    }

    /**
     * Required before any row is bound or counted: bindItem, the click handlers and the timeouts
     * all dereference this map.
     */
    public void setStatusMap(Map<String, String> statusMap) {
        this.statusMap = statusMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_onmai_manager);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Width is set to the full screen width and gravity to the bottom, so the dialog appears
        // as a bottom sheet.
        lp.width = MyApplication.getScreenRect().width();
        w.setGravity(Gravity.BOTTOM);
        w.setAttributes(lp);
        rootView = findViewById(R.id.live_manager_root_view);
        V4TopPagerView pagerView = (V4TopPagerView) findViewById(R.id.top_pager_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<XBaseView> pages = new ArrayList<>();
        // The unchecked casts rely on the root view of viewpager_recycler_view being an XBaseView.
        upMaiView = (XBaseView<User, UserListAdapter.UserViewHolder>)
                getLayoutInflater().inflate(R.layout.viewpager_recycler_view, null);
        onlineView = (XBaseView<User, UserListAdapter.UserViewHolder>)
                getLayoutInflater().inflate(R.layout.viewpager_recycler_view, null);
        upMaiView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        onlineView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        //上麦用户列表不需要刷新和加载更多
        upMaiView.setPullRefreshEnable(false);
        upMaiView.setPullLoadEnable(false);
        // A single adapter serves both pages; its refreshData and loadMoreData always load into
        // onlineView, whichever page asks.
        UserListAdapter adapter = new UserListAdapter();
        upMaiView.setUnifyListener(adapter);
        onlineView.setUnifyListener(adapter);
        pages.add(upMaiView);
        pages.add(onlineView);
        LiveOnMaiManagerViewPagerAdapter viewPagerAdapter = new LiveOnMaiManagerViewPagerAdapter(pages);
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(this);
        // Titles are added in the same order as pages, so tab index 0 is applicants and 1 is
        // online users.
        List<String> titles = new ArrayList<>();
        titles.add(MyApplication.getResString(R.string.apply_up_mai));
        titles.add(MyApplication.getResString(R.string.users_online));
        pagerView.init();
        pagerView.setViewPager(viewPager);
        pagerView.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String data) {
                return data;
            }
        });
        pagerView.setObjectList(titles);

        // A transparent window background leaves only the layout's own background visible around
        // the sliding root view.
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
    }

    public XBaseView<User, UserListAdapter.UserViewHolder> getUpMaiView() {
        return upMaiView;
    }

    public XBaseView<User, UserListAdapter.UserViewHolder> getOnlineView() {
        return onlineView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Re-renders the selected page so its buttons reflect statusMap changes made while the
        // other page was showing.
        if (position == 0) {
            upMaiView.getItemAdapter().notifyDataChanged();
        } else if (position == 1) {
            onlineView.notifyDataChanged();
        }
    }

    /**
     * Index 0 is the applicant page and 1 the online page, as ordered in onCreate.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //弹出时默认显示申请上麦页面
    @Override
    public void show() {
        super.show();
        // Set after super.show so that each showing opens on the applicant page, even if it was
        // closed on page 1.
        viewPager.setCurrentItem(0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_in);
        rootView.startAnimation(animation);
    }

    //销毁时执行下移动画
    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_slide_out);
        rootView.startAnimation(animation);
        // The real dismiss is posted 300 ms later on the application handler, so the slide-out
        // animation runs while the window is still attached.
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveOnMaiManagerDialog.super.dismiss();
            }
        }, 300);
    }

    /**
     * Holds a fixed list of already-inflated page views; each view is its own page key, which is
     * why isViewFromObject compares by identity.
     */
    public class LiveOnMaiManagerViewPagerAdapter extends PagerAdapter {

        private List<XBaseView> pages;

        public LiveOnMaiManagerViewPagerAdapter(List<XBaseView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        /**
         * Adds the prebuilt view for the position and returns that same view as the key passed
         * back to destroyItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    //连麦回调
    public class OnMaiClickListener implements View.OnClickListener {

        /**
         * Rebound by bindItem each time the holder shows a new row, so a click always acts on the
         * row currently displayed.
         */
        private User user;
        /**
         * Set only by the choice callbacks of the invite dialog, then read and cleared on dismiss,
         * so closing that dialog without a choice schedules no timeout.
         */
        private boolean invitePending;

        public void setUser(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.up_mai:
                    // The mic limit counts users already on the mic and those connecting,
                    // excluding the host; with three counted, both accepting and inviting are
                    // refused.
                    if (countOnMai() >= 3) {
                        ToastUtil.show(context, MyApplication.getResString(R.string.upper_limit));
                        break;
                    }
                    // Accepting an application: a video applicant gets the video acceptance
                    // command and the connecting_video status; any other status, including
                    // apply_up_audio_mai, takes the audio branch.
                    if ("apply_up_video_mai".equals(statusMap.get(IdConverter.toIdString(user.getIdInServer())))) {
                        //发送接受邀请的消息
                        liveActivity.getLiveHelper().sendCustomCmd(2061, IdConverter.toIdString(user.getIdInServer()));
                        statusMap.put(IdConverter.toIdString(user.getIdInServer()), "connecting_video");

                    } else {
                        //发送接受邀请的消息
                        liveActivity.getLiveHelper().sendCustomCmd(2069, IdConverter.toIdString(user.getIdInServer()));
                        statusMap.put(IdConverter.toIdString(user.getIdInServer()), "connecting_audio");
                    }

                    //刷新要上麦、下麦的列表
                    if (viewPager.getCurrentItem() == 0) {
                        upMaiView.getItemAdapter().notifyDataChanged();
                    } else {
                        onlineView.getItemAdapter().notifyDataChanged();
                    }

                    //30s后未收到回复，自动取消
                    Message message = Message.obtain();
                    // What 11 makes the handler restore the applicant status if the user is still
                    // connecting after 30 s. Earlier messages of this kind are not removed, but
                    // each one only acts on a still-connecting status.
                    message.what = 11;
                    message.obj = IdConverter.toIdString(user.getIdInServer());
                    statusHandler.sendMessageDelayed(message, 30 * 1000);
                    break;
                case R.id.down_mai:
                    //如果正在视频上麦
                    if ("on_video_maiing".equals(statusMap.get(IdConverter.toIdString(user.getIdInServer())))) {
                        // A video guest gets the video down-mic command; any other status gets the
                        // audio one, and only in that branch is the user also removed from the
                        // activity's mic-user list.
                        liveActivity.getLiveHelper().sendCustomCmd(2050, IdConverter.toIdString(user.getIdInServer()));
                    } else {
                        liveActivity.getLiveHelper().sendCustomCmd(2072, IdConverter.toIdString(user.getIdInServer()));
                        liveActivity.removeMaiUser(IdConverter.toIdString(user.getIdInServer()));
                    }
                    // Runs for both kinds, before the statusMap entry is dropped, so the user's
                    // row falls back to the invite button.
                    liveActivity.onUserDownMai(IdConverter.toIdString(user.getIdInServer()));

                    statusMap.remove(IdConverter.toIdString(user.getIdInServer()));

                    //刷新要上麦、下麦的列表
                    if (viewPager.getCurrentItem() == 0) {
                        // On the applicant page the row is removed directly. From the online page
                        // the same user is looked up in the applicant list by server id, and the
                        // online list is redrawn.
                        upMaiView.getItemAdapter().removeItem(user);
                    } else {
                        for (int i = 0; i < upMaiView.getData().size(); i++) {
                            User item = upMaiView.getData().get(i);
                            if (user.getIdInServer().equals(item.getIdInServer())) {
                                upMaiView.getData().remove(item);
                                upMaiView.getItemAdapter().notifyDataChanged();
                            }
                        }
                        onlineView.getItemAdapter().notifyDataChanged();
                    }

                    break;
                case R.id.invite_up_mai:
                    // Same limit check as accepting an application: three non-host users
                    // connecting or on the mic block new invites.
                    if (countOnMai() >= 3) {
                        ToastUtil.show(context, MyApplication.getResString(R.string.upper_limit));
                        break;
                    }
                    // Asks for the invite type. The confirm callback sends the video invite and
                    // the cancel callback the audio one; both mark the user as connecting.
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setTitle(MyApplication.getResString(R.string.select_request_invite_onmai_style));
                    dialog.setLeftButton(MyApplication.getResString(R.string.audio_on_mai));
                    dialog.setRightButton(MyApplication.getResString(R.string.video_on_mai));
                    dialog.show();
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            invitePending = true;
                            //发送邀请视频连麦的消息
                            liveActivity.getLiveHelper().sendCustomCmd(2049, IdConverter.toIdString(user.getIdInServer()));
                            // 发送邀请视频连麦后，改变成员的连麦状态
                            statusMap.put(IdConverter.toIdString(user.getIdInServer()), "connecting_video");
                        }

                        @Override
                        public void onCancel() {
                            invitePending = true;
                            //发送邀请音频连麦的消息
                            liveActivity.getLiveHelper().sendCustomCmd(2064, IdConverter.toIdString(user.getIdInServer()));
                            // 发送邀请音频连麦后，改变成员的连麦状态
                            statusMap.put(IdConverter.toIdString(user.getIdInServer()), "connecting_audio");
                        }
                    });

                    //连麦dialog消失后
                    dialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The timeout is scheduled here, after the choice dialog has closed,
                            // and only when a choice set invitePending.
                            if (invitePending) {
                                invitePending = false;
                                onlineView.getItemAdapter().notifyDataChanged();
                                //30s后未收到回复，自动取消
                                String inviteId = IdConverter.toIdString(user.getIdInServer()).intern();
                                statusHandler.removeMessages(10, inviteId);
                                Message message = Message.obtain();
                                message.what = 10;
                                message.obj = inviteId;
                                statusHandler.sendMessageDelayed(message, 30 * 1000);
                            }
                        }
                    });
                    break;
                case R.id.item_user_icon:
                    //显示用户信息界面
                    UserInfoDialog userInfoDialog = new UserInfoDialog(context);
                    // Opens the profile dialog of the tapped row's user; its listener mirrors
                    // follow changes and user selection back into the live activity.
                    userInfoDialog.setUserId(IdConverter.toIdString(user.getIdInServer()));
                    userInfoDialog.show();
                    userInfoDialog.setUserInfoListener(new UserInfoDialog.UserInfoListener() {
                        @Override
                        public void onFollowStateChanged(String hostId, int state) {
                            // Only a follow change for the current host matters. A non-zero state
                            // counts as followed and notifies the live helper; the follow view is
                            // refreshed either way.
                            if (CurLiveInfo.hostID.equals(hostId)) {
                                MySelfInfo.getInstance().setFollowState(state);
                                if (state != 0 && liveActivity.getLiveHelper() != null) {
                                    liveActivity.getLiveHelper().onHostFollowed();
                                }
                                liveActivity.updateFollowView();
                            }
                        }

                        // The id is parsed into an int for CurLiveInfo.toUserId, so a non-numeric
                        // id throws NumberFormatException here.
                        @Override
                        public void onUserSelected(String id) {
                            //选择了某个用户
                            CurLiveInfo.toUserId = Integer.parseInt(id);
                            if (liveActivity.getLiveHelper() != null) {
                                liveActivity.getLiveHelper().onUserSelected(true, true);
                            }
                        }
                    });
                    break;
            }
        }

        //计算在麦人数,包括正在连接麦的人
        private int countOnMai() {
            // Example: host on_video_maiing, two users on_audio_maiing and one connecting_video
            // give 3, because the host entry is skipped.
            int count = 0;
            for (Map.Entry<String, String> entry : statusMap.entrySet()) {
                if (!entry.getKey().equals(CurLiveInfo.hostID)) {
                    String value = entry.getValue();
                    if (value.equals("connecting_audio") || value.equals("connecting_video")
                            || value.equals("on_video_maiing") || value.equals("on_audio_maiing")) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    /**
     * 用户列表
     */
    public class UserListAdapter extends BaseAdapter<User, UserListAdapter.UserViewHolder> {

        @Override
        public void onItemClick(View vItem, User item) {

        }

        @Override
        public void refreshData(boolean clearTemp) {
            // The context is cast to Activity, so the dialog must be built with an Activity
            // context or the first load fails with ClassCastException.
            loadData(onlineView, (Activity) context, 0, 0, userLoader, clearTemp);
        }

        @Override
        public void loadMoreData(boolean clearTemp) {
            // Load-more also targets onlineView, using the same loader whose offset is the current
            // online row count.
            bindLoader(onlineView, userLoader);
        }

        @Override
        protected Context getContext() {
            return context;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_live_user_manager;
        }

        @Override
        public UserViewHolder createHolder(View itemView, boolean create) {
            return new UserViewHolder(itemView, create);
        }

        @Override
        public void bindItem(UserViewHolder holder, int position, User item, int viewType) {
            holder.icon.setIcon(null, item.getIcon(), item.getVip());
            holder.nameView.setText(item.getName());
            String gender = item.getGender();
            holder.genderView.setVisibility(EmptyUtil.isNotEmpty(gender) ? View.VISIBLE : View.GONE);
            if (EmptyUtil.isNotEmpty(gender)) {
                // Any non-empty gender other than "male" gets the woman icon; an empty gender
                // hides the view.
                holder.genderView.setImageResource(gender.equals("male") ? R.drawable.man : R.drawable.woman);
            }
            holder.ageView.setVisibility(View.GONE);

            //设置上麦、下麦按钮
            holder.inviteButton.setVisibility(View.GONE);
            // All four state views are hidden first because holders are reused; exactly one is
            // then shown for a known status, and none for an unknown one.
            holder.upMaiButton.setVisibility(View.GONE);
            holder.downMaiButton.setVisibility(View.GONE);
            holder.upMaiingView.setVisibility(View.GONE);
            // No entry means the user is neither applying nor connecting nor on the mic, so only
            // the invite button is shown.
            if (statusMap.containsKey(IdConverter.toIdString(item.getIdInServer()))) {
                String type = statusMap.get(IdConverter.toIdString(item.getIdInServer()));
                if (type.equals("apply_up_audio_mai") || type.equals("apply_up_video_mai")) {
                    holder.upMaiButton.setVisibility(View.VISIBLE);
                } else if (type.equals("on_audio_maiing") || type.equals("on_video_maiing")) {
                    holder.downMaiButton.setVisibility(View.VISIBLE);
                } else if (type.equals("connecting_audio") || type.equals("connecting_video")) {
                    holder.upMaiingView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.inviteButton.setVisibility(View.VISIBLE);
            }

            // Points the holder's shared listener at this row's user, which all its buttons then
            // act on.
            holder.clickListener.setUser(item);
        }

        public class UserViewHolder extends BaseViewHolder {
            /**
             * upMaiingView is only shown while connecting and gets no click listener, so it is
             * display-only.
             */
            private ImageView upMaiButton, downMaiButton, upMaiingView, inviteButton;
            private HeadIconView icon;
            private TextView nameView;
            private ImageView genderView, ageView;
            /**
             * One listener per holder handles the icon and the three action buttons by switching
             * on the clicked view's id.
             */
            private OnMaiClickListener clickListener;

            public UserViewHolder(View v, boolean create) {
                super(v, create);
                // The views are looked up and listeners attached only when create is true;
                // otherwise every field stays null and bindItem would fail on it.
                if (create) {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.width = MyApplication.getScreenRect().width();
                    v.setLayoutParams(params);
                    icon = (HeadIconView) v.findViewById(R.id.item_user_icon);
                    nameView = (TextView) v.findViewById(R.id.item_user_name);
                    genderView = (ImageView) v.findViewById(R.id.item_user_gender);
                    ageView = (ImageView) v.findViewById(R.id.item_user_age);
                    upMaiButton = (ImageView) v.findViewById(R.id.up_mai);
                    downMaiButton = (ImageView) v.findViewById(R.id.down_mai);
                    upMaiingView = (ImageView) v.findViewById(R.id.up_maiing);
                    inviteButton = (ImageView) v.findViewById(R.id.invite_up_mai);
                    clickListener = new OnMaiClickListener();
                    icon.setOnClickListener(clickListener);
                    upMaiButton.setOnClickListener(clickListener);
                    downMaiButton.setOnClickListener(clickListener);
                    inviteButton.setOnClickListener(clickListener);
                }
            }
        }
    }
}
