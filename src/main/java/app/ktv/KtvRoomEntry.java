/*
 * Routes a request to enter a KTV song room by the room's kind. Public rooms open directly,
 * private rooms first ask for a password, and book rooms follow a route sent by the server.
 * handleRoomJump reads the kind from JSON, and when none is given it falls back to
 * checkRoomPermission, which fetches the kind on a background thread and branches on the main
 * thread. The password dialog hands the entered text to verifyRoomPassword; on success the dialog
 * closes and openKtvRoom runs with the returned token, and on failure the dialog resets for
 * another try.
 */
package app.ktv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.event.EventOpenLiveModelViewDialogToKtv;
import cn.galvivo.modules.live_trtc.ui.activity.LiveTrtcActivity;
import cn.galvivo.modules.song_room.model.bean.KtvCheckPwBean;
import cn.galvivo.modules.song_room.model.bean.KtvCheckRoomPermissionBean;
import cn.galvivo.modules.song_room.ui.activity.KtvHomeActivity;
import cn.galvivo.modules.song_room.ui.view.KtvPassWordView;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.VerifyCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class KtvRoomEntry {

    /**
     * The id is sent as a string, so 42 becomes "42". The server call runs in doInBackground, and
     * the branching runs in onPostExecute on the main thread, where toasts, dialogs and activity
     * starts are allowed.
     */
    public final void checkRoomPermission(Context context,int id){
        new AsyncTask<String, String, KtvCheckRoomPermissionBean>() {

            @Override
            protected KtvCheckRoomPermissionBean doInBackground(String... strings) {
                return KtvApi.checkRoomPermission(id+"");
            }

            @Override
            protected void onPostExecute(KtvCheckRoomPermissionBean data) {
                // A null response, any state other than 200, or a missing payload all end with the
                // same toast, and nothing opens.
                if (data==null||data.state!=200||data.data==null) {
                    ToastUtil.show("歌房权限验证失败");
                }else {
                    // Public rooms pass an empty token because no password check produced one.
                    if (TypeConstants.PUBLIC.equals(data.data.room_kind)) {
                        openKtvRoom(context,id,"");
                    }else {
                        if (TypeConstants.PRIVATE.equals(data.data.room_kind)) {
                            showPasswordDialog(context,id);
                        }else if (TypeConstants.BOOK.equals(data.data.room_kind)){
                            // Book rooms are not opened here: the route string from the server
                            // response decides where the user goes.
                            UnifyJumpHandler.INS.jump(context,data.data.route,false);
                        }else {
                            ToastUtil.show("room kind error: " + data.data.room_kind);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Each branch reads only "kind" and "id" from the JSON. If "id" is absent, optInt yields 0 and
     * that id is used. A "book" kind still goes through checkRoomPermission, because the route it
     * needs comes from that server response, not from this JSON.
     */
    public void handleRoomJump(Context context, JSONObject data)  {
        if (data.has("kind")) {
            if (TypeConstants.PRIVATE.equals(data.optString("kind"))) {
                showPasswordDialog(context, data.optInt("id"));
            } else if(TypeConstants.PUBLIC.equals(data.optString("kind"))){
                openKtvRoom(context, data.optInt("id"), "");
            } else if(TypeConstants.BOOK.equals(data.optString("kind"))){
                checkRoomPermission(context, data.optInt("id"));
            } else {
                ToastUtil.show("kind error: " + data.optString("kind"));
            }
        } else {
            // no kind given: ask the server which kind of room this is
            checkRoomPermission(context,data.optInt("id"));
        }
    }

    /**
     * Any bad response, whether null, not 200, or missing data, calls onFailure. The caller
     * therefore cannot tell a wrong password from a failed request. On success, only the token is
     * passed on.
     */
    public final void verifyRoomPassword(String password, int id, VerifyCallback verifyCallback) {
        new AsyncTask<String, String,  KtvCheckPwBean>() {

            @Override
            protected KtvCheckPwBean doInBackground(String... strings) {
                return KtvApi.verifyPassword(id + "", password);
            }

            @Override
            protected void onPostExecute( KtvCheckPwBean data) {
                if (data == null || data.state != 200 || data.data == null) {
                    verifyCallback.onFailure();
                } else {
                    verifyCallback.onSuccess(data.data.token);
                }
            }
        }.execute();
    }

    public final void openKtvRoom(Context context, int id, String token) {
        LiveTrtcActivity.Companion companion = LiveTrtcActivity.Companion;
        // With no live session active, KtvHomeActivity simply starts. When one is active and its
        // screen is on top, the room id and token go to that screen through EventBus, and no new
        // activity starts. When the session is active but its screen is not on top, the session is
        // exited before KtvHomeActivity starts.
        if (companion.isRoomActive()) {
            Activity topActivity =  ActivityUtils.getTopActivity();
            if (topActivity != null && topActivity instanceof LiveTrtcActivity) {
                EventBus
                        .getDefault()
                        .post(new EventOpenLiveModelViewDialogToKtv(id,token));
            } else {
                companion.exitLive();
                KtvHomeActivity.showActivity(context, id, token);
            }
        } else {
            KtvHomeActivity.showActivity(context, id, token);
        }
    }

    public final void showPasswordDialog(Context context, int id) {
        // Each call builds a new dialog with its own views and its own PasswordInputListener, so
        // no state carries over between dialogs.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = View.inflate(context, R.layout.ktv_password_layout, null);
        final TextView closeView = view.findViewById(R.id.close);
        final TextView titleView = view.findViewById(R.id.title_dialog);
        final ImageView loadingView = view.findViewById(R.id.iv_loading);

        final KtvPassWordView passWordView = view.findViewById(R.id.ktv_password_input_box);
        EditText inputEdit = passWordView.inputEdit;

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window flags are cleared and before its content view is
        // set. Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets the password field
        // inside take focus and the soft keyboard.
        AppUtil.safeShow(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // The close view is the only way out while the dialog is idle, because touches outside do
        // not cancel it.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AppUtil.safeDismiss(dialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(view);
        passWordView.setInputCompleteListener(new PasswordInputListener(closeView, titleView, context, inputEdit, id, dialog, loadingView));
        // Focus and the keyboard request are posted so they run after the field is attached to the
        // shown window. showSoftInput needs the view to be focused in a visible window.
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, 0);
            }
        });
    }

    /**
     * Holds the views of one dialog, so the verify result can update that same dialog.
     */
    private class PasswordInputListener implements KtvPassWordView.KtvPassWordInputListener {
        private final TextView closeView;
        private final TextView titleView;
        private final Context context;
        private final EditText passwordEdit;
        private final int id;
        private final AlertDialog dialog;
        private final ImageView loadingView;


        PasswordInputListener(TextView closeView, TextView titleView, Context context, EditText passwordEdit, int id, AlertDialog dialog, ImageView loadingView) {
            this.closeView = closeView;
            this.titleView = titleView;
            this.context = context;
            this.passwordEdit = passwordEdit;
            this.id = id;
            this.dialog = dialog;
            this.loadingView = loadingView;
        }

        @Override
        public void onInputComplete() {
            // While verifying, the close view is hidden and a spinning animation plays. Together
            // with the disabled outside-touch cancel, this means the dialog cannot be dismissed
            // until a result arrives.
            titleView.setText("验证中，请稍后");
            closeView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_infinite_alpha);
            loadingView.startAnimation(loadAnimation);

            verifyRoomPassword(passwordEdit.getText().toString(), id,
                    new VerifyResultHandler(this, loadAnimation));
        }

        @Override
        public void onInputIncomplete() {
            // The prompt and its normal color come back only when some text is present. For
            // example, after a failure clears the field, the red error message stays until the
            // user types again.
            if (null != passwordEdit.getText() && passwordEdit.getText().length() > 0) {
                titleView.setText("请输入四位密码");
                titleView.setTextColor(Color.parseColor("#FF222222"));
            }
        }

        /**
         * Bound to one verify call, it keeps the animation started for that call so onFailure can
         * cancel it.
         */
        private class VerifyResultHandler implements VerifyCallback {
            private final PasswordInputListener passwordListener;
            private final Animation animation;

            VerifyResultHandler(PasswordInputListener passwordListener, Animation animation) {
                this.passwordListener = passwordListener;
                this.animation = animation;
            }

            @Override
            public void onSuccess(String token) {
                // The dialog is dismissed before the room opens, so it does not stay above the
                // room screen.
                AppUtil.safeDismiss(passwordListener.dialog);
                openKtvRoom(passwordListener.context, passwordListener.id, token);
            }

            @Override
            public void onFailure() {
                // The dialog is restored for a retry: the spinner stops and hides, the error text
                // shows in red, the close view returns, and the input is cleared so a new password
                // can be typed.
                animation.cancel();
                passwordListener.titleView.setText("密码错误，无法进入房间");
                passwordListener.titleView.setTextColor(Color.parseColor("#FFF0201E"));
                passwordListener.loadingView.setVisibility(View.GONE);
                passwordListener.closeView.setVisibility(View.VISIBLE);
                passwordListener.passwordEdit.setText("");
            }
        }
    }
}
