/*
 * Drives the slide material library against the seed materials of a fresh BackendStandIn server,
 * with a fresh database and a new temp directory as the external directory for each test. Screens
 * start through their showActivity helpers from a bare activity and are built visible from the
 * recorded intent. The tests then reach into fragment and adapter fields to wait for loaded items
 * and to click rows. Adding a material downloads it under material/ named by its id and records it
 * in selectedConfs, which back returns as a result. Adds over the limit and clips that are too
 * short show toasts instead.
 */
package cn.galvivo.ui.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.server.bean.film.Normal;
import server.BackendStandIn;

/**
 * The slide material library over the backend stand-in's seed materials: its 推荐 page's categories
 * and hot words, a category's sub-categories and their materials, the 素材 page's materials, adding
 * one (downloaded, handed back to the caller), and a clip under 3 seconds refused.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MaterialLibraryTest {
    /**
     * Started fresh for each test and stopped after it.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        cn.galvivo.login.FreshDatabase.reset();  // the materials are kept now: no DAO of an earlier test's closed database
        ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        // A new temp directory keeps downloaded files from earlier tests out; the trailing slash
        // is needed because paths such as material/9101.mp4 are appended to it.
        AppConfig.externalDir = Files.createTempDirectory("material").toFile().getPath() + "/";
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 polls 50 ms apart (about 10 seconds); idleFor also moves the looper clock by
        // 50 ms, so delayed posts run as well as immediate ones.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        // The toast uses a custom view, and its text is read from tv_toast; this throws if no
        // toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // AT_MOST 4000 lets the list grow tall enough to lay out several rows; a position that is
        // not laid out gives a null holder and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MaterialActivity openLibrary() {
        return openLibrary(0);
    }

    private MaterialActivity openLibrary(int max) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialActivity.showActivity(from, "test", max, false);
        Intent start = shadowOf(from).getNextStartedActivity();
        // visible() attaches the window, so the fragments' views are laid out and can be clicked.
        return Robolectric.buildActivity(MaterialActivity.class, start).setup().visible().get();
    }

    @Test
    public void categoriesLeadToASubCategorysMaterials() throws Exception {
        MaterialActivity library = openLibrary();
        View page = library.recommendFragment.getView();
        RecyclerView cats = page.findViewById(R.id.recyclerView);
        ViewGroup hotWords = page.findViewById(R.id.flowLayout);
        // The recommend page's seed data gives two categories and three hot words.
        await(() -> cats.getAdapter().getItemCount() == 2);
        assertEquals(3, hotWords.getChildCount());
        assertEquals("花开", ((TextView) hotWords.getChildAt(0)).getText().toString());

        View scenery = row(cats, 0);
        assertEquals("风景", ((TextView) scenery.findViewById(R.id.nameView)).getText().toString());
        // Clicking a category's container starts the sub-category screen, which only exists as a
        // recorded intent until it is built.
        scenery.findViewById(R.id.container).performClick();
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(MaterialSubCatActivity.class.getName(), next.getComponent().getClassName());

        MaterialSubCatActivity subCats = Robolectric.buildActivity(MaterialSubCatActivity.class, next).setup().visible().get();
        RecyclerView chips = subCats.findViewById(R.id.recyclerView);
        await(() -> chips.getAdapter().getItemCount() == 3);  // 山水, 星空, 更多: 海边 waits behind 更多
        MaterialFragment materials = (MaterialFragment) subCats.getSupportFragmentManager().getFragments().get(0);
        // The first fragment on the sub-category screen lists the selected sub-category's
        // materials.
        await(() -> materials.adapter.getAdapterItemCount() == 1);
        assertEquals("山间花开", materials.adapter.materials.get(0).getName());
    }

    @Test
    public void addingAMaterialHandsItBack() throws Exception {
        MaterialActivity library = openLibrary();
        library.findViewById(R.id.material_local_tab).performClick();
        // The tab click switches the library to materialFragment, whose adapter loads three seed
        // materials.
        MaterialFragment materials = library.materialFragment;
        await(() -> materials.adapter.getAdapterItemCount() == 3);

        row(materials.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        // selectedConfs is filled only after the download finishes, so the test polls for it.
        await(() -> library.selectedConfs != null && library.selectedConfs.size() == 1);
        assertEquals("添加成功", toast());
        // The downloaded file is named after the material's id.
        assertTrue(new java.io.File(AppConfig.externalDir + "material/9101.mp4").exists());

        // Back finishes with RESULT_OK and returns the selection as the serializable SELECT_CONFS
        // extra.
        library.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<Normal> confs = (ArrayList<Normal>) shadowOf(library).getResultIntent()
                .getSerializableExtra(MaterialActivity.SELECT_CONFS);
        assertEquals(1, confs.size());
    }

    @Test
    public void aClipUnderThreeSecondsIsRefused() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A search for this word gives exactly one material, the short clip.
        MaterialSearchActivity.showActivity(from, false, "海边");
        Intent start = shadowOf(from).getNextStartedActivity();
        MaterialSearchActivity search = Robolectric.buildActivity(MaterialSearchActivity.class, start).setup().visible().get();
        MaterialFragment results = (MaterialFragment) search.getSupportFragmentManager().getFragments().get(0);
        await(() -> results.adapter.getAdapterItemCount() == 1);

        row(results.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        assertEquals("暂不支持3秒内的素材", toast());
        // A refused clip is never downloaded, so its file stays absent.
        assertTrue(!new java.io.File(AppConfig.externalDir + "material/9103.mp4").exists());
    }

    @Test
    public void aLibraryOfOneKeepsTheFirstMaterialOnly() throws Exception {
        // A max of 1 caps the selection at one material.
        MaterialActivity library = openLibrary(1);
        library.findViewById(R.id.material_local_tab).performClick();
        MaterialFragment materials = library.materialFragment;
        await(() -> materials.adapter.getAdapterItemCount() == 3);

        row(materials.recyclerView, 0).findViewById(R.id.btn_action).performClick();
        await(() -> library.selectedConfs != null && library.selectedConfs.size() == 1);
        // The second add still downloads its file before the limit toast appears, yet the
        // selection stays at one.
        row(materials.recyclerView, 1).findViewById(R.id.btn_action).performClick();
        await(() -> new java.io.File(AppConfig.externalDir + "material/9102.mp4").exists()
                && "最多能选择1个素材哦！".equals(toast()));
        assertEquals(1, library.selectedConfs.size());
    }

    @Test
    public void collectingFromThePreviewIsKeptByTheServer() throws Exception {
        String phone = "13800000009";
        String base = backend.baseUrl();
        // Signs in inline through the same phone-code flow, since collecting needs a logged-in
        // user.
        cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new org.json.JSONObject().put("phone", phone));
        org.json.JSONObject verified = cn.galvivo.net.ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new org.json.JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        cn.galvivo.net.ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));

        MaterialActivity library = openLibrary();
        library.findViewById(R.id.material_local_tab).performClick();
        MaterialFragment materials = library.materialFragment;
        await(() -> materials.adapter.getAdapterItemCount() == 3);
        // Tapping a row's item layout opens a preview dialog, kept in the adapter's dialog and
        // dialogView fields.
        row(materials.recyclerView, 1).findViewById(R.id.item_layout).performClick();
        View preview = materials.adapter.dialogView;
        assertTrue(materials.adapter.dialog.isShowing());
        assertEquals("银河星空", ((TextView) preview.findViewById(R.id.tv_preview_title)).getText().toString());

        preview.findViewById(R.id.btn_fav).performClick();
        TextView fav = preview.findViewById(R.id.tv_fav);
        // Waits until the favourite label changes, which happens once the server has answered.
        await(() -> "已收藏".equals(fav.getText().toString()));
        // Fetches the recommended list again straight from the API with a synchronous execute, so
        // the faved flags come from the server: set for the previewed material only.
        cn.galvivo.bean.MaterialBeanResponse again = api.ApiClient.getInstance().getApiService()
                .getRecommendedMaterials(null, 20).execute().body();
        assertTrue(again.material_list.get(1).faved);
        assertTrue(!again.material_list.get(0).faved);
    }
}
