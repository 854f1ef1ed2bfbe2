/*
 * Builds and shows a dialog from an AlertConfig, choosing a two-button or one-button layout from
 * whether cancel_text is set. In the two-button layout, confirm sends a logged-out user to the
 * login screen and otherwise follows ok_route, while cancel follows cancel_route; each path ends
 * by dismissing the dialog. The one-button layout hides cancel and only dismisses.
 * showAlertWithCallback repeats the same flow and also reports show, confirm and cancel to an
 * AlertCallback in the two-button layout.
 */
package app.richtext;

import android.app.Activity;

import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.Map;

public class AlertDialogHelper {

    public static void showAlert(Activity activity, final AlertConfig config) {
        if (config == null) return;
        // A non-empty cancel_text selects the two-button dialog; the cancel text and both routes
        // are only read in this branch.
        if (ValidationUtils.isStringNotEmpty(config.cancel_text)) {
            final CommonDialog dialog = new CommonDialog(activity, 2131951912);
            // Touching outside does not close the dialog, leaving closing to the buttons'
            // handlers.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(config.title);
            dialog.setMessage(config.content);
            dialog.setCancelText(config.cancel_text);
            dialog.setConfirmText(config.ok_text);
            dialog.setListener(new CommonDialog.ActionListener(){
                @Override
                public void onConfirm() {
                    // Login is checked before the route: a logged-out user is sent to the login
                    // screen and ok_route is not followed, even when it is set.
                    if (!ServerHandler.isLoggedIn()) {
                        RegisterAndLoginActivity.showActivity(activity, true, false);
                        AppUtil.safeDismiss(dialog);
                    } else {
                        Map okRoute = config.ok_route;
                        if (okRoute != null) {
                            // Routing runs before dismissal, so the dialog is still open when jump
                            // is called.
                            UnifyJumpHandler.INS.jump(activity, okRoute, false);
                            AppUtil.safeDismiss(dialog);
                        } else {
                            AppUtil.safeDismiss(dialog);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel needs no login; a set cancel_route is followed before the dialog is
                    // dismissed.
                    Map cancelRoute = config.cancel_route;
                    if (cancelRoute != null) {
                        UnifyJumpHandler.INS.jump(activity, cancelRoute, false);
                        AppUtil.safeDismiss(dialog);
                    } else {
                        AppUtil.safeDismiss(dialog);
                    }
                }
            });
            AppUtil.safeShow(dialog);
        } else {
            // Otherwise the cancel button is hidden; routes and login state are ignored, and
            // either action just dismisses.
            final CommonDialog dialog = new CommonDialog(activity, 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(config.title);
            dialog.setMessage(config.content);
            dialog.setConfirmText(config.ok_text);
            dialog.setCancelVisible(false);
            dialog.setListener(new CommonDialog.ActionListener(){
                @Override
                public void onCancel() {
                    AppUtil.safeDismiss(dialog);
                }

                @Override
                public void onConfirm() {
                    AppUtil.safeDismiss(dialog);
                }
            });
            AppUtil.safeShow(dialog);
        }
    }

    /**
     * Builds the same dialogs as showAlert; the callback is only used in the two-button branch and
     * may be null.
     */
    public static void showAlertWithCallback(Activity activity, final AlertConfig config, final AlertCallback callback) {
        if (config == null) return;
        if (ValidationUtils.isStringNotEmpty(config.cancel_text)) {
            final CommonDialog dialog = new CommonDialog(activity, 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(config.title);
            dialog.setMessage(config.content);
            dialog.setCancelText(config.cancel_text);
            dialog.setConfirmText(config.ok_text);
            dialog.setListener(new CommonDialog.ActionListener(){
                @Override
                public void onConfirm() {
                    // The callback hears the confirm before the login check, so it fires whether
                    // the user is sent to login, routed, or just dismissed.
                    if (callback != null) callback.onConfirm();
                    if (!ServerHandler.isLoggedIn()) {
                        RegisterAndLoginActivity.showActivity(activity, true, false);
                        AppUtil.safeDismiss(dialog);
                    } else {
                        Map okRoute = config.ok_route;
                        if (okRoute != null) {
                            UnifyJumpHandler.INS.jump(activity, okRoute, false);
                            AppUtil.safeDismiss(dialog);
                        } else {
                            AppUtil.safeDismiss(dialog);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    // As with confirm, the callback runs before cancel_route is followed.
                    if (callback != null) callback.onCancel();
                    Map cancelRoute = config.cancel_route;
                    if (cancelRoute != null) {
                        UnifyJumpHandler.INS.jump(activity, cancelRoute, false);
                        AppUtil.safeDismiss(dialog);
                    } else {
                        AppUtil.safeDismiss(dialog);
                    }
                }
            });
            // onShow fires just before safeShow is called, not after the dialog appears.
            if (callback != null) callback.onShow();
            AppUtil.safeShow(dialog);
        } else {
            final CommonDialog dialog = new CommonDialog(activity, 2131951912);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleVisible(true);
            dialog.setTitle(config.title);
            dialog.setMessage(config.content);
            dialog.setConfirmText(config.ok_text);
            dialog.setCancelVisible(false);
            dialog.setListener(new CommonDialog.ActionListener(){
                @Override
                public void onCancel() {
                    AppUtil.safeDismiss(dialog);
                }

                @Override
                public void onConfirm() {
                    AppUtil.safeDismiss(dialog);
                }
            });
            AppUtil.safeShow(dialog);
        }
    }

    /**
     * Events from the two-button dialog in showAlertWithCallback: onShow before display, then
     * onConfirm or onCancel when a button is pressed.
     */
    public interface AlertCallback {
        void onCancel();
        void onConfirm();
        void onShow();
    }
}
