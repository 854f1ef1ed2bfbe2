/*
 * Shows a ranked, pull-to-refresh list of vote entries for the post passed in the launching
 * intent, and lets the user cast a vote on each entry. onCreate reads the post, wires the list to
 * VoteAdapter and calls loadVotes, which fetches the first page off the UI thread and replaces the
 * shared votes list. VoteAdapter appends later pages once a row ten from the end is bound, and its
 * header-refresh callback resets that trigger and reloads the first page. Each row's vote button
 * runs a VoteClickListener that posts the vote and marks the item voted when the vote succeeds.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.ActionResult;
import cn.galvivo.bean.VoteItem;
import cn.galvivo.consts.ConfigManager;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
	投票活动
 */
public class VoteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    /**
     * Page size sent with every fetch, both for the first page and for each appended page.
     */
    private Integer pageSize = 20;
    private TextView ruleView;
    private PullToRefreshView refreshView;
    private Dialog progressDialog;
    private VoteAdapter adapter;

    private PostBar postBar;
    /**
     * Backing list shared by the adapter, loadVotes and loadMoreVotes; loadVotes replaces it
     * wholesale and loadMoreVotes appends to it, both from onPostExecute on the UI thread.
     */
    private List<VoteItem> votes = new ArrayList<>();
    private BlankView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vote);

        // Without a post there is no server id to query, so the activity closes before any view
        // setup or loading.
        postBar = (PostBar) getIntent().getSerializableExtra("post");
        if (postBar == null) {
            finish();
            return;
        }

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        ruleView = (TextView) findViewById(R.id.rule_view);
        ruleView.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        ListView listView = (ListView) findViewById(R.id.listView);

        adapter = new VoteAdapter();
        // Only the pull-down header refresh is enabled; further pages come from the adapter's
        // position trigger, not from a footer.
        refreshView.setFooterRefreshEnabled(false);
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setOnHeaderRefreshListener(adapter);
        listView.setAdapter(adapter);

        emptyView = (BlankView) findViewById(R.id.blank_view);

        // Passing false shows the blocking progress dialog for the first load.
        loadVotes(false);


    }

    /**
     * When isRefresh is true the pull-to-refresh header already shows progress, so no dialog is
     * created and progressDialog keeps whatever it held before.
     */
    private void loadVotes(boolean isRefresh) {
        if (!isRefresh) {
            progressDialog = AppUtil.showProgressDialog(this, getString(R.string.common_hold_on));
        }
        new AsyncTask<String, Void, Integer>() {
            List<VoteItem> fetched;

            @Override
            protected Integer doInBackground(String... args) {
                // A null offset requests the first page, and a non-empty result replaces votes
                // rather than being appended.
                fetched = LoginChecker.getVoteWorks(postBar.getIdInServer(), (Integer) null, pageSize);
                if (ListUtil.isNotEmpty(fetched)) {
                    return 1;
                } else {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer ret) {
                super.onPostExecute(ret);

                // The dialog and the header spinner are both stopped whatever the outcome, so
                // neither stays visible after an empty or failed fetch.
                AppUtil.safeDismiss(progressDialog);
                refreshView.onHeaderRefreshComplete();
                if (ret == 1) {
                    emptyView.setVisibility(View.GONE);
                    votes = fetched;
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty result shows the blank view but leaves the current votes list as it
                    // was.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setInfo(ConfigManager.getInstance().getText("vote_work_none"));
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == ruleView) {
            Intent intent = new Intent(this, RuleActivity.class);
            intent.putExtra("type", "vote");
            startActivity(intent);
        } else if (v == backButton) {
            finish();
        }
    }

    /**
     * Vote button handler bound to one item; a new instance is attached each time a row is bound,
     * so a recycled row's button acts on the item it currently shows.
     */
    public class VoteClickListener implements View.OnClickListener {
        private VoteItem work;

        public VoteClickListener(VoteItem work) {
            this.work = work;
        }

        @Override
        public void onClick(View v) {
            new AsyncTask<String, Void, ActionResult>() {
                @Override
                protected ActionResult doInBackground(String... params) {
                    return LoginChecker.vote(work.getId());
                }

                @Override
                protected void onPostExecute(ActionResult result) {
                    super.onPostExecute(result);
                    // On success only the local voted flag is set and the list redrawn; the
                    // displayed vote count is not changed here.
                    if (result.isSuccess()) {
                        work.setVoted(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        // On failure the server's message is shown as a toast and the item stays
                        // unvoted.
                        ToastUtil.show(getApplicationContext(), result.getMessage());
                    }
                }
            }.execute();
        }
    }


    class VoteAdapter extends BaseAdapter implements PullToRefreshView.HeaderRefreshListener {
        /**
         * Positions that have already started a next-page load, so binding the same row again does
         * not start a duplicate fetch; the set is cleared on header refresh.
         */
        private Set<Integer> loadedPositions = new HashSet<>();

        @Override
        public Object getItem(int position) {
            return getVoteAt(position);
        }

        @Override
        public int getCount() {
            return votes.size();
        }

        /**
         * Fires at most one load per position: with 20 items the trigger is position 10, and after
         * 20 more are appended the count is 40 and the trigger moves to 30. With fewer than 10
         * items getCount() - 10 is negative, so no load is ever started.
         */
        public VoteItem getVoteAt(int position) {
            // Start loading the next page once the item 10 from the end is requested
            if (!loadedPositions.contains(position) && position == getCount() - 10) {
                loadedPositions.add(position);
                loadMoreVotes();
            }

            return votes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void loadMoreVotes() {
            new AsyncTask<String, Void, Integer>() {
                private List<VoteItem> moreVotes = new ArrayList<>();

                @Override
                protected Integer doInBackground(String... params) {
                    // The current list size is the offset, so the next page starts right after the
                    // last loaded item.
                    moreVotes = LoginChecker.getVoteWorks(postBar.getIdInServer(), votes.size(), pageSize);
                    if (ListUtil.isNotEmpty(moreVotes)) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                protected void onPostExecute(Integer status) {
                    super.onPostExecute(status);
                    // An empty page appends nothing, and its position stays in loadedPositions, so
                    // that position does not retry until a refresh clears the set.
                    if (status == 1) {
                        votes.addAll(moreVotes);
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                view = inflater.inflate(R.layout.listview_item_vote, parent, false);
                holder = new ViewHolder();
                holder.rankView = (TextView) view.findViewById(R.id.rank_view);
                // The font is loaded from assets only when a new row is inflated; recycled rows
                // keep the typeface set here.
                Typeface faceFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Luminari.ttf");
                holder.rankView.setTypeface(faceFont);
                holder.logoView = (ImageView) view.findViewById(R.id.logo_view);
                holder.nameView = (TextView) view.findViewById(R.id.name_view);
                holder.votesView = (TextView) view.findViewById(R.id.votes_view);
                holder.voteView = (ImageView) view.findViewById(R.id.vote_view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            
            // Text size shrinks as the rank gains digits: rank 9 gets 25, rank 10 gets 22, rank
            // 100 gets 19, and rank 1000 and above gets 16.
            if (String.valueOf(position + 1).length() == 1) {
                holder.rankView.setTextSize(25);
            } else if (String.valueOf(position + 1).length() == 2) {
                holder.rankView.setTextSize(22);
            } else if (String.valueOf(position + 1).length() == 3) {
                holder.rankView.setTextSize(19);
            } else {
                holder.rankView.setTextSize(16);
            }

            // The rank is the 1-based list position, so position 0 shows "1.".
            holder.rankView.setText(position + 1 + ".");

            // The top three ranks get their own colours and every other row is reset to the
            // default, so a recycled row does not keep a top-three colour.
            if (position == 0) {
                holder.rankView.setTextColor(Color.parseColor("#ff2344"));
            } else if (position == 1) {
                holder.rankView.setTextColor(Color.parseColor("#ef663c"));
            } else if (position == 2) {
                holder.rankView.setTextColor(Color.parseColor("#f88c4f"));
            } else {
                holder.rankView.setTextColor(Color.parseColor("#444444"));
            }

            // Going through getVoteAt rather than votes.get is what lets binding a row trigger the
            // next-page load.
            VoteItem item = getVoteAt(position);
            if (item != null) {
                holder.nameView.setText(item.getOwner().getName());
                ImageLoader2.loadImage(holder.logoView, item.getOwner().getLogoPath(), item.getOwner().getLogoEtag(), null, false);
                holder.votesView.setText(getString(R.string.votes) + ":" + item.getVoteCount());
                holder.voteView.setVisibility(View.VISIBLE);
                holder.voteView.setSelected(item.isVoted());
                holder.voteView.setOnClickListener(new VoteClickListener(item));
            }

            return view;
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Clearing the set lets the trigger positions fire again for the reloaded list.
            loadedPositions.clear();
            // Passing true skips the progress dialog, since the header shows its own indicator.
            loadVotes(true);
        }

        /**
         * Caches the row's child views in the view's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView rankView;
            ImageView logoView;
            TextView nameView;
            TextView votesView;
            ImageView voteView;
        }
    }

}
