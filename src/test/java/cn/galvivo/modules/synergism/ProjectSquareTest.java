/*
 * Starts a private BackendStandIn for the test, points the app at it and signs in by phone code.
 * It opens ProjectSquareActivity through the intent UnifyJumpHandler produces for a project_square
 * route with tab mine. It reads the cards on the 我的项目 page, switches the pager to the find page,
 * waits for its category tabs, moves to the third tab and finds that tab's child fragment by
 * categoryId. Finally it clicks a card and checks the CooperateDetailActivity intent that was
 * started. The square controller is kept in a field so @After can take it down before the server
 * stops.
 */
package cn.galvivo.modules.synergism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.cooperate.CooperateDetailActivity;
import cn.galvivo.modules.synergism.ui.activity.ProjectSquareActivity;
import cn.galvivo.modules.synergism.ui.fragment.FindProjectFragment;
import cn.galvivo.modules.synergism.ui.fragment.FindProjectTabFragment;
import cn.galvivo.modules.synergism.ui.fragment.MyProjectFragment;
import cn.galvivo.modules.synergism.ui.view.SynergismProjectView;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import server.BackendStandIn;

/**
 * The project square as a route opens it (UnifyJumpHandler, page project_square): 我的项目 lists the
 * seed cooperations the signed-in user started or joined, 发现 the tabs and a tab's projects; a card
 * opens its cooperation page.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectSquareTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets its own server, started here and stopped in @After.
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    /**
     * Stays null until the test opens the square, so teardown skips it when the test failed before
     * that point.
     */
    private org.robolectric.android.controller.ActivityController<ProjectSquareActivity> square;

    @After
    public void stopBackend() {
        // its pages listen on the event bus until their views go
        if (square != null) square.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Up to 400 rounds of 50 ms (about 20 s), idling the main looper each round.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // Fails at sign-in when the login call returns null, rather than later at an empty list.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * findViewByPosition returns null for rows that are not laid out, which is why callers first
     * wait for the list's child count.
     */
    private static String name(RecyclerView list, int row) {
        SynergismProjectView card = (SynergismProjectView) list.getLayoutManager().findViewByPosition(row);
        return card.projectName.getText().toString();
    }

    @Test
    public void myProjectsAndTheFoundOnesAreListedAndACardOpensItsProject() throws Exception {
        signIn("13800000001");  // Lan: started 广场舞合拍, joined 湖边四季影像计划
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The route JSON has unquoted keys and values, which org.json's lenient parser accepts.
        UnifyJumpHandler.INS.jump(from, new JSONObject("{page: project_square, data: {tab: mine}}"), false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        square = Robolectric.buildActivity(ProjectSquareActivity.class, intent).setup().visible();
        ProjectSquareActivity page = square.get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The mine tab leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());

        // The first fragment in the activity's manager is taken as the mine page.
        MyProjectFragment mine = (MyProjectFragment) page.getSupportFragmentManager().getFragments().get(0);
        // Both the adapter count and the child count are awaited, since name() reads laid-out
        // cards, not the data.
        waitFor(() -> mine.adapter.getItemCount() == 2 && mine.recyclerView.getChildCount() == 2);
        assertEquals("湖边四季影像计划", name(mine.recyclerView, 0));
        assertEquals("广场舞合拍", name(mine.recyclerView, 1));
        SynergismProjectView first = (SynergismProjectView) mine.recyclerView.getChildAt(0);
        assertEquals("2", first.userCount.getText().toString());
        assertEquals("杭州", first.region.getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The find page is located by type rather than by its index in the manager's list.
        FindProjectFragment find = null;
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindProjectFragment) find = (FindProjectFragment) f;
        }
        // Copied into an effectively final local so the lambdas below can capture it.
        FindProjectFragment found = find;
        waitFor(() -> found.tabLayout.getTabCount() == 3);
        assertEquals("舞蹈", ((TextView) found.tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tv_title)).getText().toString());
        found.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The dance tab's fragment is matched by categoryId 3 rather than by its position among
        // the child fragments.
        FindProjectTabFragment dance = (FindProjectTabFragment) found.getChildFragmentManager().getFragments().stream()
                .filter(f -> ((FindProjectTabFragment) f).categoryId == 3).findFirst().get();
        waitFor(() -> dance.adapter.getItemCount() == 1 && dance.recyclerView.getChildCount() == 1);
        assertEquals("广场舞合拍", name(dance.recyclerView, 0));

        View card = dance.recyclerView.getChildAt(0);
        ((SynergismProjectView) card).container.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(CooperateDetailActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so this check also fails if
        // project_id is missing.
        assertEquals(62, opened.getIntExtra("project_id", 0));
    }
}
