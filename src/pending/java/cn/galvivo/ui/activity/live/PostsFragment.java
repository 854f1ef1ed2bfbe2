/*
 * Lists one user's post bars, given by the "user_id" argument, in a RecyclerView inside a
 * fragment. onCreateView builds the list and starts loading the first page; loadPosts fetches up
 * to 20 entries off the main thread and either replaces or extends the fragment's posts list,
 * which PostAdapter reads directly. Each row stores its PostBar as the item view's tag, and a tap
 * hands that post's server id back to the hosting FriendsAndPostActivity.
 */
package cn.galvivo.ui.activity.live;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.util.CollectionUtil;

import java.util.List;

public class PostsFragment extends Fragment {

    private int userId;
    /**
     * Null until the first load completes; the adapter's item count treats null as empty.
     */
    private List<PostBar> posts;
    private PostAdapter adapter;

    /**
     * The bundle is expected to carry "user_id", which onCreate reads.
     */
    public static PostsFragment newInstance(Bundle bundle) {
        PostsFragment fragment = new PostsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // getInt returns 0 when "user_id" is absent.
        userId = arg.getInt("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        ListLayoutManager manager = new ListLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        rv.setLayoutManager(manager);

        adapter = new PostAdapter();
        rv.setAdapter(adapter);
        // A null lastId requests the first page and makes applyPosts replace the list rather than
        // append to it.
        loadPosts((String) null);

        return view;

    }

    /**
     * Reads the fragment's posts field directly, so it must be notified after every change to that
     * list.
     */
    class PostAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPost((PostHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostHolder(parent, viewType);
        }

        public PostHolder createPostHolder(ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.posts_item, parent, false));
        }

        public void bindPost(PostHolder holder, int position) {
            PostBar post = posts.get(position);
            // The icon etag is passed along with the path to the image loader.
            ImageLoader.loadImage(holder.icon, post.getIconPath(), post.getIconEtag(), null, false);
            holder.name.setText(post.getName());
            holder.info.setText(post.getInfo());
            // The click listener in PostHolder reads this tag back, so a row is clickable only
            // after it has been bound.
            holder.itemView.setTag(post);
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.isNotEmpty(posts) ? posts.size() : 0;
        }
    }

    class PostHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView info;

        public PostHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            info = (TextView) itemView.findViewById(R.id.info);

            // The cast assumes the fragment is hosted by FriendsAndPostActivity; any other host
            // throws ClassCastException on tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        PostBar post = (PostBar) v.getTag();
                        ((FriendsAndPostActivity) getActivity()).returnChannel("17", post.getIdInServer());
                    }
                }
            });
        }

    }

    /**
     * lastId chooses the mode: null replaces the list with a fresh first page, non-null appends
     * the next page after the current items.
     */
    private void loadPosts(final String lastId) {

        new AsyncTask<String, Void, List<PostBar>>() {
            @Override
            protected List<PostBar> doInBackground(String... params) {
                return fetchPosts(params);
            }

            @Override
            protected void onPostExecute(List<PostBar> posts) {
                applyPosts(posts);
            }

            // Requests at most 20 post bars for this user, with "all" as the last argument.
            protected List<PostBar> fetchPosts(String... params) {
                return ApiHandler.getPostBars(
                        userId, lastId, 20, "all");
            }

            protected void applyPosts(List<PostBar> posts) {
                if (lastId == null) {
                    // The fetched list is adopted as is and the whole adapter is refreshed, since
                    // nothing can be diffed against an empty list.
                    PostsFragment.this.posts = posts;
                    adapter.notifyDataSetChanged();
                } else {
                    // The old size taken before addAll is the start of the inserted range, e.g. 20
                    // existing plus 20 new gives notifyItemRangeInserted(20, 20).
                    final int itemCount = PostsFragment.this.posts.size();
                    PostsFragment.this.posts.addAll(posts);
                    adapter.notifyItemRangeInserted(itemCount, posts.size());
                }
            }

        }.execute();

    }

}
