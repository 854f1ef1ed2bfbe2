/*
 * Exercises the address-book friends screen with a fake contacts provider and a local
 * BackendStandIn. PhoneBook answers the contact list with three names and each phone query with
 * one number, so the screen sees three numbers, one of them the signed-in user's own. The test
 * signs in by phone code and opens the screen through showActivity. It waits for a header and one
 * row in each of two groups, then follows the user in the first group from its row. Opening the
 * screen again checks that the followed user is gone.
 */
package cn.galvivo.modules.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.main.ui.adapter.ContactsFriendsAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import network.ApiClient;
import network.RetrofitProvider;
import network.ServerConfig;
import server.BackendStandIn;

/**
 * The address-book friends (ContactsFriendsActivity through its own showActivity): the phone book's
 * numbers are matched with the users the stand-in holds; a user is followed from the row, and the
 * stand-in keeps it (the next look no longer offers them); a number with no user is offered to invite.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContactsFriendsTest {

    /** The phone book: Mei (a user), 小王 (no user) and the signed-in user's own number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries are told apart by their URI prefix; the text after the first '=' in
            // the selection is taken as the contact id, so a selection ending in =2 gives 2. Ids 1
            // and 2 get their own numbers, and any other id gets the signed-in user's number; the
            // first number has spaces inside it, the others are plain digits.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                String id = selection.substring(selection.indexOf('=') + 1);
                c.addRow(new Object[]{"1".equals(id) ? "138 0000 0002" : "2".equals(id) ? "13912345678" : "13800000001"});
                return c;
            }
            // Any other URI gets the contact list: three rows of id and display name, one for each
            // id the phone branch answers.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{"1", "梅梅"});
            c.addRow(new Object[]{"2", "小王"});
            c.addRow(new Object[]{"3", "我"});
            return c;
        }

        /**
         * The write and type methods are not needed for reading and return null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Started per test and stopped in stopServer.
     */
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        ActManager.setFromStart(true);
        ActManager.INS.getActs().clear();
        ApiHandler.clearLogin();
        server = BackendStandIn.start();
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        RetrofitProvider.instance.initClient();
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
        // Registering PhoneBook under the contacts authority routes contact reads to it, and the
        // granted permissions let the screen read contacts without a prompt.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 800 times 25 ms apart, about 20 seconds, idling the main looper between checks;
     * throws if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * Opens the screen the way the app does, through showActivity from a plain activity, checks
     * the recorded intent's target and builds from it; called twice, so each call gets a fresh
     * load.
     */
    private ContactsFriendsActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContactsFriendsActivity.showActivity(from);
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals(ContactsFriendsActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsFriendsActivity.class, opened).setup().get();
    }

    @Test
    public void aContactWhoUsesTheAppIsFollowedFromTheRowAndOneWithoutIsOfferedAnInvitation() throws Exception {
        String base = server.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", "13800000001"));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", "13800000001").put("code", server.lastCodeSentTo("13800000001")));
        assertNotNull(ServerApi.loginByPhoneCode("13800000001", verified.getJSONObject("data").getString("token")));

        ContactsFriendsActivity page = open();
        ContactsFriendsAdapter adapter = page.adapter;
        // Four rows: a header and a user for the pending-follow group, then a header and a contact
        // for the invite group; the signed-in user's own number gives no row.
        await(() -> adapter.getData().size() == 4);
        assertEquals("1个待添加好友", adapter.getData().get(0).getInfo());
        assertEquals("Mei", adapter.getData().get(1).getContactUser().getUser().getName());
        assertEquals("1个可邀请好友", adapter.getData().get(2).getInfo());
        assertEquals("小王", adapter.getData().get(3).getContactUser().getContact_name());

        // A RecyclerView creates no row views until it is measured and laid out; the zero specs
        // measure it unspecified, then the layout gives it a 1080 by 1920 area.
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 3 is the invite row, confirmed by its name text.
        RecyclerView.ViewHolder invite = list.findViewHolderForAdapterPosition(3);
        assertEquals("小王", ((TextView) invite.itemView.findViewById(R.id.tv_name)).getText().toString());
        // Position 1 is the user row; its follow button sends the follow request.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivBtnFollow).performClick();
        // Mei already follows Lan in the seed, so the answer is 2 (each follows the other).
        await(() -> Integer.valueOf(2).equals(adapter.getData().get(1).getContactUser().getUser().getFollowState()));

        // The stand-in kept the follow: the next look offers only the invitation.
        ContactsFriendsActivity again = open();
        // On the second open, the followed user no longer appears, leaving only the invite header
        // and its contact.
        await(() -> again.adapter.getData().size() == 2);
        assertEquals("1个可邀请好友", again.adapter.getData().get(0).getInfo());
    }
}
