package cn.galvivo.modules.album_new.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.BackendStandIn;

/** The album's MV music picker lists the server's songs; a song picked and confirmed becomes the album's MV music. */
@RunWith(RobolectricTestRunner.class)
public class MvMusicPickTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        FreshDatabase.reset();  // the picker keeps its history in this test's own database
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        MediaSingleInstance.INSTANCE.mvMusicBean = null;
        MediaSingleInstance.INSTANCE.isMvMusic = false;
        backend.stop();
        FreshDatabase.reset();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView.ViewHolder rowAt(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void pickingASongMakesItTheAlbumsMvMusic() throws Exception {
        // As the album editor's music page (StudioMusicFragment) opens it: the album, its cache id, no topic.
        Intent intent = new Intent();
        intent.putExtra("category", MvMusicSelectActivity.CATEGORY_ALBUM);
        intent.putExtra("template_id", "album-1");
        ActivityController<MvMusicSelectActivity> controller =
                Robolectric.buildActivity(MvMusicSelectActivity.class, intent).setup();
        MvMusicSelectActivity picker = controller.get();
        // Nothing picked yet: 完成 is hidden.
        assertEquals(View.INVISIBLE, picker.topBar.getRightBtn().getVisibility());
        waitFor(() -> picker.selectFragment.adapter != null && picker.selectFragment.adapter.getAdapterItemCount() == 3);
        RecyclerView list = picker.selectFragment.getView().findViewById(R.id.music_select_list);
        // The header (search bar, categories) takes the first row.
        RecyclerView.ViewHolder row = rowAt(list, 1);
        assertEquals("春日小调", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());

        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowAt(list, 1).itemView.findViewById(R.id.iv_music_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("春日小调", picker.selectedMusic.name);
        assertEquals(View.VISIBLE, picker.musicInfoView.getVisibility());
        assertEquals("春日小调", picker.musicNameView.getText().toString());

        picker.topBar.getRightBtn().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("春日小调", MediaSingleInstance.INSTANCE.mvMusicBean.name);
        assertTrue(MediaSingleInstance.INSTANCE.isMvMusic);
        assertEquals(MvMusicSelectActivity.RESULT_CODE, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
