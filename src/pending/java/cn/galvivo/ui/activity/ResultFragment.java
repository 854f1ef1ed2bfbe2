/*
 * Lists a user's ResultRecords in pages of 20, one row per record showing name, total, score,
 * count and rank. loadFirstPage calls LoginChecker.getResults with a null start and replaces the
 * list when rows come back. Pulling up the footer calls onFooterRefresh, which requests from the
 * current list size and appends. Pull-down refresh is disabled, so the first page loads once per
 * view creation.
 */
package cn.galvivo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.bean.ResultRecord;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ResultFragment extends Fragment {
	private Context context;
	private User user;
	
	private List<ResultRecord> results = new ArrayList<ResultRecord>();
	
	private int pageSize = 20;
	

	private View rootView;
	private PullToRefreshView refreshView;
	private SlideListView listView;
	private ResultAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The arguments must hold a User under "user"; both loaders read its server id.
		user = (User) getArguments().get("user");

		rootView = LayoutInflater.from(context).inflate(R.layout.listview_pulldown, null);
		listView = (SlideListView) rootView.findViewById(R.id.content_list);
		refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_refresh_view);
		refreshView.setHeaderRefreshEnabled(false);
		refreshView.setFooterRefreshEnabled(true);
		adapter = new ResultAdapter();
		listView.setAdapter(adapter);
		
		// The adapter doubles as the footer listener, so loading more lives beside the list it
		// grows.
		refreshView.setOnFooterRefreshListener(adapter);
		
		
		loadFirstPage();
		
		return rootView;
	}
	
	private void loadFirstPage() {
		new AsyncTask<String, Void, Integer>(){
			private List<ResultRecord> myResult = new ArrayList<ResultRecord>();
			
			@Override
			protected Integer doInBackground(String... params) {
				// Passes null as the start, unlike onFooterRefresh, which passes an offset.
				myResult = LoginChecker.getResults(user.getIdInServer(), null, pageSize);
				// Returns 0 when ListUtil.isNotEmpty rejects the page, which leaves the list
				// unchanged.
				if(!ListUtil.isNotEmpty(myResult)) {
					return 0;
				}
				
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 1) {
					// Replaces the list reference; the adapter reads the field on every call, so
					// it picks up the new list.
					results = myResult;
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	
	class ResultAdapter extends BaseAdapter implements PullToRefreshView.OnFooterRefreshListener {
		@Override
		public Object getItem(int position) {
			return this.getItemAt(position);
		}
		
		@Override
		public int getCount() {
			return results.size();
		}

		public ResultRecord getItemAt(int position) {
			return results.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows the record at that position; numbers become text by string
			// concatenation.
			ResultRecord result = getItemAt(position);
			
			ResultViewHolder holder = null;
			if (convertView == null) {
				holder = new ResultViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_result, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.nick_name);
				holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
				holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
				holder.rankView = (TextView) convertView.findViewById(R.id.tv_rank);
				holder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
				convertView.setTag(holder);				
			} else {
				holder = (ResultViewHolder) convertView.getTag();
			}

			holder.nameView.setText(result.getName());
			holder.totalView.setText(result.getTotal() + "");
			holder.scoreView.setText(result.getScore() + "");
			holder.countView.setText(result.getCount() + "");
			holder.rankView.setText(result.getRank() + "");
			
			return convertView;
		}

		@Override
		public void onFooterRefresh(final PullToRefreshView view) {
			//加载更多
			new AsyncTask<String, Void, Integer>(){
				private List<ResultRecord>temp = new ArrayList<ResultRecord>();
				@Override
				protected Integer doInBackground(String... params) {
					// The offset is the number of rows already held: after a full first page it is
					// 20, so the next request starts at 20.
					int start = results.size();		
					
					temp = LoginChecker.getResults(user.getIdInServer(), start, pageSize);
					if(!ListUtil.isNotEmpty(temp)) {
						return 0;
					}
					return 1;
				}
				
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
					// Appends only non-empty pages; an empty page changes nothing, but the footer
					// is still reset.
					if(result == 1) {
						results.addAll(temp);
					}
					adapter.notifyDataSetChanged();
					// Runs on every path so the footer leaves its loading state.
					view.onFooterRefreshComplete();
					}
			}.execute();
		}
		
		class ResultViewHolder {
			private TextView nameView;
			private TextView countView;
			private TextView scoreView;
			private TextView rankView;
			private TextView totalView;
		}
	}
}
