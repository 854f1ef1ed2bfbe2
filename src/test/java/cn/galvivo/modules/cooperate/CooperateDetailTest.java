/*
 * Runs CooperateDetailActivity under Robolectric against a local HTTP backend that is started
 * before each test and stopped after it. The helpers sign a phone number in through the
 * verify-code flow, launch the page through its showActivity entry, and poll the main looper until
 * asynchronous loads land. The tests cover project 61's header and its two works tabs. They also
 * cover joining in three ways: directly, through the add-work picker, and as a signed-out user who
 * is sent to sign-in. The rest publish a work into the project and follow the info and material
 * rows to the pages they start.
 */
package cn.galvivo.modules.cooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * A cooperation's page as its openers start it (CooperateDetailActivity.showActivity(context, id,
 * false)): the project from the server with its works; a newcomer joins it; the 项目信息 row opens the
 * info page.
 */
@RunWith(RobolectricTestRunner.class)
public class CooperateDetailTest {

    /**
     * Started fresh in startBackend and stopped in stopBackend; its baseUrl is the address every
     * server setting and direct request below uses.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server slots point at the one local backend, and initClient runs only after
        // that, so the client is built once the addresses are already set.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times with a 50 ms sleep, draining the main looper after each sleep so
     * posted UI callbacks run, which bounds a wait to about 20 seconds; a condition that is
     * already true returns at once, and one still false after the loop fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Requests a code for the phone, reads back the code the backend recorded for it, and
     * exchanges it for a token. It then logs in through ServerApi with that token, and a null
     * login result fails the test.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Starts the page the way its callers do, from a throwaway host activity, and captures the
     * Intent that showActivity fired to build the detail activity. It then waits for the action
     * button's label, which stays empty until the project has loaded.
     */
    private static CooperateDetailActivity open(int projectId) throws InterruptedException {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CooperateDetailActivity.showActivity(from, projectId, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        CooperateDetailActivity page = Robolectric.buildActivity(CooperateDetailActivity.class, intent).setup().get();
        waitFor(() -> text(page, R.id.tv_action).length() > 0);
        return page;
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void tap(android.app.Activity page, int id) {
        // Under Robolectric this advances the simulated clock by a second instead of blocking, so
        // taps are spaced a second apart as the page measures time.
        android.os.SystemClock.sleep(1000);
        page.findViewById(id).performClick();
    }

    @Test
    public void aNewcomerSeesTheProjectAndItsWorksAndJoinsIt() throws Exception {
        // A signed-in user who is not yet a member, so the page shows the join label instead of
        // the joined one.
        signIn("13800000009");
        CooperateDetailActivity page = open(61);
        assertEquals("湖边四季影像计划", text(page, R.id.tv_cooperate_name));
        assertEquals("目标：30部作品", text(page, R.id.tv_cooperate_goal_desc));
        assertEquals("2作品", text(page, R.id.tv_works_count));
        assertEquals("2人", text(page, R.id.tv_member_count));
        assertEquals("加入项目", text(page, R.id.tv_action));
        // the pager's pages: 项目佳作 (the fine work) and 全部作品 (both)
        assertEquals(2, page.mPagerAdapter.getCount());
        CooperateWorksFragment good = (CooperateWorksFragment) page.mPagerAdapter.getItem(0);
        CooperateWorksFragment all = (CooperateWorksFragment) page.mPagerAdapter.getItem(1);
        // Each tab's fragment loads its list asynchronously and its adapter stays null until data
        // arrives, so both are awaited before counting.
        waitFor(() -> good.adapter != null && all.adapter != null);
        // Of the project's 2 works, only 1 appears in the first (fine work) tab, while the second
        // tab holds both.
        assertEquals(1, good.adapter.getItemCount());
        assertEquals(2, all.adapter.getItemCount());

        tap(page, R.id.tv_action);
        waitFor(() -> "已加入".equals(text(page, R.id.tv_action)));
        // The toast uses a custom view, so the message is read from its tv_toast child rather than
        // from the toast's own text.
        assertEquals("加入成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // Reopening fetches the project again, so the member count moving from 2人 to 3人 shows that
        // the join reached the server, not only the button label.
        CooperateDetailActivity again = open(61);
        assertEquals("3人", text(again, R.id.tv_member_count));
        assertEquals("已加入", text(again, R.id.tv_action));
    }

    @Test
    public void theInfoRowOpensTheProjectsInfoPage() throws Exception {
        // Runs without signing in, because opening the info row does not require it.
        CooperateDetailActivity page = open(61);
        tap(page, R.id.rl_cooperate_base_info);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CooperateInfoActivity.class.getName(), next.getComponent().getClassName());
        // The id travels under the project_id extra, and 0 is returned when the extra is absent,
        // so reading 61 proves it was passed.
        assertEquals(61, next.getIntExtra("project_id", 0));
    }
    @Test
    public void addingAWorkOpensThePickerAndJoinsWithoutItsToast() throws Exception {
        // The storage and media permissions are granted up front so that choosing the album goes
        // straight to the picker activity.
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        app.grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        signIn("13800000009");
        CooperateDetailActivity page = open(61);
        // Earlier toasts are cleared so the null check below only sees what this tap produces.
        ShadowToast.reset();
        tap(page, R.id.iv_add);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.iv_short_film_album).performClick();
        // Choosing the album option closes the sheet before the picker activity is started.
        assertTrue(!sheet.isShowing());
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity.class.getName(), picker.getComponent().getClassName());
        waitFor(() -> "已加入".equals(text(page, R.id.tv_action)));
        // Adding a work joins the project, as the label and the member count show, but shows no
        // 加入成功 toast, unlike the join button.
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals("3人", text(open(61), R.id.tv_member_count));
    }

    @Test
    public void aWorkPublishedForTheProjectStandsAmongItsWorks() throws Exception {
        // The work the picker's makers publish carries the project (NewVideoShareActivity sets it)
        signIn("13800000009");
        // The work is tagged with project 61 twice, in its place string and in its project id, and
        // is saved straight through ServerApi without going through the picker.
        cn.galvivo.ormlite.model.Video work = new cn.galvivo.ormlite.model.Video();
        work.setName("秋天的湖");
        work.setMp4Path("/video/autumn.mp4");
        work.setPlace("synergy_project-61");
        work.setProjectId("61");
        assertTrue(ServerApi.saveSlide(work));
        CooperateDetailActivity page = open(61);
        // The page is opened only after the save, so the works count reads 3 instead of the 2 seen
        // in the first test.
        assertEquals("3作品", text(page, R.id.tv_works_count));
        CooperateWorksFragment all = (CooperateWorksFragment) page.mPagerAdapter.getItem(1);
        waitFor(() -> all.adapter != null && all.adapter.getItemCount() == 3);
    }

    @Test
    public void aSignedOutJoinGoesToSignIn() throws Exception {
        // Signed out, so the join button should lead to the login screen instead of joining.
        CooperateDetailActivity page = open(61);
        tap(page, R.id.tv_action);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        // The label is unchanged because no join request was completed.
        assertEquals("加入项目", text(page, R.id.tv_action));
    }
    @Test
    public void theMaterialRowOpensTheProjectsMaterials() throws Exception {
        CooperateDetailActivity page = open(61);
        tap(page, R.id.rl_cooperate_material);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(cn.galvivo.modules.synergism.activity.MaterialProjectListActivity.class.getName(), next.getComponent().getClassName());
        cn.galvivo.modules.synergism.activity.MaterialProjectListActivity materials =
                Robolectric.buildActivity(cn.galvivo.modules.synergism.activity.MaterialProjectListActivity.class, next).setup().get();
        // The materials list loads asynchronously, so the test waits for exactly 2 items before
        // checking that the empty view is hidden.
        waitFor(() -> materials.materialAdapter.getItems() != null && materials.materialAdapter.getItems().size() == 2);
        assertEquals(android.view.View.GONE, materials.cl_empty.getVisibility());
    }
}
