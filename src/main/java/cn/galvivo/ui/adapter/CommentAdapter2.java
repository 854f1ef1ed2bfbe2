/*
 * Adapter for a list of top-level comments where each row shows the author, time and text, plus a
 * nested reply list driven by a CommentListAdapter that reports back through call(). Taps on a row
 * go to that row's CommentClickListener, which deletes the comment, opens the full reply page, or
 * starts a reply. openReply records the comment being answered in replyTarget and launches the
 * reply screen for a result; addReply later inserts the returned reply into that same comment.
 * Deletes update the list on screen first and then send the server request on a background task.
 * Paging is requested through loadMoreListener as the user scrolls near the end.
 */
package cn.galvivo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ui.activity.Comment2Activity;
import cn.galvivo.ui.activity.ReplyDetailActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.JsonUtils;
import callback.FragmentState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentAdapter2 extends BaseAdapter implements FragmentState {

	private List<Comment> comments;
	/**
	 * Positions that have already fired a load-more request, so binding the same row again does
	 * not ask for the same page twice.
	 */
	private Set<Integer> loadedPositions = new HashSet<>();
	private Context context;
	private Integer targetId;
	private String prefix;
	private FragmentState loadMoreListener;
	/**
	 * Top-level comment picked by the latest openReply; addReply appends to it.
	 */
	private Comment replyTarget;
	private Integer ownerId;
	private int commentCount = 0;

	public CommentAdapter2(Context context) {
		this.context = context;
	}

	/**
	 * Callback from the nested reply adapters: o[0] is the action, o[1] the top comment and o[2]
	 * the reply. It acts only when all three are non-null and of these types, so a "delete"
	 * arriving here always removes a reply, never the top comment. Any other action string is
	 * ignored.
	 */
	@Override
	public void call(Object... o) {
		if (o[0] != null && o[0] instanceof String && o[1] != null && o[1] instanceof Comment && o[2] != null && o[2] instanceof Comment) {
			String action = (String) o[0];
			Comment commentCell = (Comment) o[1];
			Comment replyCell = (Comment) o[2];
			if (action.equals("reply")) {
				openReply(commentCell, replyCell);
			}else if (action.equals("delete")) {
				confirmDelete(commentCell, replyCell);
			}
		}
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size(): 0;
	}

	@Override
	public Comment getItem(int i) {
		return comments.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Comment comment = getItem(i);
		CommentViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(2131560765, viewGroup, false);
			holder = new CommentViewHolder();
			holder.countView = (TextView) view.findViewById(R.id.comment_count);
			holder.avatarView = (HeadIconView) view.findViewById(R.id.avatar);
			holder.avatarView.setVipSize(13);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.deleteView = (TextView) view.findViewById(R.id.delete);
			holder.clickListener = new CommentClickListener();
			holder.deleteView.setOnClickListener(holder.clickListener);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.contentView.setOnClickListener(holder.clickListener);
			holder.repliesContainer = view.findViewById(R.id.replies_container);
			holder.repliesList = (ListView) view.findViewById(R.id.replies_list);
			holder.replyAdapter = new CommentListAdapter(context);
			holder.replyAdapter.setListener(this);
			holder.repliesList.setAdapter(holder.replyAdapter);
			holder.moreRepliesView = (TextView) view.findViewById(R.id.more_replies);
			holder.moreRepliesView.setOnClickListener(holder.clickListener);
			holder.dividerView = view.findViewById(R.id.divider);
			view.setTag(holder);
		}else {
			holder = (CommentViewHolder) view.getTag();
		}
		// The count header appears only above the first row, and only when commentCount is
		// positive.
		if (commentCount > 0 && i == 0) {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText("评论 " + commentCount);
		}else {
			holder.countView.setVisibility(View.GONE);
		}
		holder.avatarView.bindUser(comment.getUser().getUserId(), comment.getUser().getIconUrl(), comment.getUser().getVip());
		holder.nameView.setText(comment.getUser().getName());
		if (ValidationUtils.isStringNotEmpty(comment.getCreatedAt())) {
			Date date = DateUtils.parseDateTime(comment.getCreatedAt());
			holder.timeView.setText(OrmliteUtils.getMySringTime(date));
		}else {
			holder.timeView.setText("");
		}
		// The delete control is visible when the current user owns the commented item (ownerId) or
		// wrote this comment.
		if ((ownerId != null && ownerId.equals(ServerHandler.getCurrentUserId())) ||
				(comment.getUser().getUserId() != null && comment.getUser().getUserId().equals(ServerHandler.getCurrentUserId()))) {
			holder.deleteView.setVisibility(View.VISIBLE);
		}else {
			holder.deleteView.setVisibility(View.GONE);
		}
		holder.contentView.setText(comment.getContent());
		// The reply adapter is given the parent comment as well as its replies, so its callbacks
		// can pass both back to call().
		holder.replyAdapter.setSelectedComment(comment);
		holder.replyAdapter.setComments(comment.getReplies());
		// The "more replies" link appears only past three replies. For example, with a reply count
		// of 7, "{count}" in the resource text becomes "7".
		if (comment.getReplyCount() > 3) {
			holder.moreRepliesView.setVisibility(View.VISIBLE);
			String label = MyApplication.getToString(2131886238).replace("{count}", comment.getReplyCount() + "");
			holder.moreRepliesView.setText(label);
		}else {
			holder.moreRepliesView.setVisibility(View.GONE);
		}
		if (ValidationUtils.isCollectionNotEmpty(comment.getReplies())) {
			holder.repliesContainer.setVisibility(View.VISIBLE);
		}else {
			holder.repliesContainer.setVisibility(View.GONE);
		}
		// Rows are recycled, so the shared click listener is pointed at the comment bound now;
		// otherwise a tap would act on the row's previous comment.
		holder.clickListener.setComment(comment);
		holder.clickListener.setHolder(holder);
		// Only the last row shows the divider.
		if (i == getCount() - 1) {
			holder.dividerView.setVisibility(View.VISIBLE);
		}else {
			holder.dividerView.setVisibility(View.GONE);
		}
		// ask for the next page once, when the item ten from the end is shown
		if (loadMoreListener != null && !loadedPositions.contains(i) && i == getCount() - 10) {
			// Worked example: with 30 comments the request fires when position 20 is bound and
			// passes the seq of item 29, the last one loaded.
			loadMoreListener.call("load_more", getItem(getCount() - 1).getSeq());
			loadedPositions.add(i);
		}
		return view;
	}

	/**
	 * Inserts at the front and refreshes. A null or empty list is replaced by a new ArrayList, so
	 * after that the adapter no longer shares the list passed to setComments.
	 */
	public void addCommentToTop(Comment comment) {
		if (ValidationUtils.isCollectionEmpty(comments)) {
			comments = new ArrayList<>();
		}
		comments.add(0, comment);
		notifyDataSetChanged();
	}

	public void addComments(List<Comment> comments) {
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * Returns true when a user is logged in. Otherwise it opens the login screen and returns
	 * false, so callers stop before acting.
	 */
	public boolean checkLogin() {
		if (ServerHandler.isLoggedIn()) {
			return true;
		}
		RegisterAndLoginActivity.showActivity(context, true, false);
		return false;
	}

	/**
	 * Asks for confirmation, then deletes. A null reply means the top comment is removed from the
	 * list. Otherwise the reply is removed from top's replies and top's reply count drops by one.
	 * The screen refreshes before the request is sent. The background task deletes by the id of
	 * whichever comment was removed.
	 */
	private void confirmDelete(final Comment top, final Comment reply) {
		if (checkLogin()) {
			CommonDialog.showSingleButton(context, MyApplication.getToString(2131887183), new CommonDialog.ActionListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onConfirm() {
					if (reply == null) {
						comments.remove(top);
						notifyDataSetChanged();
					}else {
						top.getReplies().remove(reply);
						top.setReplyCount(top.getReplyCount() - 1);
						notifyDataSetChanged();
					}
					new AsyncTask<String, Void, Comment>(){

						@Override
						protected Comment doInBackground(String... strings) {
							if (reply == null) {
								ServerApi.deleteComment(top.getId());
							}else {
								ServerApi.deleteComment(reply.getId());
							}
							return null;
						}
					}.execute();
				}
			});
		}
	}

	public class CommentViewHolder {
		TextView countView;
		HeadIconView avatarView;
		TextView nameView;
		TextView deleteView;
		TextView timeView;
		TextView contentView;
		View repliesContainer;
		ListView repliesList;
		CommentListAdapter replyAdapter;
		TextView moreRepliesView;
		View dividerView;
		CommentClickListener clickListener;
	}

	/**
	 * One instance per row, shared by the delete, content and more-replies views. It dispatches on
	 * the id of the clicked view. The analytics call runs after every click, whichever branch was
	 * taken.
	 */
	private class CommentClickListener implements View.OnClickListener {

		private Comment comment;
		private CommentViewHolder holder;

		private CommentClickListener() {
		}

		public void setComment(Comment comment) {
			this.comment = comment;
		}

		public void setHolder(CommentViewHolder holder) {
			this.holder = holder;
		}

		@SensorsDataInstrumented
		@Override
		public void onClick(View view) {
			if (comment != null) {
				switch (view.getId()) {
					case R.id.delete:
						confirmDelete(comment, null);
						break;
					case R.id.more_replies:
						// The reply page gets the whole comment as JSON, together with the prefix
						// (as "kind") and the target id, so it can load and post replies for the
						// same item.
						String json = JsonUtils.toJson2(comment);
						Intent intent = new Intent(context, ReplyDetailActivity.class);
						intent.putExtra("comment", json);
						intent.putExtra("kind", prefix);
						intent.putExtra("id", targetId);
						context.startActivity(intent);
						break;
					case R.id.content:
						openReply(comment, null);
						break;
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	}

	/**
	 * replyTarget is always the top comment, even when answering a reply, so the new reply lands
	 * in the top comment's list. Name, user id and comment id come from the reply when one is
	 * given, otherwise from top. The comment id prefers a non-empty unionId over id. The context
	 * must be an Activity for the cast and the 3012 result request.
	 */
	private void openReply(Comment top, Comment reply) {
		if (checkLogin()) {
			replyTarget = top;
			Intent intent = new Intent(context, Comment2Activity.class);
			intent.putExtra("prefix", prefix);
			intent.putExtra("id", targetId);
			if (reply == null) {
				intent.putExtra("replyName", top.getUser().getName());
				intent.putExtra("replyId", top.getUser().getUserId());
				if (ValidationUtils.isStringNotEmpty(top.getUnionId())) {
					intent.putExtra("replyCommentId", top.getUnionId());
				}else {
					intent.putExtra("replyCommentId", top.getId());
				}
			}else {
				intent.putExtra("replyName", reply.getUser().getName());
				intent.putExtra("replyId", reply.getUser().getUserId());
				if (ValidationUtils.isStringNotEmpty(reply.getUnionId())) {
					intent.putExtra("replyCommentId", reply.getUnionId());
				}else {
					intent.putExtra("replyCommentId", reply.getId());
				}
			}
			((Activity) context).startActivityForResult(intent, 3012);
		}
	}

	/**
	 * Puts the new reply first in replyTarget's replies, creating the list if it is null, and
	 * raises the reply count by one. It does nothing before any openReply. replyTarget is not
	 * cleared, so later calls add to the same comment.
	 */
	public void addReply(Comment comment) {
		if (replyTarget != null) {
			List<Comment> children = replyTarget.getReplies();
			if (children == null) {
				children = new ArrayList<>();
			}
			children.add(0, comment);
			replyTarget.setReplies(children);
			replyTarget.setReplyCount(replyTarget.getReplyCount() + 1);
			notifyDataSetChanged();
		}
	}

	public void setLoadMoreListener(FragmentState listener) {
		this.loadMoreListener = listener;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Lets load-more fire again at positions that already triggered it, for example after the list
	 * is replaced.
	 */
	public void clearLoadedPositions() {
		loadedPositions.clear();
	}
}
