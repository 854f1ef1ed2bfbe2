/*
 * Shows a user's privilege rules as a list, each row holding one or two medal icons that stand for
 * the rule's requirements. loadRecords fetches the user's medal records in the background and, on
 * success, takes medals and rules from MedalManager before refreshing, so the list stays empty
 * until then. getView matches each requirement to a medal by type, colors the icon when the user's
 * record reaches the required level, and stores count, medal and level on the icon as tags.
 * Tapping an icon reads those tags and toggles a popup showing progress toward that level.
 */
package cn.galvivo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.MedalLevel;
import cn.galvivo.bean.MedalRecord;
import cn.galvivo.bean.Medal;
import cn.galvivo.bean.PrivilegeRequirement;
import cn.galvivo.bean.PrivilegeRule;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.MedalManager;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class PrivilegeFragment extends Fragment {
	private Context context;
	private Dialog progressDialog;

	private User user;
	
	/**
	 * Replaced, not appended, on a successful load; its size is the row count.
	 */
	private List<PrivilegeRule> privilegeRules = new ArrayList<PrivilegeRule>();
	private List<Medal> groups = new ArrayList<>();
	private List<MedalRecord> records = new ArrayList<>();
	
	private View rootView;
	private ListView listView;
	private PrivilegeAdapter adapter;
	
	private String commentType = "comment";
	private String shareType = "share";
	private String followerType = "follower";
	private String playType = "play";
	/**
	 * Holds the single popup; onClick dismisses it when it is showing instead of opening another.
	 */
	private PopupWindow popupWindow;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The arguments must hold a User under "user"; the background load reads its id.
		user = (User) getArguments().get("user");

		rootView = LayoutInflater.from(context).inflate(R.layout.listview_container, null);
		listView = (ListView) rootView.findViewById(R.id.content_list);
		
		adapter = new PrivilegeAdapter();
		listView.setAdapter(adapter);
		
		loadRecords();
		
		return rootView;
	}
	
	private void loadRecords() {
		progressDialog = AppUtil.showProgressDialog((Activity) context,  MyApplication.getResString(R.string.loading_wait));
		new AsyncTask<String, Void, List<MedalRecord>>(){

			@Override
			protected List<MedalRecord> doInBackground(String... params) {
				return LoginChecker.getMedalRecords(user.getUserId());
			}

			@Override
			protected void onPostExecute(List<MedalRecord> result) {
				// A null result leaves all lists as they were and only closes the dialog.
				if(result != null) {
					records.addAll(result);
					// Medals and rules are taken only after records arrive, so rows never appear
					// before records are loaded.
					groups = MedalManager.getInstance().getMedals();
					privilegeRules = MedalManager.getInstance().getPrivilegeRules();
					adapter.notifyDataSetChanged();
					AppUtil.safeDismiss(progressDialog);
				}
				AppUtil.safeDismiss(progressDialog);
			}
			
		}.execute();
	}
	
	// 展示
	private void showLevelPopup(View view, int count, Medal medal, int index) {
		// A null medal, as when the tapped icon carries no medal tag, shows nothing.
		if (medal != null) {
			// index is zero-based: onClick passes the stored level number minus one, so level 3
			// reads levels.get(2).
			MedalLevel level = medal.getLevels().get(index);
			View viewLevel = LayoutInflater.from(context).inflate(R.layout.popup_level, null);
			ImageView image = (ImageView) viewLevel.findViewById(R.id.image);

			// count is the user's record count for this medal type. A count of 10 against a
			// required 10 shows the colored icon; a count of 9 shows the gray one.
			if (count >= level.getRequiredCount()) {
				ImageLoader2.loadImage(image, level.getIconUrl(), null, null, false);
			} else {
				ImageLoader2.loadImage(image, level.getGrayIconUrl(), null, null, false);
			}
			TextView titleTV = (TextView) viewLevel.findViewById(R.id.title);
			titleTV.setText(level.getName() + "勋章");
			TextView level2 = (TextView) viewLevel.findViewById(R.id.tv_count);
			level2.setText(medal.getActionName() + level.getRequiredCount() + "次");
			TextView leveCount = (TextView) viewLevel.findViewById(R.id.level_current);
			String currentMedalType = medal.getType();
			// An unknown type keeps the layout's color.
			if (currentMedalType.equals(commentType)) { // 评论
				leveCount.setTextColor(getResources().getColor(R.color.comment_color));
			} else if (currentMedalType.equals(shareType)) { // 分享
				leveCount.setTextColor(getResources().getColor(R.color.share_color));
			} else if (currentMedalType.equals(playType)) { // 观看
				leveCount.setTextColor(getResources().getColor(R.color.look_color));
			} else if (currentMedalType.equals(followerType)) { // 关注
				leveCount.setTextColor(getResources().getColor(R.color.follower_color));
			}
			// The label shows the count capped at the required count: required 10 with count 4
			// shows 4 and count 15 shows 10; a count of 0 also switches to level_text_color.
			leveCount.setText(level.getRequiredCount() + "");
			if (count <= level.getRequiredCount()) {
				if (count == 0) {
					leveCount.setTextColor(getResources().getColor(R.color.level_text_color));
				}
				leveCount.setText(count + "");
			}
			TextView levelTotal = (TextView) viewLevel.findViewById(R.id.level_total);
			levelTotal.setText(level.getRequiredCount() + "");
			ProgressBar mProgressBar = (ProgressBar) viewLevel.findViewById(R.id.progress_bar);
			mProgressBar.setMax(level.getRequiredCount());
			Drawable mProgressDrawable = null;
			// Each medal type gets its own progress drawable; a type matching none leaves it null.
			if (currentMedalType.equals(commentType)) { // 评论
				mProgressDrawable = getResources().getDrawable(R.drawable.progress_bar_share);
			} else if (currentMedalType.equals(shareType)) { // 分享
				mProgressDrawable = getResources().getDrawable(R.drawable.progress_bar_comment);
			} else if (currentMedalType.equals(playType)) { // 观看
				mProgressDrawable = getResources().getDrawable(R.drawable.progress_bar_coll);
			} else if (currentMedalType.equals(followerType)) { // 关注
				mProgressDrawable = getResources().getDrawable(R.drawable.progress_bar_view);
			}
			mProgressBar.setProgressDrawable(mProgressDrawable);
			// Progress is clamped to the maximum: count 15 against required 10 sets 10.
			if (count > level.getRequiredCount()) {
				mProgressBar.setProgress(level.getRequiredCount());
			} else {
				mProgressBar.setProgress(count);
			}
			
			// Sized from the screen width, 5/6 of it wide and 3/5 of it tall; the rootView passed
			// here is replaced by setContentView below.
			popupWindow = new PopupWindow(rootView, MyApplication.getScreenRect().width() * 5 / 6, MyApplication.getScreenRect().width() * 3 / 5);
			//设置部件
			popupWindow.setContentView(viewLevel);
			popupWindow.setBackgroundDrawable(new BitmapDrawable()); //若不设置则无法取消(outsideTouchable不起作用)
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(false);
			
			//显示弹出层
			popupWindow.showAsDropDown(view, MyApplication.getScreenRect().width() * 1 / 14, -80);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Rows come from privilegeRules; the adapter also handles clicks on every row's medal icons.
	 */
	class PrivilegeAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public Object getItem(int position) {
			return this.getItemAt(position);
		}

		@Override
		public int getCount() {
			return privilegeRules.size();
		}

		public PrivilegeRule getItemAt(int position) {
			return privilegeRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrivilegeViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege, null);
				holder = new PrivilegeViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
				holder.operatorLabel = (TextView) convertView.findViewById(R.id.operator_lable);
				holder.firstIcon = (ImageView) convertView.findViewById(R.id.iv_first);
				holder.firstIcon.setOnClickListener(this);
				holder.secondIcon = (ImageView) convertView.findViewById(R.id.iv_second);
				holder.secondIcon.setOnClickListener(this);
				
				convertView.setTag(holder);
			} else {
				holder = (PrivilegeViewHolder) convertView.getTag();
			}
			
			PrivilegeRule privilege = privilegeRules.get(position);
			holder.titleView.setText(privilege.getName() + " : ");
			holder.descriptionView.setText(privilege.getDescription());						
			List<PrivilegeRequirement> requirements = privilege.getRequirements();
			// One requirement hides the operator and the second icon; with more, the operator
			// shows "+" for relation "and" and "或" for any other value.
			if (requirements.size() == 1) {
				holder.operatorLabel.setVisibility(View.GONE);
				holder.secondIcon.setVisibility(View.GONE);
			} else {
				holder.operatorLabel.setVisibility(View.VISIBLE);				
				holder.secondIcon.setVisibility(View.VISIBLE);
				String relation = privilege.getRelation();
				if (relation.equals("and")) {
					holder.operatorLabel.setText("+");
				} else {
					holder.operatorLabel.setText("或");
				}
			}
			
			// For each requirement the medal of the same type is found; the requirement level is
			// one-based, so level 2 reads levels.get(1), and requiredNumber then becomes that
			// level's own level value, used for the comparison and the tags.
			for (int i = 0; i < requirements.size(); i++) {
				PrivilegeRequirement requirement = requirements.get(i);
				String privilegeMatric = requirement.getType();
				int requiredNumber = requirement.getLevel();
				
				for (int j = 0; j < groups.size(); j++) {
					Medal medal = groups.get(j);
					if (privilegeMatric.equals(medal.getType())){
						MedalLevel level = medal.getLevels().get(requiredNumber - 1);
						requiredNumber = level.getLevel();
						int currentLevel = 0;
						boolean achieved = false;
						// The first record of the same type supplies the count and decides
						// achievement by record level; with no such record the count stays 0 and
						// the icon is gray.
						for (int k = 0; k < records.size(); k++) {
							MedalRecord record = records.get(k);
							if (privilegeMatric.equals(record.getType())){								
								currentLevel = record.getCount();							
								achieved = (record.getLevel() >= requiredNumber)? true:false;
								break;
							}
						}
						
						// The first requirement fills firstIcon; every later one writes to
						// secondIcon.
						if (i == 0) {							
							if (achieved) {
								ImageLoader2.loadImage(holder.firstIcon, level.getIconUrl(), null, null, false);
							} else {
								ImageLoader2.loadImage(holder.firstIcon, level.getGrayIconUrl(), null, null, false);
							}
							// onClick reads these tags to build the popup; on a reused row they
							// are overwritten here only when a matching medal is found.
							holder.firstIcon.setTag(R.id.record_level, currentLevel);
							holder.firstIcon.setTag(R.id.medal, medal);
							holder.firstIcon.setTag(R.id.medal_reach_number, requiredNumber);
							
						} else {							
							if (achieved) {
								ImageLoader2.loadImage(holder.secondIcon, level.getIconUrl(), null, null, false);
							} else {
								ImageLoader2.loadImage(holder.secondIcon, level.getGrayIconUrl(), null, null, false);
							}
							holder.secondIcon.setTag(R.id.record_level, currentLevel);
							holder.secondIcon.setTag(R.id.medal, medal);
							holder.secondIcon.setTag(R.id.medal_reach_number, requiredNumber);
						}
						break;
					}
				}			
			}							
			return convertView;
		}
		
		public class PrivilegeViewHolder {
			private TextView titleView;
			private TextView descriptionView;
			private TextView operatorLabel;//label showing '+' (and) or '或' (or)
			
			private ImageView firstIcon;
			private ImageView secondIcon;
		}

		@Override
		public void onClick(View v) {
			// Each tag may be absent; missing values fall back to a null medal, count 0 and index
			// 0.
			Object objLevel = v.getTag(R.id.record_level);
			Object objMedal = v.getTag(R.id.medal);
			Object objNum = v.getTag(R.id.medal_reach_number);
			Medal medal = null;
			int currentLevel = 0;
			int index = 0;
			
			if (objMedal != null && objMedal instanceof Medal){
				medal = (Medal)objMedal;
			}
			
			if (objLevel instanceof Integer){
				currentLevel = (int) objLevel;
			}
			
			if (objLevel instanceof Integer){
				index = (int)objNum;
			}
			
			// A tap while any popup is shown only dismisses it, even on another icon; the next tap
			// opens the new one.
			if (popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();	
			}else{
				// Subtracts one to turn the stored level number into a list index.
				showLevelPopup(v, currentLevel, medal, index - 1);
			}
		}
	}
}
