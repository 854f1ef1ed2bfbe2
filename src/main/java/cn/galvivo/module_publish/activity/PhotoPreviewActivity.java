/*
 * Shows one photo full screen with pinch zoom and a select toggle, and reports selection changes
 * to other screens through EventBus as SelectPhotoAndVideoEvent. The showActivity overloads fill
 * in defaults and end in one that writes the extras initView reads back; selecting the photo posts
 * the event and closes the page, while deselecting posts and stays.
 */
package cn.galvivo.module_publish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.galvivo.basics.mvc.SimpleBaseActivity;
import cn.galvivo.R;
import cn.galvivo.module_publish.model.bean.SelectPhotoAndVideoEvent;
import cn.galvivo.utils.ActivityManagerUtils;

import org.greenrobot.eventbus.EventBus;

import me.panpf.sketch.SketchImageView;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;
import app.util2.ViewClickHelper;

/**
 * 预览大图
 */
public class PhotoPreviewActivity extends SimpleBaseActivity implements View.OnClickListener {
    public static final int SOURCE_FROM_MATTING = 1;
    public static final String PATH = "path";
    public static final String ISSELECTED = "isSelected";
    public static String HIDE_SELECT_BUTTON = "hide_select_Button";

    public boolean hideSelectButton;
    public ImageView selectButton;
    public int sourceFrom = 0;


    /**
     * Defaults fromMatting to 0, which leaves the "source" extra out.
     */
    public static void showActivity(Context context, String path, boolean isSelected,
            boolean displayInTop) {
        showActivity(context, path, isSelected, displayInTop, 0);
    }

    public static void showActivity(Context context, String path, boolean isSelected,
            boolean displayInTop, int fromMatting) {
        showActivity(context, path, isSelected, displayInTop, fromMatting, false);
    }

    /**
     * "source" is written only when fromMatting is positive; initView reads it back with default
     * 0. displayInTop starts the page through ActivityManagerUtils.openInNewTask instead of a
     * plain startActivity.
     */
    public static void showActivity(Context context, String path, boolean isSelected,
            boolean displayInTop, int fromMatting, boolean hideSelectButton) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(ISSELECTED, isSelected);
        intent.putExtra(HIDE_SELECT_BUTTON, hideSelectButton);
        if (fromMatting > 0) {
            intent.putExtra("source", fromMatting);
        }
        if (displayInTop) {
            ActivityManagerUtils.openInNewTask(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_preview_publish;
    }

    @Override
    public void initView2(@Nullable Bundle savedInstanceState) {
        initView();
    }

    public final void closePage() {
        finish();
    }

    public final void toggleSelected() {
        if (selectButton.isSelected()) {
            selectButton.setSelected(false);
            // Deselecting posts false and keeps the page open.
            EventBus.getDefault().post(
                    new SelectPhotoAndVideoEvent("", "photo", false));
        } else {
            // Clicks are disabled before finish so a further tap cannot post a second select event
            // while the page closes.
            selectButton.setClickable(false);
            selectButton.setSelected(true);
            EventBus.getDefault().post(
                    new SelectPhotoAndVideoEvent("", "photo", true));
            finish();
        }
    }

    public final void initView() {
        sourceFrom = getIntent().getIntExtra("source", 0);
        hideSelectButton = getIntent().getBooleanExtra(HIDE_SELECT_BUTTON, false);
        // These literal keys match the PATH and ISSELECTED constants written by showActivity.
        String path = getIntent().getStringExtra("path");
        boolean isSelected = getIntent().getBooleanExtra("isSelected", false);

        findViewById(R.id.img_back).setOnClickListener(this);
        selectButton = findViewById(R.id.img_select);
        selectButton.setSelected(isSelected);
        selectButton.setOnClickListener(this);

        if (hideSelectButton) {
            // GONE also removes the button from layout; it stays bound and keeps its selected
            // state.
            selectButton.setVisibility(View.GONE);
        }

        // Enlarges the select button's touch area beyond its drawn bounds by margins of 8 and 16
        // dp.
        ViewClickHelper.expandTouchArea(selectButton, DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));

        SketchImageView imageView = findViewById(R.id.image_view);
        imageView.setZoomEnabled(true);

        // Loads the photo at a requested 720 by 960 into the zoomable view.
        ImageLoader.loadImageWithSizeAndCrop(this, path, 0, 720, 960, imageView);
    }

    @Override
    public void onBackPressed() {
        // Back press goes through closePage, the same exit as the back icon.
        closePage();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {  //关闭
            closePage();
        } else if (id == R.id.img_select) { //选中
            toggleSelected();
        }
    }
}
