/*
 * Shows a photo sized to fit the screen below the top bar. When the caller asked for a 9:16 or
 * 16:9 picture that the photo does not already match, it adds a pick box so the user can choose
 * the part to keep. The path, pick type and source page are read from the intent, the photo is
 * measured and the view sized, and photoNeedCrop records whether a box was shown. On complete, a
 * crop turns the box position into a rectangle in the photo's own pixels and sends it both as an
 * EventBus event and as the activity result. With no crop it returns only the pick type or, if
 * none was asked, posts selection events; back and cancel log an event and finish.
 */
package cn.galvivo.modules.split_body.activity;

import app.richtext.DisplayUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.split_body.event.SplitBodyStickerChangeBGEvent;
import cn.galvivo.ui.view.ImageViewWithPickBox;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

import navigation.PushJumpHandler;

import analytics2.StatUtil;

/**
 * 选择了照片类型的背景，需要将照片剪成9:16或者16:9的
 */
public class PhotoDetailWithPickBoxActivity extends BaseFullScreenActivity implements View.OnClickListener {

    /**
     * Result extra key for the pick type; the three values below are read from the
     * "video_pick_type" start extra, and updateImageLayout treats any other value like
     * PICK_TYPE_NO_NEED.
     */
    public static final String PICK_TYPE = "pick_type";
    public static final int PICK_TYPE_NO_NEED = 0;
    public static final int PICK_TYPE_9_16 = 1;
    public static final int PICK_TYPE_16_9 = 2;

    /**
     * Request code used by showActivityResult; SELECT_BG_RECT is the result extra that holds the
     * crop rectangle.
     */
    public static final int REQUEST_CODE = 100;
    public static final String SELECT_BG_RECT = "select_bg_rect";
    public ImageViewWithPickBox pickBoxImageView;
    public String photoPath;

    public String fromPage;
    public int pickType = PICK_TYPE_NO_NEED;

    public View containerView;
    /**
     * Displayed size of the photo in screen pixels, set by updateImageLayout and then used to
     * decide whether the photo already has the requested shape.
     */
    public int imageWidth;
    public int imageHeight;
    public String logTag = "PhotoDetailWithPickBox--";
    /**
     * Photo width at index 0 and height at index 1, in the photo's own pixels; loadPhotoSize
     * replaces the whole array.
     */
    public int[] photoSize = new int[2];

    /**
     * True only when a pick box was shown; on complete it selects the branch that sends a crop
     * rectangle.
     */
    public boolean photoNeedCrop;


    /**
     * Sends no from_page extra, so fromPage stays null and, with no pick needed, complete posts
     * the plain photo selection event; startTask is passed on to PushJumpHandler.
     */
    public static void showActivity(Context context, String photoPath, boolean startTask, int pickType) {
        Intent intent = new Intent(context, PhotoDetailWithPickBoxActivity.class);
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("video_pick_type", pickType);
        PushJumpHandler.startActivity(context, intent, startTask);
    }

    public static void showActivityResult(Activity activity, String photoPath, int pickType) {
        showActivityResult(activity, photoPath, pickType, null);
    }

    public static void showActivityResult(Activity activity, String photoPath, int pickType, String fromPage) {
        Intent intent = new Intent(activity, PhotoDetailWithPickBoxActivity.class);
        intent.putExtra("photo_path", photoPath);
        intent.putExtra("video_pick_type", pickType);
        // fromPage is compared on complete with the simple class name of
        // NewPhotoAndVideoSelectActivity3.
        intent.putExtra("from_page", fromPage);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail_with_pickbox);
        // Extras must be read and views found before loadPhoto, because updateImageLayout uses
        // photoPath, pickType, containerView and pickBoxImageView.
        readIntentExtras();
        StatUtil.onEvent(62008013);
        initView();

        loadPhoto();
    }

    public final void cancel() {
        StatUtil.onEvent(62008014);
        finish();
    }

    public final void updateImageLayout() {
        int maxWidth = AppUtil.getScreenWidth(this);
        // The available height is the screen minus the status bar and the top bar's layout height,
        // so the photo fits in the area under the top bar.
        int maxHeight = DisplayUtils.getScreenHeight(this) - StatusBarUtil.getStatusBarHeight(this)
                - containerView.getLayoutParams().height;
        double ratio = 1.0 * photoSize[0] / photoSize[1];
        double fullFit = maxWidth * 1.0 / maxHeight;
        // Whichever side is tighter fills the area. Example: a 1080x2340 screen with an 80 status
        // bar and a 160 top bar gives 1080x2100, fullFit about 0.514; a 3000x4000 photo (0.75) is
        // wider, so width fills: 1080x1440.
        if (fullFit > ratio) {
            //height full fit
            imageHeight = maxHeight;
            imageWidth = (int) (imageHeight * ratio);
        } else {
            //width full fit
            imageWidth = maxWidth;
            imageHeight = (int) (imageWidth / ratio);
        }

        ViewGroup.LayoutParams layoutParams = pickBoxImageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        pickBoxImageView.setLayoutParams(layoutParams);
        pickBoxImageView.setImage(photoPath);

        layoutParams = pickBoxImageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        pickBoxImageView.setLayoutParams(layoutParams);

        // initPickBox gets a visibility flag, 0, and a mode of 1 for 9:16, 2 for 16:9 or -1 when
        // no box is shown.
        if (pickType == PICK_TYPE_NO_NEED) {
            pickBoxImageView.initPickBox(false, 0, -1);
            photoNeedCrop = false;
        } else if (pickType == PICK_TYPE_9_16) {
            // The ratio is taken from the displayed size, and anything within 0.01 of 0.5625
            // counts as already 9:16. Example: 1080x1920 gives 0.5625 and no box; 1080x1440 gives
            // 0.75 and a box.
            double radio = 1.0 * imageWidth / imageHeight;
            boolean pickVisible = Math.abs(radio - 9.0 / 16) > 0.01;
            if (pickVisible) {
                LogUtil.log(logTag, " mVideoPickType = PICK_TYPE_9_16" );
                pickBoxImageView.initPickBox(true, 0, 1);
                photoNeedCrop = true;
            } else {
                photoNeedCrop = false;
                pickBoxImageView.initPickBox(false, 0, -1);
            }
        } else if (pickType == PICK_TYPE_16_9) {
            double radio = 1.0 * imageWidth / imageHeight;
            // Same test against 16/9, about 1.778; a 1920x1080 display needs no box.
            boolean pickVisible = Math.abs(radio - 16.0 / 9) > 0.01;
            if (pickVisible) {
                LogUtil.log(logTag, " mVideoPickType = PICK_TYPE_16_9" );
                pickBoxImageView.initPickBox(true, 0, 2);
                photoNeedCrop = true;
            } else {
                pickBoxImageView.initPickBox(false, 0, -1);
                photoNeedCrop = false;
            }
        } else {
            pickBoxImageView.initPickBox(false, 0,-1);
            photoNeedCrop = false;
        }

    }



    /**
     * Photo-type selection event carrying the rectangle from computeCropRect.
     */
    public final SelectPhotoAndVideoEvent buildSelectEvent() {

        SelectPhotoAndVideoEvent event = new SelectPhotoAndVideoEvent("", "type_photo");


        event.rect = computeCropRect();
        return event;
    }

    /**
     * A full-width box keeps the photo's width and takes height as width divided by the box ratio;
     * otherwise it keeps the height and takes width as height times the ratio. getClipTop is a
     * fraction of the photo's height in the first case and of its width in the second. Example:
     * for a 1600x1200 photo with a 16/9 box, h is about 900, and a clipTop of 0.3 gives y = 360.
     */
    public final CloudRect computeCropRect(){
        CloudRect cropRect = new CloudRect();

        if (pickBoxImageView.isPickBoxFullWidth()) {
            cropRect.w = photoSize[0];
            cropRect.h = (int) ((float) cropRect.w / pickBoxImageView.getPickBoxRatio());
            cropRect.y = (int) (pickBoxImageView.getClipTop() * photoSize[1]);
            // Pulls the rectangle back inside the bottom edge: in the example, 360 + 900 exceeds
            // 1200, so y becomes 300.
            if (cropRect.y + cropRect.h > photoSize[1]) {
                cropRect.y = photoSize[1] - cropRect.h;
            }
            // A rectangle taller than the photo would give a negative y here, and it is raised to
            // 0.
            cropRect.y = (int) Math.max(cropRect.y, 0);
            cropRect.x = 0;
        } else {
            cropRect.h = photoSize[1];
            cropRect.w = (int) ((float) cropRect.h * pickBoxImageView.getPickBoxRatio());
            cropRect.x = (int) (pickBoxImageView.getClipTop() * photoSize[0]);
            // Same clamp on the right edge. Example: with a 0.5625 box on the same photo, w = 675,
            // and a fraction of 0.8 gives x = 1280, moved back to 925.
            if (cropRect.x + cropRect.w > photoSize[0]) {
                cropRect.x = photoSize[0] - cropRect.w;
            }
            cropRect.x = (int) Math.max(cropRect.x, 0);
            cropRect.y = 0;
        }
        LogUtil.log(logTag, "rect = " + cropRect.toString());

        return cropRect;
    }

    public final void loadPhotoSize(String photoPath) {
        photoSize = ImageUtil.INS.computePhotoWidthAndHeight(photoPath);
    }


    public final void readIntentExtras() {
        photoPath = getIntent().getStringExtra("photo_path");
        pickType = getIntent().getIntExtra("video_pick_type", PICK_TYPE_NO_NEED);
        fromPage = getIntent().getStringExtra("from_page");
    }

    public final void loadPhoto() {
        // A null or empty path closes the screen before any measuring or layout.
        if (!ValidationUtils.isStringNotEmpty(photoPath)) {
            finish();
            return;
        }

        loadPhotoSize(photoPath);
        updateImageLayout();
    }


    public final void initView() {
        findViewById(R.id.btn_activity_back).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
        containerView = findViewById(R.id.topbar);
        pickBoxImageView = (ImageViewWithPickBox) findViewById(R.id.pickbox_imageview);
    }

    @Override
    public void onBackPressed() {

        cancel();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_back://取消
                cancel();
                break;
            case R.id.tv_complete://完成
                StatUtil.onEvent(62008015);
                LogUtil.log(logTag , "tv_complete, mPhotoNeedCrop = " + photoNeedCrop);
                // A shown pick box sends the rectangle twice: in the event, and as SELECT_BG_RECT
                // in the result together with the pick type. Each call to computeCropRect reads
                // the same pick box state.
                if (photoNeedCrop) {
                    EventBus.getDefault().post(buildSelectEvent());
                    Intent intent = new Intent();
                    intent.putExtra(SELECT_BG_RECT, (Serializable) computeCropRect());
                    intent.putExtra(PICK_TYPE, pickType);
                    setResult(Activity.RESULT_OK, intent);
                } else if (pickType != PICK_TYPE_NO_NEED) {
                    Intent intent = new Intent();
                    intent.putExtra(PICK_TYPE, pickType);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    // No pick type was asked for, so no result is set, and what gets posted
                    // depends on which page opened this screen.
                    if (NewPhotoAndVideoSelectActivity3.class.getSimpleName().equals(fromPage)) {
                        EventBus.getDefault().post(new SplitBodyStickerChangeBGEvent());
                        EventBus.getDefault().post(new FinishActivityEvent("finish_new_photo_and_video"));
                    } else {
                        EventBus.getDefault().post(new SelectPhotoAndVideoEvent("", "type_photo"));
                    }

                }
                // Every complete path closes the screen after posting and setting its result.
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
