/*
 * Shows a post's detail feed, where each item is rendered either as a status (StatuseView) or as a
 * comment (CommentItemView), using the grid, adapter and postItems supplied by the parent detail
 * activity. Each status row gets its own StatusListener, which records the tapped status in
 * currentStatus before it hands off to StatusOptionHandler, opens the options dialog or starts
 * another screen. Results return through onActivityResult: code 1029 (video upload) reloads the
 * post, 3012 (reply) refetches the replied comment's replies, and any other code goes to the
 * option handler along with currentStatus. Deleting and refreshing replies run on AsyncTask, and
 * postItems and the adapter are updated in onPostExecute.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.MenuItem2;
import cn.galvivo.bean.PostItem;
import cn.galvivo.callback.ActionListener;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.ormlite.model.Audio;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ui.activity.hanlder.StatusOptionHandler;
import cn.galvivo.ui.activity.slide.StudioUploadVideoActivity;
import cn.galvivo.ui.view.CommentItemView;
import cn.galvivo.ui.view.OptionsDialog;
import cn.galvivo.ui.view.StatuseView;
import cn.galvivo.util.AppUtil;

import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 */
public class PostDetailMaterialActivity extends PostDetailAbstractActivity
		implements CommentItemView.CommentActionListener {
	/**
	 * The status last acted on. StatusListener sets it before every handler call, the options
	 * dialog or the note screen, so showOptionsDialog and onActivityResult act on that status.
	 */
	private Statuse currentStatus;
	/**
	 * The comment being replied to. replyToComment sets it, and the 3012 result reads it to
	 * refresh its replies.
	 */
	private Comment currentComment;
	//操作状态的封装类
	private StatusOptionHandler optionHandler;

	@Override
	protected void setupViews() {
		// A single column makes each feed item span the full width, so the grid behaves like a
		// list.
		gridView.setNumColumns(1);
		gridView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		optionHandler = new StatusOptionHandler(this);
		// When an action in the option handler succeeds, the views are redrawn so that changed
		// likes, favorites or comments show up.
		optionHandler.setCallback(new ActionListener() {
			@Override
			public void onSuccess() {
				refreshViews();
			}

			@Override
			public void onFailure() {
			}
		});
	}

	@Override
	protected int headerStyle() {
		// The header style is taken directly from the post's scenes count.
		return post.getScenesCount();
	}

	@Override
	protected void refreshGrid() {
	}

	@Override
	protected void loadMore() {
		// Here loadMore opens the video upload screen instead of loading another page. Its result
		// comes back as 1029, which reloads the post.
		StatService.onEvent(this, "post_feed_create", "分享视频");
		Intent intent = new Intent(this, StudioUploadVideoActivity.class);
		intent.putExtra("post", post);
		startActivityForResult(intent, 1029);
	}

	@Override
	protected int itemTypeCount() {
		// Two view types, 0 for status and 1 for comment. This must match the values returned by
		// itemViewType so that recycled views match their rows.
		return 2;
	}
	
	@Override
	protected int itemViewType(PostItem item) {
		// Feed types other than "comment" fall through to 0 and are rendered as statuses.
		if (item.getFeedType().equals("status")) {
			return 0;
		} 
		if (item.getFeedType().equals("comment")) {
			return 1;
		}
		return 0;
	}

	@Override
	protected View createItemView(int position, View convertView,
			ViewGroup parent, PostItem item) {
		View view = null;
		// itemViewType only returns 0 or 1, so exactly one of these branches runs.
		if (itemViewType(item) == 0) {
			view = bindStatusView(convertView, item);
		} else if (itemViewType(item) == 1) {
			view = bindCommentView(convertView, item, position);
		}
		return view;
	}

	private View bindCommentView(View convertView, PostItem item, int position) {
		CommentItemView itemView = null;
		// A CommentItemView is only built when there is no recycled view. Otherwise the cast
		// relies on the adapter passing back a view of the same type.
		if (convertView == null) {
			itemView = new CommentItemView(activityContext, post,
					adapter, this, position, comments);
		} else {
			itemView = (CommentItemView) convertView;
		}
		//每次都得重新绑定
		itemView.bindData(postItems, item, position, comments);
		return itemView;
	}

	private View bindStatusView(View convertView, PostItem item) {
		Statuse status = (Statuse) item.getPostFeed();
		StatuseView statuseView = (StatuseView) obtainStatusView(convertView);
		statuseView.setStatuse(status);
		// Each bind creates a new listener, so callbacks refer to this row's status rather than to
		// the status a recycled view showed before.
		StatusListener listener = new StatusListener(status);
		statuseView.setDetailListener(listener);
		return statuseView;
	}

	private View obtainStatusView(View convertView) {
		StatuseView statuseView = null;
		// The tag marks views created here as StatuseViews. Any other view gets a new StatuseView
		// with 4dp padding on the left, top and right and none at the bottom.
		if (convertView != null
				&& "status".equals((String) convertView.getTag(R.id.history_key))) {
			statuseView = (StatuseView) convertView;
		} else {
			statuseView = new StatuseView(this);
			int padding = AppUtil.dp2px(4);
			statuseView.setPadding(padding, padding, padding, 0);
			statuseView.setTag(R.id.history_key, "status");
		}
		return statuseView;
	}

	@Override
	protected void onPostItemClick(AdapterView<?> parent, View view,
			int position, long id, PostItem item) {
		
	}

	@Override
	public void replyToComment(Comment comment) {
		currentComment = comment;
		Intent intent = new Intent(activityContext, Comment2Activity.class);
		intent.putExtra("prefix", "post");
		intent.putExtra("id", post.getIdInServer());
		intent.putExtra("replyName", comment.getUserName());
		intent.putExtra("replyId", comment.getUserId());
		intent.putExtra("replyCommentId", comment.getIdInServer());
		// The reply result returns as 3012, and onActivityResult then refreshes currentComment.
		startActivityForResult(intent, 3012);
	}

	@Override
	public void onCommentSelected(Comment comment) {
		
	}

	@Override
	public void onCommentUpdated(Comment comment, Integer position) {
		
	}

	private void showOptionsDialog() {
		List<MenuItem2> list = new ArrayList<MenuItem2>();
		// Managers and the status owner get only "delete". Everyone else gets only "report", shown
		// in red.
		if (isManager() || isCurrentUser(currentStatus.getUserId())) {
			list.add(new MenuItem2("delete", MyApplication.getResourceString(R.string.comment_sheet_delete)));
		} else {
			list.add(new MenuItem2("report",
					MyApplication.getResourceString(R.string.submit_report),
					Color.RED));
		}
		OptionsDialog optionsDialog = new OptionsDialog(this, list);
		optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
			@Override
			public void onClick(String key, int index) {
				if (key.equals("report")) {
					optionHandler.showReportDialog(currentStatus.getIdInServer());
				} else if (key.equals("delete")) {
					// The item holding currentStatus is deleted on the server, and only once that
					// succeeds is it removed from postItems and the adapter refreshed.
					for (final PostItem item : postItems) {
						// Matches on object identity, so only the item holding this same Statuse
						// instance is chosen. The break stops after the first match, so a single
						// delete request is sent.
						if (item.getPostFeed() == currentStatus) {
							new AsyncTask<String, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(String... params) {
									return PostApi.deleteItem(PostApi.ITEM_DELETE, item.getItemId());
								}

								@Override
								protected void onPostExecute(Boolean deleted) {
									// If the server delete fails, postItems and the adapter are
									// left unchanged.
									if (deleted) {
										postItems.remove(item);
										adapter.refresh();
									}
								}
							}.execute();
							break;
						}
					}
				}
			}
		});
		optionsDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes count only when the result is RESULT_OK. Any other code or result
		// goes to the final else branch.
		if (requestCode == 1029 && resultCode == RESULT_OK) {
			loadPost(false, null);
		} else if (requestCode == 3012 && resultCode == RESULT_OK) {
			//评论成功,刷新评论
			if (currentComment != null) {
				// Fetches a fresh copy of the replied comment by its server id and copies only its
				// replies into the existing object. The adapter can then show the new reply
				// without reloading the whole post.
				new AsyncTask<String, Integer, Comment>() {
					@Override
					protected Comment doInBackground(String... params) {
						Comment comment = LoginChecker.fetchComment(
								"post",
								currentComment.getIdInServer());
						return comment;
					}

					@Override
					protected void onPostExecute(Comment comment) {
						if (comment != null) {
							currentComment.setReplies(comment.getReplies());
							adapter.refresh();
						}
					}
				}.execute();
			}
		} else {
			// Every other request, for example one started through openCommentList or
			// toggleFavorite, is handed to the option handler with the status last acted on.
			optionHandler.handleCommentResult(requestCode, resultCode,
					data, currentStatus);
		}
	}

	/**
	 * Handles the callbacks of one StatuseView for the status it was created with.
	 */
	public class StatusListener implements StatuseView.DetailListener {
		private Statuse status;

		public StatusListener(Statuse status) {
			this.status = status;
		}

        @Override
        public void onFavoriteClick() {
			StatService.onEvent(PostDetailMaterialActivity.this, "post_feed_note", "收藏素材");
			currentStatus = status;
			optionHandler.toggleFavorite(currentStatus);
		}

		@Override
		public void onUserClick() {
			Intent intent = new Intent(PostDetailMaterialActivity.this, UserDetailActivity.class);
			intent.putExtra("userId", status.getUserId());
			startActivity(intent);
		}

        @Override
        public boolean isAudioPlaying(Audio audio) {
            // This screen does not track audio playback, so no audio is ever reported as playing.
            return false;
        }

        @Override
        public void onCommentClick() {
			StatService.onEvent(PostDetailMaterialActivity.this, "post_feed_note", "评论素材");
			currentStatus = status;
			optionHandler.openCommentList(currentStatus, true);
		}

		@Override
		public void onLikeClick() {
			StatService.onEvent(PostDetailMaterialActivity.this, "post_feed_note", "赞素材");
			currentStatus = status;
			optionHandler.likeStatus(currentStatus);
		}

		@Override
		public void onMoreClick() {
			currentStatus = status;
			showOptionsDialog();
		}

		@Override
		public boolean checkLogin() {
			// Returns true when the user is already logged in. Otherwise it starts the login flow
			// and returns false.
			if (LoginChecker.isLoggedIn()) {
				return true;
			} else {
				startLogin();
				return false;
			}
		}

		@Override
		public void onMaterialItemClick(AdapterView<?> parent, View view, int position, long id) {
			StatService.onEvent(PostDetailMaterialActivity.this,
					"post_feed_view", "观看视频素材");
			Intent intent = new Intent(PostDetailMaterialActivity.this,
					SqureMaterialDetailActivity.class);
			// The tapped position indexes the status's materials list. The cast lets the material
			// be put into the intent as a Serializable extra.
			intent.putExtra("material", (Serializable) status.getMaterials().get(
					position));
			startActivity(intent);
		}

		@Override
		public void onMaterialItemLongClick(AdapterView<?> parent, View view, int position, long id) {	
		}

		@Override
		public void onNoteClick() {
			Intent intent = new Intent(PostDetailMaterialActivity.this, StatusNoteActivity.class);
			currentStatus = status;
			// The status is passed whole to the note screen, and currentStatus is updated to
			// match.
			intent.putExtra("status", currentStatus);
			startActivity(intent);
		}

		@Override
		public void onAudioClick(View view, Statuse statuse, Audio audio) {
		}
	}
}
