/*
 * Checks Make4Activity, the make screen that the main page's publish tab starts, against a fresh
 * BackendStandIn server in each test. Each test waits until the grid and icon lists each hold two
 * entries from the server's answer. It then taps entries through tap(), which lays out a list,
 * clicks a row, and returns the class of the next started activity or null. The taps must reach
 * the album, short film and split body pickers. The old-photo icon sends a signed-out user to the
 * sign-in page but shows a bottom sheet to a signed-in one. One test fills the grid with thirty
 * local entries and checks the rows left on screen after scrolling. The last test builds the
 * old-photo sheet directly to check its detail text.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.GridItem;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.adapter.GridItemAdapter;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.ui.activity.MainActivity;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The publish tab opens the make screen Make4Activity, which shows the entries the
 * server gives for it (the stand-in's studio_entrance: four grid entries, three icon entries), and
 * each entry's tap follows its route to the maker it names.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeScreenTest {

    /**
     * One server per test, started in startServer and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        // No one is signed in at the start, which the old-photo tap in
        // eachMakeEntryOpensTheMakerItsRouteNames depends on to reach the sign-in page.
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 800 times every 25 ms, about 20 seconds, idling the main looper between
        // checks.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void thePublishTabOpensTheMakeScreenWithTheServersEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The publish tab starts the make screen, and the test rebuilds Make4Activity from that
        // recorded intent.
        main.findViewById(R.id.tab_publish).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Make4Activity.class.getName(), opened.getComponent().getClassName());

        Make4Activity screen = Robolectric.buildActivity(Make4Activity.class, opened).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_grid);
        RecyclerView icons = screen.findViewById(R.id.rv_icon);
        // Both lists fill from the server's answer, so the test waits until each holds two items.
        await(() -> grid.getAdapter().getItemCount() == 2 && icons.getAdapter().getItemCount() == 2);
        // measure(0, 0) is an UNSPECIFIED spec; the layout to 1080x1920 is what creates the child
        // views read below.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView first = grid.getChildAt(0).findViewById(R.id.name_text);
        assertEquals("做相册", first.getText().toString());
        // The entries come from GET /cv_video/workroom/plus_info, which must appear in the
        // server's request log.
        assertTrue(server.requests().contains("GET /cv_video/workroom/plus_info"));
        // Finishes the main page this test built.
        main.finish();
    }

    @Test
    public void aLongGridScrolledDownShowsEveryLaterEntryInTheNarrowStyle() throws Exception {
        Make4Activity screen = Robolectric.buildActivity(Make4Activity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_grid);
        await(() -> grid.getAdapter().getItemCount() == 2);
        List<GridItem> entries = new ArrayList<>();
        // Thirty entries, named entry0 to entry29, replace the server's two through setList.
        for (int i = 0; i < 30; i++) entries.add(new GridItem("", "entry" + i, "入口" + i, null));
        ((GridItemAdapter) grid.getAdapter()).setList(entries);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 600);
        // Twenty scrolls of 100 px move the grid down by up to 2000 px inside a 600 px frame, so
        // position 0 should be off screen.
        for (int i = 0; i < 20; i++) grid.scrollBy(0, 100);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Every row still laid out must come after position 0 and be a vertical LinearLayout;
            // position 0 is excluded from this check.
            assertTrue(grid.getChildAdapterPosition(row) > 0);
            assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row).getOrientation());
        }
    }

    /** Taps the entry at position in list and answers the screen it started. */
    private static String tap(Make4Activity screen, RecyclerView list, int position) {
        // Lays out the list on each call so its children exist. position indexes the laid-out
        // children, which match adapter positions only while the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(position).performClick();
        // Idles so work posted by the click runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Returns null when the tap started no activity, for example when it shows a dialog
        // instead.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachMakeEntryOpensTheMakerItsRouteNames() throws Exception {
        // Storage permissions are granted so the picker routes pass their permission checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Make4Activity screen = Robolectric.buildActivity(Make4Activity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rv_grid);
        RecyclerView icons = screen.findViewById(R.id.rv_icon);
        await(() -> grid.getAdapter().getItemCount() == 2 && icons.getAdapter().getItemCount() == 2);

        // Grid position 0 goes to the album picker and position 1 to the short film picker; icon
        // position 1 goes to the split body picker.
        assertEquals(NewPhotoAndVideoSelectActivity.class.getName(), tap(screen, grid, 0));
        assertEquals(NewPhotoAndVideoSelectActivity2.class.getName(), tap(screen, grid, 1));
        assertEquals(NewPhotoAndVideoSelectActivity3.class.getName(), tap(screen, icons, 1));
        // the old-photo repair asks a signed-out user to sign in first
        assertEquals(RegisterAndLoginActivity.class.getName(), tap(screen, icons, 0));
    }

    @Test
    public void signedInTheOldPhotoEntryOffersAlbumAndCamera() throws Exception {
        // Signs in with the same phone-code steps as the other screen tests: request a code, read
        // the code the server recorded, verify it for a token, and log in with that token.
        String phone = "13800003535";
        cn.galvivo.net.ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/phone_verify_code", new org.json.JSONObject().put("phone", phone));
        org.json.JSONObject verified = cn.galvivo.net.ServerHandler.postJsonObject(server.baseUrl() + "/v1/user/verify_phone",
                new org.json.JSONObject().put("phone", phone).put("code", server.lastCodeSentTo(phone)));
        org.junit.Assert.assertNotNull(cn.galvivo.net.ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        Make4Activity screen = Robolectric.buildActivity(Make4Activity.class).setup().get();
        RecyclerView icons = screen.findViewById(R.id.rv_icon);
        await(() -> icons.getAdapter().getItemCount() == 2);
        // Signed in, the old-photo tap starts no activity, so tap() returns null.
        assertEquals(null, tap(screen, icons, 0));
        // ShadowDialog returns the most recent dialog shown in this test, which must be the
        // old-photo sheet and still showing.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof cn.galvivo.modules.oldphoto.utils.OldPhotoBottomSheetDialog && sheet.isShowing());
        // The sheet's album option is labelled 相册.
        assertEquals("相册", ((TextView) sheet.findViewById(R.id.album_tv)).getText().toString());
    }

    @Test
    public void theOldPhotoSheetShowsTheServersDetailWhenItHasNoKeyword() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // info has a title, a detail text and fix_status set to true, but no keyword, which is the
        // case the test name covers.
        cn.galvivo.bean.StudioJumpBean.OldPhotoDialogInfoBean info = new cn.galvivo.bean.StudioJumpBean.OldPhotoDialogInfoBean();
        info.title = "老照片修复";
        info.detail = "模糊的老照片一键变清晰";
        info.fix_status = true;
        // Built directly on a plain Activity with the mode string "add" and a null listener; the
        // cast fixes which constructor the null listener matches.
        cn.galvivo.modules.oldphoto.utils.OldPhotoBottomSheetDialog sheet = new cn.galvivo.modules.oldphoto.utils.OldPhotoBottomSheetDialog(
                activity, "add", info, (cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs.OldPhotoSelectionListener) null);
        // With no keyword, content_tv shows the detail text as given.
        assertEquals("模糊的老照片一键变清晰", ((TextView) sheet.findViewById(R.id.content_tv)).getText().toString());
    }
}
