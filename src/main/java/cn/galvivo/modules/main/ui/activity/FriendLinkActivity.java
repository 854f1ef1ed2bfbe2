/*
 * Shows one friend's shared video page: it loads a RelationBean from the API, then builds a header
 * holding a video player, the uploader's info, a follow button, quick "default comment" chips and
 * a comment box, with the friend's comments listed below it. Follow and comment actions go through
 * RelationPresenter, which reports back through onFollow, onCommentFinish and the two onNeedLogin
 * callbacks. When a login screen returns successfully, onActivityResult replays the action saved
 * in pendingAction and selectedComment. An app-bar scroll listener cross-fades the title bar
 * against the nav and footer layouts. Analytics go through sendEvent, which reports only once
 * relation is set.
 */
package cn.galvivo.modules.main.ui.activity;

import app.network.RxSchedulerTransformer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import analytics2.StatUtil;

import app.community.RelationPresenter;

import app.util2.ImageLoader;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.RelationBean;
import cn.galvivo.bean.eventbus.FriendLinkEvent;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.playerview.JZMediaExo;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.modules.main.ui.views.TextAndEmojiInputView;
import cn.galvivo.modules.topic.adapter.CommentAdapter;
import cn.galvivo.modules.topic.adapter.RelationCommentAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.igexin.sdk.PushManager;
import cn.galvivo.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own click listener, as the input view's send callback, as the presenter's relation
 * listener and as the player's completion listener, so every callback below lands on this one
 * instance.
 */
public class FriendLinkActivity extends BaseActivity implements View.OnClickListener, TextAndEmojiInputView.TextAndEmojiInputCallback, RelationPresenter.RelationListener, QuanPlayer.AutoCompleteListener {
    public View headerView;
    public List<String> defaultCommentTexts = new ArrayList<>();
    public CommentAdapter commentAdapter;
    public RecyclerView defaultCommentList;
    public RecyclerView mainList;
    public RelationCommentAdapter relationCommentAdapter;
    /**
     * Shared with relationCommentAdapter; onCommentFinish inserts into this same list, so it must
     * never be null once populateViews has run.
     */
    public List<RelationBean.Comment> comments;

    //video
    public QuanPlayer player;
    public ImageView coverImage;
    public ImageView playButtonImage;
    public RelativeLayout video_container;
    public ImageView thumbnailImage;
    public LinearLayout fullscreenButton;

    //info
    public TextView videoNameText;
    public TextView userNameText;
    public TextView userStatsText;
    public ImageView avatarImage;
    public TextView followButton;
    public View inputBar;
    public TextAndEmojiInputView inputView;
    public TextView titleText;
    public MyLinearLayoutManager mainLayoutManager;

    /**
     * Null until the API response arrives in initData; sendEvent and every click handler that
     * reads it depend on that having happened.
     */
    public RelationBean relation;
    public RelationPresenter followManager;
    public String sourcePage;
    private static final int REQ_LOGIN_CODE = 100;
    private static final int REQ_LOGIN_CODE2 = 101;
    //1表示评论 2表示默认评论
    public int pendingAction = 0;
    /**
     * Text of the last tapped default comment, kept so it can be submitted after a login that the
     * tap triggered.
     */
    public String selectedComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push setup runs before the layout is set, and only if the privacy policy was accepted.
        initPushWork();
        setContentView(2131558548);
        followManager = new RelationPresenter(this);
        sourcePage = this.getClass().getName();
        // The request is asynchronous, so most views and fields stay unset until populateViews
        // runs from the response.
        initData();
        // initStatusBarLayout is annotated for API level M, so older devices keep the default
        // status bar and margins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            initStatusBarLayout();
        }
        initAppBarScroll();

        // If the response has not arrived yet, relation is null and this reports nothing;
        // populateViews sends the same event again once relation is set.
        sendEvent(53105001);
    }

    public final void initPushWork() {
        if(MyPreference.INSTANCE.isAgreePolicy()){
            AppUtil.startPushWork(getApplicationContext());
            PushManager.getInstance().initialize(MyApplication.getAppContext());
        }
    }

    public final void initAppBarScroll(){
        final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        final RelativeLayout footerLayout = (RelativeLayout)findViewById(R.id.footer_layout);
        final LinearLayout navLayout  = (LinearLayout)findViewById(R.id.nav_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
                // collapses, so the fade completes within the first 3 pixels of scroll: an offset
                // of -1 gives 0.33, and -3 or less gives 1 after clamping.
                float alpha = -verticalOffset*1.0f/3;
                if(alpha>1) {
                    alpha = 1;
                }
                if(alpha<0) {
                    alpha = 0;
                }
                // Dark status-bar icons turn on only above 0.9, that is from an offset of about
                // -2.7 onward, when the title bar is almost opaque.
                if(alpha>0.9f) {
                    StatusBarUtil.setStatusBarLightMode(FriendLinkActivity.this, true);
                } else {
                    StatusBarUtil.setStatusBarLightMode(FriendLinkActivity.this, false);
                }
                titleBar.setAlpha(alpha);
                // Nav and footer fade out exactly as the title bar fades in, so the two sets never
                // show at full opacity together.
                navLayout.setAlpha(1-alpha);
                footerLayout.setAlpha(1-alpha);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void initStatusBarLayout(){
        final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        final LinearLayout navLayout = (LinearLayout)findViewById(R.id.nav_layout);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, 2131100648));
        StatusBarUtil.setStatusBarLightMode(this, true);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        // The collapsed toolbar keeps 44dp of content plus the status bar height, so its content
        // is not drawn under the status bar.
        toolbarLayout.setMinimumHeight(DensityUtils.dp2px(44) + statusBarHeight);
        ViewGroup.LayoutParams navLayoutLayoutParams = navLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams navLayoutMarginParams;
        // Reuses the existing margin params when the parent provides them; otherwise wraps the
        // plain params so a top margin can be set.
        if (navLayoutLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            navLayoutMarginParams = (ViewGroup.MarginLayoutParams) navLayoutLayoutParams;
        } else {
            navLayoutMarginParams = new ViewGroup.MarginLayoutParams(navLayoutLayoutParams);
        }
        // Pushes the nav layout down by the status bar height, which the translucent status bar
        // would otherwise cover.
        navLayoutMarginParams.topMargin = statusBarHeight;
        navLayout.setLayoutParams(navLayoutMarginParams);

        ViewGroup.LayoutParams titleLayoutParams = titleBar.getLayoutParams();
        ViewGroup.MarginLayoutParams titleMarginParams;
        if (titleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            titleMarginParams = (ViewGroup.MarginLayoutParams) titleLayoutParams;
        } else {
            titleMarginParams = new ViewGroup.MarginLayoutParams(titleLayoutParams);
        }

        // The title bar gets the same status bar offset as the nav layout.
        titleMarginParams.topMargin = statusBarHeight;
        navLayout.setLayoutParams(navLayoutMarginParams);
        titleBar.setLayoutParams(titleMarginParams);
    }


    @SuppressLint("AutoDispose")
    public final void initData(){
        ApiClient.getInstance().getOrCreateApiService().getRelation().compose(new RxSchedulerTransformer<>()).subscribe(new Observer<RelationBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is passed to the base activity's addSubscribe rather than kept
                // here.
                addSubscribe(d);
            }

            @Override
            public void onNext(RelationBean relationBean) {
                // Stored before populateViews because that method reads relation.followStatus and
                // calls sendEvent, which both need this field.
                relation = relationBean;
                populateViews(relationBean);
            }

            @Override
            public void onError(Throwable e) {
                // Any network or parsing error closes the page, since nothing on it can be shown
                // without the relation.
                finish();
            }

            @Override
            public void onComplete() {

            }
        });
    }




    @Override
    public boolean useEventBus() {
        return true;
    }

    public final void populateViews(RelationBean relationBean) {
        // A missing bean or video closes the page; userInfo is not checked here and is
        // dereferenced below.
        if(relationBean == null || relationBean.video == null) {
            finish();
            return;
        }
        sendEvent(53105001);
        View clickView = findViewById(R.id.pictureinpicture_close);
        clickView.setOnClickListener(this);
        View clickViewTitle = findViewById(R.id.tv_title_target);
        clickViewTitle.setOnClickListener(this);
        mainList = (RecyclerView) findViewById(R.id.player_recycler);
        mainLayoutManager = new MyLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mainList.setLayoutManager(mainLayoutManager);
        // Inflated with no parent; the adapter shows it as row 0 of the main list.
        headerView = LayoutInflater.from(this).inflate(2131560491,null);
        View commentButton = headerView.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(this);
        inputBar  = (View)headerView.findViewById(R.id.input_layout);
        inputBar.setOnClickListener(this);
        inputView = (TextAndEmojiInputView)headerView.findViewById(R.id.controller);
        inputView.setTextAndEmojiInputCallback(this);

        titleText = (TextView)headerView.findViewById(R.id.title_text);
        titleText.setText(relationBean.title);

        //info
        userNameText = (TextView)headerView.findViewById(R.id.user_name);
        userNameText.setText(relationBean.userInfo.name);
        userStatsText = (TextView)headerView.findViewById(R.id.user_stats);
        // The format string receives two arguments: days since registration and video count.
        userStatsText.setText(getString(2131887912,relationBean.userInfo.registerDay,relationBean.userInfo.videoCount));
        avatarImage = (ImageView)headerView.findViewById(R.id.avatar_image);
        // Looked up by the same id as commentButton, so both fields hold one view, and its clicks
        // run the follow branch of onClick.
        followButton = (TextView)headerView.findViewById(R.id.btn_comment);
        // Reads the field rather than the parameter; both hold the same object when this runs from
        // initData.
        updateFollowButton(relation.followStatus);
        followButton.setOnClickListener(this);
        videoNameText = (TextView)headerView.findViewById(R.id.video_name);
        videoNameText.setText(relationBean.video.name);
        ImageLoader.loadImageLegacyNoTransform(this,relationBean.userInfo.icon,2131689559,avatarImage);

        bindVideoPlayer(relationBean);

        // A missing list becomes an empty mutable list, so the adapter can render it and
        // onCommentFinish can insert into it.
        comments = relationBean.comments;
        if(comments==null) {
            comments = new ArrayList<>();
        }
        relationCommentAdapter = new RelationCommentAdapter(this,comments);
        // The header is attached before the adapter is set on the list, so the first layout
        // already includes it.
        relationCommentAdapter.setHeaderView(headerView,mainList);

        mainList.setAdapter(relationCommentAdapter);

        //default comments
        defaultCommentList = (RecyclerView)headerView.findViewById(R.id.default_comment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        defaultCommentList.setLayoutManager(layoutManager);
        // Kept final for the click lambda; each text is appended in order, so a chip's position
        // indexes both defaultCommentTexts and tmp. When tmp is null or empty, no chips are shown
        // and the listener never fires.
        final List<RelationBean.DefaultComment> tmp = relationBean.defaultComments;
        if(tmp!=null && tmp.size()>0) {
            for (RelationBean.DefaultComment dc : tmp) {
                defaultCommentTexts.add(dc.comment);
            }
        }

        commentAdapter = new CommentAdapter(this, defaultCommentTexts);
        defaultCommentList.setAdapter(commentAdapter);
        commentAdapter.setListener((view, position) -> FriendLinkActivity.this.onDefaultCommentClick(tmp, view, position));
    }

    private void onDefaultCommentClick(List<RelationBean.DefaultComment> defaultComments, View view, int position) {
        // Set before the login check so that, if checkLogin returns false, onActivityResult can
        // still submit selectedComment after a successful login.
        pendingAction = 2;
        selectedComment = defaultCommentTexts.get(position);
        if(followManager.checkLogin()) {
            followManager.submitComment(this,relation,selectedComment);
        }
        // The analytics event is sent whether or not the comment was submitted.
        HashMap<String,String> params = new HashMap<>();
        params.put("friendId",relation.userInfo.id);
        params.put("videoId",relation.video.id);
        // Uses the same position as the text lookup, relying on the one-to-one order built in
        // populateViews.
        params.put("commentId", defaultComments.get(position).id);
        StatUtil.onEvent(53105005,params);
    }

    public final void bindVideoPlayer(RelationBean relationBean) {
        player = (QuanPlayer)headerView.findViewById(R.id.player);
        player.setAutoCompleteListener(this);
        video_container = (RelativeLayout)headerView.findViewById(R.id.video_container);
        coverImage =  headerView.findViewById(R.id.cover_layout);
        thumbnailImage = headerView.findViewById(R.id.legacy_thumbnail_image);
        playButtonImage = (ImageView)headerView.findViewById(R.id.play_button_image);
        fullscreenButton = (LinearLayout)headerView.findViewById(R.id.fullscreen);

        player.setSlideId(relationBean.video.id);
        try {
            // A non-numeric video id makes parseInt throw; the exception is only logged and player
            // setup continues.
            player.setPlaceAndVideoId("",Integer.parseInt(relationBean.video.id));
        } catch (Exception e) {
            LogUtil.e(e);
        }

        JZDataSource jzDataSource = new JZDataSource(relationBean.video.url);
        player.setUp(jzDataSource, 0, JZMediaExo.class);
        int padding = AppUtil.dp2px(15);
        // The box is the screen width minus 15dp on each side, with a 16:9 height. For example, on
        // a 1080px screen where 15dp is 45px, the width is 990 and the height 556.875, stored as
        // 556.
        int parentW = MyApplication.getScreenRect().width() - 2*padding;
        ViewGroup.LayoutParams lp = video_container.getLayoutParams();
        lp.width = parentW;
        double real9to16 = parentW*9f/16;
        int real9to16Int = (int)(real9to16);
        lp.height = real9to16Int;
        ViewGroup.LayoutParams lp2 = coverImage.getLayoutParams();
        // With known dimensions, videos wider than 1.4:1 fill the whole box. Any other ratio keeps
        // the box height and scales the width: a 4:3 video (ratio 1.333) gets 742px, and a 9:16
        // video (ratio 0.5625) gets 313px, on the 990px example.
        if (relationBean.video.width > 0 && relationBean.video.height > 0) {
            RelationBean.Video v = relationBean.video;
            float ratio = (float) v.width/v.height;
            if(ratio>1) {
                if(ratio>1.4) {
                    //max ratio 16:9
                    lp2.width = parentW;
                    lp2.height = real9to16Int;
                }
                else {
                    lp2.height = real9to16Int;
                    lp2.width = (int)(ratio*real9to16);
                }
            }
            else {
                lp2.height = real9to16Int;
                lp2.width = (int)(ratio*real9to16);
            }
        }
        else {
            // Without dimensions, race "video" fills the full box; anything else gets a 3:4
            // portrait cover of the box height (417px wide on the example).
            if ("video".equals(relationBean.video.race)) {
                lp2.width = parentW;
                lp2.height = (int)real9to16;
            } else {
                lp2.height = (int)real9to16;
                lp2.width = (int)(real9to16*3/4);
            }
        }
        video_container.setLayoutParams(lp);
        coverImage.setLayoutParams(lp2);
        // One logo URL feeds both the blurred backdrop and the sharp centred cover drawn over it.
        ImageLoader.loadBlurredBackground(this,relationBean.video.logoUrl,2131233923,thumbnailImage);
        ImageLoader.loadImageWithCrossFade(this,relationBean.video.logoUrl,2131233923,coverImage);
        playButtonImage.setOnClickListener(this);
        thumbnailImage.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        // The three overlay views start visible; a click on any of them hides them all and starts
        // playback.
        thumbnailImage.setVisibility(View.VISIBLE);
        playButtonImage.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);

        RelationBean.Video video = relationBean.video;
        // The fullscreen button appears only when width does not exceed height, which also covers
        // square videos and missing (zero) dimensions.
        if(video.width > video.height) {
            fullscreenButton.setVisibility(View.GONE);
        }
        else {
            fullscreenButton.setVisibility(View.VISIBLE);
            fullscreenButton.setOnClickListener(this);
        }
    }

    /**
     * Registered for EventBus (useEventBus returns true) but does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either login request code counts. Action 1 re-sends the text in the input view; action 2
        // resubmits the tapped default comment. Any other value does nothing.
        if ((requestCode == REQ_LOGIN_CODE || requestCode == REQ_LOGIN_CODE2) && resultCode == Activity.RESULT_OK) {

            if(pendingAction==1) {
                inputView.sendComment();
            }
            else if(pendingAction==2) {
                followManager.submitComment(this,relation,selectedComment);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pictureinpicture_close:
            // Both the close button and the title target send the same event and close the page.
            case R.id.tv_title_target: {
                sendEvent(53105002);
                finish();
                break;
            }
            case R.id.btn_comment: {
                sendEvent(53105003);
                // Logged-out users go to the WeChat login screen, which is not started for a
                // result, so no action is replayed afterwards.
                if(!ServerHandler.isLoggedIn()) {
                    DefaultWechatLoginActivity.showActivity(activity,"follow",false);
                    break;
                }
                if(!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils2.showShortToast("暂无网络连接");
                    return;
                }
                // Passes the current followStatus; the presenter's result arrives later in
                // onFollow.
                followManager.followOrUnfollow(activity,relation.userInfo.id,"relation_landing",relation.followStatus);
                break;
            }
            case R.id.fullscreen:
                // This is a static Jzvd setting, so it also applies to later fullscreen calls
                // elsewhere in the process. The button is only shown for non-landscape videos.
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; //iuput portrait video
                player.gotoFullscreen();
                break;
            case R.id.input_layout: {
                // Marks a text comment as pending so that a login started while sending can still
                // post it.
                pendingAction = 1;
                sendEvent(53105006);
                inputView.showInput();
            }
            break;

            case R.id.legacy_thumbnail_image:
            case R.id.cover_layout:
            case R.id.play_button_image: {
                thumbnailImage.setVisibility(View.GONE);
                playButtonImage.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                // Hides the cover overlays, then starts the player through its own start button so
                // the player runs its normal start path.
                player.startButton.performClick();
                sendEvent(53105007);
                break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Jzvd.goOnPlayOnPause and goOnPlayOnResume are static calls; any exception is logged
            // so the lifecycle callback still completes.
            Jzvd.goOnPlayOnPause();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Jzvd.goOnPlayOnResume();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSent(String content) {
        // Submits only when the presenter's login check passes; otherwise the text remains for
        // inputView.sendComment to resend after login (pendingAction 1).
        if(followManager.checkLoginWithHint("comment")) {
            followManager.submitComment(this,relation,content);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The null checks cover a finish from onError or an event before populateViews has
        // assigned player and inputView.
        super.finish();
        if(followManager!=null) {
            followManager.detachListener();
        }
        if(player!=null) {
            player.setAutoCompleteListener(null);
        }
        if(inputView!=null) {
            inputView.unregister();
        }
    }

    @Override
    public void onFollow(int followStatus) {
        // The presenter reports the new status, which then drives the button's look and enabled
        // state.
        updateFollowButton(followStatus);
    }

    @Override
    public void onDetachWindow(boolean success) {

    }

    @Override
    public void onNeedLogin(String subTitle) {
        // Records this class as the last page and passes the action subtitle; the result comes
        // back as REQ_LOGIN_CODE2.
        Intent login = new Intent(activity,RegisterAndLoginActivity.class);
        login.putExtra("login",true);
        login.putExtra("lastpage",sourcePage);
        login.putExtra("action",subTitle);
        startActivityForResult(login,REQ_LOGIN_CODE2);
    }

    @Override
    public void onAutoComplete() {

    }

    @Override
    public void onResetComplete(long videoTime) {

    }

    public final void updateFollowButton(int followStatus) {
        // Status 0 shows an enabled follow button. Statuses 1, 2 and -1 show a disabled state. Any
        // other value leaves the button as it was.
        if(followStatus==0) {
            followButton.setText(2131886311);
            followButton.setTextColor(ContextCompat.getColor(this,R.color.white));
            followButton.setBackgroundResource(2131235308);
            followButton.setEnabled(true);
        }
        else if(followStatus==1 || followStatus==2 || followStatus==-1 ) {
            followButton.setText(2131887029);
            followButton.setTextColor(ContextCompat.getColor(this,R.color.black));
            followButton.setBackgroundResource(2131231646);
            followButton.setEnabled(false);
        }

    }

    @Override
    public void onNeedLogin() {
        // Plain login without extras; the result comes back as REQ_LOGIN_CODE.
        Intent login = new Intent(activity,RegisterAndLoginActivity.class);
        login.putExtra("login",true);
        startActivityForResult(login,REQ_LOGIN_CODE);
    }

    @Override
    public void onCommentFinish(RelationBean.Comment comment) {

        // The new comment goes first in the data list. Because the header occupies adapter row 0,
        // the inserted row and the scroll target are both 1.
        comments.add(0,comment);

        relationCommentAdapter.notifyItemInserted(1);
        // The input view is cleared only while it is visible.
        if(inputView.getVisibility()==View.VISIBLE) {
            inputView.reset();
        }
        mainLayoutManager.scrollToPosition(1);
        // Once a comment exists, the empty-state layout and the default comment chips are hidden
        // for good.
        headerView.findViewById(R.id.no_comment_layout).setVisibility(View.GONE);
        defaultCommentList.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriendLinkEvent event) {
        finish();
    }

    public void sendEvent(int kind) {
        // Does nothing before the relation loads; afterwards every event carries the friend id and
        // the video id.
        if(relation!=null) {
            HashMap<String,String> params = new HashMap<>();
            params.put("friendId",relation.userInfo.id);
            params.put("videoId",relation.video.id);
            StatUtil.onEvent(kind,params);
        }

    }
}
