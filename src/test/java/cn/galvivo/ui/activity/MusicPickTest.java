/*
 * Drives MultiMusicNewActivity in three cases against a fresh local database and its own
 * BackendStandIn. The first picks a listed online song in video mode, and the second confirms an
 * unchanged template song in album mode. The third signs in, publishes an audio material, then
 * reads the 素材 tab. The database is reset both before and after each test, and the server is
 * started and stopped per test. waitFor alternates 50 ms sleeps with main-looper idles because
 * lists load asynchronously. The picker's and fragments' fields are read directly, so renaming
 * them breaks these tests.
 */
package cn.galvivo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.ui.fragment.MusicNetFragment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.BackendStandIn;

/** The music picker lists the server's songs; choosing one adds it to the picked songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        FreshDatabase.reset();  // the picker reads its history from this test's own database
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        // Reset again after the server stops, so whatever this test wrote is gone before the next
        // one.
        FreshDatabase.reset();
    }

    /**
     * Up to 400 rounds of 50 ms, about 20 s, before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs on both axes; the layout then gives the list a fixed
     * 1080 by 1920 box so holders get bound.
     */
    private static RecyclerView.ViewHolder rowAt(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void pickingASongFromTheMusicLibraryAddsIt() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("type", MultiMusicNewActivity.VIDEOTYPE);
        intent.putParcelableArrayListExtra("select_audios", new ArrayList<>());
        ActivityController<MultiMusicNewActivity> controller =
                Robolectric.buildActivity(MultiMusicNewActivity.class, intent).setup();
        MultiMusicNewActivity picker = controller.get();
        // The online list fragment sits at index selectNet in the picker's fragments list.
        MusicNetFragment net = (MusicNetFragment) picker.fragments.get(MultiMusicNewActivity.selectNet);
        // Waits until the adapter reports three songs loaded from the server.
        waitFor(() -> net.adapter.getAdapterItemCount() == 3);
        RecyclerView list = net.getView().findViewById(R.id.music_select_list);
        // The header (categories) takes the first row.
        RecyclerView.ViewHolder row = rowAt(list, 1);
        assertEquals("春日小调", ((TextView) row.itemView.findViewById(R.id.musicnet_name)).getText().toString());

        // The row tap comes before the action tap, each followed by an idle so its posted work
        // runs; the holder is fetched again because the first click can rebind it.
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowAt(list, 1).itemView.findViewById(R.id.musicnet_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the action tap the song is in selectedAudios, the confirm button is marked
        // selected and the duration bar is visible.
        assertEquals(1, picker.selectedAudios.size());
        assertEquals("春日小调", picker.selectedAudios.get(0).name);
        assertTrue(picker.confirmButton.isSelected());
        assertEquals(android.view.View.VISIBLE, picker.durationContainer.getVisibility());
    }

    @Test
    public void confirmingTheAlbumsUnchangedPresetSongKeepsItsTemplate() throws Exception {
        // INSTANCE is a shared singleton, so it is cleared both before and after this test to keep
        // its state from reaching other tests.
        cn.galvivo.modules.album_new.model.bean.MediaSingleInstance album = cn.galvivo.modules.album_new.model.bean.MediaSingleInstance.INSTANCE;
        album.clearCache();
        album.mvTemplateId = "t1";  // the template's song comes with it
        cn.galvivo.bean.MusicNetBeanResponse.MusicBean song = new cn.galvivo.bean.MusicNetBeanResponse.MusicBean();
        song.name = "春日小调";
        song.audio_path = "music/spring.mp3";
        song.duration = 30;
        ArrayList<cn.galvivo.bean.MusicNetBeanResponse.MusicBean> songs = new ArrayList<>();
        songs.add(song);
        // In album mode the song is passed as the already-picked list, so confirming happens with
        // nothing changed.
        Intent intent = new Intent().putExtra("type", MultiMusicNewActivity.ALBUMTYPE).putParcelableArrayListExtra("select_audios", songs);
        MultiMusicNewActivity picker = Robolectric.buildActivity(MultiMusicNewActivity.class, intent).setup().get();
        picker.confirmButton.performClick();
        // Confirming without changes sets useTemplateInnerMv and leaves mvTemplateId at t1.
        assertTrue(album.useTemplateInnerMv);
        assertEquals("t1", album.mvTemplateId);
        album.clearCache();
    }

    @Test
    public void theMaterialTabListsTheMusicPublishedToTheSquare() throws Exception {
        String base = backend.baseUrl();
        cn.galvivo.application.ActManager.setFromStart(true);
        // The same phone-code sign-in used elsewhere: request a code, read it back from the
        // server, verify to get a token, then log in with it.
        cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new org.json.JSONObject().put("phone", "13800000002"));
        org.json.JSONObject verified = cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new org.json.JSONObject().put("phone", "13800000002").put("code", backend.lastCodeSentTo("13800000002")));
        cn.galvivo.net.ServerApi.loginByPhoneCode("13800000002", verified.getJSONObject("data").getString("token"));
        // Stores three bytes under the exact path the publish request below names.
        server.UploadEndpoints.keep("material/audio/wind.m4a", new byte[]{1, 2, 3});
        // Publishes a work titled 湖边晚风 whose single material points at the stored path; the 广场 tab
        // is expected to list it first.
        cn.galvivo.net.ServerHandler.postJsonObject(base + "/workroom/material/publish", new org.json.JSONObject().put("title", "湖边晚风")
                .put("materials", new org.json.JSONArray().put(new org.json.JSONObject().put("kind", 2).put("path", "material/audio/wind.m4a").put("etag", "w1"))));

        Intent intent = new Intent().putExtra("type", MultiMusicNewActivity.VIDEOTYPE).putParcelableArrayListExtra("select_audios", new ArrayList<>());
        MultiMusicNewActivity picker = Robolectric.buildActivity(MultiMusicNewActivity.class, intent).setup().get();
        // The tab is tapped before the fragment at index selectMaterial is read.
        picker.findViewById(R.id.material_tab).performClick();  // 素材
        cn.galvivo.ui.fragment.MusicMaterialFragment tabs = (cn.galvivo.ui.fragment.MusicMaterialFragment) picker.fragments.get(MultiMusicNewActivity.selectMaterial);
        // Waits for both tabs and a non-empty first-tab list, checking for null first because the
        // list may not exist until loading ends.
        waitFor(() -> tabs.tabLayout.getTabCount() == 2 && tabs.fragmentList.get(0).adapter.getMusicList() != null
                && !tabs.fragmentList.get(0).adapter.getMusicList().isEmpty());
        assertEquals("广场", tabs.tabLayout.getTabAt(0).getText().toString());
        assertEquals("收藏", tabs.tabLayout.getTabAt(1).getText().toString());
        assertEquals("湖边晚风", tabs.fragmentList.get(0).adapter.getMusicList().get(0).name);
    }
}
