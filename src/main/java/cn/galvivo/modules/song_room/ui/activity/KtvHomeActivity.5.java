package cn.galvivo.modules.song_room.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.live_trtc.presenter.EnterLiveEffectPresenter;
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter;
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapter;
import cn.galvivo.modules.song_room.adapter.InviteSpeechSeatAdapter;
import cn.galvivo.modules.song_room.adapter.KtvBottomViewerAdapter;
import cn.galvivo.modules.song_room.adapter.KtvChorusPartnerListAdapter;
import cn.galvivo.modules.song_room.adapter.KtvViewerAdapter;
import cn.galvivo.modules.song_room.adapter.MicInOrderAdapter;
import cn.galvivo.modules.song_room.adapter.MicMasterAdapter;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.modules.song_room.model.bean.KtvConnectMicBean;
import cn.galvivo.modules.song_room.ui.view.KrcView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.KeyboardHeightHelper;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.lyricsparser.model.LyricsInfo;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import live.gift.LiveGiftDisplayController;
import app.ktv.KtvHomePresenter;
import live.ktv.listener.FollowListener;
import live.ktv.listener.KtvSpeechListener;
import live.ktv.listener.TextCallback;
import lyrics.LyricsFileReader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * KTV 房间主页
 */
public class KtvHomeActivity extends BaseActivity implements View.OnClickListener, FollowListener, KtvSpeechListener {
    public TextView artistText;
    /**
     * 嘉宾席邀请弹框是否显示中
     */
    public boolean inviteSeatDialogShown;
    /**
     * 播放状态
     */
    public TextView leftStatusText;
    /**
     * 麦序弹框是否显示中
     */
    public boolean isMicListShown;
    /**
     * 歌曲名称
     */
    public TextView chorusNameView;
    /**
     * 麦序队列适配器
     */
    public MicInOrderAdapter micInOrderAdapter;
    /**
     * 嘉宾席邀请列表适配器
     */
    public InviteSpeechSeatAdapter inviteSeatAdapter;
    /**
     * 麦上人员
     */
    public MicMasterAdapter micMasterAdapter;
    public KtvViewerAdapter viewerAdapter;
    /**
     * 麦序弹框
     */
    public AlertDialog confirmDialog;
    /**
     * 是否收到过合唱申请
     */
    public boolean hasChorusApply;
    /**
     * 排麦/下麦图标
     */
    public ImageView micIcon2;
    public LiveGiftDisplayController giftHelper;
    /**
     * 排麦/下麦文本
     */
    public TextView micButtonText;
    /**
     * 是否已排上麦
     */
    public boolean appointed;
    /**
     * 本地视频
     */
    public TXCloudVideoView localVideoView;
    /**
     * 远端视频
     */
    public TXCloudVideoView remoteVideoView;
    /**
     * 进入房间动画
     */
    public EnterLiveEffectPresenter leftVideoPresenter;
    /**
     * 系统消息
     */
    public SystemMsgQueuePresenter micPresenter;
    /**
     * 麦序文本
     */
    public TextView genderLabel;
    public LiveBarragesAdapter barrageAdapter;
    public ImageView firstEffectIcon;
    public MyLinearLayoutManager barrageLayoutManager;
    public String roomName;
    public ImageView secondEffectIcon;
    public LinearLayout barrageContainer;
    public String roomAnnouncement;
    public ImageView thirdEffectIcon;
    /**
     * 弹幕输入框
     */
    public EditText commentInput;
    public String roomKind;
    public List<String> inviteKeys;
    public KeyboardHeightHelper keyboardHeightHelper;
    public String roomCover;
    public AnimationDrawable loadingAnimation;
    public int creatorId;
    public AnimationDrawable firstEffectAnimation;
    public Map extraParams;
    public AnimationDrawable secondEffectAnimation;
    public KtvBottomViewerAdapter bottomViewerAdapter;
    public AnimationDrawable thirdEffectAnimation;
    /**
     * 是否正在唱歌
     */
    public boolean accompanyPlaying;
    public AnimationDrawable fourthEffectAnimation;
    /**
     * 麦序开关文本
     */
    public TextView closeMicText;
    public TextView dialogTitleView;
    /**
     * 歌词
     */
    public KrcView lyricView;
    public FrameLayout frameH;
    /**
     * 暂停 or 恢复
     */
    public TextView pauseButton;
    public FrameLayout courseBlackBg;
    public TimerTask countdownTask;
    public TimerTask countdownTask2;
    public LinearLayout bottomPanel;
    public LinearLayout bottomStartLayout;
    public TextView bottomStartText;
    /**
     * 合唱申请列表是否显示中
     */
    public boolean chorusPartnerListShown;
    public LinearLayout bottomBar;
    public KtvHomePresenter ktvPresenter;
    public KtvChorusPartnerListAdapter chorusPartnerAdapter;
    public TextView courseTitleText;
    /**
     * 是否房主
     */
    public boolean isOwner;
    public boolean isAnchor;
    public boolean isFieldControl;
    public int micWaitCount;
    public boolean countdownRunning;
    public RecyclerView micOrderList;
    public long serverTimeOffset;
    public int userRole;
    public Runnable delayedRefreshTask;
    public int chooseSongCountdown;
    public KeyboardHeightHelper.KeyboardHeightListener keyboardListener;

    /**
     * 展示暂停状态的布局
     */
    public final void showPauseState() {
        // Does nothing unless accompaniment is playing, so the pause layout is never shown over an
        // idle room.
        if (!accompanyPlaying) {
            return;
        }
        leftStatusText.setVisibility(View.GONE);
        chorusNameView.setVisibility(View.VISIBLE);
        courseBlackBg.setVisibility(View.VISIBLE);
        frameH.setVisibility(View.VISIBLE);
        pauseButton.setText("\u6682\u505c");
        pauseButton.setCompoundDrawablesWithIntrinsicBounds(2131233931, 0, 0, 0);
    }

    public final void showQuitContentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559963, null);
        TextView startView = (TextView) customView.findViewById(2131362455);
        TextView closeView = (TextView) customView.findViewById(2131362450);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled with back or an outside tap, so it only closes through
        // one of its two buttons.
        dialog.setCancelable(false);
        AppUtil.safeShow(dialog);
        dialog.setContentView(customView);

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the connect-mic state and then closes the dialog.
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).fetchConnectMic();
                AppUtil.safeDismiss(dialog);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });
    }

    public final void showDownMicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559958, null);
        TextView closeView = (TextView) customView.findViewById(2131369232);
        TextView startView = (TextView) customView.findViewById(2131369456);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the step-down flow starts, so the confirmation
                // prompt is not stacked on top of it.
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessStepDownAndStopSinging(KtvHomeActivity.this);
            }
        });
        dialog.setContentView(customView);
    }

    /**
     * 确认下麦
     */
    public final void stepDownAndStopSinging() {
        CommonDialog.showConfirm(this, "\u786e\u8ba4\u4e0b\u9ea6\u5417\uff1f", "\u53d6\u6d88", "\u786e\u8ba4",
                new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Steps down the current user. The false flag is passed as-is to disconnectMic.
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).disconnectMic(ServerHandler.getCurrentUserId(), false);
            }
        });
    }

    /**
     * 打开弹幕输入，键盘弹出并监听高度变化
     */
    public final void openBarrageInput() {
        (keyboardHeightHelper = new KeyboardHeightHelper(this)).start();
        KeyboardUtils.showSoftInput(this);
        // The listener is attached after start(), so it only receives height changes reported
        // after it is set.
        keyboardHeightHelper.setKeyboardHeightListener(keyboardListener);
    }

    /**
     * 语音席设置弹框，仅房主和场控可用
     */
    public final void showSpeechSeatDialog(final String inviterType) {
        // The caller must be owner, anchor, field control or have role value 5. Anyone else only
        // gets a toast and no dialog is built.
        if (!isOwner && !isAnchor && !isFieldControl && userRole != 5) {
            ToastUtil.show(this, "\u53ea\u6709\u623f\u4e3b\u548c\u573a\u63a7\u80fd\u8bbe\u7f6e\u8bed\u97f3\u5e2d");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559960, null);
        TextView singLinkTitle = (TextView) customView.findViewById(2131369544);
        TextView tvSubinfo = (TextView) customView.findViewById(com.kwad.sdk.R.id.text);
        LinearLayout closeLayout = (LinearLayout) customView.findViewById(2131365978);
        TextView tvCancel = (TextView) customView.findViewById(com.meishu.sdk.R.id.tv_close);
        if ("inviter".equals(inviterType)) {
            tvSubinfo.setText("\u9080\u8bf7\u89c2\u4f17\u52a0\u5165\u5609\u5bbe\u5e2d");
            singLinkTitle.setText("\u6211\u8981\u4e0a\u5609\u5bbe\u5e2d");
        }

        RecyclerView recyclerView = (RecyclerView) customView.findViewById(2131367516);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);

        // The flag is set after the dialog is shown and cleared by the dismiss listener below, so
        // it tracks whether the invite dialog is on screen.
        inviteSeatDialogShown = true;

        // The apply button is only visible for role values 1 and 5.
        singLinkTitle.setVisibility(userRole == 1 || userRole == 5 ? View.VISIBLE : View.GONE);
        singLinkTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).applySpeechSeat(inviterType);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogI) {
                KtvHomeActivity.accessSetInviteSeatDialogShown(KtvHomeActivity.this, false);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessShowInviteList(KtvHomeActivity.this, inviterType);
            }
        });

        // The window is checked for null before the layout is set. The dialog is full screen width
        // and 416dp tall, anchored to the bottom.
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setLayout(AppUtil.getScreenWidth(this), AppUtil.dp2px(416.0F));
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.setContentView(customView);

        inviteSeatAdapter = new InviteSpeechSeatAdapter(this, new TextCallback() {
            @Override
            public void onResult(String userId) {
                // The dialog closes before the seat check, so a taken-seat toast appears with the
                // dialog already gone.
                dialog.dismiss();
                // The check matches the seat type: "inviter" checks the inviter seat and "anchor"
                // checks the anchor seat. Any other type always sends the request.
                if ("inviter".equals(inviterType) && KtvHomeActivity.accessIsInviterSeatTaken(KtvHomeActivity.this)
                        || "anchor".equals(inviterType) && KtvHomeActivity.accessIsAnchorSeatTaken(KtvHomeActivity.this)) {
                    ToastUtil.show(KtvHomeActivity.this, "\u8bed\u97f3\u5e2d\u5df2\u7ecf\u6709\u4eba\u4e86");
                } else {
                    KtvHomeActivity.accessPresenter(KtvHomeActivity.this).sendServerRequest(KtvHomeActivity.accessRoomId(KtvHomeActivity.this), userId, inviterType);
                }
            }
        });
        recyclerView.setAdapter(inviteSeatAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The viewer list is refreshed after the adapter is attached, so the results have
        // somewhere to land.
        ktvPresenter.refreshViewerList();
    }

    @Override
    public void addChorusApplyItem(KtvChorusPartner userModel) {
        // This flag is set for every apply received, even one that is dropped because the adapter
        // is null.
        hasChorusApply = true;
        // While the partner list is closed, a new apply opens the dialog for that user. While it
        // is open, the user is appended to the adapter instead. If the adapter is null, that item
        // is dropped.
        if (!chorusPartnerListShown) {
            showChorusApplyDialog(userModel);
        } else {
            if (chorusPartnerAdapter != null) {
                chorusPartnerAdapter.addItem(userModel);
            }
        }
    }

    /**
     * 歌词加载
     */
    public final void loadLyrics(String path) {
        LyricsFileReader parser = new LyricsFileReader();
        // Any read or parse failure is logged and the lyric view keeps whatever it showed before.
        try {
            LyricsInfo lyricsInfo = parser.read(new File(path));
            lyricView.setLyrics(lyricsInfo);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    public final void showMicOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559038, null);
        ImageView closeView = (ImageView) customView.findViewById(2131363610);
        TextView createMic = (TextView) customView.findViewById(2131370052);
        TextView foreverMic = (TextView) customView.findViewById(2131369119);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        createMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).toggleMic(0);
            }
        });

        foreverMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                // The permanent option toggles the mic with 1 and then refetches the connect-mic
                // state. The other option uses 0 and does not refetch.
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).toggleMic(1);
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).fetchConnectMic();
            }
        });

        KtvHomeActivity activity = this;
        closeView.setOnClickListener(view -> activity.onDialogCloseClick(dialog, view));
        dialog.setContentView(customView);
    }

    public final void initVideoViews() {
        RelativeLayout giftIconLayout = (RelativeLayout) findViewById(2131367118);
        RelativeLayout tagViewLayout = (RelativeLayout) findViewById(2131365796);
        ImageView giftIconView = (ImageView) findViewById(2131364612);
        TextView nickNameView = (TextView) findViewById(com.meishu.sdk.R.id.tv_desc);
        leftVideoPresenter = new EnterLiveEffectPresenter(giftIconLayout, tagViewLayout, giftIconView, nickNameView);

        RelativeLayout giftIconLayoutM = (RelativeLayout) findViewById(2131370490);
        ImageView imageTagM = (ImageView) findViewById(2131370488);
        ImageView giftIconViewM = (ImageView) findViewById(2131370489);
        TextView receiverNameM = (TextView) findViewById(2131370362);
        micPresenter = new SystemMsgQueuePresenter(giftIconLayoutM, imageTagM, giftIconViewM, receiverNameM);
    }

    /**
     * 邀请上嘉宾席的确认弹框
     */
    public final void showInviteContentDialog(final String inviterType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559037, null);
        View viewer = customView.findViewById(2131370692);
        TextView subInfo = (TextView) customView.findViewById(com.kwad.sdk.R.id.text);
        TextView contentText = (TextView) customView.findViewById(2131369379);
        if ("inviter".equals(inviterType)) {
            subInfo.setText("\u623f\u4e3b\u9080\u8bf7\u60a8\u5230\u5609\u5bbe\u5e2d");
            contentText.setText("\u5609\u5bbe\u5e2d\u5165\u5e2d\u540e\n\u53ef\u4ee5\u4e0e\u5927\u5bb6\u8fdb\u884c\u5b9e\u65f6\u8bed\u97f3\u804a\u5929");
        }
        ImageView closeView = (ImageView) customView.findViewById(2131363610);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.safeShow(dialog);
        final Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().setBackgroundDrawable(null);
            // The invite dialog is a fixed 323 by 346 dp box centred on screen.
            int w = AppUtil.dp2px(323.0F);
            int h = AppUtil.dp2px(346.0F);
            dialog.getWindow().setLayout(w, h);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setContentView(customView);

        viewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
                KtvHomeActivity.accessPresenter(KtvHomeActivity.this).applySpeechSeat(inviterType);
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.safeDismiss(dialog);
            }
        });
    }

    @Override
    public void connectMicResult(KtvConnectMicBean bean) {
        // A null bean is treated as a network failure. The toast is shown and no state is changed.
        if (bean == null) {
            Toast.makeText(this, "\u7f51\u7edc\u9519\u8bef\uff0c\u6392\u9ea6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server message is shown whenever it is non-empty, whether or not the user got a
        // queue position.
        if (EmptyCheckUtil.isNotEmpty(bean.msg)) {
            Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
        }
        KtvConnectMicBean.Data data = bean.data;
        // 排麦成功，展示当前麦序
        if (data != null && data.wait_index > 0) {
            appointed = true;
            bottomStartLayout.setVisibility(View.GONE);
            bottomStartText.setVisibility(View.GONE);
            micIcon2.setBackgroundResource(2131232869);
            micButtonText.setText("\u4e0b\u9ea6");
            genderLabel.setText("\u9ea6\u5e8f" + bean.data.wait_index);
        }
    }

    public final void startRtcPreview() {
        ktvPresenter.enterTrtcRoom(getTrtcParams(), localVideoView, remoteVideoView);
    }

    /**
     * 麦序列表弹框
     */
    public final void showMicQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = View.inflate(this, 2131559961, null);
        dialogTitleView = (TextView) customView.findViewById(2131369653);
        TextView switchView = closeMicText = (TextView) customView.findViewById(2131369267);
        switchView.setVisibility(userRole == 1 || userRole == 5 ? View.VISIBLE : View.GONE);
        closeMicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KtvHomeActivity.accessMicOrderSwitchText(KtvHomeActivity.this).getText() != null) {
                    String switchText = KtvHomeActivity.accessMicOrderSwitchText(KtvHomeActivity.this).getText().toString();
                    // The switch value comes from the label's current text: 1 if it contains the
                    // matched substring, otherwise 0. Changing the label wording changes what is
                    // sent.
                    KtvHomeActivity.accessPresenter(KtvHomeActivity.this).switchMicOrder(switchText.contains("\u5173\u95ed") ? 1 : 0);
                }
            }
        });
        ((TextView) customView.findViewById(2131369907)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reuses the main mic button's click handler instead of duplicating its queue
                // or step-down logic.
                KtvHomeActivity.accessMicOrderButton(KtvHomeActivity.this).performClick();
            }
        });
        RecyclerView masterList = (RecyclerView) customView.findViewById(2131367467);
        micOrderList = (RecyclerView) customView.findViewById(2131367463);
        // The dialog is kept in confirmDialog so code outside this method can reach the open queue
        // dialog.
        AppUtil.safeShow(confirmDialog = builder.create());
        Window window = confirmDialog.getWindow();
        if (window != null) {
            confirmDialog.getWindow().setBackgroundDrawable(null);
            // A width of -1 is MATCH_PARENT. Height is 448dp, anchored to the bottom.
            confirmDialog.getWindow().setLayout(-1, AppUtil.dp2px(448.0F));
            window.setGravity(Gravity.BOTTOM);
        }
        confirmDialog.setContentView(customView);
        // Cleared again by the dismiss listener, so isMicListShown reflects whether the queue
        // dialog is visible.
        isMicListShown = true;
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogI) {
                KtvHomeActivity.accessSetMicListShown(KtvHomeActivity.this, false);
            }
        });
        masterList.setAdapter(micMasterAdapter = new MicMasterAdapter(this));
        masterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) masterList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Management actions in the queue adapter are enabled for the owner or role value 5, the
        // same test as isMicManager.
        MicInOrderAdapter adapter = micInOrderAdapter = new MicInOrderAdapter(this, isOwner || userRole == 5, this);
        micOrderList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        micOrderList.setLayoutManager(manager);
        ((SimpleItemAnimator) micOrderList.getItemAnimator()).setSupportsChangeAnimations(false);
        // 接近列表底部时加载下一页
        micOrderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging only starts once the adapter holds at least 20 items, so a short first
                // page never triggers a load-more request.
                if (KtvHomeActivity.accessMicInOrderAdapter(KtvHomeActivity.this).getItemCount() < 20) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // A new page is requested when the last visible row is within 10 items of the end.
                // For example, with 20 items loaded, reaching position 10 or later fires a load.
                if (layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 10
                        && !KtvHomeActivity.accessIsLoadingMore(KtvHomeActivity.this)) {
                    // The loading flag is set before the request so further scroll-state changes
                    // do not send duplicate page requests while one is in flight.
                    KtvHomeActivity.accessSetLoadingMore(KtvHomeActivity.this, true);
                    KtvHomeActivity activity = KtvHomeActivity.this;
                    // The current item count is passed as the offset, so the next page starts
                    // right after the rows already shown. The first page uses offset 0.
                    KtvHomeActivity.accessLoadMicOrderList(activity, KtvHomeActivity.accessMicInOrderAdapter(activity).getItemCount());
                }
            }
        });
        // The first page is loaded from offset 0. Later pages come from the scroll listener.
        ktvPresenter.loadMicOrderList(0);
    }

    /**
     * @param stepDownMic 是否下麦
     * @param needPlay    是否需要重新开始
     */
    @Override
    public void disConnectMicResult(boolean stepDownMic, boolean needPlay) {
        LogUtil.debug("KtvHomeActivity", "disConnectMicResult: " + stepDownMic + "  " + accompanyPlaying);
        // Records whether the music was already stopped in the step-down branch, so the needPlay
        // branch does not stop it a second time.
        boolean stopAccom = false;
        if (stepDownMic) {
            appointed = false;
            if (accompanyPlaying) {
                ktvPresenter.stopMusicAndPlay("upper");
                accompanyPlaying = false;
                leftStatusText.setVisibility(View.GONE);
                chorusNameView.setVisibility(View.GONE);
                frameH.setVisibility(View.GONE);
                courseBlackBg.setVisibility(View.GONE);
                stopAccom = true;
            }
            // Both countdown tasks are cancelled and cleared on step-down, so a running countdown
            // cannot fire after the user has left the mic.
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
            if (countdownTask2 != null) {
                countdownTask2.cancel();
                countdownTask2 = null;
            }
            stopLoadingAnimation();
            micIcon2.setBackgroundResource(2131232861);
            micButtonText.setText("\u6392\u9ea6");
        }
        // needPlay can be true even when stepDownMic is false. In that case the music is stopped
        // here and the singing state is reset without touching the mic button.
        if (needPlay) {
            if (!stopAccom) {
                ktvPresenter.stopMusicAndPlay("upper");
            }
            resetSingingState();
        }
    }

    public final boolean isMicManager() {
        // True for the room owner or role value 5. Anchor and field control status are not
        // considered here.
        return isOwner || userRole == 5;
    }
}
