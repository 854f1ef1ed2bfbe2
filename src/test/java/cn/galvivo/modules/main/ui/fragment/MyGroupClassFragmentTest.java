/*
 * Hosts MyGroupClassFragment in a bare FragmentActivity against a local BackendStandIn server,
 * after signing a user in through the server's phone-code steps. The fragment loads the user's
 * class groups into a RecyclerView; the test waits for two rows, lays them out, and registers a
 * Picked listener on the default EventBus. Tapping the class whose sharing is closed must only
 * show a toast, with no event and the host still open. Tapping the other class must post one
 * SelectGroupOrUserPostEvent carrying its group id and finish the host.
 */
package cn.galvivo.modules.main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import server.BackendStandIn;

/**
 * The user's class groups to share a work to (MyGroupClassFragment, no built screen holds it): the
 * classes the user is in, a class whose managers closed sharing refuses with its message, another is
 * picked as the share target and the picker closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupClassFragmentTest {

    /**
     * Records each SelectGroupOrUserPostEvent posted on the bus so the test can count picks. It is
     * registered before the taps and unregistered in a finally block, so a failed assert does not
     * leave it on the shared default bus.
     */
    public static class Picked {
        public final List<SelectGroupOrUserPostEvent> events = new ArrayList<>();

        @Subscribe
        public void onPicked(SelectGroupOrUserPostEvent event) {
            events.add(event);
        }
    }

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // Every base URL goes to the local server and the client is rebuilt, then the start flag
        // is set, all before any screen is built.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 400 times at 50 ms (about 20 s), idling the main looper each round; the closing
     * assert turns a timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Asks for a code, reads back the code the server recorded for this phone, exchanges it for a
     * token and logs in with that token. Returns the id the app then holds as the current user.
     */
    private int signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // A null login result fails here, before the user id is read.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        return ServerHandler.getCurrentUserId();
    }

    /** The latest toast's text (the app's toasts show their text in a view of their own). */
    private static String toastText() {
        // With no custom view, Robolectric's recorded text is used. Otherwise the view tree is
        // searched breadth-first, and the first TextView's text is returned, or null if there is
        // none.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(toast.getView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof TextView) {
                return ((TextView) v).getText().toString();
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    @Test
    public void picksAClassToShareToAndAClosedClassRefuses() throws Exception {
        int me = signIn("13800000002");  // Mei, in both seed classes
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The user id is passed as a string, with "album" as the second argument.
        MyGroupClassFragment fragment = MyGroupClassFragment.Companion.newInstance("" + me, "album");
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_group_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes unspecified specs so rows take their own height; layout then
        // creates the view holders looked up by position below.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            // Position 1 is the class with sharing closed; its title is checked first so a change
            // of order fails here rather than at the toast.
            RecyclerView.ViewHolder closed = list.findViewHolderForAdapterPosition(1);
            assertEquals("广场舞教学班", ((TextView) closed.itemView.findViewById(R.id.tv_class_title)).getText().toString());
            closed.itemView.findViewById(R.id.cl_container).performClick();
            assertEquals("班级群管理员已关闭作品分享功能", toastText());
            assertTrue(picked.events.isEmpty());
            // No event and a host that is not finishing show that the refusal stopped the pick.
            assertFalse(host.isFinishing());

            RecyclerView.ViewHolder open = list.findViewHolderForAdapterPosition(0);
            assertEquals("手机摄影一班", ((TextView) open.itemView.findViewById(R.id.tv_class_title)).getText().toString());
            open.itemView.findViewById(R.id.cl_container).performClick();
            assertEquals(1, picked.events.size());
            // 311 is the group id the server gives the open class.
            assertEquals("311", picked.events.get(0).groupIds.get(0));
            assertTrue(host.isFinishing());
        } finally {
            EventBus.getDefault().unregister(picked);
        }
    }
}
