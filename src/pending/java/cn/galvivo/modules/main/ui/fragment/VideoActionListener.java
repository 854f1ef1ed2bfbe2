/*
 * Handles one choice from the bottom menu built by showVideoActions and is bound to the fragment,
 * the chosen video and the activity that opened the menu. Privacy, restriction and delete choices
 * go through the fragment's presenter or dialogs, whose callbacks update the fragment's
 * selectedVideo; "save" either starts a download or first requests the storage permission. Most
 * choices also send a tracking event.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.app.Activity;

import analytics2.StatUtil;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.model.bean.MyVideo;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import popup.PopItem;

import vipdialog.VipDialogHelper;

public class VideoActionListener implements PopDialog.OnActionSelectListener {
    public final MyUploadedSearchFragment fragment;
    public final MyVideo video;
    public final Activity activity;

    public VideoActionListener(MyUploadedSearchFragment fragment, MyVideo video, Activity activity) {
        this.fragment = fragment;
        this.video = video;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(PopItem popItem) {
        switch (popItem.getKey()) {
            case "private":
                // A privacy_type of 2 with a set_privacy_text only shows that text; any other
                // state with text asks for confirmation through PrivacyConfirmListener, and
                // without text nothing is requested.
                if(video != null && video.privacy_type == 2 && ValidationUtils.isStringNotEmpty(video.set_privacy_text)) {
                    ToastUtils2.showShortToast(video.set_privacy_text);
                    return;
                }
                if (ValidationUtils.isStringNotEmpty(video.set_privacy_text)) {
                    CommonDialog dialog = new CommonDialog( fragment.getContext());
                    dialog.setMessage(video.set_privacy_text);
                    dialog.setGravity(3);
                    dialog.setCancelText("取消");
                    dialog.setConfirmText("确定");
                    dialog.setListener(new PrivacyConfirmListener(this));
                    dialog.show();
                }
                StatUtil.onEvent(53722012);
                break;
            case "delete":
                fragment.deleteVideo(video);
                StatUtil.onEvent(53722011);
                break;
            case "forward":
                // Both restriction toggles send the opposite of the current flag, so 0 becomes 1
                // and any non-zero value becomes 0; onSetRestrictShare and onSetRestrictGift store
                // the new value.
                fragment.uploadPresenter.setShareRestrict(video.video_id, video.restrict_share == 0 ? 1 : 0);
                break;
            case "gift":
                fragment.uploadPresenter.setGiftRestrict(video.video_id, video.restrict_gift == 0 ? 1 : 0);
                break;
            case "save":
                // Expired videos get a VIP prompt instead of a save.
                if (video.expired) {
                    VipDialogHelper.showVipPrompt(fragment.getContext(), MyApplication.getToString(2131887958), "");
                } else {
                    if (PermissionUtils.isGranted("STORAGE")) {
                        // A header or tail flag of 1 uses the fragment's render-and-join save;
                        // other videos download the MP4 directly.
                        if (video.honor_header == 1 || video.honor_tail == 1) {
                            fragment.downloadVideo(video);
                        } else {
                            Slide s = new Slide();
                            s.setRace(video.race);
                            s.setMp4Etag(video.mp4_etag);
                            s.setMp4Path(video.mp4_path);
                            s.setMp4Url(video.mp4_url);
                            fragment.slideDownloader.download(s, false);
                        }

                        Map<String, String> map = new HashMap<>();
                        // This event uses page_type "published" and honor_tail as its key.
                        map.put("page_type", "published");
                        map.put("button_type", "download");
                        map.put("video_id", String.valueOf(video.video_id));
                        map.put("honor_header", String.valueOf(video.honor_header));
                        map.put("honor_tail", String.valueOf(video.honor_tail));
                        StatUtil.onStringIdEvent("button_click", map);

                    } else {
                        // Without storage permission, the request carries two explanatory strings,
                        // and StoragePermissionListener repeats the save once permission is
                        // granted.
                        ArrayList<PermissionBean> list = new ArrayList<>();
                        list.add(new PermissionBean("STORAGE", activity.getString(2131887764), activity.getString(2131887757)));
                        PermissionHelper.Companion.request(activity, list, new StoragePermissionListener(this));
                    }

                }
                // Sent for every save choice, whether it saved, prompted for VIP or asked for
                // permission.
                StatUtil.onEvent(53722010);
                break;
            case "cancel":
                // Cancel only records the tracking event.
                StatUtil.onEvent(53722013);
                break;
        }
    }
}
