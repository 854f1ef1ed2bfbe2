/*
 * Shows one routine's details for a routine id and post passed in the intent, and lets the user
 * join or leave it. onCreate checks the extras and binds the views, then loadRoutine fetches the
 * routine off the main thread and showRoutine fills the views and the member grid. The routine and
 * followed fields are shared state: showRoutine stores them, and the join and quit tasks flip the
 * routine's followed flag and call refreshJoinButton so the button label and the click branch stay
 * in step. The nested adapter draws member avatars and opens a member's detail screen on tap.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.Routine;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.List;

public class RoutineInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView themeView;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView addressView;
	private TextView descView;
	private TextView phoneView;
	private TextView memberCountView;
	private TextView createDateView;
	private TextView messageCountView;
	private TextView joinButton;
	private TextView creatorNameView;
	private RoundRectImageView creatorIcon;
	private TwoWayGridView memberGrid;
	private View memberListButton;
	private View messageButton;

	private Integer routineId;
	private PostBar post;
	/**
	 * Copy of the loaded routine's followed flag, made by refreshJoinButton; onClick reads it to
	 * choose between quitting and joining.
	 */
	private boolean followed = false;
	/**
	 * Stays 0 until showRoutine runs, and onClick ignores creator icon taps while it is 0.
	 */
	private Integer creatorUserId = 0;
	/**
	 * Set by showRoutine and replaced with an empty list when the routine has none, so the adapter
	 * can read it without a null check.
	 */
	private List<User> members;
	private UserAdapter memberAdapter;
	private User currentUser;
	/**
	 * Null until loadRoutine succeeds; refreshJoinButton and the join and quit tasks read it.
	 */
	private Routine routine;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_routine_info_activity);
		// -1 is the fallback when the extra is absent; if the id or the post is missing, the
		// activity closes before any view is bound.
		routineId = getIntent().getIntExtra("routine_id", -1);
		post = (PostBar)getIntent().getSerializableExtra("post");
		if (routineId == -1 || post == null) {
			finish();
			return;
		}
		currentUser = LoginChecker.getLoginUser();
		themeView = (TextView) findViewById(R.id.theme);
		addressView = (TextView) findViewById(R.id.address);
		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		descView = (TextView) findViewById(R.id.desc);
		phoneView = (TextView) findViewById(R.id.phone);
		memberCountView = (TextView) findViewById(R.id.member_count);
		joinButton = (TextView) findViewById(R.id.join_button);
		creatorNameView = (TextView) findViewById(R.id.creator_name);
		createDateView = (TextView) findViewById(R.id.create_date);
		memberGrid = (TwoWayGridView) findViewById(R.id.member_grid);
		creatorIcon = (RoundRectImageView) findViewById(R.id.creator_icon);
		memberListButton = findViewById(R.id.member_list_button);
		messageButton = findViewById(R.id.messageButton);
		messageCountView = (TextView)findViewById(R.id.message_count);
		messageButton.setOnClickListener(this);
		memberListButton.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		creatorIcon.setOnClickListener(this);
		if (routineId == -1) {
			finish();
			return;
		}
		loadRoutine(routineId);

	}

	private void loadRoutine(final Integer id) {
		// Kept in a field so onPostExecute can dismiss it whether or not the fetch returned a
		// routine.
		progressDialog = AppUtil.showProgressDialog(this, getString(R.string.wait_msg));
		new AsyncTask<String, Void, Routine>() {
			@Override
			protected Routine doInBackground(String... params) {
				// Runs on a background thread; only onPostExecute touches the views.
				Routine result = LoginChecker.getRoutine(id);
				return result;
			}

			@Override
			protected void onPostExecute(Routine result) {
				super.onPostExecute(result);
				AppUtil.safeDismiss(progressDialog);
				// A null result dismisses the dialog but leaves the layout defaults in place and
				// routine still null.
				if (result != null) {
					routine = result;
					showRoutine(result);
				}
			}
		}.execute();

	}

	private void showRoutine(Routine routine) {
		themeView.setText(routine.getTheme());
		startTimeView.setText(routine.getStartTime());
		endTimeView.setText(routine.getEndTime());
		addressView.setText(routine.getAddress());
		descView.setText(routine.getDesc());
		messageCountView.setText("查看全部"+routine.getMessageSize()+"条留言");
		memberCountView.setText("全部成员(" + routine.getMemberSize() + ")");
		creatorNameView.setText(routine.getCreator().getName());
		// Compares server ids; when nobody is logged in, the button is always shown.
		if(currentUser!=null && routine.getCreator().getIdInServer().equals(currentUser.getIdInServer())){
			//是创建者
			joinButton.setVisibility(View.GONE);
		}else{
			joinButton.setVisibility(View.VISIBLE);
		}
		// Runs even when the button is hidden, so followed still matches the loaded routine.
		refreshJoinButton();
		createDateView.setText("发布于" + routine.getCreateDate());
		phoneView.setText(routine.getPhone());
		ImageLoader2.displayImage(creatorIcon,routine.getCreator().getIcon(), null, R.drawable.default_portrait, false);
		creatorUserId = routine.getCreator().getUserId();
		members = routine.getMember();
		if(members==null){
			members = new ArrayList<User>();
		}
		// A new adapter is made on each showRoutine call, and it also serves as the grid's click
		// listener.
		memberAdapter = new UserAdapter();
		memberGrid.setAdapter(memberAdapter);
		memberGrid.setOnItemClickListener(memberAdapter);
		memberAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs routine to be non-null; sets both the selected state and the label from its followed
	 * flag, so a followed routine shows the leave label.
	 */
	private void refreshJoinButton() {
		followed = this.routine.getFollowed();
		joinButton.setSelected(followed);
		joinButton.setText(followed ? "不参加了" : "加入活动");
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields bound in onCreate.
		if (v == memberListButton) {
			Intent intent = new Intent(RoutineInfoActivity.this,RoutineMemberList.class);
			intent.putExtra("routine_id", routineId);
			intent.putExtra("topTitle", getString(R.string.my_attention));
			startActivity(intent);
		} else if (v == joinButton) {
			// Before the routine loads, followed is false, so a tap calls joinRoutine, whose
			// success branch skips the routine update while the field is still null.
			if (followed) {
				quitRoutine(routineId);
			} else {
				joinRoutine(routineId);
			}
		}else if(v==creatorIcon){
			if(creatorUserId!=0){
				Intent intent = new Intent(getApplicationContext(),UserDetailActivity.class);
				intent.putExtra("userId", creatorUserId);
				startActivity(intent);
			}
		}else if(v==messageButton){
			Intent intent = new Intent(RoutineInfoActivity.this,RoutineMessageActivity.class);
			intent.putExtra("post", post);
			intent.putExtra("routine_id", routineId);
			startActivity(intent);
		}
	}

	/**
	 * Asks the server to add the user. On success it marks the cached routine followed and redraws
	 * the button without fetching again; on failure only a toast appears and the button is left as
	 * it was.
	 */
	private void joinRoutine(final Integer id) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result = LoginChecker.joinRoutine(id);
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					ToastUtil.show(getApplicationContext(),getString(R.string.join_success));
					if (routine != null) {
						routine.setFollowed(true);
						refreshJoinButton();
					}
				} else {
					ToastUtil.show(getApplicationContext(), getString(R.string.post_join_routine_success));
				}
			}
		}.execute();
	}

	/**
	 * Mirror of joinRoutine: on success it clears the followed flag on the loaded routine and
	 * redraws the button.
	 */
	private void quitRoutine(final Integer id) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				Boolean result = LoginChecker.quitRoutine(id);
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					ToastUtil.show(getApplicationContext(),getString(R.string.quit_success));
					routine.setFollowed(false);
					refreshJoinButton();
				} else {
					ToastUtil.show(getApplicationContext(), getString(R.string.post_quit_routine_success));
				}
			}
		}.execute();
	}

	/**
	 * Reads the activity's members field directly, so it is only attached after showRoutine has
	 * set that list.
	 */
	class UserAdapter extends BaseAdapter implements TwoWayAdapterView.OnItemClickListener {

		@Override
		public Object getItem(int position) {
			return getMember(position);
		}

		@Override
		public int getCount() {
			return members.size();
		}

		public User getMember(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User member = getMember(position);
			MemberViewHolder holder;
			// A cell is inflated and sized only once; a recycled cell reuses the holder stored in
			// its tag.
			if (convertView == null) {
				holder = new MemberViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_routine_member_grid, parent, false);
				holder.avatarView = (RoundRectImageView) convertView.findViewById(R.id.avatar);
				ViewGroup.LayoutParams lp = holder.avatarView.getLayoutParams();
				// Makes each avatar square and one sixth of the screen width left after 102dp; for
				// a 1080 px wide screen where 102dp is 306 px, that is (1080 - 306) / 6 = 129 px.
				lp.height = lp.width = (MyApplication.getScreenRect().width() - AppUtil.dp2px(102.0F)) / 6;
				holder.avatarView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			ImageLoader2.displayImage(holder.avatarView,member.getIcon(), null, R.drawable.default_portrait, false);
			return convertView;
		}

		class MemberViewHolder {
			private RoundRectImageView avatarView;
		}

		@Override
		public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getApplicationContext(),UserDetailActivity.class);
			// Passes the member's server id, while the creator icon passes the creator's getUserId
			// value.
			intent.putExtra("userId", members.get(position).getIdInServer());
			startActivity(intent);
		}

	}
}
