/*
 * Shows a square video's detail screen on top of NetVideoActivity's player and comment handling.
 * onCreate refreshes the video's info, and once that reports back it opens the comment panel if
 * the launching intent asked for it and a user is logged in. initViews prepares the player with
 * the video URL and sets up the author avatar and the square-style comment and like buttons.
 * onMainAction builds an options menu that depends on the video's favourite state and owner. Each
 * choice goes to actionHandler, except withdrawal, which unpublishes the video on a background
 * task and then marks it unpublished in the local database.
 */
package cn.galvivo.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ui.activity.handler.listitem.FollowButtonHelper;
import cn.galvivo.ui.activity.handler.listitem.FollowClickListener;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class SqureVideoDetailActivity extends NetVideoActivity {
	private ImageView avatarView;
	private boolean firstStart = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The comment panel is opened from this callback, after refreshVideoInfo reports its
		// result, not directly in onCreate.
		refreshVideoInfo(false, true, true, new Callback(){
			@Override
			public void onResult(Object... params) {
				boolean comment = getIntent().getBooleanExtra("comment", false);
				// Both conditions are needed: the "comment" extra defaults to false, and without a
				// logged-in user nothing is opened.
				if(comment && LoginChecker.isLoggedIn()){
					actionHandler.openComment(video.getIdInServer(), false);
				}
			}
		});
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		playerView.prepare(getVideoUrl(), null, video);
		avatarView = (ImageView) findViewById(R.id.author_avatar_view);
		// Installs a follow listener at init time; updateAuthorView attaches a new one whenever
		// the follow button is needed.
		avatarView.setOnClickListener(new FollowClickListener(this, video, avatarView, video.getCatId()));
		commentButton = (ImageView) findViewById(R.id.video_comment_button);
		commentButton.setVisibility(View.VISIBLE);
		commentButton.setImageResource(R.drawable.squre_makecomment_selector);
		// The activity itself handles comment and like clicks, told apart by the view passed in.
		commentButton.setOnClickListener(this);
		likeButton = (ImageView) findViewById(R.id.video_like_button);
		likeButton.setVisibility(View.VISIBLE);
		likeButton.setImageResource(R.drawable.squre_thumbsup_selector);
		likeButton.setOnClickListener(this);
	}

    @Override
    public void resetInput() {
        super.resetInput();
    }


    @Override
	protected void onStop() {
		super.onStop();
		if(firstStart){
			new Thread(){
				@Override
				public void run(){
				}
			}.start();
			firstStart = false;
		}
	}
	
	@Override
	protected void updateAuthorView() {
		super.updateAuthorView();
		// The avatar is only shown and given a new listener when FollowButtonHelper reports that a
		// follow button is needed for this follow state and author; otherwise it keeps its current
		// visibility and listener.
		if(FollowButtonHelper.needsFollowButton(video.getFollowState(), avatarView, video.getUserId())){
			avatarView.setVisibility(View.VISIBLE);
			avatarView.setOnClickListener(new FollowClickListener(this, video, avatarView, video.getCatId()));
		}
	}

    @Override
    protected void onMainAction() {
        // Each item id is one of the strings matched in the click listener below, and items are
        // added in menu order: fav or unfav, download material, share, retraction (owner only),
        // report.
        List<PopupItem> menuItems = new ArrayList<PopupItem>();
        if(video.getFaved()){
            menuItems.add(new PopupItem("unfav", MyApplication.getResString(R.string.unfav_comment)));
        }else{
            menuItems.add(new PopupItem("fav", MyApplication.getResString(R.string.fav_comment)));
        }
        menuItems.add(new PopupItem("downloadmaterial", MyApplication.getResString(R.string.download_material)));
        menuItems.add(new PopupItem("share", MyApplication.getResString(R.string.forward_comment)));
        // The null check comes first so that an authorless video skips the comparison; retraction
        // is offered only when the author id equals the logged-in user's id.
        if(video.getUserId() !=null && video.getUserId().equals(LoginChecker.getUserId()))
            menuItems.add(new PopupItem("retraction", MyApplication.getResString(R.string.video_cxfb)));
        menuItems.add(new PopupItem("report", MyApplication.getResString(R.string.report_comment), Color.RED));
        OptionsDialog dialog = new OptionsDialog(this, menuItems);
        dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener(){
            @Override
            public void onClick(String itemId, int position) {
                if (itemId.equals("report")) {
                    actionHandler.report(video.getIdInServer());
                } else if (itemId.equals("share")) {
                    // The category id comes from the launching intent and is null if that extra
                    // was not supplied.
                    String catId = getIntent().getStringExtra("catId");
                    actionHandler.share(video, catId);
                } else if (itemId.equals("retraction")) {
                    StatService.onEvent(SqureVideoDetailActivity.this, "squre_video_retraction", "");
                    // progressDialog is shared with onUnpublished, which dismisses it whatever the
                    // result.
                    progressDialog = AppUtil.showProgressDialog(SqureVideoDetailActivity.this, MyApplication.getResString(R.string.withdrawing));
                    (new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            return this.unpublish((String[]) objects);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            this.onUnpublished((Integer) o);
                        }

                        // Runs on the worker thread. The local copy is marked unpublished and
                        // updated only after the server call succeeds, and the method returns 1
                        // for success or -1 for failure.
                        protected Integer unpublish(String... params) {
                            boolean r = LoginChecker.unpublishVideo(video.getIdInServer());
                            if (r) {
                                video.setPublished(false);
                                VideoDao.getInstance().update(video);
                                return 1;
                            } else {
                                return -1;
                            }
                        }

                        protected void onUnpublished(Integer result) {
                            AppUtil.safeDismiss(progressDialog);
                            // RESULT_OK lets the launching screen know the video was withdrawn; on
                            // failure no result is set and only a toast is shown.
                            if (result == 1) {
                                setResult(RESULT_OK);
                                ToastUtil.show(SqureVideoDetailActivity.this, MyApplication.getResString(R.string.withdraw_sucess));
                            } else {
                                ToastUtil.show(SqureVideoDetailActivity.this, MyApplication.getResString(R.string.fail_submit_warning));
                            }
                        }
                    }).execute(new String[0]);
                } else if (itemId.equals("fav") || itemId.equals("unfav")) {
                    String catId = getIntent().getStringExtra("catId");
                    actionHandler.toggleFav(video, catId);
                } else if (itemId.equals("downloadmaterial")) {
                    actionHandler.downloadMaterial(video);
                }
            }
        });
        dialog.show();
    }

}
