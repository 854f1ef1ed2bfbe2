/*
 * Shows a bottom sheet where the user picks the gallery or the camera as a photo source. Each
 * choice first asks for runtime permissions. When dialogInfo shows the free quota is used up
 * (fix_status false) and the user is not a VIP, the choice opens the VIP-expired dialog instead.
 * Both constructors inflate the layout and call bindDialogInfo, which stores the info, fills the
 * texts through bindContent and wires the buttons through bindClickListeners. show registers the
 * dialog on the default EventBus and dismiss unregisters it, so a purchase event arriving in
 * between updates this dialog. Each finished choice or cancel is reported to the listener if one
 * was given; otherwise a PopWindowDismissEvent is posted.
 */
package cn.galvivo.modules.oldphoto.utils;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.StudioJumpBean;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.bean.eventbus.PopWindowDismissEvent;
import cn.galvivo.modules.oldphoto.activity.OldPhotoCameraActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoGalleryActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.CollectionUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * BottomSheetDialog that supports dynamic content binding and VIP expiration handling.
 */
public class OldPhotoBottomSheetDialog extends BottomSheetDialog {
    /**
     * Null when the dialog was built without info; every reader checks for null except
     * onVipClick.
     */
    public StudioJumpBean.OldPhotoDialogInfoBean dialogInfo;
    /**
     * Assigned in both constructors before bindDialogInfo runs; the click handlers use the
     * Activity passed down as a parameter, which is this same object.
     */
    public Activity activity;
    /**
     * Kept so onBuyVipSuccessEvent can hide the tip later; it stays null when bindContent returned
     * early for null dialogInfo.
     */
    public View vipTipView;

    /**
     * Listener variant: sourceValue is fixed to an empty string, and outcomes go to the listener
     * unless it is null.
     */
    public OldPhotoBottomSheetDialog(Activity activity,
                              String place,
                              StudioJumpBean.OldPhotoDialogInfoBean dialogInfo,
                              OldPhotoDialogs.OldPhotoSelectionListener listener) {
        super(activity, R.style.OldPhotoBottomSheetDialogTheme);
        // Must come before bindDialogInfo, because that method looks up content_layout and
        // silently skips all binding if it is absent.
        setContentView(R.layout.layout_old_photo_select_dialog);
        this.activity = activity;
        bindDialogInfo(place, dialogInfo, listener, "");
    }

    /**
     * Listener-free variant: outcomes are broadcast as PopWindowDismissEvent, and sourceValue is
     * forwarded to the gallery and camera activities.
     */
    public OldPhotoBottomSheetDialog(Activity activity,
                              String place,
                              StudioJumpBean.OldPhotoDialogInfoBean dialogInfo,
                              String sourceValue) {
        super(activity, R.style.OldPhotoBottomSheetDialogTheme);
        setContentView(R.layout.layout_old_photo_select_dialog);
        this.activity = activity;
        bindDialogInfo(place, dialogInfo, null, sourceValue);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the register call in show, so the dialog stops receiving purchase events once
        // it is closed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores dialogInfo before bindContent runs because bindContent reads the field, not a
     * parameter; with no content_layout, even the field is left unset.
     */
    public final void bindDialogInfo(String place,
                                StudioJumpBean.OldPhotoDialogInfoBean dialogInfo,
                                OldPhotoDialogs.OldPhotoSelectionListener listener,
                                String sourceValue) {
        View contentView = findViewById(R.id.content_layout);
        if (contentView == null) {
            return;
        }

        this.dialogInfo = dialogInfo;
        bindContent(activity, contentView);
        bindClickListeners(activity, contentView, place, listener, sourceValue);
    }

    /**
     * Each lambda captures place, sourceValue and listener, so the handlers receive exactly what
     * the constructor was given.
     */
    public final void bindClickListeners(Activity activity,
                                    View contentView,
                                    String place,
                                    OldPhotoDialogs.OldPhotoSelectionListener listener,
                                    String sourceValue) {
        TextView albumTv = contentView.findViewById(R.id.album_tv);
        albumTv.setOnClickListener(view -> onGalleryClick(activity, place, sourceValue, listener, view));

        TextView cameraTv = contentView.findViewById(R.id.camera_tv);
        cameraTv.setOnClickListener(view -> onCameraClick(activity, place, sourceValue, listener, view));

        TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(view -> onCancelClick(listener, view));
    }

    /**
     * Re-read on every call, so later clicks see a VIP purchase that updated the current user; a
     * missing user or a getVip() of zero or less counts as non-VIP.
     */
    public final boolean isVip() {
        User user = ServerHandler.getCurrentUser();
        boolean vip = user != null && user.getVip() > 0;

        return vip;
    }

    /**
     * With null dialogInfo nothing is bound: the texts keep the layout defaults, the VIP button
     * gets no listener and vipTipView stays null.
     */
    public final void bindContent(Activity activity, View contentView) {
        if (dialogInfo == null) {
            return;
        }

        boolean vip = isVip();
        vipTipView = contentView.findViewById(R.id.vip_tip_tv);
        if (vip) {
            vipTipView.setVisibility(View.GONE);
        } else {
            vipTipView.setVisibility(View.VISIBLE);
        }

        // Title and detail are replaced only for non-VIP users whose info has a detail; VIP users
        // keep the layout's own texts.
        if (!vip && dialogInfo.detail != null) {
            TextView titleTv = contentView.findViewById(R.id.title_tv);
            titleTv.setText(dialogInfo.title);

            TextView contentTv = contentView.findViewById(R.id.content_tv);
            // fix_status true means the detail is shown with the keyword highlighted; false means
            // the whole detail is drawn in detail_color.
            if (dialogInfo.fix_status) {
                SpannableString spannableString = new SpannableString(dialogInfo.detail);
                if (dialogInfo.detail_keyword != null) {
                    // Example: detail "Only 3 left" with keyword "3" gives start 5 and end 6, so
                    // the keyword colour covers 5–6 and detail_color covers 0–5 and 6–11.
                    int keywordStart = dialogInfo.detail.indexOf(dialogInfo.detail_keyword);
                    int keywordEnd = keywordStart + dialogInfo.detail_keyword.length();
                    // When the keyword is not in the detail, indexOf returns -1 and no span is
                    // set, so the text keeps the view's current colour.
                    if (keywordStart != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(dialogInfo.detail_keyword_color)), keywordStart, keywordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A Spannable keeps one range per span object, so each range before and
                        // after the keyword gets its own detail_color span.
                        ForegroundColorSpan tempSpannableString = new ForegroundColorSpan(Color.parseColor(dialogInfo.detail_color));
                        spannableString.setSpan(tempSpannableString, 0, keywordStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(dialogInfo.detail_color)), keywordEnd, dialogInfo.detail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // When detail_keyword is null, the plain detail is set with no spans.
                contentTv.setText(spannableString);
            } else {
                contentTv.setText(dialogInfo.detail);
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException for anything it cannot parse.
                contentTv.setTextColor(Color.parseColor(dialogInfo.detail_color));
            }

        }
        // Wired whether or not the user is a VIP, but only when dialogInfo is non-null, because of
        // the early return above.
        View vipTv = contentView.findViewById(R.id.vip_tv);
        vipTv.setOnClickListener(view -> onVipClick(activity, view));
    }

    /**
     * Delivered only while registered, that is between show and dismiss; isShowing guards the case
     * where the view is no longer on screen.
     */
    @Subscribe
    public void onBuyVipSuccessEvent(BuyVipSuccessEvent event) {
        if (this.isShowing() && vipTipView != null) {
            vipTipView.setVisibility(View.GONE);
        }
        if (dialogInfo != null) {
            // Changes the same bean the caller passed in, so the gallery and camera checks skip
            // the VIP-expired dialog from now on.
            dialogInfo.fix_status = true;
        }
    }

    @Override
    public void show() {
        // Registers before showing so a purchase event is caught as soon as the dialog is visible;
        // dismiss undoes this.
        EventBus.getDefault().register(this);
        super.show();
    }

    /**
     * Asks only for storage. After it is granted, the VIP gate is checked before the gallery
     * opens.
     */
    @SensorsDataInstrumented
    private void onGalleryClick(Activity activity,
                                String place,
                                String sourceValue,
                                OldPhotoDialogs.OldPhotoSelectionListener listener,
                                View view) {
        final java.util.ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE", activity.getString(R.string.title_dialog_permission_storage), activity.getString(R.string.msg_dialog_permission_storage)));
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                LogUtil.log("initItemView", "onGranted: " + granted.get(0));
                // The VIP gate applies only when info exists, fix_status is false and the user is
                // not a VIP; null info opens the gallery directly, and a blocked click leaves this
                // sheet open.
                if (dialogInfo != null && !dialogInfo.fix_status && !isVip()) {
                    OldPhotoDialogs.showVipExpiredDialog(activity, dialogInfo.vip_route);
                } else {
                    // Opens the activity, then dismisses (which also unregisters from EventBus),
                    // logs the stat, and finally notifies exactly one receiver.
                    OldPhotoGalleryActivity.showActivity(activity, place, 1, sourceValue);
                    AppUtil.safeDismiss(OldPhotoBottomSheetDialog.this);
                    StatUtil.onEvent(65018005);
                    if (listener == null) {
                        EventBus.getDefault().post(new PopWindowDismissEvent());
                    } else {
                        listener.onGallerySelected();
                    }
                }
            }

            @Override
            public void onDenied(@NonNull List<String> forbidden, @NonNull List<String> refuse) {
                // forbidden wins: if it is non-empty, only the settings tip appears and the refuse
                // toast is skipped.
                if (!CollectionUtils.isEmpty(forbidden)) {
                    DialogUtils.showTipDialog(activity, activity.getString(R.string.permission_go_settings));
                    return;
                }
                if (!CollectionUtils.isEmpty(refuse)) {
                    ToastUtils2.showShortToast(activity.getApplicationContext(), activity.getString(R.string.permission_refused_toast));
                }
            }
        });
        // Reports the click to Sensors analytics once the permission request call returns,
        // whatever the user later decides.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCameraClick(Activity activity,
                               String place,
                               String sourceValue,
                               OldPhotoDialogs.OldPhotoSelectionListener listener,
                               View view) {
        final java.util.ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE", activity.getString(R.string.title_dialog_permission_storage), activity.getString(R.string.msg_dialog_permission_storage)));
        // Camera capture needs storage, camera and microphone; the grant handler proceeds only if
        // all three are granted.
        permissionBeans.add(new PermissionBean("CAMERA", activity.getString(R.string.title_dialog_permission_camera), activity.getString(R.string.msg_dialog_permission_camera)));
        permissionBeans.add(new PermissionBean("MICROPHONE", activity.getString(R.string.title_dialog_permission_audio), activity.getString(R.string.msg_dialog_permission_microphone)));
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                // On API 33 (TIRAMISU) and above, image access is READ_MEDIA_IMAGES; below that it
                // is READ_EXTERNAL_STORAGE.
                String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                // If any of the three is missing from granted, the handler does nothing: no
                // message, no dismiss, no callback.
                if (granted.contains(storagePermission) && granted.contains(Manifest.permission.CAMERA) && granted.contains(Manifest.permission.RECORD_AUDIO)) {
                    if (dialogInfo != null && !dialogInfo.fix_status && !isVip()) {
                        OldPhotoDialogs.showVipExpiredDialog(activity, dialogInfo.vip_route);
                    } else {
                        OldPhotoCameraActivity.showActivity(activity, place, sourceValue);
                        AppUtil.safeDismiss(OldPhotoBottomSheetDialog.this);
                        StatUtil.onEvent(65018006);
                        if (listener == null) {
                            EventBus.getDefault().post(new PopWindowDismissEvent());
                        } else {
                            listener.onCameraSelected();
                        }
                    }
                }
            }

            @Override
            public void onDenied(@NonNull List<String> forbidden, @NonNull List<String> refuse) {
                // Only one settings tip is shown, chosen in priority order: storage first, then
                // camera, then audio.
                if (forbidden.size() > 0) {
                    String message = "";
                    String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                    if (forbidden.contains(storagePermission)) {
                        message = "请在设置中开启存储权限";
                    } else if (forbidden.contains(Manifest.permission.CAMERA)) {
                        message = "请在设置中开启相机权限";
                    } else if (forbidden.contains(Manifest.permission.RECORD_AUDIO)) {
                        message = "请在设置中开启录音权限";
                    }
                    DialogUtils.showTipDialog(activity, message);
                } else if (refuse.size() > 0) {
                    // Uses the overload without a context and a fixed text, unlike the gallery
                    // path, which uses string resources.
                    ToastUtils2.showShortToast("权限不足，无法使用拍摄");
                }

            }
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Dismisses first, so the EventBus unregister happens before the listener or the broadcast
     * runs.
     */
    @SensorsDataInstrumented
    private void onCancelClick(OldPhotoDialogs.OldPhotoSelectionListener listener, View view) {
        dismiss();
        if (listener == null) {
            EventBus.getDefault().post(new PopWindowDismissEvent());
        } else {
            listener.onCancelSelected();
        }
        StatUtil.onEvent(65018007);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Jumps to the VIP route and leaves the sheet open, so onBuyVipSuccessEvent can update it
     * after a purchase.
     */
    @SensorsDataInstrumented
    private void onVipClick(Activity activity, View view) {
        UnifyJumpHandler.INS.jump(activity, dialogInfo.vip_route, false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
