/*
 * Lists the routines of one post, ongoing ones first and then past ones, with pull-down refresh
 * and automatic paging. loadRoutines fetches the first page, joins the page's ongoing and past
 * lists into a new routines list and records ongoingCount, which getView uses to place the section
 * labels. While rows are bound, getRoutine starts loadMoreRoutines ten rows before the end; that
 * method appends further past routines, using the last routine's seq as the cursor. A pull refresh
 * clears the trigger record and reloads from the start.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.Routine;
import cn.galvivo.bean.RoutinePage;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoutineListActivity extends BaseActivity {

	private Integer postId;
	private List<Routine> routines = new ArrayList<Routine>();
	private SlideListView routineListView;
	private PullToRefreshView refreshView;
	private RoutineAdapter routineAdapter;
	/**
	 * Page size used for both the first load and each appended page.
	 */
	private int pageSize = 20;
	/**
	 * This is set by each full reload that returns routines. A refresh with no ongoing routines
	 * sets it to zero, so the past header goes at the first row.
	 */
	private int ongoingCount = 0;
	private Dialog progressDialog;
	private PostBar post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_routine_list_activity);
		postId = getIntent().getIntExtra("post_id", -1);
		post = (PostBar)getIntent().getSerializableExtra("post");
		if (postId == -1 || post == null) {
			finish();
			return;
		}
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		routineListView = (SlideListView) findViewById(R.id.routine_list);
		routineAdapter = new RoutineAdapter();
		routineListView.setAdapter(routineAdapter);
		routineListView.setOnItemClickListener(routineAdapter);
		refreshView.setFooterRefreshEnabled(false);
		refreshView.setHeaderRefreshEnabled(true);
		refreshView.setOnHeaderRefreshListener(routineAdapter);
		loadRoutines();
	}

	private void loadRoutines() {
		progressDialog = AppUtil.showProgressDialog(this, getString(R.string.wait_msg));
		new AsyncTask<String, Void, Boolean>() {
			List<Routine> all = new ArrayList<Routine>();
			List<Routine> ongoing = new ArrayList<Routine>();
			List<Routine> past = new ArrayList<Routine>();

			@Override
			protected Boolean doInBackground(String... params) {
				// A null seq asks for the first page.
				RoutinePage page = LoginChecker.getRoutines(postId, null, pageSize);
				this.ongoing = page.getOngoingRoutines();
				this.past = page.getPastRoutines();
				if (ListUtil.isNotEmpty(ongoing)) {
					all.addAll(ongoing);
				}
				if (ListUtil.isNotEmpty(past)) {
					all.addAll(past);
				}
				return ListUtil.isNotEmpty(all) ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				AppUtil.safeDismiss(progressDialog);
				// When nothing comes back, the previous list and ongoingCount are kept, but the
				// adapter is still notified and the pull indicator is stopped either way.
				if (result) {
					ongoingCount = ListUtil.isNotEmpty(ongoing) ? ongoing.size() : 0;
					// The list is replaced rather than filled in place; loadMoreRoutines relies on
					// this to detect a reload by reference.
					RoutineListActivity.this.routines = all;
				}
				routineAdapter.notifyDataSetChanged();
				RoutineListActivity.this.refreshView.onHeaderRefreshComplete();
			}
		}.execute();
	}

	class RoutineAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.HeaderRefreshListener {

		/**
		 * Positions that have already started a page load, so binding the same row again does not
		 * request the same page twice; cleared on pull refresh.
		 */
		private Set<Integer> loadedPositions = new HashSet<Integer>();

		@Override
		public Object getItem(int position) {
			return getRoutine(position);
		}

		@Override
		public int getCount() {
			return routines.size();
		}

		public Routine getRoutine(int position) {
			if (!loadedPositions.contains(position)) {
				// Fires once for each list length. With 20 rows, binding row 10 loads more, and
				// after 20 more arrive the trigger moves to row 30. With fewer than 10 rows no
				// position matches; with exactly 10, row 0 triggers.
				if (position == getCount() - 10) {
					loadedPositions.add(position);
					loadMoreRoutines();
				}
			}
			return routines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Routine routine = getRoutine(position);
			RoutineViewHolder holder;
			if (convertView == null) {
				holder = new RoutineViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_routine_list, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.theme);
				holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
				holder.endTimeView = (TextView) convertView.findViewById(R.id.end_time);
				holder.addressView = (TextView) convertView.findViewById(R.id.address);
				holder.memberCountView = (TextView) convertView.findViewById(R.id.member_count);
				holder.statusView = (TextView) convertView.findViewById(R.id.status_label);
				convertView.setTag(holder);
			} else {
				holder = (RoutineViewHolder) convertView.getTag();
			}
			boolean isPast = false;
			// The first past row gets the past label. With 3 ongoing routines, row 0 is labelled
			// ongoing and row 3 past; with 0 ongoing, row 0 is also row ongoingCount and shows the
			// past label. If every row is ongoing, no row matches.
			if (position == ongoingCount) {
				isPast = true;
			}
			if (position == 0 || isPast) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(isPast ? "往期活动" : "进行中的活动");
			} else {
				holder.statusView.setVisibility(View.GONE);
			}
			if (position == 0 && isPast) {
				holder.statusView.setText("往期活动");
			}
			holder.titleView.setText(routine.getTheme());
			holder.startTimeView.setText(getString(R.string.start_time) + ":" + routine.getStartTime());
			holder.endTimeView.setText(getString(R.string.post_end_time) + ":" + routine.getEndTime());
			holder.addressView.setText("地点：" + routine.getAddress());
			holder.memberCountView.setText("报名：" + routine.getMemberSize().toString());
			return convertView;
		}

		class RoutineViewHolder {
			private TextView titleView;
			private TextView startTimeView;
			private TextView endTimeView;
			private TextView addressView;
			private TextView memberCountView;
			private TextView statusView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(RoutineListActivity.this, RoutineInfoActivity.class);
			intent.putExtra("routine_id", routines.get(position).getId());
			intent.putExtra("post", post);
			startActivity(intent);
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Clearing lets each trigger position fire again on the reloaded list.
			loadedPositions.clear();
			loadRoutines();
		}

		private void loadMoreRoutines() {
			new AsyncTask<String, Void, Boolean>() {
				List<Routine> loaded = new ArrayList<Routine>();
				// Holds the list instance present at start; if a refresh swaps in a new list
				// before this task finishes, the loaded page is dropped.
				List<Routine> target = routines;
				// Needs a non-empty list; this routine's seq is the cursor for the next page.
				Routine last = routines.get(routines.size() - 1);

				@Override
				protected Boolean doInBackground(String... params) {
					// Only the page's past routines are appended; any ongoing ones in later pages
					// are ignored.
					loaded = LoginChecker.getRoutines(postId, last.getSeq(), pageSize).getPastRoutines();
					return ListUtil.isNotEmpty(loaded) ? true : false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result && target == routines) {
						routines.addAll(loaded);
						routineAdapter.notifyDataSetChanged();
					}
				}
			}.execute();
		}

	}
}
