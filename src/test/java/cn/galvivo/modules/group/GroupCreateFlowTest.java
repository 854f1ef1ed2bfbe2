/*
 * Drives the whole group-creation path under Robolectric against the local HTTP backend that
 * BackendStandIn starts. Set-up signs a user in by phone code. The single test then walks the
 * hobby, info, reason and verify activities in order, building each one from the Intent the one
 * before it started, and ends on the group list. The host.review system property is set before the
 * backend starts and cleared after it stops, so it cannot leak into later test classes in the same
 * JVM. waitFor and findText are the shared helpers: waitFor pumps the main looper until a
 * condition holds, and findText searches a view tree for exact text.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity;
import cn.galvivo.modules.group.activity.GroupCreateEditInfoActivity;
import cn.galvivo.modules.group.activity.GroupCreateEditReasonActivity;
import cn.galvivo.modules.group.activity.GroupCreateVerifyActivity;
import cn.galvivo.modules.group.activity.GroupHobbyActivity;
import cn.galvivo.modules.group.activity.GroupListActivity;
import cn.galvivo.modules.group.fragment.GroupList2Fragment;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * Creating a group after the area step: the hobby page picks a sub-category of the stand-in's
 * categories, the info page takes a logo (from the photo picker) and a free name, the reason page
 * sends the application, and when the review passes it the verify page says so and the group stands
 * in its category's page of the group list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateFlowTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        ActManager.setFromStart(true);
        // Set ahead of start() so the property is already in place when the backend comes up.
        System.setProperty("host.review", "pass");
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // All four server slots and both API domains point at the one local base URL, and
        // initClient runs after updateServers so the Retrofit client is built from the new
        // addresses.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        String phone = "13800000001";
        // Sign-in takes three calls in order: request a code, verify it with the code the backend
        // last recorded for this phone, then log in with data.token from the verify reply. A null
        // login result fails set-up.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    @After
    public void stopBackend() {
        System.clearProperty("host.review");
        backend.stop();
    }

    /**
     * Polls at most 800 times with a 25 ms sleep each time, 800 × 25 = 20 000 ms, or about 20
     * seconds. Each round idles the main looper so that callbacks posted to the UI thread get to
     * run. If the condition still fails after the loop, the closing assertTrue fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first TextView whose characters equal text
     * (contentEquals, so a styled CharSequence still matches), or null when nothing in the tree
     * matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPassedApplicationIsAGroupInTheList() throws Exception {
        // The hobby step is opened directly, with the province and city extras that the area step
        // passes on.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupHobbyActivity.class)
                .putExtra("province", "北京").putExtra("city", "东城区");
        GroupHobbyActivity hobby = Robolectric.buildActivity(GroupHobbyActivity.class, start).setup().get();
        RecyclerView cats = hobby.findViewById(R.id.rv_hobby);
        // A RecyclerView creates no row views until it is measured and laid out, so the list is
        // given a 1080×1920 size by hand; without this, findText would find no row.
        cats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cats.layout(0, 0, 1080, 1920);
        // The categories arrive from the backend, so the test waits until a 太极 row is bound before
        // clicking it.
        waitFor(() -> findText(cats, "太极") != null);
        findText(cats, "太极").performClick();
        hobby.findViewById(R.id.tv_hobby_next).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent info = shadowOf(hobby).getNextStartedActivity();
        assertEquals(GroupCreateEditInfoActivity.class.getName(), info.getComponent().getClassName());
        // The chosen sub-category reaches the info step as the string extra hobbyId, which must
        // equal "103".
        assertEquals("103", info.getStringExtra("hobbyId"));

        GroupCreateEditInfoActivity edit = Robolectric.buildActivity(GroupCreateEditInfoActivity.class, info).setup().get();
        edit.findViewById(R.id.rootLinearLayout).performClick();
        // Clicking the root layout only starts the photo picker; the picker is never built, and
        // its result is posted below as an event.
        assertEquals(PhotoSelectActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The picker hands back the cropped logo as its crop does.
        File logo = new File(app.config.AppConfig.externalDir, "group/taiji.png");
        // A real 16×16 PNG is written under AppConfig.externalDir so the logo path names an
        // existing file.
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelectPhotoEvent picked = new SelectPhotoEvent("");
        picked.imageCropPath = logo.getAbsolutePath();
        // The info page gets the logo through the default EventBus, with the file path carried in
        // imageCropPath.
        EventBus.getDefault().post(picked);
        ((EditText) edit.findViewById(R.id.groupNameEdit)).setText("湖边广场舞");
        // The first name is one the backend already has, so this submit ends with errorTextView
        // visible instead of moving on.
        edit.findViewById(R.id.submitButton).performClick();
        waitFor(() -> edit.errorTextView.getVisibility() == View.VISIBLE);  // a group has that name
        ((EditText) edit.findViewById(R.id.groupNameEdit)).setText("太极晨练队");
        edit.findViewById(R.id.submitButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent reason = shadowOf(edit).getNextStartedActivity();
        assertEquals(GroupCreateEditReasonActivity.class.getName(), reason.getComponent().getClassName());

        GroupCreateEditReasonActivity why = Robolectric.buildActivity(GroupCreateEditReasonActivity.class, reason).setup().get();
        ((EditText) why.findViewById(R.id.edit_text)).setText("我们小区有二十多位老朋友每天早上六点在湖边一起打太极拳，想建一个群方便通知活动时间和分享照片");
        // The reason is well over the 30-character minimum that GroupCreateReasonTest checks for.
        why.findViewById(R.id.tv_submit).performClick();
        // After a successful submit, the reason page finishes itself, and the intent it started is
        // the verify page.
        waitFor(why::isFinishing);
        Intent verify = shadowOf(why).getNextStartedActivity();
        assertEquals(GroupCreateVerifyActivity.class.getName(), verify.getComponent().getClassName());
        GroupCreateVerifyActivity done = Robolectric.buildActivity(GroupCreateVerifyActivity.class, verify).setup().get();
        assertEquals("建群成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());

        // 太极 is under 广场舞, the first page of the group list.
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // The pager's adapter shows up asynchronously, so the test waits for it before reading any
        // page.
        waitFor(() -> groups.viewPager.getAdapter() != null);
        // instantiateItem hands back the fragment for page 0, and its recyclerView field is read
        // straight from it.
        RecyclerView first = ((GroupList2Fragment) groups.viewPager.getAdapter().instantiateItem(groups.viewPager, 0)).recyclerView;
        // Three rows: the two groups the first category already lists (see GroupListTest) plus the
        // new group, which is expected at position 2.
        waitFor(() -> first.getAdapter().getItemCount() == 3);
        assertEquals("太极晨练队", ((TextView) first.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.name)).getText().toString());
    }
}
