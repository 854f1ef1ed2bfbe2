/*
 * Shows in-app notification banners as borderless dialogs pinned to the top of the current
 * activity. PopupManager is a lazily created singleton that holds the latest PopupView. Each show
 * call posts to the main looper, closes the previous banner at once and builds a fresh PopupView.
 * showPopupIfNotDuplicate suppresses banners that match the chat currently open. A PopupView
 * closes itself after a timeout and can be swiped upward to close. A tap either follows the push's
 * route or opens a studio preview with media from ChoosePhotoPresenter. The showing flag turns
 * repeated show calls on a visible view into no-ops and makes repeated dismiss calls harmless.
 */
package app.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ImageLoader;
import app.util2.StringUtil2;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;

import constants.AppConstants;

import java.util.ArrayList;

import org.json.JSONObject;

public class PopupManager {

    public static PopupManager instance;

    /**
     * The most recently created banner; it is only read and replaced inside runnables posted to
     * the main looper.
     */
    public PopupView popup;

    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * A banner is shown when dialog_id or currentChatId is empty. Otherwise dialog_id is searched
     * for a prefix plus the afterLastUnderscore result for currentChatId, and the banner is
     * suppressed on a match. For example, if that result is "123" in a "Group" chat, a dialog_id
     * containing "group_im_message_123" is suppressed. Any chat type other than "Group" uses the
     * "c2c_im_message_" prefix.
     */
    public void showPopupIfNotDuplicate(JSONObject pushMessage) {
        String dialogId = pushMessage.optString("dialog_id");
        // no popup for a message of the chat that is currently open
        if (ValidationUtils.isStringNotEmpty(dialogId) &&
                ValidationUtils.isStringNotEmpty(AppConstants.currentChatId)) {
            if ("Group".equals(AppConstants.currentChatType)) {
                String afterText = StringUtil2.INSTANCE.afterLastUnderscore(AppConstants.currentChatId);
                if (!dialogId.contains("group_im_message_" + afterText)) {
                    showPopup(pushMessage);
                }
            } else {
                String afterText = StringUtil2.INSTANCE.afterLastUnderscore(AppConstants.currentChatId);
                if (!dialogId.contains("c2c_im_message_" + afterText)) {
                    showPopup(pushMessage);
                }
            }
        } else {
            showPopup(pushMessage);
        }
    }

    public void showPopup(JSONObject pushMessage) {
        // Posting to the main looper lets callers use this from any thread and keeps replacement
        // of popup in one order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    // The old banner's pending auto-dismiss is cancelled before its dialog closes,
                    // so it cannot fire against the new banner's state.
                    popup.dismissImmediately();
                }
                popup = new PopupView();
                popup.showMessagePopup(pushMessage);
            }
        });
    }

    /**
     * Same replacement flow as showPopup, but it uses the chat layout with a fixed timeout.
     */
    public void showPopupWithFlag(JSONObject pushMessage, boolean isGroup) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (popup != null) {
                    popup.dismissImmediately();
                }
                popup = new PopupView();
                popup.showChatPopup(pushMessage, isGroup);
            }
        });
    }

    /**
     * Holds the state of one banner. The show methods fill in activity, contentView, dialog and
     * dismissTask before any dismiss logic can act.
     */
    public static class PopupView {

        public boolean showing = false;
        public Activity activity;
        public View contentView;
        public AlertDialog dialog;
        public Runnable dismissTask;
        public float startY;
        public boolean dragging = false;
        /**
         * Pixel distance an upward release must exceed to close the banner; it is set in each show
         * method.
         */
        public float swipeThreshold;
        /**
         * Used by scheduleDismiss when it gets a negative delay; each show method overwrites it
         * before scheduling.
         */
        public long timeoutMillis = 1600;

        public Activity getActivity() {
            return activity;
        }

        /**
         * Closes normally, leaving the view's alpha unchanged and any pending dismissTask posted.
         * If that task fires later, its call returns early because showing is already false.
         */
        public void dismiss() {
            if (!showing) {
                return;
            }
            showing = false;
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        /**
         * Does nothing until contentView and dismissTask exist. A negative delay falls back to the
         * field, e.g. scheduleDismiss(-1) with timeoutMillis 1600 posts after 1600 ms. Repeated
         * calls queue repeated posts, and one removeCallbacks on touch-down clears all of them.
         */
        public void scheduleDismiss(long timeoutMillis) {
            if (this.contentView != null && this.dismissTask != null) {
                this.contentView.postDelayed(this.dismissTask,
                        timeoutMillis < 0 ? this.timeoutMillis : timeoutMillis);
            }
        }

        /**
         * Unlike dismiss, it removes the pending auto-dismiss and sets the content fully
         * transparent before closing, so the banner vanishes at once.
         */
        public void dismissImmediately() {
            if (!showing) {
                return;
            }
            showing = false;
            try {
                if (dialog != null && dialog.isShowing()) {
                    if (contentView != null && dismissTask != null) {
                        contentView.removeCallbacks(dismissTask);
                        contentView.setAlpha(0f);
                    }
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        public void showMessagePopup(JSONObject pushMessage) {
            // showing is set before any work so a second call is a no-op. Every early return below
            // resets it so the view does not stay marked as visible.
            if (showing) {
                return;
            }
            showing = true;
            
            // Falls back to the activity stored from an earlier show if the current top activity
            // is not alive.
            Activity currentActivity = ActivityUtils.getTopActivity();
            if (ActivityUtils.isActivityAlive(currentActivity)) {
                this.activity = currentActivity;
            }
            
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                showing = false;
                return;
            }
            
            String user_name = pushMessage.optString("user_name");
            String user_icon = pushMessage.optString("user_icon");
            String content = pushMessage.optString("content");
            String time_text = pushMessage.optString("time_text");
            // The default is 1.0. Values up to and including 10 are taken as seconds, larger ones
            // as milliseconds. For example, 3 gives 3000, 2500 stays 2500, and a missing value
            // gives 1000.
            double timeoutSeconds = pushMessage.optDouble("timeout", 1.0);
            // small values are seconds, larger ones are already milliseconds
            if (timeoutSeconds <= 10.0) {
                timeoutSeconds = timeoutSeconds * 1000.0;
            }
            JSONObject route = pushMessage.optJSONObject("route");
            
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                showing = false;
                return;
            }
            dragging = false;
            // Adds 600 ms, so the default push stays for 1600 ms and "timeout": 3 stays for 3600
            // ms.
            timeoutMillis = (long) (timeoutSeconds + 600);
            swipeThreshold = AppUtil.dp2px(40);
            startY = 0f;
            contentView = View.inflate(this.activity, R.layout.popup_message, null);
            View status_bar_view = contentView.findViewById(R.id.status_bar_view);
            LinearLayout.LayoutParams status_bar_layoutParams = (LinearLayout.LayoutParams) status_bar_view.getLayoutParams();
            // The spacer takes the status bar's height so the text sits below it, because the
            // window flags below let the banner extend over the status bar area.
            status_bar_layoutParams.height = AppUtil.getStatusBarHeight(this.activity);
            status_bar_view.setLayoutParams(status_bar_layoutParams);
            ((TextView) contentView.findViewById(R.id.user_name)).setText(user_name);
            ImageView head_image = contentView.findViewById(R.id.head_image);
            ImageLoader.loadImage(this.activity, user_icon, 0, head_image);
            ((TextView) contentView.findViewById(R.id.time_text)).setText(time_text);
            ((TextView) contentView.findViewById(R.id.content)).setText(content);
            // The same instance is posted by scheduleDismiss and removed on touch-down, so removal
            // needs this exact reference.
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
            // Down cancels the auto-dismiss and any running animation. Move follows the finger
            // upward only, and any upward movement at all counts as dragging. On up, a release
            // more than swipeThreshold above the press slides out over 100 ms and closes after 100
            // ms. A drag that falls short springs back and restarts the full timeout. A press with
            // no upward movement becomes a click. All four actions are consumed, so the click
            // listener runs only through performClick.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dragging = false;
                            startY = event.getRawY();
                            view.removeCallbacks(dismissTask);
                            view.animate().cancel();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float dy = event.getRawY() - startY;
                            if (dy < 0) {
                                dragging = true;
                                view.setTranslationY(dy);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (event.getRawY() - startY < -swipeThreshold) {
                                view.animate()
                                        .translationY(-AppUtil.dp2px(100))
                                        .setDuration(100)
                                        .start();
                                scheduleDismiss(100);
                            } else {
                                if (dragging) {
                                    view.animate().translationY(0).setDuration(200).start();
                                    scheduleDismiss(timeoutMillis);
                                } else {
                                    view.performClick();
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            view.animate().translationY(0).setDuration(200).start();
                            scheduleDismiss(timeoutMillis);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            // Dismisses before jumping so the banner is gone when the new screen appears. route is
            // null when the push had no JSON object under "route". Any exception is logged rather
            // than thrown out of the click.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                        if (ActivityUtils.isActivityAlive(PopupView.this.activity)) {
                            UnifyJumpHandler.INS.jump(PopupView.this.activity, route, false);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
            
            // Checked again because the activity may have finished while the view was being built.
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                showing = false;
                return;
            }
            try {
                // setContentView comes after show() because AlertDialog installs its own content
                // while showing, which would replace a view set earlier.
                dialog = new AlertDialog.Builder(this.activity).create();
                dialog.show();
                dialog.setContentView(contentView);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setWindowAnimations(R.style.dismiss_top_anim);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.TOP;
                    params.y = 0;
                    params.dimAmount = 0f;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.format = PixelFormat.RGBA_8888;
                    // Assigning rather than OR-ing replaces the dialog's default window flags. Not
                    // focusable leaves key input with the activity underneath, and the layout
                    // flags let the window reach the top edge of the screen.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    window.setAttributes(params);
                }
                // The countdown starts only after the window is configured. If show throws, the
                // catch logs the exception and no auto-dismiss is scheduled.
                scheduleDismiss(timeoutMillis);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        public void showChatPopup(JSONObject pushMessage, boolean isGroup) {
            if (showing) {
                return;
            }
            showing = true;
            
            Activity currentActivity = ActivityUtils.getTopActivity();
            if (ActivityUtils.isActivityAlive(currentActivity)) {
                this.activity = currentActivity;
            }
            
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                showing = false;
                return;
            }
            dragging = false;
            // A fixed 2600 ms is used; unlike showMessagePopup, nothing is read from the push
            // here.
            timeoutMillis = 2600;
            startY = 0f;
            swipeThreshold = AppUtil.dp2px(40);
            contentView = View.inflate(this.activity, R.layout.popup_chat, null);
            View status_bar_view = contentView.findViewById(R.id.status_bar_view);
            LinearLayout.LayoutParams status_bar_layoutParams = (LinearLayout.LayoutParams) status_bar_view.getLayoutParams();
            status_bar_layoutParams.height = AppUtil.getStatusBarHeight(this.activity);
            status_bar_view.setLayoutParams(status_bar_layoutParams);
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };
            // Same gesture handling as in showMessagePopup: only upward drags move the banner, a
            // release past swipeThreshold slides it out and closes it after 100 ms, a shorter drag
            // springs back and restarts the timeout, and a press with no upward movement becomes a
            // click.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dragging = false;
                            startY = event.getRawY();
                            view.removeCallbacks(dismissTask);
                            view.animate().cancel();
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            float dy = event.getRawY() - startY;
                            if (dy < 0) {
                                dragging = true;
                                view.setTranslationY(dy);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (event.getRawY() - startY < -swipeThreshold) {
                                view.animate()
                                        .translationY(-AppUtil.dp2px(100))
                                        .setDuration(100)
                                        .start();
                                scheduleDismiss(100);
                            } else {
                                if (dragging) {
                                    view.animate().translationY(0).setDuration(200).start();
                                    scheduleDismiss(timeoutMillis);
                                } else {
                                    view.performClick();
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            view.animate().translationY(0).setDuration(200).start();
                            scheduleDismiss(timeoutMillis);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                        if (ActivityUtils.isActivityAlive(PopupView.this.activity)) {
                            // For a group, the first entry of the list returned by
                            // removeVideoGroups supplies the media, and nothing opens when that
                            // list is empty. Otherwise the presenter's whole media list is used.
                            // Both set MediaSingleInstance.selectMediaList before the preview
                            // opens.
                            if (isGroup) {
                                ArrayList<MainHotLocalPhotoItemBean> videoGroups = ChoosePhotoPresenter.INSTANCE.removeVideoGroups();
                                if (ValidationUtils.isCollectionNotEmpty(videoGroups)) {
                                    MediaSingleInstance.INSTANCE.selectMediaList = videoGroups.get(0).mediaInfoList;
                                    StudioPreviewActivity.showActivity(PopupView.this.activity, "", true);
                                }
                            } else {
                                MediaSingleInstance.INSTANCE.selectMediaList = ChoosePhotoPresenter.INSTANCE.getMediaInfoList();
                                StudioPreviewActivity.showActivity(PopupView.this.activity, "", true);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });
            
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                showing = false;
                return;
            }
            try {
                dialog = new AlertDialog.Builder(this.activity).create();
                dialog.show();
                dialog.setContentView(contentView);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setWindowAnimations(R.style.dismiss_top_anim);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.gravity = Gravity.TOP;
                    params.y = 0;
                    params.dimAmount = 0f;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.format = PixelFormat.RGBA_8888;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    window.setAttributes(params);
                }
                scheduleDismiss(timeoutMillis);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
}
