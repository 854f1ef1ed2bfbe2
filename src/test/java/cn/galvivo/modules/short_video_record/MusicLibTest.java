/*
 * Checks the recorder's music library and its search screen against a freshly started
 * BackendStandIn. Each test builds the activity, polls the main looper until the adapter's data
 * reaches the expected size, then reads a bound title through titleAt, which forces a layout so
 * the view holder exists. The paging test appends one song straight to the adapter and records
 * which change notifications the adapter sends.
 */
package cn.galvivo.modules.short_video_record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.BackendStandIn;

/** The recorder's music library lists the server's songs, a next page below them; its search finds a song by name. */
@RunWith(RobolectricTestRunner.class)
public class MusicLibTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        // The Retrofit client is initialised after all four URLs point at the backend.
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes 400 polls of 50 ms, about 20 s, draining the main looper between checks; a
        // condition still false then fails through assertTrue.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String titleAt(RecyclerView list, int i) {
        // Without measure and layout, findViewHolderForAdapterPosition returns null for unbound
        // rows. The 1080 x 1920 box must be tall enough for position i to be laid out, or the call
        // below throws a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.music_title)).getText().toString();
    }

    @Test
    public void musicLibraryListsTheServersSongs_searchFindsByName() throws Exception {
        ShortVideoRecordMusicLibActivity lib = Robolectric.buildActivity(ShortVideoRecordMusicLibActivity.class).setup().get();
        // The first load gives three songs, the first of them 春日小调.
        waitFor(() -> lib.adapter.getData().size() == 3);
        assertEquals("春日小调", titleAt(lib.recyclerView, 0));

        ShortVideoRecordSearchMusicActivity search = Robolectric.buildActivity(ShortVideoRecordSearchMusicActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.sv_music_lib_title_bar_edit_text_search)).setText("湖边");
        // Called directly with the query already in the field, without going through a keyboard
        // action.
        search.searchMusic(false);
        waitFor(() -> search.adapter.getData().size() == 1);
        assertEquals("湖边晚风", titleAt(search.recyclerView, 0));
    }

    @Test
    public void aNextPageOfSongsIsInsertedBelowTheShownOnes() throws Exception {
        ShortVideoRecordMusicLibActivity lib = Robolectric.buildActivity(ShortVideoRecordMusicLibActivity.class).setup().get();
        waitFor(() -> lib.adapter.getData().size() == 3);
        List<String> told = new ArrayList<>();
        // Registered after the first page is in, so only the append's notifications are recorded.
        lib.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start + "+" + count);
            }
        });
        MusicNetBeanResponse.MusicBean song = new MusicNetBeanResponse.MusicBean();
        song.name = "晚风轻唱";
        lib.adapter.appendMusic(Collections.singletonList(song));
        // Exactly one insertion at position 3 with count 1 and no range change: appending below
        // the three shown songs must not rebind them.
        assertEquals(Collections.singletonList("inserted 3+1"), told);
        assertEquals("晚风轻唱", titleAt(lib.recyclerView, 3));
    }

    @Test
    public void aSearchWithNoSongsClearsTheEarlierResults() throws Exception {
        ShortVideoRecordSearchMusicActivity search = Robolectric.buildActivity(ShortVideoRecordSearchMusicActivity.class).setup().get();
        TextView field = search.findViewById(R.id.sv_music_lib_title_bar_edit_text_search);
        field.setText("湖边");
        search.searchMusic(false);
        waitFor(() -> search.adapter.getData().size() == 1);
        // A second search with a name the server has no song for.
        field.setText("没有这首歌");
        search.searchMusic(false);
        waitFor(() -> search.emptyLayout.getVisibility() == android.view.View.VISIBLE);
        // The empty layout shows and the earlier hit is gone, so an empty response clears the list
        // rather than keeping the old rows.
        assertEquals(0, search.adapter.getData().size());
    }
}
