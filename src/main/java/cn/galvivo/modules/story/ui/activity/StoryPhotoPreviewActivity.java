/*
 * Previews a local photo before it is added to a story. showActivity packs the path and flags into
 * the intent. onCreate loads the file, mirroring front-camera shots, and wires the two buttons.
 * Reselect just closes the page. Use posts a StoryResEvent on the default EventBus, carrying a
 * photo StoryItem with the path, and then closes the page.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryPhoto;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import navigation.PushJumpHandler;

/**
 * One photo full size before it goes into the story: 使用 sends it as a photo item (StoryResEvent,
 * which closes the picker, the camera and the picture search behind it), 重选 goes back.
 */
public class StoryPhotoPreviewActivity extends BaseActivity {
    public static final String PHOTOPATH = "photo_path";
    public static final String FRONT = "front";
    public static final String CAMERA = "camera";

    /**
     * With withAd the intent is launched through PushJumpHandler.launchIntent; otherwise it is
     * started directly.
     */
    public static void showActivity(Context context, String photoPath, boolean isFront, boolean isCamera, boolean withAd) {
        Intent intent = new Intent(context, StoryPhotoPreviewActivity.class);
        intent.putExtra(PHOTOPATH, photoPath);
        intent.putExtra(FRONT, isFront);
        intent.putExtra(CAMERA, isCamera);
        if (withAd) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Kept from the intent so the use button can put the same path into the item.
     */
    private String photoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_photo_preview_activity);
        photoPath = getIntent().getStringExtra(PHOTOPATH);
        ImageView photoView = findViewById(R.id.iv_story_photo);
        // A front-camera shot is shown mirrored, as the camera showed it.
        if (getIntent().getBooleanExtra(FRONT, false)) {
            // Only the view is flipped; the item still points at the file exactly as saved.
            photoView.setScaleX(-1f);
        }
        ImageLoader.loadLocalFile(getApplicationContext(), photoPath, 0, photoView);
        findViewById(R.id.tv_story_photo_reselect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_story_photo_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item, not the event's constructor argument, carries the photo: type
                // "phototype" and a StoryPhoto holding only the local path.
                StoryResEvent event = new StoryResEvent("");
                StoryItem item = new StoryItem();
                item.type = "phototype";
                item.storyPhoto = new StoryPhoto();
                item.storyPhoto.localPath = photoPath;
                event.storyItem = item;
                // The event is posted before this page finishes, so the choice reaches the event's
                // subscribers and not a result of this activity.
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
}
