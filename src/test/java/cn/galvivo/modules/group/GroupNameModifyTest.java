/*
 * Checks the group name page for group 303 with three saves in a row, each starting from the name
 * typed into et_name and a tap on tv_save. An empty name is stopped on the page with a toast, a
 * taken name comes back from BackendStandIn as text in tv_altert while the page stays open, and a
 * free name closes the page with RESULT_OK and the name in the result intent. No login is done,
 * and @Before only repoints the server addresses.
 */
package cn.galvivo.modules.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.modules.group.activity.GroupNameModifyActivity;
import server.BackendStandIn;

/**
 * The group name page: an empty name is refused on the page, a name another group has is refused by
 * the server with its words shown under the field, and a free name goes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupNameModifyTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Up to 800 rounds of 25 ms, about 20 s, idling the main looper each round; the trailing
     * assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        while (v instanceof ViewGroup) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aUsedNameIsRefusedAndAFreeOneGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupNameModifyActivity.class)
                .putExtra("group_name_modify", "老年摄影俱乐部").putExtra("group_id", "303");
        GroupNameModifyActivity activity = Robolectric.buildActivity(GroupNameModifyActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_name);
        TextView alert = activity.findViewById(R.id.tv_altert);

        // An empty name is refused at once with a toast, so no wait is needed.
        name.setText("");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入群名称", toastText());

        name.setText("夕阳红舞蹈队");
        activity.findViewById(R.id.tv_save).performClick();
        // The refusal shows only after the server's reply is handled, so the test waits for the
        // alert to turn visible.
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("该群名称已被使用，请换一个", alert.getText().toString());
        assertFalse(activity.isFinishing());

        name.setText("湖边摄影社");
        activity.findViewById(R.id.tv_save).performClick();
        // A free name finishes the page, and the result code and extra are read from the finished
        // activity's shadow.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("湖边摄影社", shadowOf(activity).getResultIntent().getStringExtra("group_name"));
    }
}
