/*
 * Checks the signed-in user's info screen and its nickname editor against a fresh BackendStandIn
 * server and a reset local database. signIn logs a phone's user in and syncs their counts.
 * openOwnInfo starts UserInfoEditActivity the way the app does and waits for its user data.
 * openNameEditor taps the nickname row and builds the editor from the intent started for a result.
 * The first test saves a new name and hands the editor's result back by hand. It then checks the
 * app's current user, the server's stored record and the mine tab of a new MainActivity. The
 * second test checks the editor's empty-name toast and its length cap.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import cn.galvivo.login.FreshDatabase;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.EditNickNameActivity;
import cn.galvivo.ui.activity.MainActivity;
import server.BackendStandIn;

/**
 * The signed-in user's info screen (UserInfoEditActivity): a new name given in the nickname editor
 * reaches the backend stand-in and shows on the mine tab; the editor refuses an empty name and
 * takes no more than 16 characters.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditTest {

    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        cn.galvivo.application.ActManager.setFromStart(true);
        // The database is reset both before and after each test, so rows from one test never reach
        // the next.
        FreshDatabase.reset();
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        FreshDatabase.reset();
    }

    /**
     * Up to 800 rounds of a 25 ms sleep, each followed by running every main-looper task due now,
     * for about 20 s in all before the final assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        // A null result means the sign-in failed, and every later step depends on a current user.
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
        // The user's counts, as the mine tab fetches them after a sign-in.
        assertTrue(cn.galvivo.ui.activity.LoginActivity.syncUserData(ServerHandler.getCurrentUser()));
    }

    private UserInfoEditActivity openOwnInfo() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity only starts the screen through from. The resulting intent is read from the
        // application's shadow and used to build the real activity.
        UserInfoEditActivity.showActivity(from, ServerHandler.getCurrentUserId());
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        UserInfoEditActivity info = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        // userInfo stays null until the screen has loaded the user asynchronously.
        waitFor(() -> info.userInfo != null);
        return info;
    }

    /**
     * Kept so receiveResult can be given the same intent the info screen started the editor with,
     * which lets the result match that request.
     */
    private Intent editorIntent;

    private EditNickNameActivity openNameEditor(UserInfoEditActivity info) {
        info.findViewById(R.id.rl_nickname_container).performClick();
        // This returns both the intent and the request code of the editor started for a result.
        Intent opened = shadowOf(info).getNextStartedActivityForResult().intent;
        editorIntent = opened;
        return Robolectric.buildActivity(EditNickNameActivity.class, opened).setup().get();
    }

    @Test
    public void editedNameReachesTheServerAndShowsOnTheMineTab() throws Exception {
        signIn("13800000001");  // Lan
        UserInfoEditActivity info = openOwnInfo();
        assertEquals("Lan", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());

        EditNickNameActivity editor = openNameEditor(info);
        ((EditText) editor.findViewById(R.id.edit_input)).setText("湖边的兰");
        editor.findViewById(R.id.edit_save).performClick();
        // The editor only finishes once the name is accepted, so finishing shows the save went
        // through.
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities on its own. The editor's result
        // code and data are handed back to the info screen here, and its result handling then
        // carries the change.
        shadowOf(info).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The current user's name changes only once the new name has been saved.
        waitFor(() -> "湖边的兰".equals(ServerHandler.getCurrentUser().getName()));
        JSONObject kept;
        // A bare OkHttp call reads the server's own record for id 1001, with no app cache in
        // between.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.baseUrl() + "/v1/user/1001/detail").build()).execute()) {
            kept = new JSONObject(r.body().string());
        }
        assertEquals("湖边的兰", kept.getJSONObject("data").getString("name"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = null;
        // Searches every visible fragment for a view holding tv_name; the last match found is
        // kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.tv_name) != null) {
                name = f.getView().findViewById(R.id.tv_name);
            }
        }
        assertNotNull(name);
        assertEquals("湖边的兰", name.getText().toString());
        main.finish();
    }

    @Test
    public void nameEditorRefusesAnEmptyNameAndCutsALongOne() throws Exception {
        signIn("13800000001");
        EditNickNameActivity editor = openNameEditor(openOwnInfo());
        EditText input = editor.findViewById(R.id.edit_input);

        // An empty name with save tapped must leave the editor open. The looper is idled so the
        // toast gets posted.
        input.setText("");
        editor.findViewById(R.id.edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        // The toast uses a custom view, so its text is read from tv_toast.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("昵称不能为空", toast.getText().toString());

        // A 20-character string is set, but the field holds only MAX_NAME_LENGTH characters, so it
        // is cut as it is entered rather than at save.
        input.setText("一二三四五六七八九十一二三四五六七八九十");
        assertEquals(EditNickNameActivity.MAX_NAME_LENGTH, input.getText().length());
    }
}
