/*
 * Checks the talent page's date ranges and its monthly leader against a local BackendStandIn. The
 * test signs in by phone code, creates an album in group 301's space and posts a one-photo feed to
 * it, so the signed-in user has content in that group. It then starts CommunityTalentActivity from
 * a bare activity, moves the pager to its second page and reads the week range. Next it switches
 * to the month tab and reads the month range and the first user and group. day builds the expected
 * dates from the device clock in the same yyyy-MM-dd form.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The talent page (no control of the app opens it) opens on its 群组榜; its 达人榜 page shows the
 * week's ranking (the seven days up to today) and, on 月榜, the month's: the users who put most in their
 * groups' spaces, here Lan, who put a photo in 湖边广场舞's space.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTalentActivityTest {

    /**
     * Created per test; stopServer also clears the login so the signed-in state does not reach the
     * next test.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        String base = server.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
    }

    @After
    public void stopServer() {
        ApiHandler.clearLogin();
        server.stop();
    }

    /**
     * Checks up to 400 times 25 ms apart, about 10 seconds, idling the main looper each time so
     * loaded data gets bound.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the date daysBack days before now as yyyy-MM-dd; Calendar.add rolls back across
     * months and years, so day(6) on the 3rd of a month falls in the previous month.
     */
    private static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void talentTabShowsTheWeekAndTheMonthOfTheGroupSpaces() throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", server.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));
        // The album id from the create_album answer is needed to post the feed into that album.
        JSONObject album = ServerHandler.postJsonObject(base + "/group/space/create_album",
                new JSONObject().put("group_id", "301").put("name", "周末"));
        ServerHandler.postJsonObject(base + "/group/space/create_feed", new JSONObject()
                .put("album_id", album.getJSONObject("data").getInt("id")).put("desc", "湖边")
                .put("files", new JSONArray().put(new JSONObject().put("type", 1).put("logo_path", "/p/1.jpg"))));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting by explicit intent from a plain Activity shows the page opens by class alone;
        // Robolectric only records the start, so the page is built from the recorded intent.
        from.startActivity(new Intent(from, CommunityTalentActivity.class));  // no control of the app opens it
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(CommunityTalentActivity.class.getName(), opened.getComponent().getClassName());
        CommunityTalentActivity page = Robolectric.buildActivity(CommunityTalentActivity.class, opened).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());

        // Index 1 is the pager's second page; idling lets the switch and its page setup run before
        // the date view is looked up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView week = page.findViewById(R.id.date_range);
        // The range text is filled after loading, so the test waits for the separator. With today
        // as the 10th, the week reads 4th —— 10th: six days back through today, seven days in all.
        await(() -> week != null && week.getText().toString().contains(" —— "));
        assertEquals(day(6) + " —— " + day(0), week.getText().toString());
        assertTrue(week.isShown());

        // The month range lives in a different text view; after the switch, only that view is
        // shown.
        page.findViewById(R.id.month_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView month = page.findViewById(R.id.tv_date_range);
        await(() -> month.getText().toString().contains(" —— "));
        // The month range runs from 29 days back through today, thirty days in all.
        assertEquals(day(29) + " —— " + day(0), month.getText().toString());
        assertTrue(month.isShown());
        assertFalse(week.isShown());
        TextView name = page.findViewById(R.id.tv_first_user_name);
        TextView group = page.findViewById(R.id.tv_first_group_name);
        // The leader's name comes from the ranking load, so it is awaited; the group shown is the
        // one the feed was posted in.
        await(() -> name.getText().toString().equals("Lan"));
        assertEquals("湖边广场舞", group.getText().toString());
    }
}
