/*
 * Exercises saving, listing and reading a group class note, plus two edge cases, against a local
 * backend with the main looper paused. Most tests build a NoteBean of text messages, pass it to
 * the save screen in an intent, tap save and wait for the screen to finish. Later screens are then
 * opened by group id or note id and searched for expected texts. One test swaps in a throwaway
 * HTTP server that refuses the save, and one only round-trips a note through a Parcel. Setup runs
 * the application's post-consent initialisation, and teardown logs the chat manager out before
 * stopping the backend.
 */
package cn.galvivo.modules.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.Declare;
import cn.galvivo.modules.im.model.bean.MsgBody;
import cn.galvivo.modules.im.model.bean.MsgContent;
import cn.galvivo.modules.im.model.bean.NoteBean;
import cn.galvivo.modules.im.model.bean.NoteMsgBean;
import cn.galvivo.modules.im.ui.activity.NotaSaveActivity;
import cn.galvivo.modules.im.ui.activity.NoteDetailActivity;
import cn.galvivo.modules.im.ui.activity.NoteListActivity;
import cn.galvivo.modules.im.ui.adapter.NoteCreatAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import com.tencent.imsdk.v2.V2TIMManager;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/** A group's class note: Lan (13800000001, a member of group 301) keeps a note of the group's messages; it is listed and read. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClassNoteTest {
    private BackendStandIn backend;
    private String base;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start();
        base = backend.baseUrl();
        ServerConfig.INSTANCE.updateServers(base, base, base, base);
        RetrofitProvider.instance.initClient();
        cn.galvivo.application.ActManager.setFromStart(true);  // the app is running
        MyApplication.sInstance.initAfterAgreePolicy();
    }

    @After
    public void stop() {
        // Logs out with no callback, then idles so the posted logout work runs while the backend
        // is still up.
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /**
     * Each round advances the paused looper clock by 100 ms, so delayed posts come due, with at
     * most 800 rounds of 25 ms real sleep. The final assert fails if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Searches depth-first for any TextView whose text contains the given text. Because it matches
     * a substring, "课堂笔记-" finds a title with anything after it.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Builds one text message in chat group im_301. msgTime is in seconds, so a clock of 12345 ms
     * gives 12.
     */
    private static NoteMsgBean text(String from, String text) {
        NoteMsgBean message = new NoteMsgBean();
        message.setFrom_Account(from);
        message.setGroupId("im_301");
        message.setMsgTime(System.currentTimeMillis() / 1000);
        MsgContent content = new MsgContent();
        content.setText(text);
        MsgBody body = new MsgBody();
        body.setMsgContent(content);
        body.setMsgType("TIMTextElem");
        message.getMsgBody().add(body);
        return message;
    }

    @Test
    public void aNoteOfTheGroupsMessagesIsKeptListedAndRead() throws Exception {
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        NoteBean bean = new NoteBean();
        bean.getIm_msg_list().add(text("1002", "第一课：基本步伐"));
        bean.getIm_msg_list().add(text("1001", "记住了"));
        // The bean travels as a serializable extra under "noteBean", the same key the parcel test
        // reads back.
        Intent save = new Intent(MyApplication.sInstance, NotaSaveActivity.class).putExtra("noteBean", bean).putExtra("groupId", "301");
        NotaSaveActivity saving = Robolectric.buildActivity(NotaSaveActivity.class, save).setup().get();
        await(() -> shows(saving.findViewById(R.id.rl_note), "第一课：基本步伐"));
        saving.findViewById(R.id.tv_save_note).performClick();
        // A finishing screen is the sign that the save went through; a refused save leaves the
        // screen open, as the third test checks.
        await(saving::isFinishing);

        Intent list = new Intent(MyApplication.sInstance, NoteListActivity.class).putExtra("groupId", "301");
        NoteListActivity notes = Robolectric.buildActivity(NoteListActivity.class, list).setup().get();
        await(() -> shows(notes.findViewById(R.id.rv_note_list), "课堂笔记-"));
        assertTrue(shows(notes.findViewById(R.id.rv_note_list), "Lan"));

        // The test expects the note just saved to have id 1, since it is the first note this fresh
        // backend stores.
        Intent detail = new Intent(MyApplication.sInstance, NoteDetailActivity.class).putExtra("note_id", 1).putExtra("from_list", true);
        NoteDetailActivity reading = Robolectric.buildActivity(NoteDetailActivity.class, detail).setup().get();
        await(() -> shows(reading.findViewById(R.id.rl_content), "记住了"));
        assertTrue(shows(reading.findViewById(R.id.rl_content), "第一课：基本步伐"));
        // The delete action is visible for this note.
        assertEquals(View.VISIBLE, reading.findViewById(R.id.tv_delete_note).getVisibility());
    }

    @Test
    public void aLongNoteShowsEachOfItsMessagesWhenScrolledToItsEnd() throws Exception {
        String phone = "13800000001";
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));

        NoteBean bean = new NoteBean();
        // Twenty-five messages are more than the reading screen's first page holds, so reaching
        // 第25步 needs a further page to load.
        for (int i = 1; i <= 25; i++) bean.getIm_msg_list().add(text("1002", "第" + i + "步"));
        Intent save = new Intent(MyApplication.sInstance, NotaSaveActivity.class).putExtra("noteBean", bean).putExtra("groupId", "301");
        NotaSaveActivity saving = Robolectric.buildActivity(NotaSaveActivity.class, save).setup().get();
        await(() -> shows(saving.findViewById(R.id.rl_note), "第1步"));
        saving.findViewById(R.id.tv_save_note).performClick();
        await(saving::isFinishing);

        Intent detail = new Intent(MyApplication.sInstance, NoteDetailActivity.class).putExtra("note_id", 1).putExtra("from_list", true);
        NoteDetailActivity reading = Robolectric.buildActivity(NoteDetailActivity.class, detail).setup().get();
        RecyclerView content = reading.findViewById(R.id.rl_content);
        await(() -> shows(content, "第1步"));
        content.smoothScrollToPosition(content.getAdapter().getItemCount() - 1);  // to the end of the first page: the next one comes
        await(() -> texts(content).contains("第25步"));
        // Both 第21步 and the last row must be present, so the later page's rows arrive and not only
        // the final one.
        assertTrue(texts(content).contains("第21步"));
    }

    @Test
    public void aSaveRefusedWithNoMessageClosesTheProgress() throws Exception {
        // Port 0 takes a free loopback port. The handler answers every path with HTTP 200 and a
        // body whose state is 500 and msg is null.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {  // the server refuses the note and says nothing
            byte[] answer = "{\"state\":500,\"msg\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        refusing.start();
        try {
            String at = "http://127.0.0.1:" + refusing.getAddress().getPort();
            // Repointing the servers and rebuilding the client sends the save to this refusing
            // server instead of the backend set up before.
            ServerConfig.INSTANCE.updateServers(at, at, at, at);
            RetrofitProvider.instance.initClient();
            NoteBean bean = new NoteBean();
            bean.getIm_msg_list().add(text("1002", "第一课：基本步伐"));
            Intent save = new Intent(MyApplication.sInstance, NotaSaveActivity.class).putExtra("noteBean", bean).putExtra("groupId", "301");
            NotaSaveActivity saving = Robolectric.buildActivity(NotaSaveActivity.class, save).setup().get();
            saving.findViewById(R.id.tv_save_note).performClick();
            // The progress dialog must close even though the reply carries no message, and the
            // screen must stay open.
            await(() -> !saving.getProgressDialog().isShowing());
            assertTrue(!saving.isFinishing());
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assert fails.
            refusing.stop(0);
        }
    }

    @Test
    public void aNoteWithItsDeclaresTravelsInAnIntent() {
        NoteBean bean = new NoteBean();
        bean.setDeclares(new ArrayList<>(List.of(new Declare("#FA8E23", "课堂须知"))));
        Intent save = new Intent(MyApplication.sInstance, NotaSaveActivity.class).putExtra("noteBean", bean);
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back forces the extras through serialisation.
        save.writeToParcel(parcel, 0);  // as the system does when it starts the screen
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        // Sets the loader used to rebuild the NoteBean extra from the parcel.
        read.setExtrasClassLoader(NoteBean.class.getClassLoader());
        assertEquals("课堂须知", ((NoteBean) read.getSerializableExtra("noteBean")).getDeclares().get(0).getContent());
        parcel.recycle();
    }

    /** The texts of the messages a note's screen holds, in order. */
    private static List<String> texts(RecyclerView content) {
        List<String> texts = new ArrayList<>();
        for (NoteMsgBean row : ((NoteCreatAdapter) content.getAdapter()).getData()) {
            // Counts only rows whose view type is 4, taking the text of each such row's first
            // body.
            if (row.getViewType() == 4) texts.add(row.getMsgBody().get(0).getMsgContent().getText());
        }
        return texts;
    }
}
