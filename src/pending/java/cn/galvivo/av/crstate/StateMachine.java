/*
 * Drives a chat-room session through a set of CrState objects and pushes the results to an
 * optional CrEventListener view and CrRoomController presenter. Incoming events go through the
 * dispatch methods to whatever state is current. createRoom2, joinRoom2 and quitRoom2 write the
 * room settings, then start an asynchronous ILVLiveManager call. Their callbacks, and a room
 * disconnect, are the only places in this class that move currentState, apart from
 * setCurrentState. Identity, currentState and the shared AvManager and AvSettings values all
 * change as a side effect of these calls.
 */
package cn.galvivo.av.crstate;

import cn.galvivo.av.model.AvManager;
import cn.galvivo.av.model.AvSettings;
import cn.galvivo.av.presenters.CrRoomController;
import cn.galvivo.av.presenters.view.CrEventListener;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.util.LogUtil;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLog;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVLiveManager;

/**
 * Registered as the room-disconnect listener in both the host and member room options, so a
 * dropped room reports back to onRoomDisconnect.
 */
public class StateMachine implements ILiveRoomOption.onRoomDisconnectListener {

    private final String                         logTag = "StateMachine";
    /**
     * Holds an enum name as text, "viewer" or "host", because it is built with toString; it starts
     * as "viewer" until createRoom2 runs.
     */
    private String identity = IDENTIRY.viewer.toString();
    private CrRoomController               presenter;
    private CrEventListener                view;
    /**
     * The constant names are the exact strings that getIdentity returns.
     */
    public enum IDENTIRY{
        host,viewer
    }
    /**
     * Each state is created once in the constructor and reused, so switching states never builds a
     * new object.
     */
    private CrState createRoomState;
    private CrState hostRoomState;
    private CrState createFailedState;
    private CrState joinRoomState;
    private CrState viewerRoomState;
    private CrState joinFailedState;
    private CrState quitRoomState;
    private CrState quitDoneState;
    private CrState idleState;
    private CrState disconnectedState;
    private CrState startState;
    private CrState endState;
    private CrState errorState;
    // 当前接收事件的状态
    private CrState currentState;


    /**
     * Either argument may be null, because every UI helper and callback checks view and presenter
     * before using them. Each state gets this machine at construction, and the machine starts
     * idle.
     */
    public StateMachine(CrEventListener v, CrRoomController p) {
        this.view = v;
        this.presenter = p;
        createRoomState = new CreateRoomState(this);
        hostRoomState = new HostRoomState(this);
        createFailedState = new CreateFailedState(this);
        joinRoomState = new JoinRoomState(this);
        viewerRoomState = new ViewerRoomState(this);
        joinFailedState = new JoinFailedState(this);
        quitRoomState = new QuitRoomState(this);
        quitDoneState = new QuitDoneState(this);
        idleState = new IdleState(this);
        disconnectedState = new DisconnectedState(this);
        startState = new StartState(this);
        endState = new EndState(this);
        errorState = new ErrorState(this);

        // Runs after all states exist, so the first dispatch always reaches idleState.
        currentState = idleState;
    }

    /**
     * The result depends entirely on the last state assigned; st and flag are passed through
     * unchanged.
     */
    public void dispatchEnter(int st, int flag){
        currentState.enter(st, flag);
    }

    /**
     * Same as dispatchEnter, but calls the three-argument enter so the current state also gets
     * autoCamera.
     */
    public void dispatchEnterWithFlag(int st, int flag, boolean autoCamera) {
        currentState.enter(st, flag, autoCamera);
    }

    /**
     * Cancellation is handled by the current state, so its effect changes from state to state.
     */
    public void dispatchCancel() {
        currentState.cancel();
    }

    /**
     * With no view attached, the toast is dropped silently; the helpers below follow the same
     * rule.
     */
    public void showToast(String info) {
        if(view != null) {
            view.showToast(info);
        }
    }

    public void showAlert(String title, String content, String cancel, boolean backgroundEnabled) {
        if(view != null) {
            view.showAlert(title, content, cancel, backgroundEnabled);
        }
    }

    public void notifyReady() {
        if (view != null) {
            view.notifyReady();
        }
    }

    public void showMessage(String message) {
        if(view != null) {
            view.showMessage(message);
        }
    }

    public void showStatus(String status, boolean refresh) {
        if (view != null) {
            // The third argument is always false here; the room callbacks call the view's other
            // showStatus overloads directly.
            view.showStatus(status, refresh, false);
        }
    }

    public void hideLoading() {
        if(view != null) {
            view.showLoading(false);
        }
    }

    /**
     * Identity becomes "host" before the request goes out, so getIdentity already reports host
     * while the creation is pending. onError puts it back to viewer.
     */
    public void createRoom2(int roomId, int hostId) {
        identity = IDENTIRY.host.toString();
        AvManager.getInstance().setRoomId(roomId);
        AvManager.getInstance().setRole(1);
        AvManager.getInstance().setHost(true);
        // The room settings are written before the option is built, because the option is
        // constructed from AvManager's room info.
        AvSettings.setOption(AvManager.getInstance().getRoomInfo());
        AvSettings.setRoomId(roomId);
        // The option names this machine as the disconnect listener, so a later disconnect forces
        // quitDoneState.
        ILiveRoomOption hostOption = new ILiveRoomOption(AvManager.getInstance().getRoomInfo())
                .roomDisconnectListener(StateMachine.this)
                .controlRole("Host")
                .authBits(-1L)
                .videoRecvMode(1);
        // The call is asynchronous; currentState stays unchanged until one of the two callbacks
        // runs.
        ILVLiveManager.getInstance().createRoom(AvManager.getInstance().getRoomId(), hostOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(logTag, "ILVB-DBG|startEnterRoom->create room sucess");
                // 创建房间成功
                if ( presenter != null) {
                    presenter.setInRoom(true);
                    presenter.setVideoEnabled(true);
                }
                // From here on, dispatched events go to hostRoomState.
                currentState = hostRoomState;
                if (view != null) {
                    view.showNotice("创建房间成功");
                    view.showStatus(AvManager.getInstance().getIdentifier(), true);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(logTag, "ILVB-DBG|startEnterRoom->create room failed:" + module + "|" + errCode + "|" + errMsg);
                // A failed creation undoes the host identity and sends later dispatches to
                // createFailedState.
                identity = IDENTIRY.viewer.toString();
                currentState = createFailedState;
                // UI更新
                if (view != null) {
                    view.showNotice("创建房间失败");
                    view.showWaiting();
                }
            }
        });
    }


    /**
     * Identity, role 0 and the non-host flag are set before the request. The room option comes
     * from ActivityHelper.resolveOption for hostId, not from AvManager.
     */
    public void joinRoom2(int hostId, int roomId, boolean autoCamera) {
        identity = IDENTIRY.viewer.toString();
        AvManager.getInstance().setRole(0);
        AvManager.getInstance().setHost(false);

        AvSettings.setRoomId(roomId);
        // Must run before the builder below, which reads AvSettings.getOption().
        AvSettings.setOption(ActivityHelper.resolveOption(hostId));

        ILiveRoomOption memberOption = new ILiveRoomOption(AvSettings.getOption())
                .autoCamera(autoCamera)
                .roomDisconnectListener(StateMachine.this)
                .controlRole("VideoMember")
                .authBits(-1L)
                .videoRecvMode(1)
                .autoMic(true);
        // Joins the roomId just stored in AvSettings; the result arrives later in the callbacks.
        ILVLiveManager.getInstance().joinRoom(AvSettings.getRoomId(),memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(logTag, "ILVB-DBG|startEnterRoom->join room sucess");
                if ( presenter != null) {
                    presenter.setInRoom(true);
                    presenter.setVideoEnabled(true);
                }
                // From here on, dispatched events go to viewerRoomState.
                currentState = viewerRoomState;
                if (view != null) {
                    view.showNotice("进入房间成功");
                    view.showStatus(AvManager.getInstance().getIdentifier(), true);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Identity is already viewer, so failure only moves the machine to joinFailedState
                // and updates the UI.
                ILiveLog.d(logTag, "ILVB-DBG|startEnterRoom->join room failed:" + module + "|" + errCode + "|" + errMsg);

                // 修改状态
                currentState = joinFailedState;
                // 更新UI
                if (view != null) {
                    view.showNotice("进入房间失败");
                    view.showWaiting();
                }
            }
        });
        // Logs right after the join request is issued, before either callback has reported.
        LogUtil.print("StateMachine joinLiveRoom startEnterRoom ");
    }


    /**
     * Identity returns to viewer at once, whatever the quit result turns out to be.
     */
    public void quitRoom2() {
        identity = IDENTIRY.viewer.toString();
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                ILiveLog.d(logTag, "ILVB-DBG|quitRoom->success");
                // The room status is reset to 0 only on the success path.
                AvSettings.setRoomStatus(0);
                if ( presenter != null) {
                    presenter.setInRoom(false);
                    presenter.setVideoEnabled(false);
                }
                currentState = quitDoneState;
                // 修改UI状态
                if (view != null) {
                    view.showNotice("退出房间成功");
                    view.showStatus(AvManager.getInstance().getIdentifier(), true, null);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ILiveLog.d(logTag, "ILVB-DBG|quitRoom->failed:" + module + "|" + errCode + "|" + errMsg);

                // The error path treats the quit as done, clearing the presenter flags the same
                // way as on success.
                if ( presenter != null) {
                    presenter.setInRoom(false);
                    presenter.setVideoEnabled(false);
                }
                // Both outcomes end in quitDoneState, so later dispatches behave the same after a
                // failed quit.
                currentState = quitDoneState;
                // 修改UI状态
                if (view != null) {
                    view.showNotice("退出房间失败，认为成功");
                    view.showStatus(AvManager.getInstance().getIdentifier(), true, null);
                }
            }
        });
    }

    public CrState getIdleState() {
        return idleState;
    }

    public CrState getDisconnectedState() {
        return disconnectedState;
    }

    public CrState getCreateRoomState() {
        return createRoomState;
    }

    public CrState getJoinRoomState() {
        return joinRoomState;
    }

    public CrState getQuitRoomState() {
        return quitRoomState;
    }

    public CrState getStartState() {
        return startState;
    }

    /**
     * Returns the state that the dispatch methods forward to right now.
     */
    public CrState getCurrentState() {
        return currentState;
    }

    /**
     * The value is not checked; a null state makes the next dispatch call throw a
     * NullPointerException.
     */
    public void setCurrentState(CrState state) {
        currentState = state;
    }

    public CrState getHostRoomState() {
        return hostRoomState;
    }

    public CrState getCreateFailedState() {
        return createFailedState;
    }

    public CrState getViewerRoomState() {
        return viewerRoomState;
    }

    public CrState getJoinFailedState() {
        return joinFailedState;
    }

    public CrState getQuitDoneState() {
        return quitDoneState;
    }

    public CrEventListener getView() {
        return view;
    }

    public CrState getErrorState() {
        return errorState;
    }

    /**
     * Returns "host" after createRoom2 starts and until it fails, joinRoom2 runs or quitRoom2
     * runs; otherwise it returns "viewer".
     */
    public String getIdentity() {
        return identity;
    }

    public CrState getEndState() {
        return endState;
    }

    /**
     * errCode and errMsg are ignored. The machine goes straight to quitDoneState, but unlike
     * quitRoom2 it leaves identity and the presenter flags as they are.
     */
    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        // 修改状态
        currentState = quitDoneState;
        if (view != null) {
            view.showNotice("房间失去连接，自动变为退出成功状态");
            view.showStatus(AvManager.getInstance().getIdentifier(), true, null);
        }
    }
}
