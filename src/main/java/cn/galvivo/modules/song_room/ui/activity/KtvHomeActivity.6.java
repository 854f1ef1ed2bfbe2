package cn.galvivo.modules.song_room.ui.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.live_trtc.bean.LiveColorBarrage;
import cn.galvivo.modules.live_trtc.util.LiveNavigationHelper;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.adapter.KtvSchoolCourseAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.ui.view.BannerFramelayout;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;

import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import live.ktv.listener.TextCallback;
import app.ktv.KtvHomePresenter;
import room.RoomController;

import java.util.List;

public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {
    public int roomId;
    public CircleImageView ownerAvatarView;
    public Handler pollHandler;
    public TextView closeMicText;
    public boolean inviteDialogShowing;
    public TextView chorusNameView;
    public boolean followButtonVisible;
    public InviteSpeechSeatAdapter inviteSeatAdapter2;
    public TextView followButton;
    public int targetUserId;
    public AlertDialog confirmDialog;
    public RoomController roomController;
    public boolean songChoiceDialogShowing;
    public LinearLayout anchorSeatLayout;
    public LinearLayout guestSeatLayout;
    public CircleImageView anchorAvatarView;
    public CircleImageView guestAvatarView;
    public TextView guestNameText;
    public RecyclerView barrageRecyclerView;
    public List<String> tagList;
    public String roomName;
    public RecyclerView seatRecycler;
    public String roomAnnouncement;
    public BannerFramelayout topBanner;
    public String roomCover;
    public BannerFramelayout bottomBanner;
    public String roomKind;
    public ImageView courseImage;
    public int micWaitCount;
    public AnimationDrawable loadingAnimation;
    public KtvSchoolCourseAdapter courseAdapter;
    public AnimationDrawable speakingAnimation;
    public boolean isBanned;
    public TextView chorusToggleText;
    public boolean courseDialogShowing;
    public boolean containsGift;
    public ImageView closeView;
    public String topicText;
    public String topicImage;
    public RecyclerView courseList;
    public String bottomImage;
    public List<LiveColorBarrage> barrageList;
    public boolean timeoutFlag;
    public FrameLayout courseBlackBg;
    public TextView barrageOneText;
    public KtvCourseBean.CourseInfo courseInfo;
    public TextView barrageTwoText;
    public int courseStyle;
    public TextView barrageThreeText;
    public TextView leftStatusText;
    public int pageOffset;
    public LinearLayout bottomBar;
    public KtvHomePresenter ktvPresenter;
    public TextView followButton2;
    public boolean isRoomOwner;
    public int creatorId;
    public boolean isRoomAdmin;
    public boolean useSimpleSize;
    public int roomMode;
    public boolean isAnchor;
    public long serverTimeOffset;
    public int roomMinutes;
    public int userRole;
    public final int maxSeats;
    public Handler uiHandler;
    public boolean autoFollowEnabled;

    /**
     * Builds and shows the duration picker. The chosen minutes are held in activity state and only
     * sent when the done button is pressed, together with ondex. Closing the dialog sends nothing.
     */
    public final void showTimeSetDialog(int ondex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559970, null);
        RelativeLayout topline2 = (RelativeLayout) view.findViewById(2131370388);
        TextView timePicker = (TextView) view.findViewById(2131369708);
        TextView tv_permanent_on = (TextView) view.findViewById(2131369866);
        TextView tv_done = (TextView) view.findViewById(2131369883);
        ImageView iv_op_miner = (ImageView) view.findViewById(2131363677);
        ImageView iv_op_add = (ImageView) view.findViewById(2131363696);
        ImageView iv_op_close = (ImageView) view.findViewById(2131363610);

        final AlertDialog dig = builder.create();
        dig.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dig);
        // The content view is set after the dialog is shown. An AlertDialog installs its own
        // layout on show, so setting the view earlier would be replaced.
        dig.setContentView(view);
        micWaitCount = 10;
        topline2.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                // Tapping the row selects the timed mode and stores the displayed value plus one,
                // but the text is left unchanged. Pressing done straight away therefore sends one
                // more minute than is shown; with 10 on screen, 11 is sent.
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, Integer.valueOf(timePicker.getText().toString()) + 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_permanent_on.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232916);
                tv_permanent_on.setBackgroundResource(2131232919);
                iv_op_add.setBackgroundResource(2131232114);
                iv_op_miner.setBackgroundResource(2131232116);
                // 永久开启
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, 999999);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_add.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                // The stored value is parsed from the label, not read from a field. The label must
                // always hold a plain integer, or Integer.valueOf throws NumberFormatException.
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, Integer.valueOf(timePicker.getText().toString()) + 1);
                timePicker.setText("" + KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_miner.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                topline2.setBackgroundResource(2131232919);
                tv_permanent_on.setBackgroundResource(2131232916);
                iv_op_add.setBackgroundResource(2131232115);
                iv_op_miner.setBackgroundResource(2131232117);
                int value = Integer.valueOf(timePicker.getText().toString());
                // The lower bound is 1 minute. At 1 the minus button shows a toast and changes
                // nothing. There is no matching upper bound on the plus button.
                if (value == 1) {
                    ToastUtils2.showToast("最短设置 1 分钟");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                KtvHomeActivity.setSelectedMinutes(KtvHomeActivity.this, value - 1);
                timePicker.setText("" + KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).sendSystemMessage(ondex, KtvHomeActivity.getSelectedMinutes(KtvHomeActivity.this));
                AppUtil.safeDismiss(dig);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_op_close.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dig);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Matches the room against the IM group list by comparing each group ID with roomId as a
     * decimal string. An empty list returns false. A null list, or a null group ID, throws.
     */
    public final boolean isRoomInGroupList(List<V2TIMGroupInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGroupID().equals("" + roomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the bottom sheet of school courses with infinite scroll. The first page is always
     * requested with the filter on, whatever autoFollowEnabled currently is. courseDialogShowing
     * stays true until the dialog is dismissed.
     */
    public final void showSchoolCourseDialog(boolean showSchoolCourses2, int scene) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951910);
        View dialogView = View.inflate(this, 2131559965, null);
        TextView autoFollow = (TextView) dialogView.findViewById(2131369906);
        TextView close = (TextView) dialogView.findViewById(com.meishu.sdk.R.id.tv_close);
        courseList = (RecyclerView) dialogView.findViewById(2131367444);
        final AlertDialog dialog = builder.create();
        // The dialog is non-cancelable, so back and outside taps do nothing. Only the close button
        // dismisses it, which keeps the room-background reset below on a single path.
        dialog.setCancelable(false);
        AppUtil.safeShow(dialog);
        courseDialogShowing = true;

        autoFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(autoFollowEnabled ? 2131234052 : 2131231503), null);
        autoFollow.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.setAutoFollowEnabled(KtvHomeActivity.this, !KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this));
                autoFollow.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getDrawable(KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this) ? 2131234052 : 2131231503), null);
                if (KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this)) {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_ON, 0);
                } else {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_OFF, 0);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                // When the dialog was opened without school courses, closing it clears the room
                // background.
                if (!showSchoolCourses2) {
                    KtvHomeActivity.setRoomBackground(KtvHomeActivity.this, null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KtvHomeActivity.setCourseDialogShowing(KtvHomeActivity.this, false);
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Clearing the window background and forcing a 372dp height lets the layout's own
            // background fill the sheet. The null check on getWindow guards against a missing
            // window.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(372.0F));
            dialogWindow.setGravity(Gravity.BOTTOM);
        }

        dialog.setContentView(dialogView);//自定义布局应该在这里添加，要在dialog.show()的后面
        courseAdapter = new KtvSchoolCourseAdapter(this, new CourseChoiceListener(this, dialog, scene));
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        courseList.setAdapter(courseAdapter);
        courseList.setLayoutManager(linearLayoutManager2);
        // The cast assumes the RecyclerView still uses its default SimpleItemAnimator. Installing
        // any other animator here would throw ClassCastException. Turning off change animations
        // stops item rebinds from flashing.
        RecyclerView.ItemAnimator itemAnimator = courseList.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fewer than 20 items means the first page was not full, so there is nothing more
                // to load. Paging only starts once a full page is present.
                if (KtvHomeActivity.getCourseAdapter(KtvHomeActivity.this).getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Prefetch begins when the last visible item is within 5 of the end. With 20
                    // items, that is position 15 or later. The loading flag stops duplicate
                    // requests while one is in flight.
                    if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 5) {
                        // 到底部了
                        if (!KtvHomeActivity.isLoadingCourses(KtvHomeActivity.this)) {
                            KtvHomeActivity.setLoadingCourses(KtvHomeActivity.this, true);
                            // The offset passed is the current item count, so the next page starts
                            // right after the loaded items. The filter matches the current
                            // auto-follow state.
                            KtvHomeActivity.requestSchoolCourses(KtvHomeActivity.this,
                                    KtvHomeActivity.getCourseAdapter(KtvHomeActivity.this).getItemCount(),
                                    KtvHomeActivity.isAutoFollowEnabled(KtvHomeActivity.this) ? KtvHomePresenter.COURSE_FILTER_ON : KtvHomePresenter.COURSE_FILTER_OFF);
                        }
                    }
                }
            }
        });
        ktvPresenter.fetchSchoolCourses(KtvHomePresenter.COURSE_FILTER_ON, 0);
    }

    // 关注状态改变
    @Override
    public void followStatusChanged(int index, boolean isFollowed) {
        // 关注主播之后,隐藏头像下面的关注按钮.
        if (creatorId == index) {
            if (isFollowed) {
                followButton2.setVisibility(View.GONE);
            } else {
                followButton2.setVisibility(View.VISIBLE);
                sendEvent(53812004);
            }
        }
        // The second follow button reacts only while it is shown and only for the user it
        // currently targets. Events about other users are ignored.
        if (followButtonVisible && index == targetUserId) {
            if (isFollowed) {
                followButton.setText("已关注");
                followButton.setBackground(getDrawable(2131232891));

            } else {
                followButton.setText("关注");
                followButton.setBackground(getDrawable(2131232920));
            }
        }
    }

    public final void joinImRoom() {
        // The group ID is the room ID as a string, the same form used in isRoomInGroupList.
        V2TIMManager.getInstance().joinGroup("" + roomId, "request to join " + roomId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.logError("KtvHomeActivity", "joinIMRoom " + KtvHomeActivity.getCurrentUserId(KtvHomeActivity.this) + code + " " + desc);
                // IM code 10013 means the user is already a member of the group. This is treated
                // as success and not counted as a retry.
                if (code == 10013) {
                    KtvHomeActivity.onAlreadyGroupMember(KtvHomeActivity.this);
                    return;
                }
                // 重试次数用完后退出房间
                if (KtvHomeActivity.getJoinRetryCount(KtvHomeActivity.this) > KtvHomeActivity.getMaxJoinRetries(KtvHomeActivity.this)) {
                    KtvHomeActivity.setJoinRetryCount(KtvHomeActivity.this, 0);
                    ToastUtils2.showToast("已自动退出房间");
                    KtvHomeActivity.this.finish();
                } else {
                    KtvHomeActivity.increaseJoinRetryCount(KtvHomeActivity.this);
                    // Code 6014 is sent to the navigation helper with the room info instead of the
                    // generic failure path. Its retry count has already been incremented.
                    if (code == 6014) {
                        KtvHomeActivity activity = KtvHomeActivity.this;
                        LiveNavigationHelper.handleJoinError(activity, KtvHomeActivity.getRoomInfo(activity));
                        return;
                    }
                    KtvHomeActivity.onJoinImRoomFailed(KtvHomeActivity.this);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.log("joinIMRoom success");
                KtvHomeActivity.getGroupHelper(KtvHomeActivity.this).onGroupJoined();
            }
        });
    }

    /**
     * Opens the user-search dialog for assigning a voice seat. isInviter is compared against the
     * strings "inviter" and "anchor"; any other value skips the occupied-seat check.
     */
    public final void showSpeechInviteDialog(String isInviter) {
        //获取权限 用户不是房主或者管理员权限受限
        if (!isRoomOwner && !isRoomAdmin && !isAnchor && userRole != 5) {
            ToastUtils2.showToastOn(this, "只有房主和场控能设置语音席");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.meishu.sdk.R.style.EditDialog);
        View view = View.inflate(this, 2131559967, null);
        ImageView imgClose = (ImageView) view.findViewById(2131363596);
        EditText etSetInviteSpeech = (EditText) view.findViewById(2131362956);
        TextView search = (TextView) view.findViewById(2131370107);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131367516);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(alertDialog);
        inviteDialogShowing = true;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KtvHomeActivity.setInviteDialogShowing(KtvHomeActivity.this, false);
            }
        });
        etSetInviteSpeech.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the ENTER key-up event triggers a search. IME actions that arrive with a
                // null event are consumed, because the listener returns true, but they do not
                // search.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    search.performClick();
                }

                return true;
            }
        });
        etSetInviteSpeech.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                etSetInviteSpeech.setCursorVisible(true);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        etSetInviteSpeech.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etSetInviteSpeech.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).searchUser(etSetInviteSpeech.getText().toString(), 0);
                etSetInviteSpeech.setCursorVisible(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        Window dialogWindow = alertDialog.getWindow();
        if (dialogWindow != null) {
            // Clearing these flags lets the dialog window take focus and show the soft keyboard.
            // AlertDialog sets them by default when it has no text field of its own.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setBackgroundDrawable(null);
            alertDialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(416.0F));
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        alertDialog.setContentView(view);
        inviteSeatAdapter2 = new InviteSpeechSeatAdapter(this, new TextCallback() {
            @Override
            public void onResult(String msg) {
                // The dialog is dismissed before the seat check, so the user sees the "seat taken"
                // toast with the dialog already gone.
                alertDialog.dismiss();
                if (("inviter".equals(isInviter) && KtvHomeActivity.isInviterSeatTaken(KtvHomeActivity.this))
                        || ("anchor".equals(isInviter) && KtvHomeActivity.isAnchorSeatTaken(KtvHomeActivity.this))) {
                    ToastUtils2.showToastOn(KtvHomeActivity.this, "此席位已经有人了");
                } else {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).sendServerRequest(KtvHomeActivity.getCurrentUserId(KtvHomeActivity.this), msg, isInviter);
                }
            }
        });
        recyclerView.setAdapter(inviteSeatAdapter2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (KtvHomeActivity.getInviteSeatAdapter(KtvHomeActivity.this).getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // User search prefetches earlier than the course list: 10 items from the end
                    // rather than 5. It also pages only after a full first page of 20.
                    if (lastVisibleItemPosition >= recyclerView.getLayoutManager().getItemCount() - 10) {
                        // 到底部了
                        if (!KtvHomeActivity.isLoadingMoreUsers(KtvHomeActivity.this)) {
                            KtvHomeActivity.setLoadingMoreUsers(KtvHomeActivity.this, true);
                            KtvHomeActivity.getPresenter(KtvHomeActivity.this).searchUser(etSetInviteSpeech.getText().toString(),
                                    KtvHomeActivity.getInviteSeatAdapter(KtvHomeActivity.this).getItemCount());
                        }
                    }
                }
            }
        });
        // Focus and the keyboard request are posted so they run after the dialog's view is
        // attached. Calling showSoftInput before attachment has no effect.
        etSetInviteSpeech.post(new Runnable() {
            @Override
            public void run() {
                etSetInviteSpeech.setFocusable(true);
                etSetInviteSpeech.setFocusableInTouchMode(true);
                etSetInviteSpeech.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) KtvHomeActivity.getHostActivity(KtvHomeActivity.this).getSystemService("input_method");
                inputManager.showSoftInput(etSetInviteSpeech, 0);
            }
        });
    }

    /**
     * Starts the settings screen with request code 11. The current room fields are passed as
     * extras so the screen opens pre-filled; the result comes back through onActivityResult.
     */
    public final void openRoomSettings() {
        Intent intent = new Intent(mActivity, KtvRoomSettingActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomAnnouncement", roomAnnouncement);
        intent.putExtra("roomCover", roomCover);
        intent.putExtra("roomMode", roomMode);
        intent.putExtra("roomMinutes", roomMinutes);
        intent.putExtra("roomKind", roomKind);
        mActivity.startActivityForResult(intent, 11);
    }

    //选歌对话框
    public final void showSongChoiceDialog(KtvSongListInfo.KtvSongItemInfo song) {
        // This guard prevents stacked song dialogs. The flag is set before show and cleared only
        // in the dismiss listener.
        if (songChoiceDialogShowing) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, 2131559969, null);
        TextView ok = (TextView) view.findViewById(2131370388);
        TextView tvMic = (TextView) view.findViewById(2131369173);
        TextView tvNotify = (TextView) view.findViewById(2131369331);
        TextView tvCountDown = (TextView) view.findViewById(2131370274);
        LinearLayout openCamera = (LinearLayout) view.findViewById(2131365993);
        ImageView imgCamera = (ImageView) view.findViewById(2131363726);

        ImageView close = (ImageView) view.findViewById(2131363610);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        songChoiceDialogShowing = true;
        AppUtil.safeShow(alertDialog);

        // 倒计时结束时自动点击 tvMic
        Handler handler = uiHandler;
        if (handler != null) {
            // A 15-second countdown ticks once per second. When it reaches 0, tvMic is clicked
            // automatically. If the dialog has already closed, the count is reset to 15 and the
            // loop stops, so the next dialog starts fresh. With no uiHandler, there is no
            // countdown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 判断对话框是否还在显示
                    if (!alertDialog.isShowing()) {
                        KtvHomeActivity.resetCountdown(KtvHomeActivity.this, 15);
                        return;
                    }
                    KtvHomeActivity.tickCountdown(KtvHomeActivity.this, 1);
                    // The counter is tested for exactly 0, so tickCountdown must step by 1 from a
                    // positive start, or the loop never ends.
                    if (KtvHomeActivity.getCountdownSeconds(KtvHomeActivity.this) == 0) {
                        // 倒计时结束
                        KtvHomeActivity.resetCountdown(KtvHomeActivity.this, 15);
                        tvMic.performClick();
                    } else {
                        tvCountDown.setText(KtvHomeActivity.getCountdownSeconds(KtvHomeActivity.this) + "s");
                        // 每隔 1 秒执行一次 Runnable
                        KtvHomeActivity.getUiHandler(KtvHomeActivity.this).postDelayed(this, 1000L);
                    }
                }
            }, 1000L);
        }

        tvNotify.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);
                // The first argument is false and the camera flag is 1 when the camera icon is
                // selected, otherwise 0.
                KtvHomeActivity.submitSeatRequest(KtvHomeActivity.this, false, imgCamera.isSelected() ? 1 : 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                AppUtil.safeDismiss(alertDialog);

                KtvHomeActivity.setSongChosenState(KtvHomeActivity.this, 1);
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).requestCameraRetry();
                KtvHomeActivity.setSelectedSong(KtvHomeActivity.this, song);
                // The song is handed to the presenter only when the weekStarView is absent.
                if (KtvHomeActivity.getWeekStarView(KtvHomeActivity.this) == null) {
                    KtvHomeActivity.getPresenter(KtvHomeActivity.this).onSongLoaded(song);
                }
                KtvHomeActivity.getPresenter(KtvHomeActivity.this).submitCourseRecord(1, imgCamera.isSelected() ? 1 : 0, 0, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        KtvHomeActivity activity = this;

        tvMic.setOnClickListener(v -> activity.onMicSelected(alertDialog, song, imgCamera, v));

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KtvHomeActivity.setSongChoiceDialogShowing(KtvHomeActivity.this, false);
            }
        });

        openCamera.setOnClickListener(v -> toggleCameraSelection(imgCamera, v));
        close.setOnClickListener(v -> activity.onSongChoiceClosed(alertDialog, v));
        // Content is set last, after show, for the same reason as in the time dialog. The
        // listeners above hold references to views from this inflated layout.
        alertDialog.setContentView(view);//自定义布局应该在这里添加，要在dialog.show()的后面
    }
}
