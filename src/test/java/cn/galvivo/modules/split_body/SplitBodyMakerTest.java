package cn.galvivo.modules.split_body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.activity.SplitBodyMainEditActivity;
import cn.galvivo.modules.split_body.activity.SplitBodySelectLogoActivity;
import cn.galvivo.modules.split_body.activity.SplitBodyShareActivity;
import cn.galvivo.modules.split_body.activity.SplitbodyCreateVideoActivity;
import cn.galvivo.modules.split_body.fragment.NewPhotoAndVideoSelectFragment3;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.story.StoryMakerTest;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.CommonShareActivity;

/**
 * The split-body maker from its photo selection: a device photo picked and 下一步 uploads it, the
 * stand-in cuts the body out, and the cut-out (clear around the body) goes on to the body edit, whose
 * 导出 has the video made and opens the share screen, whose 返回 dialog's 保存并发布 publishes it. The
 * cover frame screen of a video it cannot read takes scrubs, 保存 and back.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplitBodyMakerTest {

    @Before
    public void start() throws Exception {
        new StoryMakerTest().start();  // the stand-in, and two photos in the device's media store
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // the cut-out is polled each second
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPickerShownAgainListsEachPhotoOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoAndVideoSelectActivity3.class).putExtra("template_id", "2100");
        ActivityController<NewPhotoAndVideoSelectActivity3> controller = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity3.class, intent).setup().visible();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        await(() -> grid.getAdapter().getItemCount() == 3);
        NewPhotoAndVideoSelectFragment3 all = (NewPhotoAndVideoSelectFragment3) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewPhotoAndVideoSelectFragment3 && ((NewPhotoAndVideoSelectFragment3) f).recyclerView == grid).findFirst().get();
        all.dataLoaded = false;
        controller.pause().resume();  // back from another screen: the page loads its media again
        await(() -> all.dataLoaded);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aPickedPhotoIsCutOutEditedAndMade() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoAndVideoSelectActivity3.class).putExtra("template_id", "2100");
        NewPhotoAndVideoSelectActivity3 page = Robolectric.buildActivity(NewPhotoAndVideoSelectActivity3.class, intent).setup().visible().get();
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        await(() -> grid.getAdapter().getItemCount() == 3);  // a day's header and its two photos
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(1).findViewById(R.id.root_view).performClick();
        page.findViewById(R.id.select_bt_next).performClick();

        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(SplitBodyMainEditActivity.class.getName(), edit.getComponent().getClassName());
        Bitmap body = BitmapFactory.decodeFile(SplitBodySingleManager.INS.mBodyPhotoPath);
        assertNotNull(body);
        assertEquals(600, SplitBodySingleManager.INS.mBodyPhotoWidth);
        assertEquals(0, body.getPixel(0, 0) >>> 24);  // clear outside the body
        assertEquals(0xFF, body.getPixel(300, 200) >>> 24);
        // the body edit (its preview draws nothing here); 导出 asks which definition, the stand-in makes the video in the
        // cloud from what is sent, and the share screen follows
        SplitBodyMainEditActivity editor = Robolectric.buildActivity(SplitBodyMainEditActivity.class, edit).setup().visible().get();
        editor.findViewById(R.id.studio_share_btn).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent making = shadowOf(editor).getNextStartedActivity();
        assertEquals(SplitbodyCreateVideoActivity.class.getName(), making.getComponent().getClassName());
        SplitbodyCreateVideoActivity create = Robolectric.buildActivity(SplitbodyCreateVideoActivity.class, making).setup().visible().get();
        await(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent shareIntent = shadowOf(create).getNextStartedActivity();
        assertEquals(SplitBodyShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertTrue(create.isFinishing());

        // Back asks whether to leave the unpublished work; 保存并发布 uploads the cover (the cloud holds the
        // video) and publishes it, which then heads one's works
        SplitBodyShareActivity share = Robolectric.buildActivity(SplitBodyShareActivity.class, shareIntent).setup().visible().get();
        ((android.widget.EditText) share.findViewById(R.id.descriptionInput)).setText("和自己合影");
        shadowOf(Looper.getMainLooper()).idle();
        share.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_publish).performClick();
        await(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertEquals(CommonShareActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        JSONObject work = ServerApi.getUserVideoList(null, 20, ServerHandler.getCurrentUserId()).get(0).getTarget();
        assertEquals("和自己合影", ServerApi.getVideoDetail(work.optInt("id")).getName());
    }

    @Test
    public void aNewEditKeepsTheUsersIdAndToken() {
        app.config2.AppConfig.INSTANCE.setUserId("1001");
        app.config2.AppConfig.INSTANCE.setToken("token-1001");
        SplitBodySingleManager.INS.clear();  // as the make screen's 一键抠图 does
        assertEquals("1001", app.config2.AppConfig.INSTANCE.getUserId());
        assertEquals("token-1001", app.config2.AppConfig.INSTANCE.getToken());
    }

    @Test
    public void theFrameScreenOfAnUnreadableVideoTakesScrubsSaveAndBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitBodySelectLogoActivity.class)
                .putExtra("video_path", RuntimeEnvironment.getApplication().getCacheDir() + "/none.mp4");
        SplitBodySelectLogoActivity screen = Robolectric.buildActivity(SplitBodySelectLogoActivity.class, intent).setup().visible().get();
        assertFalse(screen.progressDialog.isShowing());
        View handle = screen.logoSelectView.previewImage;
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 10, 0));
        screen.topBar.getRightBtn().performClick();
        screen.topBar.getLeftBtn().performClick();
        assertTrue(screen.isFinishing());
    }
}
