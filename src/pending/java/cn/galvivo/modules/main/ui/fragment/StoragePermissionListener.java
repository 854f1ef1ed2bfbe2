/*
 * Handles the outcome of the storage permission request made by the "save" menu choice, reaching
 * the fragment and the video through the VideoActionListener it was created with. Once permission
 * is granted, it starts the same save that the menu runs when the permission is already present.
 */
package cn.galvivo.modules.main.ui.fragment;

import androidx.annotation.NonNull;

import analytics2.StatUtil;

import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoragePermissionListener implements PermissionHelper.PermissionCallback {

    public final VideoActionListener listener;

    public StoragePermissionListener(VideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDenied(@NonNull List<String> foreverDeniedList, @NonNull List<String> normalDeniedList) {
        // Any permanently denied permission gets a message dialog, since asking again would not
        // prompt; otherwise a toast is shown.
        if (!CollectionUtils.isEmpty(foreverDeniedList)) {
            DialogUtils.showMessageDialog(listener.fragment.mActivity, listener.fragment.getString(2131887750));
        } else {
            ToastUtils2.showToast(listener.fragment.getContext().getApplicationContext(), listener.fragment.getString(2131887746));
        }
    }

    @Override
    public void onGranted(@NonNull List<String> grantedList) {
        // A header or tail flag of 1 needs the render-and-join save; other videos download the MP4
        // directly.
        if (listener.video.honor_tail == 1 || listener.video.honor_header == 1) {
            listener.fragment.downloadVideo(listener.video);
        } else {
            Slide s = new Slide();
            s.setRace(listener.video.race);
            s.setMp4Etag(listener.video.mp4_etag);
            s.setMp4Path(listener.video.mp4_path);
            s.setMp4Url(listener.video.mp4_url);
            listener.fragment.slideDownloader.download(s, false);
        }

        // This tracking event uses page_type "video_detail" and the key honor_footer for the tail
        // flag.
        Map<String, String> map = new HashMap<>();
        map.put("page_type", "video_detail");
        map.put("button_type", "download");
        map.put("video_id", String.valueOf(listener.video.video_id));
        map.put("honor_header", String.valueOf(listener.video.honor_header));
        map.put("honor_footer", String.valueOf(listener.video.honor_tail));
        StatUtil.onStringIdEvent("button_click", map);
    }
}
