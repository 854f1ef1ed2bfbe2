/*
 * Shows one video or album, passed in the Intent under "video", with a playing header and a paged
 * list of comments below it. It also offers like, comment, share and make-as buttons, and an
 * overflow menu whose items depend on whether the owner or another user opened the page. onCreate
 * wires the views and starts background loads for the full slide and the first comment page. When
 * the server slide arrives it replaces the field slide and refreshes the header and like button.
 * Each network call runs in an AsyncTask and updates views in onPostExecute. Launched screens
 * report back through onActivityResult by request code, and scroll callbacks move playback into a
 * small floating box once the header video leaves the screen.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.adapter.CommentAdapter;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.bean.AdInfo;
import cn.galvivo.bean.CommentResult;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.bean.eventbus.LikeEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.MakeAsHandler;
import cn.galvivo.ormlite.dao.RecordDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.handler.film.DramaHandler;
import cn.galvivo.server.handler.film.PlayState;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.PopupMenu;
import cn.galvivo.ui.view.VideoHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.FileCheckUtil;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.FileUtil2;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utils.SDCardUtils;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements ActionCallback so the comment adapter can ask for more comments through onAction.
 * Implements the scroll listener so the floating player can follow the list position.
 */
public class VideoPlayWithCommentActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, ActionCallback {

    /**
     * Starts as the Intent's copy and is replaced by the server copy when loadVideo or loadAlbum
     * succeeds. Whether it is a Video or an Album decides the fetch, the float box shape, the
     * make-as path and the menu items.
     */
    private Slide slide;
    private ListView videoListView;
    private CommentAdapter commentAdapter;
    /**
     * Progress dialog shown while deleteSlide runs; it is dismissed when the task finishes,
     * whether or not the delete succeeded.
     */
    private Dialog deletingDialog;

    private VideoActionHandler videoActionHandler;
    /**
     * Carries the current slide or video into videoActionHandler.onActivityResult. showMoreMenu
     * and makeAsVideo fill it before they start actions that may return a result.
     */
    private AdInfo adInfo;

    private Context context;

    /**
     * Number of comments asked for per request, for the first page and for each later load_more
     * page.
     */
    private int pageSize = 20;
    private int tag;//0:自己进去； 1：别人进去
    private boolean isZip = false; // 是否显示“选取照片”操作，只有在zip视频是才有

    private VideoHeaderView headerView;
    private BlankView emptyView;

    private TextView likeView;
    private Button topBarRightBtn;
    private View topBar;

    /**
     * Time of the last accepted make-as click, used to ignore repeat taps within 1000 ms.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_video_play_with_comment);
        adInfo = new AdInfo();
        slide = (Slide) getIntent().getSerializableExtra("video");
        isZip = getIntent().getBooleanExtra("is_zip",false);

        // Gives the slide a default type when the Intent copy has none: 11 for a Video, 18 for
        // anything else. The loaded server copy takes this value over in onPostExecute.
        if(slide.getSlideType() == null){
            if(slide instanceof Video){
                slide.setSlideType(11);
            }else{
                slide.setSlideType(18);
            }
        }

        // Defaults to 1, so an Intent without "tag" gets the other-user menu in showMoreMenu.
        tag = getIntent().getIntExtra("tag", 1);

        topBar =findViewById(R.id.top_bar);
        topBarRightBtn = (Button) findViewById(R.id.topBarRightBtn);
        topBarRightBtn.setOnClickListener(this);
        findViewById(R.id.topBarLeftBtn).setOnClickListener(this);

        //制作同款
        View makeAsView = findViewById(R.id.make_as);
        makeAsView.setOnClickListener(this);
        View makeAsDivider = findViewById(R.id.make_as_divider);

        // The fetch runs in the background; until it returns, the header and buttons show the data
        // that came in the Intent.
        if(slide instanceof Video){
            loadVideo();
        }else{
            loadAlbum();
        }

        // Slides whose race is "quan" never show make-as. An Album with a blank template id also
        // hides it and disables the view, so only other slides keep it clickable.
        if (slide.getRace().equals("quan")) {
            makeAsView.setVisibility(View.GONE);
            makeAsDivider.setVisibility(View.GONE);
        } else {
            makeAsView.setVisibility(View.VISIBLE);
            makeAsDivider.setVisibility(View.VISIBLE);
            if(slide instanceof Album){
                if(CollectionUtil.isBlank(((Album) slide).getTemplateId())){//模版发起人为空
                    makeAsView.setEnabled(false);
                    makeAsView.setVisibility(View.GONE);
                    makeAsDivider.setVisibility(View.GONE);
                }
            }

            makeAsView.setOnClickListener(this);
        }

        emptyView = (BlankView) findViewById(R.id.blank_view);
        emptyView.init();

        videoListView = (ListView) findViewById(R.id.video_play_list_view);

        likeView = (TextView)findViewById(R.id.like);

        View commentViewLayout = findViewById(R.id.comment);
        View forwardView = findViewById(R.id.forward);

        likeView.setOnClickListener(this);
        commentViewLayout.setOnClickListener(this);
        forwardView.setOnClickListener(this);

        // The adapter starts with "video" as its param; updateViews later replaces it with the
        // slide owner's user id once the server copy arrives.
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setCallback(this);
        commentAdapter.setObjectId(slide.getIdInServer());
        commentAdapter.setParam("video");
        commentAdapter.setCommentCount(slide.getCommentsCount());

        // The last argument is true only when tag is 1, that is, when the page was not opened by
        // the owner.
        headerView = new VideoHeaderView(this, slide, true, 0, true,tag==1);
        headerView.setIsShowShare(true);
        headerView.setListener(new VideoHeaderView.OnHeaderListener() {
            @Override
            public void onLikeClick() {
                toggleLike();
            }

            @Override
            public void onLayoutChanged() {
                updateBlankViewMargin();
            }
        });

        videoListView.setOnScrollListener(this);
        // The header is added before setAdapter, which older ListView versions require for
        // addHeaderView to work.
        videoListView.addHeaderView(headerView);
        videoListView.setAdapter(commentAdapter);

        floatVideoBox = (RelativeLayout) findViewById(R.id.float_video_box);

        // The float box is two thirds of the screen width. Example: on a 1080 px wide screen it is
        // 720 px wide; a video box is 720 * 480 / 852 = 405 px high (integer division), and an
        // album box is a 720 px square.
        int math = MyApplication.getScreenRect().width() * 2 / 3 ;
        floatVideoBox.getLayoutParams().width =  math;
        if(slide instanceof Video){
            floatVideoBox.getLayoutParams().height =  math* 480 / 852 ;
        }else{
            floatVideoBox.getLayoutParams().height =  math;
        }
        floatVideoBox.setOnClickListener(this);

        videoActionHandler = new VideoActionHandler(this);

        // A null cursor asks for the first page and replaces whatever the adapter holds.
        loadComments(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the header, which owns the player.
        headerView.onResume();
    }

    private void loadAlbum() {
        new AsyncTask<String, String, Album>(){
            @Override
            protected Album doInBackground(String... params) {
                // Fetches the full album from the server on a pool thread.
                Album data = ApiHandler.getAlbum(slide.getIdInServer(), false, true);
                return data;
            }

            @Override
            protected void onPostExecute(Album data) {
                // On a null result the Intent copy stays in place. On success, category, slide
                // type and post-recommend flag are copied from the old slide onto the new one so
                // these values survive the swap.
                if (data != null) {
                    data.setCatId(slide.getCatId());
                    data.setSlideType(slide.getSlideType());
                    data.setByPostRecommend(slide.getByPostRecommend());
                    slide = data;
                    updateViews();
                    // The play statistic is sent only when the viewer is not the slide's owner.
                    if (!slide.getUserId().equals(ApiHandler.getUserId())) {
                        StatService.onEvent(context, "video_play", "");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Syncs the like button's selected state with the slide, gives the header the new slide, and
     * switches the adapter param to the owner's user id.
     */
    private void updateViews(){
        if (slide.getLiked()) {
            likeView.setSelected(true);
        }else{
            likeView.setSelected(false);
        }
        headerView.setSlide(slide);
        commentAdapter.setParam(slide.getUserId());
    }

    private void updateBlankViewMargin(){
        // The empty view sits below the header, top bar and status bar, plus 20 px. Example:
        // header 600, top bar 120, status bar 60 gives a top margin of 800.
        int marginTop = headerView.getHeight() + topBar.getHeight() + MyApplication.getStatusBarHeight(this);
        RelativeLayout.LayoutParams emptyviewLayoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        emptyviewLayoutParams.setMargins(0, marginTop + 20, 0, 0);
        emptyView.setLayoutParams(emptyviewLayoutParams);
    }

    private void loadVideo() {
        new AsyncTask<String, String, Video>(){
            @Override
            protected Video doInBackground(String... params) {
                Video data = ApiHandler.getVideo(slide.getIdInServer(), false, false, true, 0, 0);
                return data;
            }

            @Override
            protected void onPostExecute(Video data) {
                // Same swap as loadAlbum: the old slide's category, type and recommend flag go
                // onto the server copy before it replaces the field.
                if (data != null) {
                    data.setCatId(slide.getCatId());
                    data.setSlideType(slide.getSlideType());
                    data.setByPostRecommend(slide.getByPostRecommend());
                    slide = data;
                    updateViews();
                    if (!slide.getUserId().equals(ApiHandler.getUserId())) {
                        StatService.onEvent(context, "video_play", "");
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null cursor loads the first page. A non-null cursor, passed in by the adapter through
     * onAction, appends the next page.
     */
    private void loadComments(final String cursor){
        if (slide == null) return;

        new AsyncTask<String, String, List<Comment>>(){

            @Override
            protected List<Comment> doInBackground(String... params) {
                CommentResult commentResult = ApiHandler.getComments("video", slide.getIdInServer(),
                        "latest", cursor, pageSize);

                // A failed request yields null. On the first page this still clears the adapter
                // and shows the empty view; on later pages nothing is added.
                return commentResult != null ? commentResult.getComments() : null;
            }

            @Override
            protected void onPostExecute(List<Comment> comments) {
                // The adapter is cleared only for the first page, so a reload does not duplicate
                // comments.
                if(cursor == null) {
                    commentAdapter.clear();
                    if(CollectionUtil.isNotEmpty(comments)) {
                        commentAdapter.setComments(comments);
                    }
                }else{
                    if(CollectionUtil.isNotEmpty(comments)){
                        commentAdapter.addComments(comments);
                    }
                }
                // The margin is recomputed after every load because the header height can change
                // while it plays or lays out.
                updateBlankViewMargin();
                if(commentAdapter.getCount() > 0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    // With no comments at all, the empty view shows the "no comment" prompt text
                    // from PromoteHandler.
                    emptyView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.comment_none));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topBarLeftBtn:
                // The activity closes only when headerView.onBack returns true; otherwise the
                // header has handled the press itself.
                if(headerView.onBack()){
                    finish();
                }
                break;
            case R.id.topBarRightBtn:
                showMoreMenu();
                break;
            case R.id.comment:
                if (checkLogin()) {
                    StatService.onEvent(context, "play_page", "comment");
                    Intent mIntent = new Intent(this, Comment2Activity.class);
                    mIntent.putExtra("id", slide.getIdInServer());
                    mIntent.putExtra("prefix", "video");
                    // Request 1005 returns the new comment to onActivityResult. The empty view is
                    // hidden while the editor is open; a cancel with no comments shows it again.
                    startActivityForResult(mIntent, 1005);
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case R.id.make_as://制作同款
                // Debounce: a second tap 600 ms after an accepted one is dropped. lastClickTime
                // moves only when a tap is accepted, so held-down repeats cannot extend the block.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                    if(slide instanceof Video){
                        StatService.onEvent(context, "play_page", "video_make_as");
                        makeAsVideo((Video) slide);
                    }else {
                        StatService.onEvent(context, "play_page", "album_make_as");
                        MakeAsHandler makeAsHandler = new MakeAsHandler((Activity) context);
                        // Albums go through MakeAsHandler, while videos go through makeAsVideo and
                        // videoActionHandler.
                        makeAsHandler.makeAs((Album) slide);
                    }
                }
                break;
            case R.id.forward:
                StatService.onEvent(context, "play_page", "forward");
                RequestShareBody shareBody = new RequestShareBody();
                // The share body carries the server id as a string, the kind ("album" for an
                // Album, "video" otherwise) and the category as the place.
                shareBody.id = "" + slide.getIdInServer();
                shareBody.kind = slide instanceof Album ? "album" : "video";
                shareBody.place = slide.getCatId();
                CommonShareActivity.Companion.start(context, shareBody);
                break;
            case R.id.like:
                toggleLike();
                break;
            default:
                break;
        }
    }

    private void toggleLike(){
        // The wanted state is computed before the login check and sent as is. The slide itself is
        // changed only after the server reports success.
        final Boolean liked = !slide.getLiked();
        if (checkLogin()) {
            new AsyncTask<String, String, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    Boolean success = ApiHandler.like(slide.getIdInServer(), liked, slide.getCatId());
                    int result = success? 1: -1;
                    return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // On success a LikeEvent is posted and the count, liker list and button are
                    // updated locally, without reloading the slide.
                    if (result == 1) {
                        EventBus.getDefault().post(new LikeEvent("like"));
                        if (!liked) {
                            slide.setLiked(false);
                            slide.setLikeCount(slide.getLikeCount() - 1);
                            likeView.setSelected(false);
                            // Removes the first liker whose id matches the current user, then
                            // breaks at once. Continuing the for-each loop after remove would
                            // throw ConcurrentModificationException.
                            for (User liker : slide.getLikers()) {
                                if (liker.getIdInServer().equals(ApiHandler.getUserId())) {
                                    slide.getLikers().remove(liker);
                                    break;
                                }
                            }
                            headerView.refreshLikers();
                        } else {
                            StatService.onEvent(context, "play_page", "like");
                            slide.setLiked(true);
                            slide.setLikeCount(slide.getLikeCount()+1);
                            likeView.setSelected(true);
                            User you = ApiHandler.getUser();
                            // The current user is inserted at the front of the likers, so the
                            // header shows them first.
                            slide.getLikers().add(0, you);
                            headerView.refreshLikers();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * When no user is logged in, this opens the login screen with request code 1002 and returns
     * false, so callers skip their action. Code 1002 is not matched in onActivityResult and falls
     * through to videoActionHandler.
     */
    public boolean checkLogin() {
        if (!ApiHandler.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1002);
            return false;
        } else {
            return true;
        }
    }

    private void deleteSlide() {
        deletingDialog = AppUtil.showProgressDialog(this,
                MyApplication.getResString(R.string.deleteing));
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Deletes the slide on the server in the background; the Boolean result decides
                // whether the screen closes.
                return ApiHandler.deleteSlide(slide);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppUtil.safeDismiss(deletingDialog);
                if (result) {
                    // RESULT_OK tells the caller that the slide is gone.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.delete_fail));
                }
            };
        }.execute("");
    }

    /**
     * After a successful retract the slide is marked unpublished, so the viewer menu stops
     * offering retraction, because that item requires getPublished.
     */
    private void retractSlide(){
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                Boolean b = ApiHandler.retractSlide(slide.getIdInServer());
                return  b ? 1: -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    ToastUtil.show(context, MyApplication.getResString(R.string.retraction));
                    slide.setPublished(false);
                }
            }
        }.execute("");
    }

    public void makeAsVideo(Video video) {
        // Records a click on make-as before handing the video to videoActionHandler.
        ColorvEvent.onEvent(100600, ColorvEvent.EVENT_MAKE_AS.values().length, ColorvEvent.EVENT_MAKE_AS.click_MAKE_AS.ordinal());
        // The video is stored in adInfo so a later result from the make-as flow can reach it
        // through onActivityResult.
        adInfo.video = video;
        videoActionHandler.makeAs(this, video, video.getCatId());
    }

    public void showMoreMenu() {
        // tag 0 builds the owner menu and any other value builds the viewer menu. Each PopupItem
        // key is matched by string in that menu's listener.
        adInfo.slide = slide;
        if (tag == 0) {//0:自己进去； 1,别人进去
            List<PopupItem> items = new ArrayList<>();
            items.add(new PopupItem("export", MyApplication.getResString(R.string.save_photo_album)));  // 保存到相册
            // The photo-extract item appears only for slides opened as zip videos.
            if (isZip) {
                items.add(new PopupItem("photos", MyApplication.getResString(R.string.out_put_photo)));  // 取照片
            }
            items.add(new PopupItem("delete", MyApplication.getResString(R.string.comple_delete),
                    0xffff0000));  // 完全删除
            items.add(new PopupItem("visitor", MyApplication.getResString(R.string.video_visitor))); // 谁来看过我？
            new PopupMenu(this, items, new PopupMenu.OnItemClickListener() {
                @Override
                public void onClick(PopupItem item) {
                    if(item.getKey().equals("export")){
                        videoActionHandler.export(slide,false);
                    }else
                    if(item.getKey().equals("retraction")){
                        retractSlide();
                    }else
                    if (item.getKey().equals("delete")) {//删除
                        deleteSlide();
                    }else
                    if (item.getKey().equals("photos")) {//照片
                        // If a zip-photo folder was saved earlier, the export dialog opens
                        // straight away. Otherwise a file manager starts under external storage
                        // "/Movies", and its result (1616) saves the chosen folder and then opens
                        // the dialog.
                        String zipPhotodPath = MyPreference.INSTANCE.getZipPhotodPath();
                        if (CollectionUtil.hasText(zipPhotodPath)) {
                            showExportDialog((Slide) slide);
                        } else {
                            Intent mIntent = new Intent(context, MyFileManagerActivity.class);
                            mIntent.putExtra("path", Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/Movies");
                            startActivityForResult(mIntent, 1616);

                        }
                    }else
                    if (item.getKey().equals("download_music")) {
                        downloadMusic();
                    }else
                    if(item.getKey().equals("video_music")){
                        downloadVideoMusic((Video)slide);
                    }else
                    if (item.getKey().equals("visitor")) {
                        Intent intent = new Intent(context, VisitorActivity.class);
                        intent.putExtra("video_id", slide.getIdInServer());
                        startActivity(intent);
                    }
                }
            }).showAsDropDown(topBarRightBtn,
                    -AppUtil.dp2px(8.0F),
                    -AppUtil.dp2px(8.0F),
                    Gravity.END);
        } else {
            List<PopupItem> items = new ArrayList<>();
            // Retraction and visitors are offered only for a published, non-"quan" slide whose
            // owner is the logged-in user.
            if (!slide.getRace().equals("quan") && slide.getPublished() && ApiHandler.isLogin() && ApiHandler.getUserId().equals(slide.getUserId()))
            {
                items.add(new PopupItem("retraction", MyApplication.getResString(R.string.colorv_out)));
                items.add(new PopupItem("visitor", MyApplication.getResString(R.string.video_visitor))); // 谁来看过我？
            }
            // The collect item toggles on the current faved flag; both keys call the same
            // toggleFav.
            if (!slide.getRace().equals("quan")) {
                if (slide.getFaved()) {
                    items.add(new PopupItem("unfav", MyApplication.getResString(R.string.cancel_collection)));
                }else {
                    items.add(new PopupItem("fav", MyApplication.getResString(R.string.collection)));
                }
            }

            if (!slide.getRace().equals("quan") && slide instanceof Video) {
                items.add(new PopupItem("downloadmaterial", MyApplication.getResString(R.string.download_material)));
            }
            if(slide instanceof Album){
                items.add(new PopupItem("download_music", MyApplication.getResString(R.string.xiazai_music)));
            }
            if(slide instanceof Video){
                items.add(new PopupItem("video_music", MyApplication.getResString(R.string.xiazai_music)));
            }
            // Inviting to a post bar needs a logged-in user viewing someone else's slide.
            if ((ApiHandler.getUserId()!=null) && !slide.getUserId().equals(ApiHandler.getUserId())) { //自己看自己的视频没有邀请贴吧选项
                items.add(new PopupItem("invite_post",MyApplication.getResString(R.string.invite_post)));
            }
            // Reporting is hidden only on your own slides.
            if (!slide.getUserId().equals(ApiHandler.getUserId())) {
                items.add(new PopupItem("report",
                        MyApplication.getResString(R.string.report), 0xffff0000));  // 举报
            }
            new PopupMenu(this, items, new PopupMenu.OnItemClickListener() {
                @Override
                public void onClick(PopupItem item) {
                    if (item.getKey().equals("report")) {
                        videoActionHandler.report(slide.getIdInServer());
                    } else if(item.getKey().equals("vote")){
                        videoActionHandler.vote(slide,slide.getIdInServer()); //投票
                    } else if (item.getKey().equals("fav") || item.getKey().equals("unfav")){//收藏
                        videoActionHandler.toggleFav(slide,slide.getCatId());
                    }else if(item.getKey().equals("downloadmaterial")){
                        videoActionHandler.downloadMaterial((Video)slide);
                    }
                    else
                    if(item.getKey().equals("download_music")){
                        downloadMusic();
                    }else
                    if(item.getKey().equals("video_music")){
                        downloadVideoMusic((Video)slide);
                    }
                    else
                    if(item.getKey().equals("retraction")){
                        retractSlide();
                    }else
                    if(item.getKey().equals("invite_post")){//邀请贴吧
                        StatService.onEvent(getApplicationContext(),"video_info_post_invite","");
                        Intent intent = new Intent(VideoPlayWithCommentActivity.this, ShareToMyPostActivity.class);
                        // Request 1618 returns the chosen post bars in the "posts" extra.
                        startActivityForResult(intent, 1618);
                    }else
                    if (item.getKey().equals("visitor")) {
                        Intent intent = new Intent(context, VisitorActivity.class);
                        intent.putExtra("video_id", slide.getIdInServer());
                        startActivity(intent);
                    }
                }
            }).showAsDropDown(topBarRightBtn,
                    -AppUtil.dp2px(8.0F),
                    -AppUtil.dp2px(8.0F),
                    Gravity.END);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards onStop to the header so its player can react to the page going out of view.
        headerView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The header is released before super.onDestroy.
        headerView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The count rises by one, then the returned comment is added and the list
                    // jumps back to the top, where the header is.
                    commentAdapter.setCommentCount(commentAdapter.getCommentCount() + 1);
                    Comment lastAddComment = (Comment) data
                            .getSerializableExtra("comment");
                    commentAdapter.addComment(lastAddComment);
                    videoListView.setSelection(0);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (commentAdapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else if(requestCode == 3012 ||
                requestCode == 1061){
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Comment lastAddComment = (Comment) data
                            .getSerializableExtra("comment");
                    commentAdapter.addReply(lastAddComment);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (commentAdapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }else if (1616 == requestCode && RESULT_OK == resultCode) {
            if(data != null){
                Bundle bundle = data.getExtras();
                if(bundle != null){
                    String filePath = bundle.getString("file");
                    //记住当前点击的目录
                    MyPreference.INSTANCE.setZipPhotosPath(filePath);
                    showExportDialog(slide);
                }
            }
        }else if (requestCode == 1618 && resultCode == -1) { // 邀请至贴吧
            // Only the first selected post bar is invited, with "slide_detail" as the source.
            List<PostBar> items = (List<PostBar>) data.getSerializableExtra("posts");
            if (CollectionUtil.isNotEmpty(items)) {
                new AsyncTask<String, String, Integer>() {
                    @Override
                    protected Integer doInBackground(String... params) {
                        Boolean success = ApiHandler.invitePost(slide.getUserId(), (Integer) null, items.get(0).getIdInServer(), "slide_detail");
                        return success ? 1 : -1;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result == 1) {
                            ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.request_success));
                        }
                    }
                }.execute("");
            }else{
                ToastUtil.show(this, MyApplication.getResString(R.string.request_fail));
            }
        } else {
            // All other request codes, including 1002 from checkLogin, go to videoActionHandler
            // along with adInfo.
            videoActionHandler.onActivityResult(requestCode, resultCode, data, adInfo);
        }
    }

    // ---AbsListView.OnScrollListener
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs only when scrolling stops, so the float is shown or hidden once per
        // scroll.
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            int childAt0Top = 0;
            int headerHeight = 0;
            boolean needShowFloat = false;
            // firstVisibleItem comes from onScroll; a value above 0 means the header row has left
            // the screen.
            if (firstVisibleItem > 0) {
                needShowFloat = true;
            }
            else {//header
                childAt0Top = videoListView.getChildAt(0).getTop();
                LogUtil.log("---------------------------childAt0Top: " + childAt0Top);
                headerHeight = headerView.getVideoOffHeight();
                // The float is needed once the video part of the header is scrolled off. Example:
                // header top at -500 and video height 480 gives -20, which is at most 0, so the
                // float is needed.
                if (childAt0Top + headerHeight <= 0) {
                    needShowFloat = true;
                }
            }
            if(needShowFloat) {
                if (!floatVisible) {
                    // The float opens only while the header is playing and not fullscreen.
                    // floatVisible stops showFloat and hideFloat from being called twice in a row.
                    if (headerView.isPlaying() && !headerView.isFullScreen()) {
                        floatVisible = true;
                        floatVideoBox.setVisibility(View.VISIBLE);
                        headerView.showFloat(floatVideoBox);
                    }
                }
            } else {
                if (floatVisible) {
                    floatVisible = false;
                    floatVideoBox.setVisibility(View.GONE);
                    headerView.hideFloat(floatVideoBox);
                }
            }
        }
    }

    private RelativeLayout floatVideoBox;
    private boolean floatVisible = false;
    /**
     * Cached from onScroll for use when the scroll state turns idle.
     */
    private int firstVisibleItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps the latest first visible position; the float decision itself waits until the
        // scroll is idle.
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * exportName outlives the dialog, so a name typed before picking another folder is still there
     * when the dialog reopens.
     */
    private EditText exportNameEdit;
    private String exportName;
    private TextView mp4Label;
    private void showExportDialog(Slide album) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.export_dialog,
                (ViewGroup) findViewById(R.id.export_dialog));
        TextView pathText = (TextView) textEntryView
                .findViewById(R.id.export_path);
        exportNameEdit = (EditText) textEntryView
                .findViewById(R.id.export_name);
        mp4Label = (TextView) textEntryView.findViewById(R.id.mp4);
        mp4Label.setVisibility(View.GONE);
        // Only the first time is the name filled from the slide; later openings reuse the last
        // typed name.
        if(CollectionUtil.isBlank(exportName)){//第一次点击保存按钮
            exportName =  album.getName();//创作名称赋值给EditText
        }
        exportNameEdit.setText(exportName);
        // Selects the whole name so typing replaces it.
        Selection.selectAll(exportNameEdit.getText());
        // Shows the save path with the SD card root swapped for a readable label.
        pathText.setText(MyPreference.INSTANCE.getZipPhotodPath().replace(SDCardUtils.INS.getSDPath(),
                MyApplication.getResString(R.string.sd_card))
                + "/");
        new AlertDialog.Builder(context)
                .setTitle(MyApplication.getResString(R.string.download_zip_photo)).setView(textEntryView)
                .setPositiveButton(MyApplication.getResString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exportName = exportNameEdit.getText().toString();
                        if (CollectionUtil.hasText(exportName)) {
                            //创建文件夹
                            String dirPath = MyPreference.INSTANCE.getZipPhotodPath() + "/" + exportName + "/";
                            File dir = new File(dirPath);
                            if (!dir.exists() && !dir.isDirectory()) {
                                dir.mkdirs();
                            }
                            downloadZipPhotos(dirPath);
                            dialog.dismiss();
                        } else {
                            // An empty name keeps nothing and only shows a toast.
                            ToastUtil.show(context, MyApplication.getResString(R.string.w_n));
                        }
                    }
                })
                .setNegativeButton(MyApplication.getResString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(MyApplication.getResString(R.string.s_p), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed name is stored before the dialog closes. The file manager
                        // result (1616) then saves the new folder and reopens the dialog with that
                        // name.
                        exportName = exportNameEdit.getText().toString();
                        dialog.dismiss();
                        Intent mIntent = new Intent(context, MyFileManagerActivity.class);
                        String savePath = MyPreference.INSTANCE.getZipPhotodPath();
                        // Starts at the saved folder, or at external storage "/Movies" when none
                        // is saved.
                        mIntent.putExtra("path", CollectionUtil.isBlank(savePath) ? Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/Movies" : savePath);
                        startActivityForResult(mIntent, 1616);
                    }
                }).show();
    }

    private Dialog downloadDialog;
    private String remotePath;
    private void downloadZipPhotos(final String savePath) {
        downloadDialog = AppUtil.showProgressDialog(this, getString(R.string.download_photo));
        new AsyncTask<String, String, Integer>(){
            @Override
            protected Integer doInBackground(String... strings) {
                // Asks the server for the zip's remote path. An empty path returns 0, which is
                // handled as failure; otherwise the zip is downloaded to the cache under the same
                // relative path.
                remotePath = ApiHandler.getZipPhotoPath(slide.getIdInServer());
                if (!remotePath.equals("")) {
                    // 下载
                    int result = CloudAdapter.INSTANCE.downloadObject(remotePath, PathConsts.CACHE_PATH+remotePath);
                    return result;
                }
                return 0;//fail
            }

            @Override
            protected void onPostExecute(Integer aLong) {
                super.onPostExecute(aLong);
                AppUtil.safeDismiss(downloadDialog);
                if (aLong == 1) {
                    // The zip is unpacked into the chosen folder. An empty list from unzip counts
                    // as failure even though the download worked.
                    if (CollectionUtil.isNotEmpty(FileUtil2.unzip(PathConsts.CACHE_PATH+remotePath, savePath))) {
                        ToastUtil.show(context, MyApplication.getResString(R.string.download_success));
                    }
                    else {
                        ToastUtil.show(context, MyApplication.getResString(R.string.download_failed));
                    }
                } else {
                    ToastUtil.show(context, MyApplication.getResString(R.string.download_failed));
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadMusic(){
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                List<ResourceAudio> resourceAudios = ApiHandler.getAudios(slide.getIdInServer());
                // A null or empty audio list leaves this false, so the user sees the failure
                // toast.
                boolean allSaved = false;
                if (CollectionUtil.isNotEmpty(resourceAudios)) {
                    allSaved = true;
                    int reslutCode;
                    for (ResourceAudio audio : resourceAudios) {
                        // Each audio is fetched from its path plus ".m4a" and cached under the
                        // same relative name.
                        String path = audio.getPath() + ".m4a";
                        String savePath = PathConsts.CACHE_PATH
                                + audio.getPath() + ".m4a";
                        File mp4File = new File(savePath);
                        // A cached file whose hash matches the audio's etag counts as downloaded
                        // and is not fetched again.
                        if (mp4File.exists() && FileHashUtil.getHash(savePath).equals(audio.getEtag())) {
                            reslutCode = 1;
                        } else {
                            reslutCode = CloudAdapter.INSTANCE.downloadObject(path, savePath);
                        }
                        if (reslutCode == 1) {
                            // Each saved audio is marked type 2 before it is recorded by
                            // RecordDao. A failed audio does not stop the loop; it only clears
                            // allSaved.
                            audio.setType(2);
                            RecordDao.getInstance().saveRecord(audio);
                        } else {
                            allSaved = false;
                        }
                    }
                }
                // Returns true only when every audio was saved.
                return allSaved;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result){
                    ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_success));
                }else{
                    ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_failed));
                }
            }
        }.execute("");
    }

    private void downloadVideoMusic(Video video){
        final String configPath = video.getConfigPath();
        // The video's config is stored in the cache as a ".gz" next to its config path.
        final String gzSavePath = PathConsts.CACHE_PATH + configPath + ".gz";
        File file = new File(gzSavePath);

        // If the gz is already cached, its resources are parsed and downloaded directly; otherwise
        // the gz is fetched first.
        if(file.exists()){
            new AsyncTask<String,String,Boolean>(){
                @Override
                protected Boolean doInBackground(String... params) {
                    return downloadDramaResources(configPath, gzSavePath);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if(result){
                        ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_success));
                    }else{
                        ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_failed));
                    }
                }
            }.execute("");
        }else{
            new AsyncTask<String, String, Boolean>() {
                private int downloadResult;

                @Override
                protected Boolean doInBackground(String... params) {
                    // Resources are parsed only when the config download returns 1; any other
                    // result reports failure.
                    downloadResult = CloudAdapter.INSTANCE.downloadObject(configPath+".gz", gzSavePath);
                    if (downloadResult == 1) {
                        return downloadDramaResources(configPath, gzSavePath);
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if(result){
                        ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_success));
                    }else{
                        ToastUtil.show(VideoPlayWithCommentActivity.this, MyApplication.getResString(R.string.download_music_failed));
                    }
                }
            }.execute("");
        }
    }

    private boolean downloadDramaResources(String configPath,String gzSaveName){
        boolean result = false;

        File file = new File(gzSaveName);
        // A cached file that FileCheckUtil rejects ends the method at once with false.
        if(!FileCheckUtil.isValid(file)){
            return false;
        }

        Drama drama = new Drama();
        drama.setPath(configPath);
        PlayState playState = new PlayState();
        HashSet<String> extratFilePaths = new HashSet<>();

        // parseDrama fills the drama, including its audio list, from the config path; the play
        // state and path set are needed by the call but not read afterwards.
        DramaHandler.getInstance().parseDrama(drama, playState, extratFilePaths);

        List<ResourceAudio> resourceAudios = drama.getAudios();
        List<ResourceAudio> finalCopyMusics = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(resourceAudios)){
            String path = null;
            String savePath = null;
            for(ResourceAudio audio: resourceAudios){

                // Type 3 fetches the remote key audio path + ".gz" + ".gz" into the cache as audio
                // path + ".gz", and type 2 uses the plain path for both. Any other type keeps the
                // previous audio's paths, or null for the first audio.
                if(audio.getType() == 3){
                    path = audio.getPath() + ".gz";
                    savePath = path + ".gz";
                }else if(audio.getType() == 2){
                    path = audio.getPath();
                    savePath = path;
                }

                // Only audios whose download returns 1 are recorded and counted.
                if(1 == CloudAdapter.INSTANCE.downloadObject(savePath, PathConsts.CACHE_PATH+path)){
                    RecordDao.getInstance().saveRecord(audio);
                    finalCopyMusics.add(audio);
                }
            }
        }

        // Unlike downloadMusic, success here needs just one saved audio.
        if(CollectionUtil.isNotEmpty(finalCopyMusics)){
            result = true;
        }
        return result;
    }

    @Override
    public void onAction(Object... target) {
        // The adapter sends an action string in target[0] and a cursor string in target[1]. Only
        // "load_more" is handled, and it loads the page after that cursor.
        if (target[0] != null && target[0] instanceof String) {
            String action = (String) target[0];
            if (target[1] != null && target[1] instanceof String) {
                String objectId = (String) target[1];

                if (action.equals("load_more")) {
                    loadComments(objectId);
                }
            }
        }
    }

}
