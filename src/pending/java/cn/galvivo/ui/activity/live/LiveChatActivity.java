/*
 * Runs a one-to-one video chat screen: it shows a front-camera preview while waiting, hands video
 * over to the live SDK root view once a room starts, and drives buttons, timers and dialogs from
 * the CrEventListener callbacks. A background ChatLoopThread reads the shared StateMachine about
 * once a second. It reports each state change or periodic heartbeat through the presenter, retries
 * failed reports until finishing is requested, and moves transient create, enter and exit states
 * on to their next state. Room callbacks toggle inRoom, recording and the countdown, and choose
 * between the wish dialog and the waiting hints. The fields elapsedTime, previousState,
 * finishRequested and reportSucceeded are shared by the UI thread, the timer threads and the loop
 * thread.
 */
package cn.galvivo.ui.activity.live;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.av.crstate.CrState;
import cn.galvivo.av.crstate.StateMachine;
import cn.galvivo.av.model.AvSettings;
import cn.galvivo.av.model.AvManager;
import cn.galvivo.av.model.CloseReason;
import cn.galvivo.av.model.CrInitInfo;
import cn.galvivo.av.model.WaitPrompt;
import cn.galvivo.av.presenters.CrRoomController;
import cn.galvivo.av.presenters.LiveChatPresenter;
import cn.galvivo.av.presenters.listener.CrEventListener;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ui.activity.CrComplainActivity;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.ui.view.webview.DefaultWebView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRecordOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVLiveManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the SurfaceHolder callback for the local camera preview, the click listener for every
 * control, and the listener handed to CrRoomController, so room and session events come back into
 * this class.
 */
public class LiveChatActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CrEventListener {

    private ImageView micButton, cameraButton, nextButton, complaintButton, screeningButton;
    private ImageView offButton;
    private TextView timeLeftText;

    private TextView processHint1;
    private TextView processHint2;

    private TextView processHintPoint;

    private Dialog quitDialog;

    /**
     * Becomes true only when onRecordStarted reports success; stopRecord asks the controller to
     * stop only while it is true, and clears it every time.
     */
    private boolean recordingStarted = false;
    /**
     * Takes the session's record flag in onSessionStarted and is cleared by startRecord once a
     * recording is requested, so each flag starts at most one recording.
     */
    private boolean needRecord = false;
    private AVRootView avRootView;
    private TextView textFlag;

    private StateMachine stateMachine;
    private LiveChatPresenter presenter;

    private TextView timeLimit1;
    private TextView timeLimit2;

    private TextView signButton;
    private TextView signInfo;
    private View processHintBox, timeLimitBox, background;
    /**
     * PromptTask state: promptTick counts ticks, promptIndex selects the next wait-prompt content,
     * and promptDotCount cycles through 0, 1 and 2 for the dot animation.
     */
    private Timer promptTimer;
    private int promptIndex;
    private int promptTick;
    private int promptDotCount;

    private CrRoomController roomController;

    /**
     * Seconds counted by CountdownTask since startCountdown. stopCountdown leaves it untouched so
     * onSessionClosed and onRoomEnded can compare it with the show-wish time, and both reset it to
     * 0 when they offer the wish dialog.
     */
    private int elapsedTime = 0;
    private int remainingTime = 0;
    private Timer countdownTimer;

    private Dialog wishDialog;
    /**
     * The wish dialog is built only once, so its buttons read this field at click time instead of
     * capturing the first peer id.
     */
    private String wishPeerId;
    /**
     * Created lazily on the first screening click and reused afterwards, so the filter page is
     * loaded only once.
     */
    private Dialog filterDialog;

    /**
     * Front camera used for the waiting preview; it is null before surfaceCreated succeeds and
     * after releaseCamera.
     */
    private Camera camera;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Set true by onRoomStarted and false by onRoomEnded; the off, next and complaint buttons
     * branch on it.
     */
    private boolean inRoom = false;
    private Thread loopThread;
    /**
     * Starts at -1 so the first loop pass sees 0, and 0 modulo any interval is 0, so the first
     * pass is a heartbeat or waiting tick.
     */
    private int loopCounter = -1;

    /**
     * Volatile because the loop thread writes it, while stopLoop on the UI thread forces it to
     * true to break the retry loop.
     */
    private volatile boolean reportSucceeded = true;

    private volatile boolean loopRunning = true;

    /**
     * The state that ChatLoopThread restores after an exit-success report. onRoomEnded sets it to
     * suspend, idle or identity2 depending on how the room ended.
     */
    private CrState previousState;
    /**
     * The state ChatLoopThread last reported; it is compared with the current state on each pass
     * to detect a change.
     */
    private CrState lastState;

    private long lastToastTime;
    /**
     * Set by the off button and the force-line receiver. It stops report retries and makes
     * onRoomEnded finish the activity instead of restarting matching.
     */
    private volatile boolean finishRequested;

    /**
     * Read from the "cr_init_info" extra and dereferenced without null checks by timers, dialogs
     * and the loop, so the launching intent must carry it.
     */
    private CrInitInfo initInfo;

    /**
     * Builds the collaborators in dependency order (the state machine needs the controller, the
     * presenter needs the machine), seeds both state trackers with idle, then shows the waiting
     * hints and starts the report loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);

        // The permission request is asynchronous and is not awaited; if the camera is still
        // denied, surfaceCreated catches the failure and shows the permission toast.
        requestPermissions2();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.initInfo = (CrInitInfo) getIntent().getSerializableExtra("cr_init_info");

        roomController = new CrRoomController(this, this);
        stateMachine = new StateMachine(this, roomController);
        presenter = new LiveChatPresenter(stateMachine);

        // Because both trackers start equal to idle, ChatLoopThread sees no change on its first
        // pass unless the state has already moved.
        previousState = stateMachine.getIdleState();
        lastState = stateMachine.getIdleState();

        initViews();

        // Paired with unregisterForceLineReceiver in onDestroy.
        registerForceLineReceiver();
        // Passing true clears the partner and room ids in AvSettings before the hints start.
        startProcessHint(true);

        loopThread = new ChatLoopThread();
        loopThread.start();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Cached for preview sizing in surfaceChanged and for the margin cropping in
        // adjustSurfaceLayout.
        screenWidth = MyApplication.getScreenRect().width();
        screenHeight = MyApplication.getScreenRect().height();

        avRootView = (AVRootView) findViewById(R.id.av_root_view);
        // Registers the root view with the live manager so that the SDK renders room video into
        // it.
        ILVLiveManager.getInstance().setAvVideoView(avRootView);
        avRootView.setGravity(2);
        avRootView.setSubMarginY(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
        avRootView.setSubMarginX(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
        // The small views take a fixed fraction of the screen: on a 1080x1920 screen they are 308
        // px wide (1080 / 3.5) and 426 px high (1920 / 4.5).
        int mVideoWidth = (int) (MyApplication.getScreenRect().width() / 3.5);
        avRootView.setSubWidth(mVideoWidth);
        int mVideoHeight = (int) (MyApplication.getScreenRect().height() / 4.5);
        avRootView.setSubHeight(mVideoHeight);
        // Runs once the SDK has created its sub views, and wires listeners onto the first four
        // slots.
        avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                for (int i = 0; i < 4; ++i) {
                    final AVVideoView videoView = avRootView.getViewByIndex(i);
                    // Slots 1 to 3 can be dragged, and a confirmed tap swaps the tapped slot with
                    // slot 0, which brings that stream into the main view.
                    if (i >= 1) {
                        videoView.setDragable(true);
                        final int index = i;
                        videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                avRootView.swapVideoView(0, index);
                                return super.onSingleTapConfirmed(e);
                            }
                        });
                    }
                    final int index = i;
                    // Each slot gets a first-frame listener with its own slot index captured in
                    // the closure.
                    videoView.setRecvFirstFrameListener(new AVVideoView.RecvFirstFrameListener() {
                        @Override
                        public void onFirstFrameRecved(int iWidth, int iHeight, int iPeerIndex, String identifier) {
                            // When the first frame belongs to the local user, beauty and whitening
                            // are both set to 8.0.
                            if (identifier != null && identifier.equals(AvManager.getInstance().getUserId())) {
                                ILiveSDK.getInstance().getAvVideoCtrl().inputBeautyParam(8.0f);
                                ILiveSDK.getInstance().getAvVideoCtrl().inputWhiteningParam(8.0f);
                            }
                            LogUtil.d("onFirstFrameRecved" + "-->" + index);
                            // Role 1 swaps when slot 1 gets its first frame and role 0 when slot 0
                            // does; both cases exchange slots 0 and 1.
                            if (AvManager.getInstance().getRole() == 1 && index == 1) {
                                avRootView.swapVideoView(0, 1);
                            }
                            if (AvManager.getInstance().getRole() == 0 && index == 0) {
                                avRootView.swapVideoView(0, 1);
                            }
                        }
                    });
                }
            }
        });

        background = findViewById(R.id.background);
        processHintBox = findViewById(R.id.process_hint_box);
        timeLimitBox = findViewById(R.id.time_limit_box);
        offButton = (ImageView) findViewById(R.id.cr_off);
        offButton.setOnClickListener(this);

        micButton = (ImageView) findViewById(R.id.cr_mic);
        micButton.setOnClickListener(this);

        cameraButton = (ImageView) findViewById(R.id.cr_camera);
        cameraButton.setOnClickListener(this);

        complaintButton = (ImageView) findViewById(R.id.cr_complaints);
        complaintButton.setOnClickListener(this);

        screeningButton = (ImageView) findViewById(R.id.cr_screening);
        screeningButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.cr_next);
        nextButton.setOnClickListener(this);

        timeLeftText = (TextView) findViewById(R.id.time_left);
        textFlag = (TextView) findViewById(R.id.text_flag);

        // The flag text that showStatus writes into is visible only when PathConsts.DEBUG is set.
        if (PathConsts.DEBUG) {
            textFlag.setVisibility(View.VISIBLE);
        } else {
            textFlag.setVisibility(View.GONE);
        }

        processHint1 = (TextView) findViewById(R.id.process_hint_1);
        processHint2 = (TextView) findViewById(R.id.process_hint_2);
        processHintPoint = (TextView) findViewById(R.id.process_hint_point);

        timeLimit1 = (TextView) findViewById(R.id.time_limit_1);
        timeLimit2 = (TextView) findViewById(R.id.time_limit_2);

        signButton = (TextView) findViewById(R.id.sign);
        // Selected means the sign report has not succeeded yet; onClick reports only while the
        // button is selected.
        signButton.setSelected(true);
        signButton.setOnClickListener(this);
        signInfo = (TextView) findViewById(R.id.sign_info);

        // The room controls stay hidden until onRoomStarted or onSessionStarted shows them.
        hideActionButtons();
    }

    /**
     * Compares the clicked view with each cached control; any other view falls through and nothing
     * happens.
     */
    @Override
    public void onClick(View view) {
        if (view == offButton) {
            // Set before leaving, so onRoomEnded finishes instead of restarting matching and the
            // loop stops retrying failed reports.
            finishRequested = true;
            if (inRoom) {
                // This progress dialog is dismissed in onRoomEnded through safeDismiss.
                quitDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.quitting));
                leaveRoom(true);
            } else {
                // Outside a room the screen closes only from idle. Setting identity2 lets
                // ChatLoopThread report it and then stop, and onDestroy skips stopLoop in that
                // state so the report still goes out. In any other state the press only sets
                // finishRequested.
                if (stateMachine.getCurrentState().equals(stateMachine.getIdleState())) {
                    showStatus("结束cr");
                    stateMachine.setCurrentState(stateMachine.getIdentity2());
                    finish();
                }
            }
        } else if (view == micButton) {
            // The selected look and the toast are chosen from the mic state before toggleMic runs,
            // so they describe the state after the toggle.
            if (roomController.isMicOn()) {
                micButton.setSelected(true);
                ToastUtil.show(this, MyApplication.getResString(R.string.mic_is_close));
            } else {
                micButton.setSelected(false);
                ToastUtil.show(this, MyApplication.getResString(R.string.mic_is_open));
            }

            roomController.toggleMic();

        } else if (view == cameraButton) {
            roomController.switchCamera();

        } else if (view == complaintButton) {

            // A complaint needs an active room and a non-empty complaint item list from initInfo.
            if (inRoom && CollectionUtil.isNotEmpty(initInfo.getComplainItemList())) {
                String peerId = null;
                // A host complains about the guest id; any other identity complains about the
                // partner id.
                if (stateMachine.getIdentity().equals(StateMachine.IDENTIRY.host.toString())) {
                    peerId = AvSettings.getGuestId();
                } else {
                    peerId = AvSettings.getPartnerId();
                }

                if (peerId != null) {
                    Intent intent = new Intent(this, CrComplainActivity.class);
                    intent.putExtra("identity", stateMachine.getIdentity());
                    intent.putExtra("items", (ArrayList) initInfo.getComplainItemList());
                    intent.putExtra("user_id", peerId);
                    // Request code 4017 is matched in onActivityResult, where an OK result
                    // triggers the next button.
                    startActivityForResult(intent, 4017);
                } else {
                    ToastUtil.show(this, MyApplication.getResString(R.string.not_in_room));
                }
            } else {
                ToastUtil.show(this, MyApplication.getResString(R.string.not_in_room));
            }

        } else if (view == screeningButton) {
            showScreeningDialog();

        } else if (view == nextButton) {
            if (inRoom) {
                // In a room, role 1 sends command 6 to the guest if one is known, while role 0
                // leaves the room itself and notifies the peer.
                if (AvManager.getInstance().getRole() == 1) {
                    if (AvSettings.getGuestId() != null) {
                        roomController.sendCmd(6, "", AvSettings.getGuestId());
                    }
                } else if (AvManager.getInstance().getRole() == 0) {
                    leaveRoom(true);
                }
            } else {
                // Outside a room the press only shows a throttled matching toast.
                showToastThrottled(MyApplication.getResString(R.string.cr_matching));
            }
        } else if (view == signButton) {
            if (signButton.isSelected()) {
                // presenter.report returns its outcome directly, so it runs on a new thread. On
                // success, the button update is posted back to the main handler, and clearing
                // selected stops further sign reports.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter.report(stateMachine.getIdentity(), "sign", null, null)) {
                            MyApplication.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    signButton.setText(MyApplication.getResString(R.string.sign_success));
                                    signButton.setSelected(false);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Shows at most one toast every 2.5 s. With the last toast at 10000 ms, a call at 12000 ms is
     * dropped and one at 12600 ms is shown. Because lastToastTime starts at 0, the first call
     * always shows.
     */
    private void showToastThrottled(String msg) {
        long now = System.currentTimeMillis();
        if (now - lastToastTime > 2500L) {
            ToastUtil.show(this, msg);
            lastToastTime = now;
        }
    }

    /**
     * Nothing happens without a filter URL. Any message from the page dismisses the dialog.
     */
    private void showScreeningDialog() {
        if (initInfo.getFilterUrl() != null) {
            if (filterDialog == null) {
                filterDialog = new Dialog(this, R.style.floag_dialog);
                filterDialog.setContentView(R.layout.cr_screen_layout);
                filterDialog.getWindow().setGravity(Gravity.CENTER);
                DefaultWebView webView = (DefaultWebView) filterDialog.findViewById(R.id.web_view);
                webView.loadUrl(initInfo.getFilterUrl());
                webView.setCallback(new DefaultWebView.WebViewCallback() {
                    @Override
                    public void onPageFinished(WebView view) {
                    }

                    @Override
                    public boolean onMessage(JSONObject data) {
                        filterDialog.dismiss();
                        return true;
                    }
                });
            }
            filterDialog.show();
        }
    }

    /**
     * The peer id is stored before the dialog is built or reused, so both buttons report about the
     * newest peer.
     */
    private void showWishDialog(final String content) {
        wishPeerId = content;
        if (wishDialog == null) {
            wishDialog = new Dialog(this, R.style.floag_dialog);
            wishDialog.setContentView(R.layout.cr_wish_layout);
            wishDialog.getWindow().setGravity(Gravity.CENTER);
            Window dialogWindow = wishDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = MyApplication.getScreenRect().width();
            dialogWindow.setAttributes(lp);
            TextView cancelButton = (TextView) wishDialog.findViewById(R.id.cancel);
            TextView sureButton = (TextView) wishDialog.findViewById(R.id.sure);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String peerId = wishPeerId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel reports "does_expect" with value 0 and the sure button with
                            // 1, each for the parsed peer id and on its own thread.
                            presenter.report(stateMachine.getIdentity(), "does_expect", 0, ActivityHelper.parseId(peerId));
                        }
                    }).start();

                    wishDialog.dismiss();
                }
            });
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String peerId = wishPeerId;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            presenter.report(stateMachine.getIdentity(), "does_expect", 1, ActivityHelper.parseId(peerId));
                        }
                    }).start();

                    wishDialog.dismiss();
                }
            });
            // Runs for both buttons and for any other dismissal. Role 1 still in a room returns to
            // the disconnected state, every other case returns to idle, and then matching hints
            // restart with the ids cleared.
            wishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showStatus("期望对话框关闭，变为等待");
                    if (AvManager.getInstance().getRole() == 1 && inRoom) {
                        stateMachine.setCurrentState(stateMachine.getDisconnectedState());
                    } else {
                        stateMachine.setCurrentState(stateMachine.getIdleState());
                    }
                    startProcessHint(true);
                }
            });
        }
        // The guard keeps a second call from showing the same dialog again while it is open.
        if (!wishDialog.isShowing())
            wishDialog.show();
    }

    /**
     * Back goes through the same logic as the off button.
     */
    @Override
    public void onBackPressed() {
        offButton.performClick();
    }

    /**
     * Stopping the local preview hides the SurfaceView and shows the SDK root view before the room
     * is marked as entered.
     */
    @Override
    public void onRoomStarted(int flag, boolean mainVideo) {
        releaseCamera();
        inRoom = true;
        // For any flag other than 1, the controls appear, a recording starts if one was requested,
        // and command 1 goes to the partner.
        if (flag != 1) {
            showActionButtons();
            startRecord("" + AvSettings.getRoomId(), AvManager.getInstance().getUserId(), AvSettings.getPartnerId());
            roomController.sendCmd(1, "", AvSettings.getPartnerId());
        }
        hideProcessHint();
        // Role 0 starts its countdown here; onSessionStarted starts one only if no countdown timer
        // exists yet.
        if (AvManager.getInstance().getRole() == 0) {
            startCountdown();
        }
    }

    @Override
    public void onRoomEnded(int flag, boolean mainVideo, CloseReason reason) {
        micButton.setSelected(false);
        inRoom = false;
        AppUtil.safeDismiss(quitDialog);
        stopCountdown();
        // On a requested finish, previousState becomes identity2, so the exit-success step of
        // ChatLoopThread restores identity2, reports it and ends. onDestroy also skips stopLoop
        // while previousState is identity2.
        if (finishRequested) {
            previousState = stateMachine.getIdentity2();
            finish();
        } else {
            if (flag == 0) {
                hideActionButtons();
                // offer the wish dialog once the chat lasted long enough
                if (elapsedTime != 0 && elapsedTime >= initInfo.getShowWishTime()) {
                    // The time is reset so a later end does not offer the dialog again, and
                    // suspend becomes the state that exit-success restores. For example, with a
                    // show-wish time of 30, an elapsedTime of 45 offers the dialog, while 12 falls
                    // through to idle.
                    elapsedTime = 0;
                    previousState = stateMachine.getSuspendState();
                    showWishDialog(AvSettings.getPartnerId());
                    return;
                }
            }
            // Otherwise exit-success restores idle, and the hints restart with the partner and
            // room ids cleared.
            previousState = stateMachine.getIdleState();
            startProcessHint(true);
        }
    }

    @Override
    public void onRestartMatching() {
        startProcessHint(true);
    }

    /**
     * When the partner leaves, this side leaves the room without notifying anyone. For role 1, any
     * other member leaving closes the session as closed by the peer.
     */
    @Override
    public void onMemberLeft(String userId, String extra) {
        if (userId.equals(AvSettings.getPartnerId())) {
            leaveRoom(false);
        } else if (AvManager.getInstance().getRole() == 1) {
            onSessionClosed(true);
        }
    }

    @Override
    public void onToast(String msg) {
        showToastThrottled(msg);
    }

    /**
     * The background covers the screen only when the camera preview is gone. The screening button
     * is hidden while the limit box shows, and onTimeLimitHidden restores it.
     */
    @Override
    public void onTimeLimitShown(String title, String detail, String signText, boolean signed) {
        hideProcessHint();
        if (surfaceView.getVisibility() == View.GONE) {
            background.setVisibility(View.VISIBLE);
        } else {
            background.setVisibility(View.GONE);
        }
        timeLimitBox.setVisibility(View.VISIBLE);
        timeLimit1.setText(title);
        timeLimit2.setText(detail);
        screeningButton.setVisibility(View.GONE);
        signInfo.setText(signText);
        // An already signed session shows the success text and is deselected, so onClick sends no
        // further sign report.
        if (signed) {
            signButton.setText(MyApplication.getResString(R.string.sign_success));
            signButton.setSelected(false);
        }
    }

    /**
     * Posted to the main handler because ChatLoopThread and other worker threads call it.
     */
    @Override
    public void showStatus(final String status) {
        MyApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                textFlag.setText(status);
            }
        });
    }

    @Override
    public void onTimeLimitHidden() {
        timeLimitBox.setVisibility(View.GONE);
        screeningButton.setVisibility(View.VISIBLE);
    }

    public void hideActionButtons() {
        micButton.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        complaintButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    public void showActionButtons() {
        micButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        complaintButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the current partner going offline makes this side leave, and the peer is notified.
     */
    @Override
    public void onPeerOffline(String userId) {
        if (AvSettings.getPartnerId() != null && userId.equals(AvSettings.getPartnerId())) {
            leaveRoom(true);
        }
    }

    /**
     * Command 2 goes to all members first when notifyPeer is set, then recording stops, then the
     * state machine quits the room.
     */
    public void leaveRoom(boolean notifyPeer) {
        if (notifyPeer) {
            roomController.sendCmdToAll(2, "");
        }
        stopRecord();
        stateMachine.quitRoom();
    }

    /**
     * The loop exits after its current pass. Forcing reportSucceeded to true also ends the retry
     * loop, and nulling loopThread only drops this reference.
     */
    private void stopLoop() {
        loopRunning = false;
        reportSucceeded = true;
        loopThread = null;
    }

    /**
     * reseed clears the partner and room ids. Any running prompt timer is cancelled first, so only
     * one PromptTask ticks, starting at once and then every 1000 ms.
     */
    private void startProcessHint(boolean reseed) {
        if (reseed) {
            AvSettings.setPartnerId(null);
            AvSettings.setRoomId(null);
        }
        timeLimitBox.setVisibility(View.GONE);
        if (surfaceView.getVisibility() == View.GONE) {
            background.setVisibility(View.VISIBLE);
        } else {
            background.setVisibility(View.GONE);
        }
        processHintBox.setVisibility(View.VISIBLE);
        if (promptTimer != null) {
            promptTimer.cancel();
            promptTimer = null;
        }
        promptTimer = new Timer();
        PromptTask task = new PromptTask();
        promptTimer.schedule(task, 0L, 1000L);
    }

    /**
     * Hides the whole waiting overlay and stops the prompt animation; startProcessHint is needed
     * to bring it back.
     */
    private void hideProcessHint() {
        timeLimitBox.setVisibility(View.GONE);
        background.setVisibility(View.GONE);
        processHintBox.setVisibility(View.GONE);
        if (promptTimer != null) {
            promptTimer.cancel();
            promptTimer = null;
        }
    }

    /**
     * A dotCount of 1 gives ".", 2 gives "..", and any other value, including the 0 that
     * PromptTask sends, gives "...". A null content keeps the previous second line.
     */
    public void updateProcessHint(String title, String content, Integer dotCount) {
        String dots = dotCount.intValue() == 1 ? "." : dotCount.intValue() == 2 ? ".." : "...";
        processHintPoint.setText(dots);
        processHint1.setText(title);
        if (content != null) {
            processHint2.setText(content);
        }
    }

    /**
     * Resets elapsedTime and cancels any previous timer, so only one CountdownTask counts,
     * starting at once and then once per second.
     */
    private void startCountdown() {
        elapsedTime = 0;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        CountdownTask task = new CountdownTask();
        countdownTimer.schedule(task, 0L, 1000L);
    }

    /**
     * elapsedTime is deliberately left unchanged so the end handlers can compare it with the
     * show-wish time.
     */
    private void stopCountdown() {
        timeLeftText.setVisibility(View.GONE);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the error, leaves the room with a peer notice, stops the report loop and closes the
     * screen.
     */
    @Override
    public void onFatalError(String msg) {
        ToastUtil.show(this, msg);
        leaveRoom(true);
        stopLoop();
        finish();
    }

    @Override
    public void onSessionStarted(String roomId, boolean record, boolean fromPeer) {
        showActionButtons();
        AvSettings.setRoomId(ActivityHelper.parseId(ActivityHelper.parseId(roomId)));
        // When this side opened the session, the record flag is stored before startRecord reads
        // it, and the chatting state makes PromptTask skip its updates.
        if (!fromPeer) {
            showStatus("主播打开会话，开始聊天");
            needRecord = record;
            stateMachine.setCurrentState(stateMachine.getChattingState());
            startRecord("" + AvSettings.getRoomId(), AvManager.getInstance().getUserId(), AvSettings.getGuestId());
        } else {
            showStatus("收到对方进入，开始聊天");
        }
        hideProcessHint();
        // The check keeps a countdown already started by onRoomStarted for role 0 from being
        // reset.
        if (countdownTimer == null) {
            startCountdown();
        }
    }

    /**
     * Closes only the guest's view and does nothing when no guest id is known.
     */
    public void closePeerView() {
        if (AvSettings.getGuestId() != null) {
            avRootView.closeUserView(AvSettings.getGuestId(), 1, true);
        }
    }

    /**
     * This method has three outcomes. A close by the peer restarts the hints without clearing the
     * ids. A local close after enough chat time with a guest suspends and offers the wish dialog.
     * Any other local close goes to disconnected and restarts the hints with the ids cleared. For
     * example, with a show-wish time of 60, an elapsedTime of 75 offers the dialog, while 20 goes
     * to disconnected.
     */
    @Override
    public void onSessionClosed(boolean byPeer) {
        hideActionButtons();
        closePeerView();
        stopRecord();
        stopCountdown();
        if (byPeer) {
            showStatus("收到别人退出，关闭会话");
            // The check on promptTimer keeps an animation that is already running from being
            // restarted.
            if (promptTimer == null) {
                startProcessHint(false);
            }
        } else if (elapsedTime != 0 && elapsedTime >= initInfo.getShowWishTime()
                && CollectionUtil.isNotEmpty(AvSettings.getGuestId())) {
            elapsedTime = 0;
            showStatus("主播关闭会话，suspend");
            stateMachine.setCurrentState(stateMachine.getSuspendState());
            showWishDialog(AvSettings.getGuestId());
        } else {
            showStatus("主播关闭会话，进入等待状态");
            stateMachine.setCurrentState(stateMachine.getDisconnectedState());
            if (promptTimer == null) {
                startProcessHint(true);
            }
        }
    }

    /**
     * An OK result from the complaint screen (request 4017) moves on as if next had been pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4017) {
            nextButton.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the live room manager so room media follows the activity
        // lifecycle.
        ILiveRoomManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the live room manager so room media follows the activity
        // lifecycle.
        ILiveRoomManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProcessHint();
        stopCountdown();
        // The chat loop is stopped unless it is already heading to its final identity report.
        if (!stateMachine.getCurrentState().equals(stateMachine.getIdentity2())
                && !previousState.equals(stateMachine.getIdentity2())) {
            stopLoop();
        }
        // The controller and presenter are released after the timers have stopped.
        if (roomController != null) {
            roomController.release();
        }
        if (presenter != null) {
            presenter.release();
        }
        // Matches the registration made in onCreate.
        unregisterForceLineReceiver();
    }

    /**
     * Runs only on API 23 and later and collects each permission whose check is not
     * PERMISSION_GRANTED (0) into one request with code 0.
     */
    void requestPermissions2() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.CAMERA") != 0) {
                list.add("android.permission.CAMERA");
            }
            if (checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                list.add("android.permission.RECORD_AUDIO");
            }
            if (checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
                list.add("android.permission.WAKE_LOCK");
            }
            if (checkSelfPermission("android.permission.MODIFY_AUDIO_SETTINGS") != 0) {
                list.add("android.permission.MODIFY_AUDIO_SETTINGS");
            }
            if (list.size() != 0) {
                requestPermissions(list.toArray(new String[list.size()]), 0);
            }
        }
    }

    /**
     * Does nothing unless a recording was requested. Otherwise it fills the name template, and any
     * null argument leaves its placeholder text in place. For example, room "123", identity
     * "host", user "45" and partner "67" give "123_host_45_67".
     */
    public void startRecord(String roomId, String userId, String partnerId) {
        if (needRecord) {
            ILiveRecordOption option = new ILiveRecordOption();
            String fileName = (roomId != null ? "{room_id}_{identity}_{user_id}_{partner_id}".replace("{room_id}", roomId)
                    : "{room_id}_{identity}_{user_id}_{partner_id}").replace("{identity}", stateMachine.getIdentity());
            if (userId != null) {
                fileName = fileName.replace("{user_id}", ActivityHelper.parseId(userId).toString());
            }
            option.fileName(partnerId != null ? fileName.replace("{partner_id}", ActivityHelper.parseId(partnerId).toString()) : fileName).classId(0);
            roomController.startRecord(option);
            // Clearing the flag means a second call for the same session starts no new recording.
            needRecord = false;
        }
    }

    /**
     * The controller is asked to stop only after a confirmed start, but the flag is cleared in
     * every case.
     */
    public void stopRecord() {
        if (recordingStarted) {
            roomController.stopRecord();
        }
        recordingStarted = false;
    }

    @Override
    public void onRecordStarted(boolean success) {
        if (success) {
            recordingStarted = true;
        }
    }

    /**
     * Only a successful stop hands the file list to the presenter for upload.
     */
    @Override
    public void onRecordStopped(boolean success, List<String> files) {
        if (success) {
            presenter.uploadRecordFiles(files);
        }
    }

    /**
     * Listens only for the "ON_FORCE_LINE" action.
     */
    private void registerForceLineReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ON_FORCE_LINE");
        registerReceiver(forceLineReceiver, filter);
    }

    private void unregisterForceLineReceiver() {
        unregisterReceiver(forceLineReceiver);
    }

    /**
     * Assigned in initViews before the surface callbacks use them.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // local preview from the front camera until the room video takes over
        try {
            // Opens the first front-facing camera, binds it to the holder and returns. Without a
            // front camera, camera stays null and surfaceChanged does nothing.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                    camera.setPreviewDisplay(surfaceHolder);
                    return;
                }
            }
        } catch (IOException e) {
            // An IOException from setPreviewDisplay releases the camera that was already opened
            // and shows the open-failure toast.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            ToastUtil.show(this, MyApplication.getResString(R.string.open_camera_fail));
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception, such as the RuntimeException Camera.open throws when access is
            // refused, releases the camera and shows the permission toast.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            ToastUtil.show(this, MyApplication.getResString(R.string.get_camera_permission));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size is chosen against the cached screen, the view is cropped to fit, the
        // parameters are applied, and the preview starts rotated by 90 degrees for the portrait
        // screen.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, screenHeight);
            parameters.setPreviewSize(size.width, size.height);
            adjustSurfaceLayout(size);
            camera.setParameters(parameters);
            camera.startPreview();
            camera.setDisplayOrientation(90);
        }
    }

    // crops the preview to fill the screen by using negative margins
    private void adjustSurfaceLayout(Camera.Size size) {
        // Preview sizes are landscape, so height over width is compared with the portrait screen's
        // width over height. For a 1920x1080 preview on a 1080x2160 screen, 0.5625 > 0.5, so the
        // offset is (0.5625 * 2160 - 1080) / 2 = 67.5, and margins of -67 widen the view sideways.
        double previewRatio = size.height * 1.0 / size.width;
        double screenRatio = screenWidth * 1.0 / screenHeight;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        if (previewRatio > screenRatio) {
            double offset = Math.abs((previewRatio * screenHeight - screenWidth) / 2.0);
            layoutParams.setMargins(-(int) offset, 0, -(int) offset, 0);
        } else {
            // In this branch the view grows vertically instead. For a 1920x800 preview (0.4167) on
            // a 1080x1920 screen (0.5625), the offset is (1080 / 0.4167 - 1920) / 2 = 336, giving
            // top and bottom margins of -336.
            double offset = Math.abs((screenWidth / previewRatio - screenHeight) / 2.0);
            layoutParams.setMargins(0, -(int) offset, 0, -(int) offset);
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the preview surface goes away.
        releaseCamera();
    }

    /**
     * onRoomStarted also calls this. The null check means a second call only repeats the
     * visibility changes, which hide the preview surface and show the SDK root view.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
        avRootView.setVisibility(View.VISIBLE);
    }

    // prefers a size close to the target ratio, then the closest height
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // The first pass keeps only sizes whose width/height is within 0.1 of the target and picks
        // the height closest to the target height. For a target of 1.78 and height 1080, 1920x1080
        // beats 1280x720.
        double targetRatio = (double) width / height;
        Camera.Size optimalSize = null;
        if (sizes != null) {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs((double) size.width / size.height - targetRatio) > 0.1) {
                    continue;
                }
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
            // When no size matches the ratio, a second pass picks the closest height regardless of
            // ratio. The result is null only if the list is null or empty.
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
            }
        }
        return optimalSize;
    }

    /**
     * Runs on the timer thread once a second, and posts every view change to the main handler.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // For example, with a max time of 180 and a left time of 10, the label appears when
            // elapsedTime reaches 170 (10 left) and counts down. At 180 nothing is left, so the
            // countdown stops.
            remainingTime = initInfo.getMaxTime() - elapsedTime;
            if (remainingTime > 0) {
                elapsedTime++;
                if (remainingTime <= initInfo.getLeftTime()) {
                    MyApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            timeLeftText.setVisibility(View.VISIBLE);
                            String text = MyApplication.getResString(R.string.cr_time_left);
                            timeLeftText.setText(text.replace("{count}", "" + remainingTime));
                        }
                    });
                }
            } else {
                MyApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        stopCountdown();
                        // Only role 0 leaves on timeout, through the next button, which calls
                        // leaveRoom with a peer notice.
                        if (AvManager.getInstance().getRole() == 0) {
                            nextButton.performClick();
                        }
                    }
                });
            }
        }
    }

    // animates the waiting dots and rotates the wait prompt contents
    class PromptTask extends TimerTask {
        @Override
        public void run() {
            // Nothing is updated while chatting. The dots and contents are changed on the main
            // thread because they touch views.
            if (!stateMachine.getCurrentState().equals(stateMachine.getChattingState())) {
                final WaitPrompt waitPrompt = initInfo.getWaitPrompt();
                if (waitPrompt != null) {
                    final List contents = waitPrompt.getContents();
                    MyApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The count cycles 1, 2, 0, which updateProcessHint draws as ".",
                            // "..", "...".
                            promptDotCount++;
                            promptDotCount = promptDotCount % 3;
                            updateProcessHint(waitPrompt.getTitle(), null, promptDotCount);
                            // Content rotates every interval ticks. With an interval of 3, ticks
                            // 0, 3 and 6 show contents 0, 1 and 2, and the modulo wraps the index
                            // back to the start of the list.
                            if (promptTick % initInfo.getWaitPrompt().getInterval() == 0) {
                                promptIndex = promptIndex % contents.size();
                                updateProcessHint(waitPrompt.getTitle(), (String) contents.get(promptIndex), promptDotCount);
                                promptIndex++;
                            }
                            promptTick++;
                        }
                    });
                }
            }
        }
    }

    // reports state changes and heartbeats to the server about once a second
    public class ChatLoopThread extends Thread {
        @Override
        public void run() {
            while (loopRunning) {
                long startTime = System.currentTimeMillis();
                loopCounter++;
                String identity = stateMachine.getIdentity();
                // A changed state is reported at once and becomes lastState.
                if (!lastState.equals(stateMachine.getCurrentState())) {
                    lastState = stateMachine.getCurrentState();
                    reportSucceeded = presenter.report(identity, lastState.getName(), null, null);
                } else if (!lastState.equals(stateMachine.getDisconnectedState())
                        && !lastState.equals(stateMachine.getIdleState())
                        || initInfo.getWaitingInterval() == 0
                        || loopCounter % initInfo.getWaitingInterval() != 0) {
                    // This branch covers states other than idle and disconnected, a waiting
                    // interval of 0, and passes that are not waiting ticks; these report only on
                    // heartbeat ticks. With a waiting interval of 5 and a heartbeat of 10, idle
                    // reports at counter 10 and 15 but not 12, and chatting reports at 20 but not
                    // 15.
                    if (initInfo.getHeartBeatInterval() != 0
                            && loopCounter % initInfo.getHeartBeatInterval() == 0) {
                        reportSucceeded = presenter.report(identity, lastState.getName(), null, null);
                    }
                } else {
                    // Idle or disconnected on a waiting tick is reported regardless of the
                    // heartbeat.
                    reportSucceeded = presenter.report(identity, lastState.getName(), null, null);
                }
                // A failed report is retried back to back until one succeeds or finishing is
                // requested; stopLoop also ends the retries by forcing success.
                while (!finishRequested && !reportSucceeded) {
                    reportSucceeded = presenter.report(identity, lastState.getName(), null, null);
                }
                // identity2 ends the loop after it has been reported. The create and enter results
                // are replaced by their next state, and the next pass reports that state as a
                // change.
                if (lastState.equals(stateMachine.getIdentity2())) {
                    loopRunning = false;
                } else if (lastState.equals(stateMachine.getCreateSuccessState())) {
                    showStatus("创建房间成功，等待观众进入");
                    stateMachine.setCurrentState(stateMachine.getDisconnectedState());
                } else if (lastState.equals(stateMachine.getCreateFailState())) {
                    showStatus("创建房间失败，进入等待状态");
                    stateMachine.setCurrentState(stateMachine.getIdleState());
                } else if (lastState.equals(stateMachine.getEnterSuccessState())) {
                    showStatus("进入房间成功，开始聊天");
                    stateMachine.setCurrentState(stateMachine.getChattingState());
                } else if (lastState.equals(stateMachine.getEnterFailState())) {
                    showStatus("进入房间失败，进入等待状态");
                    stateMachine.setCurrentState(stateMachine.getIdleState());
                } else if (lastState.equals(stateMachine.getExitSuccessState())) {
                    showStatus("退出房间成功");
                    // Restores the state chosen by onRoomEnded, then resets previousState to idle
                    // for the next exit.
                    stateMachine.setCurrentState(previousState);
                    previousState = stateMachine.getIdleState();
                }
                // Sleeps away the rest of the second. A pass that took 300 ms sleeps 700 ms, and
                // one that took longer than 1000 ms does not sleep.
                if (System.currentTimeMillis() - startTime < 1000L) {
                    try {
                        Thread.sleep(1000L - (System.currentTimeMillis() - startTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * On "ON_FORCE_LINE" it stops the loop, marks the finish and leaves without notifying the
     * peer, so a later onRoomEnded closes the activity.
     */
    private BroadcastReceiver forceLineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ON_FORCE_LINE")) {
                stopLoop();
                finishRequested = true;
                leaveRoom(false);
            }
        }
    };
}
