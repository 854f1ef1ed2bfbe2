/*
 * Gallery for picking a photo to repair, adding analytics events to the base gallery's click
 * hooks. A click on the top bar's right button converts the selected photos to JPEG. When
 * conversion completes, the first selection opens in the second repair screen if the page is
 * "photo_spring_2021", and in the border-choosing screen for any other page. The two showActivity
 * overloads differ only in whether they pass the page extra.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.galvivo.bean.VideoMakeEventBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.ui.activity.PhotoGalleryActivity;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import app.stat.DataStatUtil;
import analytics2.StatUtil;
import callback.ProcessCallback;

public class OldPhotoGalleryActivity extends PhotoGalleryActivity {

    /**
     * Passes no page extra, so navigateToRepair takes the border-choosing path.
     */
    public static void showActivity(Context context, int max, String place) {
        Intent intent = new Intent(context, OldPhotoGalleryActivity.class);
        intent.putExtra("max_value", max);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    /**
     * oldPhoto goes into the "page" extra that navigateToRepair compares.
     */
    public static void showActivity(Context context, String oldPhoto, int max, String place) {
        Intent intent = new Intent(context, OldPhotoGalleryActivity.class);
        intent.putExtra("max_value", max);
        intent.putExtra("page", oldPhoto);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    @Override
    public void singlePhotoClick() {
        StatUtil.onEvent(61022009);
    }

    @Override
    public void topBarLeftClick() {
        super.topBarLeftClick();
        StatUtil.onEvent(61022010);
    }

    @Override
    public void topBarRightClick() {
        // An empty selection shows a prompt, while the events below still fire and the non-empty
        // check skips conversion.
        if (selectedList.size() < 1) {
            ToastUtils2.showShortToast("请选择一张照片修复");
        }
        StatUtil.onEvent(61022011);
        VideoMakeEventBean videoMakeEventBean = new VideoMakeEventBean();
        videoMakeEventBean.setPlace(place);
        videoMakeEventBean.setVideo_type("old_photo");
        DataStatUtil.onDataFinderVideoMakeEvent("photo_chose_next_click", videoMakeEventBean);
        if (ValidationUtils.isCollectionNotEmpty(selectedList)) {//转码
            // After conversion, only the first selected item's imagePath is used.
            MediaThumbUtil.convertPhotosToJpeg(selectedList, new ProcessCallback() {
                @Override
                public void onComplete() {
                    navigateToRepair(((MediaInfo) selectedList.get(0)).imagePath);
                }
            });
        }
    }

    /**
     * Only an exact "photo_spring_2021" page builds a task request with the file hash and current
     * type; any other page, including an empty one, goes to border choosing with the default
     * source type.
     */
    public final void navigateToRepair(String filePath) {
        if (!TextUtils.isEmpty(page) && page.equals("photo_spring_2021")) {
            OldPhotoRepairActivity2.showActivity(this, new PhotoTaskCreateReqBean(
                    filePath, HashUtil.fileHash(filePath),
                    "photo_spring_2021",
                    OldPhotoDialogs.currentType + "",
                    OldPhotoDialogs.defaultSourceType));
        } else {
            OldPhotoChooseBorderActivity.showActivity(this, filePath, OldPhotoDialogs.defaultSourceType, place);
        }
    }
}
