/*
 * Shows the signed-in user's level page: current score, current and next level, a progress bar
 * between them, and three lists for tasks, privileges and score entries. onCreateView binds the
 * views and attaches one LevelItemAdapter to each list. Each onLazyLoad starts loadLevelInfo,
 * which fetches LevelInfo on a background thread into the shared levelInfo field and, on success,
 * fills the header and hands each list to its adapter. The rule, score-list and privilege areas
 * jump to routes taken from that same field, so they do nothing until a load has succeeded.
 */
package cn.galvivo.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.bean.LevelInfo;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.modules.main.ui.activity.UserInfoActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import state.FragmentState;

import java.util.ArrayList;
import java.util.List;

@SensorsDataFragmentTitle(title = "荣誉详情")
public class LevelFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; the adapters inflate rows and start screens with it, and the load task
     * checks it before showing a dialog.
     */
    private Activity activity;
    /**
     * Written on the background thread in doInBackground and read on the UI thread by onClick and
     * updateViews. It is null until a fetch returns data, and a fetch that returns null clears it
     * again.
     */
    private LevelInfo levelInfo;

    private TextView currentScoreView;
    private TextView levelView;
    private TextView nextLevelView;
    private ProgressBar progressBar;

    private ListView taskList, privilegeList, scoreList;
    private View scoreRulesView, scoreListView;
    private TextView scoreTotalView;

    /**
     * All three lists share one adapter class; each row's layout is chosen by the item's type, not
     * by which list holds it.
     */
    private LevelItemAdapter taskAdapter, privilegeAdapter, scoreAdapter;


    @Override
    public void onLazyLoad(FragmentState state, boolean hidden, boolean anim) {
        super.onLazyLoad(state, hidden, anim);
        // Every call starts a new fetch; nothing here checks whether one is already running.
        loadLevelInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        LayoutInflater inflate = LayoutInflater.from(activity);
        View contentView = inflate.inflate(R.layout.activity_level, container, false);
        User user = ServerHandler.getCurrentUser();

        HeadIconView iconView = (HeadIconView) contentView.findViewById(R.id.personal_head_icon);
        // With no current user the head icon is left unbound.
        if (user != null) {
            iconView.bindUser(user.getUserId(), user.getIconUrl(), user.getVip());
        }

        currentScoreView = (TextView) contentView.findViewById(R.id.level_current_score);
        levelView = (TextView) contentView.findViewById(R.id.level);
        nextLevelView = (TextView) contentView.findViewById(R.id.level_next);

        progressBar = (ProgressBar) contentView.findViewById(R.id.level_progress);

        scoreRulesView = contentView.findViewById(R.id.level_score_rules);
        scoreListView = contentView.findViewById(R.id.level_score_list);

        View levelRulesView = contentView.findViewById(R.id.personal_level_rules);
        // The four click targets share onClick, which tells them apart by view id.
        levelRulesView.setOnClickListener(this);

        View privilegeView = contentView.findViewById(R.id.churci_privilege_show);
        privilegeView.setOnClickListener(this);

        scoreRulesView.setOnClickListener(this);
        scoreListView.setOnClickListener(this);

        scoreTotalView = (TextView) contentView.findViewById(R.id.level_score_toal);

        taskList = (ListView) contentView.findViewById(R.id.level_task_list);
        taskAdapter = new LevelItemAdapter();
        taskList.setAdapter(taskAdapter);
        // Each adapter is also its list's item click listener.
        taskList.setOnItemClickListener(taskAdapter);

        privilegeList = (ListView) contentView.findViewById(R.id.level_privilege_list);
        privilegeAdapter = new LevelItemAdapter();
        privilegeList.setAdapter(privilegeAdapter);
        privilegeList.setOnItemClickListener(privilegeAdapter);

        scoreList = (ListView) contentView.findViewById(R.id.level_score_detail_list);
        scoreAdapter = new LevelItemAdapter();
        scoreList.setAdapter(scoreAdapter);
        scoreList.setOnItemClickListener(scoreAdapter);

        return contentView;
    }

    /**
     * Renders LevelInfo items as rows and opens a screen when a task row is tapped.
     */
    private class LevelItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        /**
         * Starts empty, so each list shows no rows until setItems is called.
         */
        private List<LevelInfo.Item> items = new ArrayList<LevelInfo.Item>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public LevelInfo.Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null list is ignored and the previous rows stay. A non-null list is kept by reference
         * and the list redraws.
         */
        public void setItems(List<LevelInfo.Item> items) {
            if(items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
        }

        public class ViewHolder {
            public TextView descView, statusView, scoreView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LevelInfo.Item item = getItem(position);
            ViewHolder holder = null;
            if(convertView == null) {
                LayoutInflater inflate = LayoutInflater.from(activity);
                convertView = inflate.inflate(R.layout.content_level_item_view, parent, false);
                holder = new ViewHolder();
                holder.descView = (TextView) convertView.findViewById(R.id.level_item_describe);
                holder.scoreView = (TextView) convertView.findViewById(R.id.level_item_score);
                holder.statusView = (TextView) convertView.findViewById(R.id.level_item_status);
                // The holder is stored under a keyed tag, so the view's plain tag stays free.
                convertView.setTag(R.id.level_item_tag, holder);
            }else {
                holder = (ViewHolder) convertView.getTag(R.id.level_item_tag);
            }

            // The status text is set for every row, even for types that hide the status view
            // below.
            if(item.getCompleted()) {
                holder.statusView.setText(LevelFragment.this.getString(R.string.complete));
            }else {
                holder.statusView.setText(LevelFragment.this.getString(R.string.to_complete));
            }

            // A task with des "Sign in" and score 5 shows "Sign in +5" followed by the score_str
            // text. An item matching none of the three types keeps whatever text and visibility
            // the recycled view last had.
            if(item.getType() == LevelInfo.ITEM_TYPE.task) {
                holder.descView.setText(item.getDes()+" +"+item.getScore()+ LevelFragment.this.getString(R.string.score_str));
                holder.scoreView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
            }else if(item.getType() == LevelInfo.ITEM_TYPE.privilege) {
                holder.descView.setText(item.getDes());
                holder.scoreView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }else if(item.getType() == LevelInfo.ITEM_TYPE.score) {
                holder.descView.setText(item.getDes());
                holder.scoreView.setVisibility(View.VISIBLE);
                holder.scoreView.setText("+"+item.getScore());
                holder.statusView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LevelInfo.Item item = (LevelInfo.Item) parent.getAdapter().getItem(position);
            // Only task rows with a non-empty option navigate; every other tap is only tracked.
            if(item.getType() == LevelInfo.ITEM_TYPE.task && ValidationUtils.isStringNotEmpty(item.getOption())) {
                if(item.getOption().equals("user_info")) {
                    UserInfoActivity.showActivity(activity,  ServerHandler.getCurrentUserId());
                }else if(item.getOption().equals("make")) {
                    Intent makeIntent = new Intent(activity, Make4Activity.class);
                    startActivity(makeIntent);
                }else {
                    // Any other option opens the item's route, not the option string.
                    UnifyJumpHandler.INS.jump(activity, item.getRoute(), false);
                }
            }

            // Reached on every path, including taps that navigate nowhere.
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Before data has loaded, a click is only tracked.
        if(levelInfo == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        switch (view.getId()) {
            // Both rule entries open the same score-rules route.
            case R.id.personal_level_rules:
            case R.id.level_score_rules:
                UnifyJumpHandler.INS.jump(activity, levelInfo.getScoreRulesRoute(), false);
                break;
            case R.id.level_score_list:
                UnifyJumpHandler.INS.jump(activity, levelInfo.getScoreListRoute(), false);

                break;
            case R.id.churci_privilege_show:
                UnifyJumpHandler.INS.jump(activity, levelInfo.getPrivilegeRoute(), false);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void loadLevelInfo() {
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
            // Only created when the activity is alive, so it may still be null when onPostExecute
            // dismisses it.
            private Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                if (activity != null && !activity.isFinishing()) {
                    progressDialog = AppUtil.getProgressDialog(activity, getString(R.string.loading));
                    AppUtil.safeShow(progressDialog);
                }
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                // Runs off the UI thread and writes the shared field directly.
                levelInfo = ServerApi.getLevelInfo();
                return levelInfo != null;
            }

            @Override
            public void onPostExecute(Boolean result) {
                AppUtil.safeDismiss(progressDialog);
                // On failure the dialog closes and the views keep their previous contents.
                if (result) {
                    updateViews();
                }

            }

            private void updateViews() {
                // The int is turned into a String first, because TextView.setText(int) would read
                // it as a resource id.
                currentScoreView.setText(""+levelInfo.getCurrentScore());

                // Level 3 reached at 200 points shows "Lv.3(200)".
                levelView.setText("Lv."+levelInfo.getLevel().getLevel()+"("+levelInfo.getLevel().getScore()+")");
                nextLevelView.setText("Lv."+levelInfo.getNextLevel().getLevel()+"("+levelInfo.getNextLevel().getScore()+")");

                int maxScoreDistance = levelInfo.getNextLevel().getScore() - levelInfo.getLevel().getScore();
                // A gap of zero or less would divide by zero, so the bar is set to 0 instead.
                if(maxScoreDistance > 0) {
                    // 当前分数在本级到下一级区间内的百分比
                    int progress = (levelInfo.getCurrentScore() - levelInfo.getLevel().getScore())*100/((levelInfo.getNextLevel().getScore()) - levelInfo.getLevel().getScore());
                    // With level score 200, next level 500 and current score 350:
                    // (350-200)*100/300 = 50. Integer division truncates toward zero.
                    progressBar.setProgress(progress);
                }else {
                    progressBar.setProgress(0);
                }

                taskAdapter.setItems(levelInfo.getTasks());
                privilegeAdapter.setItems(levelInfo.getPrivileges());
                scoreAdapter.setItems(levelInfo.getScores());

                // Sums the score entries. The total is only written when that list is non-empty;
                // otherwise the view keeps its earlier text.
                int result = 0;
                if(ValidationUtils.isCollectionNotEmpty(levelInfo.getScores())) {
                    for(LevelInfo.Item score : levelInfo.getScores()) {
                        result += score.getScore();
                    }

                    scoreTotalView.setText(""+result);
                }
            }
        };

        task.execute();
    }
}
