/*
 * Exercises the group material-album screens against a fresh local BackendStandIn for each test,
 * with both network configurations and ApiUrls pointed at it. Signed-in tests drive the real
 * activities with Robolectric and wait on server replies with waitFor. They then check the outcome
 * through the next started intent or by reading albums back through the app's ApiClient. The role
 * and empty-feed tests build GroupPhotoAdapter or PhotoAlbumDetailAdapter directly on a
 * RecyclerView in a blank activity, with no-op callbacks. lastToast reads the app's own toast
 * layout before falling back to the plain toast text.
 */
package cn.galvivo.modules.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import album.BackgroundPresenter;
import cn.galvivo.R;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.modules.material.activity.MRPhotoDetailActivity;
import cn.galvivo.modules.material.activity.PhotoAlbumCreatActivity;
import cn.galvivo.modules.material.activity.PhotoAlbumDetailActivity;
import cn.galvivo.modules.material.activity.PhotoSelectConfirmActivity;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.material.adapter.GroupPhotoAdapter;
import cn.galvivo.modules.material.adapter.PhotoAlbumDetailAdapter;
import cn.galvivo.modules.material.bean.AlbumDeleteBean;
import cn.galvivo.modules.material.bean.CreatAlbumBody;
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean;
import cn.galvivo.modules.material.bean.MRSpaceMaterialBean;
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import material.album.AlbumItemActions;
import material.album.MaterialListView;
import material.album.TaskCallback;
import server.BackendStandIn;

/**
 * A group's material albums: the owner names a new album on the create screen and lands on its page;
 * an empty name is refused on the screen; only the owner and admins get to the create screen from the
 * album list (a member is told no); photos picked for upload go into an album made on the confirm screen, and
 * its page lists them, a feed without its user among them; a photo's download on its detail page
 * closes its dialog when done.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlbumTest {

    /**
     * Started before and stopped after every test.
     */
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
        String base = backend.baseUrl();
        // The base URL is kept in three places: the server config, the Retrofit client built from
        // it, and ApiUrls. All three are set so each request path reaches the local server.
        network.ServerConfig.INSTANCE.updateServers(base, base, base, base);
        network.RetrofitProvider.INSTANCE.initClient();
        app.config.ApiUrls.updateDomains(base, base);
        cn.galvivo.application.ActManager.setFromStart(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Request a code, verify the phone with the code the server recorded, then log in with the
     * returned token. Calling it again with another number switches the signed-in user.
     */
    private void signIn(String phone) throws Exception {
        String base = backend.baseUrl();
        ServerHandler.postJsonObject(base + "/v1/user/phone_verify_code", new JSONObject().put("phone", phone));
        JSONObject verified = ServerHandler.postJsonObject(base + "/v1/user/verify_phone",
                new JSONObject().put("phone", phone).put("code", backend.lastCodeSentTo(phone)));
        assertNotNull(ServerApi.loginByPhoneCode(phone, verified.getJSONObject("data").getString("token")));
    }

    /**
     * Up to 800 rounds of 25 ms, about 20 s, twice as long as the other tests' polling. Each round
     * idles the main looper so posted replies get handled.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Extras for opening the create screen straight away; the upload path passes from 1 instead.
     */
    private static Intent createScreen(String groupId) {
        return new Intent().putExtra("groupId", groupId).putExtra("from", 2);
    }

    @Test
    public void theOwnerCreatesAnAlbumAndLandsOnIt() throws Exception {
        signIn("13800000001");
        PhotoAlbumCreatActivity create = Robolectric.buildActivity(PhotoAlbumCreatActivity.class, createScreen("301")).setup().get();
        ((EditText) create.findViewById(R.id.name_input)).setText("广场舞合影");
        waitFor(() -> "广场舞合影".equals(create.getAlbumName()));  // the server accepted the name
        // Confirm is tapped only after the name check has answered, and the screen finishing marks
        // the album as created.
        create.findViewById(R.id.tv_confirm).performClick();
        waitFor(create::isFinishing);

        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(PhotoAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent the create screen started is used as is to build the album page, whose title
        // then loads from the server.
        Activity album = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, next).setup().get();
        TextView name = album.findViewById(R.id.tv_album_name);
        waitFor(() -> "广场舞合影".contentEquals(name.getText()));
    }

    @Test
    public void picksGoIntoANewAlbumAndItsPageListsThem() throws Exception {
        signIn("13800000001");
        ArrayList<MediaInfo> picks = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Two real 600×400 JPEG files are written to the cache directory. Each MediaInfo
            // carries its file's path, name, byte length and pixel size.
            java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".jpg");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF336699 + i);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            picks.add(new MediaInfo(i, photo.getPath(), photo.getName(), "Camera", (int) photo.length(), 600, 400, new java.util.Date(), "type_photo", 0, 0, 0));
        }
        // the picker's 下一步 hands its picks to the confirm screen, which lists the group's albums and 新建相册
        Intent pick = new Intent().putExtra("groupId", "301").putExtra("from", 1).putExtra("selectList", picks);
        // The confirm screen loads the group's albums from the server, so the list is empty until
        // that reply arrives.
        PhotoSelectConfirmActivity confirm = Robolectric.buildActivity(PhotoSelectConfirmActivity.class, pick).setup().get();
        RecyclerView albums = confirm.findViewById(R.id.rcv_photo_name);
        waitFor(() -> albums.getChildCount() > 0);
        albums.getChildAt(0).performClick();  // + 新建相册
        // The create screen is built from the intent that tapping the 新建相册 cell started on the
        // confirm screen.
        PhotoAlbumCreatActivity create = Robolectric.buildActivity(PhotoAlbumCreatActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.name_input)).setText("晨练素材");
        waitFor(() -> "晨练素材".equals(create.getAlbumName()));
        create.findViewById(R.id.tv_confirm).performClick();
        // The list grows from one cell, the create entry, to two once the new album has been added
        // to it.
        waitFor(() -> albums.getChildCount() == 2);  // the new album, chosen
        confirm.findViewById(R.id.tv_upload).performClick();
        android.app.Dialog mobile = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (mobile != null && mobile.isShowing()) mobile.findViewById(R.id.cancel_button).performClick();  // 上传 on mobile data
        // The upload has finished once the confirm screen finishes and its success toast shows.
        waitFor(confirm::isFinishing);
        assertEquals("上传成功", lastToast());

        // Albums are read back with a blocking execute() call. The newly made album is taken to be
        // the last one in the returned list.
        List<GroupPhotoAlbumBean.AlbumsBean> all = api.ApiClient.getInstance().getApiService()
                .getGroupAlbumsByKind("301", "", 0).execute().body().data.getAlbums();
        GroupPhotoAlbumBean.AlbumsBean made = all.get(all.size() - 1);
        assertEquals("晨练素材", made.getName());
        // A count of 2 means both picked photos were uploaded into the new album.
        assertEquals(2, made.getCount());
        int albumId = made.getId();
        // The album id travels in an extra named "alarmId", which the detail page reads.
        Intent page = new Intent().putExtra("alarmId", albumId).putExtra("groupId", "301");
        Activity album = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, page).setup().get();
        TextView count = album.findViewById(R.id.tv_material_num);
        waitFor(() -> "2个素材".contentEquals(count.getText()));
        RecyclerView feeds = album.findViewById(R.id.rcv_photo);
        waitFor(() -> feeds.getAdapter().getItemCount() > 0);
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        signIn("13800000001");
        PhotoAlbumCreatActivity create = Robolectric.buildActivity(PhotoAlbumCreatActivity.class, createScreen("301")).setup().get();
        // Confirm on an empty field must show the toast, keep the screen open and send no create
        // request. requests() entries take the form "METHOD path".
        create.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请重新输入相册名", lastToast());
        assertFalse(create.isFinishing());
        assertFalse(backend.requests().contains("POST /group/space/create_album"));
    }

    @Test
    public void theAlbumTakesTheNameOnScreen() throws Exception {
        signIn("13800000001");
        PhotoAlbumCreatActivity create = Robolectric.buildActivity(PhotoAlbumCreatActivity.class, createScreen("301")).setup().get();
        EditText input = create.findViewById(R.id.name_input);
        input.setText("晨练");
        waitFor(() -> "晨练".equals(create.getAlbumName()));
        // The name changes while the check for "晨练" has already answered, and confirm is tapped
        // before the check for the new name comes back. That early tap must not create an album
        // under the stale name.
        input.setText("晨练合影");
        create.findViewById(R.id.tv_confirm).performClick();  // before the check of the new name answers
        waitFor(() -> "晨练合影".equals(create.getAlbumName()));
        create.findViewById(R.id.tv_confirm).performClick();
        waitFor(create::isFinishing);

        List<GroupPhotoAlbumBean.AlbumsBean> all = api.ApiClient.getInstance().getApiService()
                .getGroupAlbumsByKind("301", "", 0).execute().body().data.getAlbums();
        // No album may carry the first, stale name; the one made last carries the name on screen.
        for (GroupPhotoAlbumBean.AlbumsBean album : all) assertFalse("晨练".equals(album.getName()));
        assertEquals("晨练合影", all.get(all.size() - 1).getName());
    }

    @Test
    public void aNonMemberAnsweringYesIsTakenToJoinTheGroup() throws Exception {
        signIn("13800000001");
        CreatAlbumBody body = new CreatAlbumBody();
        body.group_id = "301";
        body.name = "湖边合影";
        // The first user makes the album straight through the API so that the second user has a
        // page to open.
        int albumId = api.ApiClient.getInstance().getApiService().createPhotoAlbumLive(body).execute().body().data.getId();
        signIn("13800000004");  // not in the group
        Intent page = new Intent().putExtra("alarmId", albumId).putExtra("groupId", "301");
        Activity album = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, page).setup().get();
        TextView name = album.findViewById(R.id.tv_album_name);
        waitFor(() -> "湖边合影".contentEquals(name.getText()));
        album.findViewById(R.id.tv_select).performClick();
        // The yes label can sit on either the confirm or the cancel button, so the code picks
        // whichever one shows 是 and asserts it found it.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView yes = ask.findViewById(R.id.confirm_button);
        if (!"是".contentEquals(yes.getText())) yes = ask.findViewById(R.id.cancel_button);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(JoinGroupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyTheOwnerAndAdminsOpenTheCreateScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GroupPhotoAlbumBean.AlbumsBean createCell = new GroupPhotoAlbumBean.AlbumsBean();
        // A cell of type 0 is the one carrying the create control that tapCreateCell taps.
        createCell.setType(0);
        List<GroupPhotoAlbumBean.AlbumsBean> cells = new ArrayList<>();
        cells.add(createCell);

        // With role 2 nothing is started and a refusal toast is shown.
        assertNull(tapCreateCell(host, 2, cells));
        assertEquals("群成员无权创建相册，请在现有的群相册下上传素材，或联系群主/副群主创建您想要的相册", lastToast());

        // With role 1 the create screen opens, carrying the group id the adapter was built with.
        Intent opened = tapCreateCell(host, 1, cells);
        assertEquals(PhotoAlbumCreatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("301", opened.getStringExtra("groupId"));
    }

    @Test
    public void aPhotosDownloadClosesItsDialogWhenDone() throws Exception {
        java.util.LinkedList<MRSpaceMaterialBean> photos = new java.util.LinkedList<>();
        // A single MRSpaceMaterialBean with no fields set, opened in the download mode.
        photos.add(new MRSpaceMaterialBean());
        Intent open = new Intent().putExtra(MRPhotoDetailActivity.NET_PHOTO_LIST, photos)
                .putExtra(MRPhotoDetailActivity.FROM, MRPhotoDetailActivity.FROM_DOWNLOAD);
        MRPhotoDetailActivity page = Robolectric.buildActivity(MRPhotoDetailActivity.class, open).setup().get();
        RecyclerView list = page.findViewById(R.id.photo_recy);
        // The first row's holder exists only once the list has been laid out and bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyrics_detail_download).performClick();
        waitFor(() -> "下载成功".equals(lastToast()));
        // A further idle runs any dismissal posted after the success toast, before the progress
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.progressDialog.isShowing());
    }

    @Test
    public void aFeedWithoutItsUserIsListed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A feed with no fields set. The test passes if row 0 binds and a holder exists for it.
        PhotoAlbumDetialBean.GroupsBean.FeedsBean feed = new PhotoAlbumDetialBean.GroupsBean.FeedsBean();
        PhotoAlbumDetailAdapter adapter = new PhotoAlbumDetailAdapter(new MaterialListView() {
            @Override public void uploadMaterial(int position, TaskCallback callBack, int taskType) {}
            @Override public void showMaterials(List<PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean> beans) {}
        }, "301", "1");
        // setData gets a mutable ArrayList holding the one feed.
        adapter.setData(new ArrayList<>(List.of(feed)));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertNotNull(list.findViewHolderForAdapterPosition(0));
    }

    /** Taps the album list's create cell as a viewer of the given role; the screen it started, if any. */
    private static Intent tapCreateCell(Activity host, int role, List<GroupPhotoAlbumBean.AlbumsBean> cells) {
        // No-op callbacks are enough, because only the tap on the create cell is exercised. The
        // group id "301" given here shows up in the started intent.
        GroupPhotoAdapter adapter = new GroupPhotoAdapter(new AlbumItemActions() {
            @Override public void bindCountView(TextView tv) {}
            @Override public void deleteAlbum(AlbumDeleteBean data, int position, String albumTitle, BackgroundPresenter presenter, boolean shouldUpate) {}
            @Override public void onCountChanged(int count) {}
            @Override public void onSelectAll() {}
        }, "301", false);
        // The viewer's role is set before the data, so the cells are bound with that role.
        adapter.setMode(role);
        adapter.setData(cells);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new GridLayoutManager(host, 3));
        list.setAdapter(adapter);
        host.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_creat).performClick();
        // Returns null when the tap started nothing, which is what the member case asserts.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The words of the last toast (the app's toasts show them in their own view). */
    private static String lastToast() {
        // Returns null when no toast has been shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // The app's toasts put their text in tv_toast inside a custom view. Only when no such view
        // or text view exists does it fall back to Robolectric's plain toast text.
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(R.id.tv_toast);
            if (text != null) return text.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
