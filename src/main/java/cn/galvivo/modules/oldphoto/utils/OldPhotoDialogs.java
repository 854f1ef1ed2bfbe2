/*
 * Static entry points that show the photo-source pickers and the VIP-expired prompt.
 * showBottomSheet and showBottomSheetWithSource build an OldPhotoBottomSheetDialog, show it and
 * log an exposure event whose place key is mapped to a short label. showTopicDialog shows a
 * centered CustomDialog whose gallery and camera buttons run the permission flows in
 * onGalleryClick and onCameraClick, with no VIP gate and no listener. showVipExpiredDialog is
 * opened by the bottom sheet when free use is used up, and jumps to the given route on confirm.
 * OldPhotoSelectionListener carries the bottom sheet's outcome callbacks.
 */
package cn.galvivo.modules.oldphoto.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.StudioJumpBean;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.modules.oldphoto.activity.OldPhotoCameraActivity;
import cn.galvivo.modules.oldphoto.activity.OldPhotoGalleryActivity;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.CollectionUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldPhotoDialogs {
    /**
     * Static fields, so one value is shared by every caller in the process.
     */
    public static int currentType;
    public static String currentPlace;
    public static String openTypeKey = "act_open_type";
    public static int defaultSourceType = 1;
    public static int sourceType;

    /**
     * Only currentType and currentPlace are reset; sourceType, defaultSourceType and openTypeKey
     * keep their values.
     */
    public static void resetState() {
        currentType = -1;
        currentPlace = null;
    }

    public static void showBottomSheet(Activity activity,
                                       String place,
                                       StudioJumpBean.OldPhotoDialogInfoBean dialogInfo,
                                       OldPhotoSelectionListener listener) {
        // A null, finishing or destroyed activity gets no dialog and logs no exposure event.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The listener may be null; the sheet then broadcasts PopWindowDismissEvent instead.
        OldPhotoBottomSheetDialog dialog = new OldPhotoBottomSheetDialog(activity, place, dialogInfo, listener);
        dialog.show();

        // Example: "do_same" maps to place=same. A place not in this chain is logged with an empty
        // map.
        Map<String, String> sensorsDataParam = new HashMap<>();
        if ("old_photo_creation".equals(place)) {
            sensorsDataParam.put("place", "creation");
        } else if ("do_same".equals(place)) {
            sensorsDataParam.put("place", "same");
        } else if ("old_photo_channel".equals(place)) {
            sensorsDataParam.put("place", "oldChannel");
        } else if ("channel_landing_photo".equals(place)) {
            sensorsDataParam.put("place", "newPop");
        } else if ("old_photo_topic".equals(place)) {
            sensorsDataParam.put("place", "topic");
        } else if ("old_photo_guidance".equals(place)) {
            sensorsDataParam.put("place", "frontPage");
        } else if ("old_photo_move".equals(place)) {
            sensorsDataParam.put("place", "end");
        }
        StatUtil.onEvent(65018004, sensorsDataParam);
    }

    /**
     * Inside this method, sourceType names the String parameter, which hides the static int field
     * of the same name; it reaches the sheet as its sourceValue.
     */
    public static void showBottomSheetWithSource(Activity activity,
                                                 String place,
                                                 StudioJumpBean.OldPhotoDialogInfoBean dialogInfo,
                                                 String sourceType) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Built without a listener, so the sheet's outcomes are broadcast as events.
        OldPhotoBottomSheetDialog dialog = new OldPhotoBottomSheetDialog(activity, place, dialogInfo, sourceType);
        dialog.show();
        Map<String, String> sensorsDataParam = new HashMap<>();
        if ("old_photo_creation".equals(place)) {
            sensorsDataParam.put("place", "creation");
        } else if ("do_same".equals(place)) {
            sensorsDataParam.put("place", "same");
        } else if ("old_photo_channel".equals(place)) {
            sensorsDataParam.put("place", "oldChannel");
        } else if ("channel_landing_photo".equals(place)) {
            sensorsDataParam.put("place", "newPop");
        } else if ("old_photo_topic".equals(place)) {
            sensorsDataParam.put("place", "topic");
        } else if ("old_photo_guidance".equals(place)) {
            sensorsDataParam.put("place", "frontPage");
        } else if ("old_photo_move".equals(place)) {
            sensorsDataParam.put("place", "end");
        }
        StatUtil.onEvent(65018004, sensorsDataParam);
    }

    public static void showTopicDialog(Activity activity) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        // A centered, wrap-content dialog; the constructor inflates the layout, which the
        // findViewById calls below rely on.
        CustomDialog dialog = new CustomDialog(activity, R.layout.dialog_old_photo_select, R.style.OldPSBottomSheetDialogStyle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0);
        dialog.setCancelable(true);

        // Unlike the bottom sheet paths, the exposure event is logged before the dialog is shown,
        // with place fixed to topic.
        Map<String, String> sensorsDataParam = new HashMap<>();
        sensorsDataParam.put("place", "topic");
        StatUtil.onEvent(65018004, sensorsDataParam);

        dialog.findViewById(R.id.gallery_layout).setOnClickListener(view -> onGalleryClick(activity, dialog, view));
        dialog.findViewById(R.id.camera_layout).setOnClickListener(view -> onCameraClick(activity, dialog, view));
        // Cancelling logs the same event id as the bottom sheet's cancel button; no listener or
        // broadcast is involved here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                StatUtil.onEvent(65018007);
            }
        });
        // Shown last, so the click and cancel handlers are already attached.
        dialog.show();
    }


    /**
     * Asks for storage only. Once granted, it opens the gallery with the fixed place "topic" and
     * dismisses the dialog, without any VIP check.
     */
    @SensorsDataInstrumented
    public static void onGalleryClick(Activity activity, CustomDialog dialog, View view) {
        final java.util.ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE", activity.getString(R.string.title_dialog_permission_storage), activity.getString(R.string.msg_dialog_permission_storage)));
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                OldPhotoGalleryActivity.showActivity(activity, 1, "topic");
                AppUtil.safeDismiss(dialog);
                StatUtil.onEvent(65018005);
            }

            @Override
            public void onDenied(@NonNull List<String> forbidden, @NonNull List<String> refuse) {
                // forbidden wins: if it is non-empty, the settings tip is shown and the refuse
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
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Uses the same three-permission rule as the bottom sheet, but opens the camera activity with
     * no place or source.
     */
    @SensorsDataInstrumented
    public static void onCameraClick(Activity activity, CustomDialog dialog, View view) {
        final java.util.ArrayList<PermissionBean> permissionBeans = new ArrayList<>();
        permissionBeans.add(new PermissionBean("STORAGE", activity.getString(R.string.title_dialog_permission_storage), activity.getString(R.string.msg_dialog_permission_storage)));
        permissionBeans.add(new PermissionBean("CAMERA", activity.getString(R.string.title_dialog_permission_camera), activity.getString(R.string.msg_dialog_permission_camera)));
        permissionBeans.add(new PermissionBean("MICROPHONE", activity.getString(R.string.title_dialog_permission_audio), activity.getString(R.string.msg_dialog_permission_microphone)));
        PermissionHelper.INSTANCE.request(activity, permissionBeans, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                String storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                // The storage permission name depends on the API level, as in the bottom sheet; if
                // any of the three is missing, nothing happens.
                if (granted.contains(storagePermission) && granted.contains(Manifest.permission.CAMERA) && granted.contains(Manifest.permission.RECORD_AUDIO)) {
                    OldPhotoCameraActivity.showActivity(activity);
                    AppUtil.safeDismiss(dialog);
                    StatUtil.onEvent(65018006);
                }
            }

            @Override
            public void onDenied(@NonNull List<String> forbidden, @NonNull List<String> refuse) {
                // One settings tip is shown in priority order: storage, then camera, then audio. A
                // plain refusal gives a toast instead.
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
                    ToastUtils2.showShortToast("权限不足，无法使用拍摄");
                }
            }
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * vipRoute is handed unchanged to UnifyJumpHandler on confirm; onConfirm only jumps, and only
     * onCancel calls safeDismiss here.
     */
    public static void showVipExpiredDialog(Activity activity, Map<?, ?> vipRoute) {
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // Reuses the bottom sheet theme; it can be cancelled with back or by touching outside.
        CommonDialog dialog = new CommonDialog(activity, R.style.OldPhotoBottomSheetDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setMessage("免费张数已用完，请开通会员");
        dialog.setConfirmText("去开通");
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                UnifyJumpHandler.INS.jump(activity, vipRoute, false);
            }

            @Override
            public void onCancel() {
                AppUtil.safeDismiss(dialog);
            }
        });
        AppUtil.safeShow(dialog);
    }

    /**
     * The bottom sheet calls exactly one method per finished action: gallery or camera after
     * opening that activity, cancel after dismissing. None is called when the VIP gate or a
     * permission blocks the action.
     */
    public interface OldPhotoSelectionListener {
        void onGallerySelected();

        void onCameraSelected();

        void onCancelSelected();
    }
}
