/*
 * Signs in through the phone-code endpoints of a BackendStandIn server, then walks the help wall.
 * HelpListActivity must list one question with its reply count, and a row click must start
 * HelpDetailActivity, which shows the question over its reply. An answer typed and sent there must
 * grow the detail list to three rows, showing the answer and the user's name. Each screen is built
 * by hand from the intent the previous one recorded. waitFor drains the main looper between sleeps
 * so that network results reach the views.
 */
package cn.galvivo.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.activity.HelpDetailActivity;
import cn.galvivo.modules.main.ui.activity.HelpListActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * Lan opens the help wall (nothing in the app opens it), sees Mei's question, opens it with its one
 * reply, and answers it: the answer is kept by the server and listed under the question.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpWallTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // Both the server config and the ApiUrls domains point at the one base, with the Retrofit
        // client rebuilt in between.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        String phone = "13800000001";
        // The sign-in order matters, because each step needs the one before it. First a code is
        // requested for the number, then the code the backend recorded is verified for a token,
        // and then the app logs in with that token.
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs up to 200 rounds of a 25 ms sleep and a looper drain, about 5 s in all. The final
     * assert fails the test if the condition still fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aQuestionIsOpenedAndAnswered() throws Exception {
        HelpListActivity list = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        RecyclerView rows = list.listView.getRecyclerView();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("怎么给相册配上音乐？", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The reply label is the count followed by 回复, so one reply reads 1回复.
        assertEquals("1回复", ((TextView) rows.getChildAt(0).findViewById(R.id.reply)).getText().toString());

        // Robolectric records the started intent instead of launching it, so the detail screen is
        // built from that intent below.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
        HelpDetailActivity page = Robolectric.buildActivity(HelpDetailActivity.class, next).setup().get();
        RecyclerView replies = page.findViewById(R.id.recycler_view);
        waitFor(() -> page.helpDetail != null && replies.getChildCount() == 2);  // the question above its one reply
        // Row 0 is the question and row 1 its reply; the reply's words sit in the row's moreButton
        // view.
        assertEquals("在相册编辑页点音乐，就能换。", ((TextView) replies.getChildAt(1).findViewById(R.id.moreButton)).getText().toString());

        page.findViewById(R.id.replyEntry).performClick();
        ((EditText) page.findViewById(R.id.commentInput)).setText("谢谢，找到了");
        page.findViewById(R.id.sendButton).performClick();
        // The count is read from the adapter because the new row may lie below the visible area
        // and have no child view yet.
        waitFor(() -> replies.getAdapter().getItemCount() == 3);
        // Scrolling lays out position 2 so that findViewByPosition can return it.
        replies.scrollToPosition(2);
        waitFor(() -> replies.getLayoutManager().findViewByPosition(2) != null);
        // Position 2 is the new answer, placed after the question and the first reply.
        android.view.View answer = replies.getLayoutManager().findViewByPosition(2);
        assertEquals("谢谢，找到了", ((TextView) answer.findViewById(R.id.moreButton)).getText().toString());
        assertEquals("Lan", ((TextView) answer.findViewById(R.id.nameView)).getText().toString());
    }
}
