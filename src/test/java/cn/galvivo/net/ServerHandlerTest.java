/*
 * Saves a logged-in user, then feeds ServerHandler.handleResponseState a 500 and two 401
 * responses. The test checks the login state and the LoginEvent messages the test object receives
 * over EventBus.
 */
package cn.galvivo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvivo.ormlite.model.User;
import cn.galvivo.utils.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The server's 401 answer ends the session once; other errors leave it. */
@RunWith(RobolectricTestRunner.class)
public class ServerHandlerTest {

    /**
     * Messages of the LoginEvents received while registered.
     */
    private final List<String> events = new ArrayList<String>();

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event.getMsg());
    }

    @Test
    public void unauthorizedLogsOutOnce() throws Exception {
        // A user with a server id and token, together with the saved login, makes isLoggedIn true
        // before any response is handled.
        User user = new User();
        user.setIdInServer(7);
        user.setAtk("atk-7");
        ServerHandler.saveCurrentLogin("atk-7");
        ServerHandler.saveUser(user);
        EventBus.getDefault().register(this);
        try {
            // A 500 state with a message leaves the session in place.
            ServerHandler.handleResponseState(new JSONObject("{\"state\":500,\"msg\":\"busy\"}"));
            assertTrue(ServerHandler.isLoggedIn());

            // The first 401 clears the saved login, so the current login reads back as null.
            ServerHandler.handleResponseState(new JSONObject("{\"state\":401}"));
            assertFalse(ServerHandler.isLoggedIn());
            assertNull(ServerHandler.getCurrentLogin());

            // A second 401 with no session left posts no further event, so exactly one logout
            // event is seen.
            ServerHandler.handleResponseState(new JSONObject("{\"state\":401}"));
            assertEquals(1, events.size());
            assertEquals("logout", events.get(0));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
