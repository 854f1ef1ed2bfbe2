/*
 * Lists the logged-in user's shared slides in a pull-to-refresh list, paging 20 at a time from
 * LoginChecker as the user scrolls. Each row shows counts, publish controls, likers and up to
 * three comments, and each row opens play, like, comment, reference and liker screens. The
 * fragment, SlideAdapter and CommentPreviewAdapter share the slides list and the pendingSlide
 * field. Before a comment or reply screen opens, pendingSlide is set, and onResume then fetches
 * that slide again to prepend its newest comment. A successful return from request code 1006
 * reloads the first page.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Liker;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.handler.listitem.CommentLinkSpan;
import cn.galvivo.ui.activity.handler.listitem.UserClickSpan;
import cn.galvivo.ui.activity.hanlder.ActivityResultHandler;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.ui.view.PublishSettingDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.DateUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyShareFragment extends Fragment {

    /**
     * Cached at view creation and used for strings, inflation and intents throughout, including
     * inside async callbacks.
     */
    private Activity activity;

    private User user;

    private PullToRefreshView refreshView;

    private SlideListView listView;

    private SlideAdapter adapter;

    private View rootView;

    private ActivityResultHandler actionHandler;

    /**
     * Slide the user may have just commented on. It is set before a comment or reply screen opens,
     * and onResume clears it once the server returns comments for it.
     */
    private Slide pendingSlide;

    /**
     * Backing list for SlideAdapter: loadShares replaces it and loadMoreSlides appends to it.
     */
    private List<Slide> slides = new ArrayList();

    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        user = LoginChecker.getLoginUser();

        rootView = inflater.inflate(R.layout.fragment_my_video,null);

        actionHandler = new ActivityResultHandler(activity, this);
        refreshView = (PullToRefreshView) rootView
                .findViewById(R.id.pull_to_refresh_header_layout);
        listView = (SlideListView) rootView.findViewById(R.id.videoListView);

        adapter = new SlideAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(false);
        refreshView.setOnHeaderRefreshListener(adapter);


        // Without a logged-in user the host activity is finished and nothing is loaded, because
        // every request needs the user's server id.
        if (user == null) {
            getActivity().finish();
        } else {
            loadShares();
        }

        return rootView;
    }

    private void loadShares() {

        // Uses the fragment-level progressDialog field, so a first load and a pull-to-refresh
        // reload share one dialog reference.
        progressDialog = AppUtil.showProgressDialog(
                getActivity(), activity.getString(R.string.loading_data));

        new AsyncTask<String, Integer, Integer>() {

            private List<Slide> fetched = new ArrayList();

            @Override
            protected Integer doInBackground(String... params) {
                // A null sequence asks for the first page. 20 is the page size, the same one
                // loadMoreSlides uses.
                fetched = LoginChecker.getSharedSlides(user.getIdInServer(),
                        null, 20);
                // An empty page counts as a failure, so an account with no shares gets the
                // load-failed toast.
                return ListUtil.isNotEmpty(fetched) ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer resCode) {
                super.onPostExecute(resCode);

                AppUtil.safeDismiss(progressDialog);

                // On failure the previous list is kept. Either way the adapter redraws and the
                // pull-to-refresh header is closed, which ends a refresh started from
                // onHeaderRefresh.
                if (resCode == 1) {
                    slides = fetched;
                } else {
                    ToastUtil.show(activity, activity.getString(R.string.load_data_fail));
                }
                adapter.notifyDataSetChanged();
                refreshView.onHeaderRefreshComplete();
            }

        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after a comment or reply screen was opened from this list.
        if (pendingSlide != null) {
            new AsyncTask<String, Integer, Video>() {
                @Override
                protected Video doInBackground(String... params) {
                    // Fetches the slide again from the server. The first comment of the result is
                    // then compared with the first comment held locally.
                    return LoginChecker.getVideo(
                            pendingSlide.getIdInServer(), false, true, false, 1, 0);
                }

                @Override
                protected void onPostExecute(Video result) {
                    if (result != null && ListUtil.isNotEmpty(result.getComments())) {
                        int lastCommentId;
                        // A slide with no local comments compares against 0. Example: local newest
                        // id 57 and server newest id 61, so 61 is prepended and the count rises by
                        // one. If the server also returns 57, nothing changes.
                        if (ListUtil.isNotEmpty(pendingSlide.getComments())) {
                            lastCommentId = pendingSlide.getComments().get(0).getIdInServer();
                        } else {
                            lastCommentId = 0;
                        }
                        if (lastCommentId != result.getComments().get(0).getIdInServer()) {
                            pendingSlide.getComments().add(0,
                                    result.getComments().get(0));
                            pendingSlide.setCommentsCount(pendingSlide.getCommentsCount() + 1);
                        }

                        // pendingSlide is cleared only when the server returned at least one
                        // comment. Otherwise it stays set and the check repeats on the next
                        // resume.
                        pendingSlide = null;
                    }
                    adapter.notifyDataSetChanged();
                }
            }.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1006 is the request code given to the play and liker screens. A successful return from
        // either reloads the list from the first page.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            loadShares();
        }
    }

    class SlideAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            PullToRefreshView.HeaderRefreshListener {

        /**
         * Records positions that already started a page load, so a row redrawn while scrolling
         * does not request the same next page twice.
         */
        private Set<Integer> loadedIds = new HashSet();

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object getItem(int position) {
            return getSlide(position);
        }

        public Slide getSlide(int position) {

            // Loading starts when the row ten from the end is requested. Example: with 20 slides,
            // showing position 10 starts one load, and after 20 more arrive the trigger moves to
            // position 30. With fewer than ten slides the target is negative and no further pages
            // load.
            if (!loadedIds.contains(position) && position == getCount() - 10) {
                loadedIds.add(position);
                loadMoreSlides();
            }

            return slides.get(position);
        }

        private void loadMoreSlides() {

            new AsyncTask<String, Integer, Integer>(){

                private List<Slide> fetched = new ArrayList();

                @Override
                protected Integer doInBackground(String... params) {
                    // The seq of the last slide is the cursor for the next page. The trigger
                    // position guarantees at least ten slides, so a last slide exists.
                    fetched = LoginChecker.getSharedSlides(user.getIdInServer(),
                            slides.get(slides.size() - 1).getSeq(), 20);
                    return ListUtil.isNotEmpty(fetched) ? 1 : 0;
                }

                @Override
                protected void onPostExecute(Integer resCode) {
                    super.onPostExecute(resCode);

                    // An empty page appends nothing and needs no redraw.
                    if (resCode == 1) {
                        slides.addAll(fetched);
                        adapter.notifyDataSetChanged();
                    }
                }

            }.execute();

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {


            // getSlide may start loading the next page as a side effect of drawing this row.
            final Slide slide = (Slide) getSlide(position);
            SlideViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.zip_list_item2, null);
                holder = new SlideViewHolder();

                holder.coverView = (ImageView) convertView.findViewById(R.id.zip_logo);
                holder.moreLikersButton = (ImageView) convertView.findViewById(R.id.moreLikersButton);

                holder.titleText = (TextView) convertView.findViewById(2131689711);
                holder.sharedAtText = (TextView) convertView.findViewById(R.id.sharedAtText);
                holder.statusText = (TextView) convertView.findViewById(R.id.zip_description);
                holder.playCountText = (TextView) convertView.findViewById(R.id.play_times_count);
                holder.likeCountText = (TextView) convertView.findViewById(R.id.comment_count);

                holder.likersContainer = convertView.findViewById(R.id.likersContainer);
                holder.likersText = (TextView) convertView.findViewById(R.id.likersText);

                holder.commentsList = (ListView) convertView.findViewById(R.id.commentListView);
                // Each inflated row gets its own comment adapter, built with the slide it first
                // shows. bindSlide swaps in the current slide on each redraw.
                holder.commentAdapter = new CommentPreviewAdapter(slide);
                holder.commentsList.setAdapter(holder.commentAdapter);

                holder.commentCountText = (TextView) convertView.findViewById(R.id.comment_count_1);
                holder.referenceCountText = (TextView) convertView.findViewById(R.id.ref_count_1);

                holder.moreCommentsText = (TextView) convertView.findViewById(R.id.moreCommentsText);

                // The holder is stored under the viewholder_item key rather than the plain tag.
                convertView.setTag(R.id.viewholder_item, holder);
            } else {
                holder = (SlideViewHolder) convertView.getTag(R.id.viewholder_item);
            }

            // logoPath records the image the recycled row already shows, so the cover reloads only
            // when the slide's logo path differs. getLogoPath must return non-null here.
            if (!slide.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = slide.getLogoPath();
                ImageLoader2.displayImage(holder.coverView, holder.logoPath,
                        null, R.drawable.default_n, false);
            }
            // Reads slides.get(position) at tap time and then does the same as onItemClick: it
            // marks the slide as "my_share" and opens the player.
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 播放视频
                    Slide slide = slides.get(position);
                    slide.setCatId("my_share");
                    Intent i = new Intent(activity,
                            VideoPlayWithCommentActivity.class);
                    i.putExtra("is_zip", true);
                    i.putExtra("tag", 0);
                    i.putExtra("video", slide);
                    // Request code 1006 makes a successful return reload the list in
                    // onActivityResult.
                    startActivityForResult(i, 1006);
                }
            });

            holder.titleText.setText(slide.getName());

            holder.sharedAtText.setText(DateUtil.format(
                    slide.getSharedAt(), activity.getString(R.string.format_share_date)));

            holder.playCountText.setText(CountFormatter.format(slide.getPlayCount()));
            holder.likeCountText.setText(CountFormatter.format(slide.getLikeCount()));
            holder.commentCountText.setText(CountFormatter.format(slide.getCommentsCount()));
            holder.referenceCountText.setText(CountFormatter.format(slide.getReferenceCount()));

            // Opens a dialog preset with the slide's current published and shared flags. Only
            // confirm sends the chosen flags through updatePublishState.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PublishSettingDialog dialog = new PublishSettingDialog(activity);
                    dialog.setPublished(slide.getPublished());
                    dialog.setShared(slide.getShared());
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            updatePublishState(slide, dialog.isPublished(), dialog.isShared());
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            // The like count is drawn selected while it is above zero.
            holder.likeCountText.setSelected(slide.getLikeCount() > 0);
            holder.likeCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like goes through the shared ActivityResultHandler, and its callback
                    // redraws the whole list.
                    actionHandler.like(slide, slide.getCatId(), new Callback() {

                        @Override
                        public void call(Object... params) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            holder.commentCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pendingSlide is set so onResume can pull in the comment the user may add.
                    actionHandler.comment(slide.getIdInServer(), false);
                    pendingSlide = slide;
                }
            });

            // The reference count is shown only while the slide is published or shared.
            if (slide.getPublished() || slide.getShared()) {
                holder.referenceCountText.setVisibility(View.VISIBLE);
            } else {
                holder.referenceCountText.setVisibility(View.GONE);
            }
            holder.referenceCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            NewShareActivity.class);
                    // The slide is marked "my_share" before it is passed to the share screen,
                    // which also receives "my_share" as the place.
                    slide.setCatId("my_share");
                    intent.putExtra("data", slide);// 传递数据
                    intent.putExtra("place", "my_share");
                    startActivity(intent);
                }
            });

            if (ListUtil.isNotEmpty(slide.getLikers())) {
                holder.likersContainer.setVisibility(View.VISIBLE);

                // Builds "  name," for each liker, then drops the final comma. Example: Ann and Bo
                // give "  Ann,  Bo".
                String likersStr = "";
                for (Liker liker : slide.getLikers()) {
                    likersStr += ("  " + liker.getName() + ",");
                }
                likersStr = likersStr.substring(0, likersStr.length() - 1);

                SpannableString likersText = new SpannableString(likersStr);
                // Each name starts three characters after the previous name's end: one for the
                // comma and two for the spaces. Example: Ann spans 2 to 5, then Bo starts at 5 + 3
                // = 8 and ends at 10, matching "  Ann,  Bo".
                int start = 2;
                for (User liker : slide.getLikers()) {
                    int nameLength = liker.getName().length();
                    int end = start + nameLength;

                    // Each name becomes a grey UserClickSpan for that user's server id.
                    // LinkMovementMethod below makes these spans receive taps.
                    likersText.setSpan(new UserClickSpan(getActivity(),
                            Integer.valueOf((liker.getIdInServer())), "#a2a2a2"),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = end + 3;
                }
                holder.likersText.setText(likersText);
                holder.likersText.setMovementMethod(LinkMovementMethod.getInstance());

                // The full-liker-list button appears when the like count is above 3. It opens the
                // liker screen with request code 1006.
                if (slide.getLikeCount() > 3) {
                    holder.moreLikersButton.setVisibility(View.VISIBLE);
                    holder.moreLikersButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    VideoLikerActivity.class);
                            intent.putExtra("videoId", slide.getIdInServer());
                            intent.putExtra("topTitle", activity.getString(R.string.liker));
                            startActivityForResult(intent, 1006);
                        }
                    });
                } else {
                    holder.moreLikersButton.setVisibility(View.GONE);
                }
            } else {
                holder.likersContainer.setVisibility(View.GONE);
            }

            if (ListUtil.isNotEmpty(slide.getComments())) {
                holder.commentsList.setVisibility(View.VISIBLE);
                // The row's preview adapter is pointed at this slide before the list shows,
                // because recycled rows may still hold another slide.
                holder.commentAdapter.bindSlide(slide);

                // The preview shows at most three comments, so the "all comments" link carries the
                // full count. Example: with 7 comments, the list shows 3 and the link text
                // includes 7.
                if (slide.getCommentsCount() > 3) {
                    holder.moreCommentsText.setVisibility(View.VISIBLE);
                    holder.moreCommentsText.setText(activity.getString(R.string.all_comments)
                            + slide.getCommentsCount() + activity.getString(R.string.item));
                    holder.moreCommentsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CommentListActivity.class);
                            intent.putExtra("id", slide.getIdInServer());
                            intent.putExtra("prefix", "video");
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.moreCommentsText.setVisibility(View.GONE);
                }
            } else {
                holder.commentsList.setVisibility(View.GONE);
                holder.moreCommentsText.setVisibility(View.GONE);
            }

            return convertView;
        }

        private void updatePublishState(final Slide slide,
                                        final boolean published, final boolean shared) {

            // This progress dialog is local, so a save does not replace the fragment's loading
            // dialog.
            final Dialog progressDialog = AppUtil.showProgressDialog(
                    getActivity(), MyApplication.getAppString(R.string.company_saving));

            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    AppUtil.safeShow(progressDialog);
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    return LoginChecker.setVideoPublishState(slide.getIdInServer(), published, shared);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    AppUtil.safeDismiss(progressDialog);

                    // The slide's flags change only after the server accepts the new state, so a
                    // failed save leaves the row showing the old state and a toast.
                    if (result) {
                        slide.setPublished(published);
                        slide.setShared(shared);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getActivity(),
                                MyApplication.getAppString(R.string.company_save_error));
                    }
                }
            }.execute();
        }


        public class SlideViewHolder {
            public ImageView coverView;
            public ImageView moreLikersButton;

            public TextView titleText;
            public TextView sharedAtText;
            public TextView statusText;

            /**
             * Logo path currently loaded into coverView, compared in getView to skip reloading the
             * same image.
             */
            public String logoPath;

            public TextView playCountText;
            public TextView likeCountText;
            public TextView referenceCountText;
            public TextView commentCountText;

            public View likersContainer;
            public TextView likersText;

            public ListView commentsList;
            public TextView moreCommentsText;
            public CommentPreviewAdapter commentAdapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A whole-row tap does the same as the cover tap: it marks the slide "my_share" and
            // opens the player with request code 1006.
            Slide slide = slides.get(position);
            slide.setCatId("my_share");
            Intent i = new Intent(activity,
                    VideoPlayWithCommentActivity.class);
            i.putExtra("is_zip", true);
            i.putExtra("tag", 0);
            i.putExtra("video", slide);
            startActivityForResult(i, 1006);
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Clearing loadedIds lets the load-more triggers fire again once the list is replaced
            // by the first page.
            loadedIds.clear();
            loadShares();
        }
    }

    public class CommentPreviewAdapter extends BaseAdapter {

        private Slide slide;

        /**
         * Stays empty until bindSlide points it at the slide's comment list.
         */
        private List<Comment> comments = new ArrayList();

        public CommentPreviewAdapter(Slide slide) {
            this.slide = slide;
        }

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        public void bindSlide(Slide slide) {
            this.slide = slide;
            this.comments = slide.getComments();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int listCount = comments.size();
            // Caps the preview at three rows. Example: 5 comments give 3 rows, 2 comments give 2.
            return listCount > 3 ? 3 : listCount;
        }

        public Comment getComment(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Comment comment = getComment(position);
            CommentViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.zip_comment_item2,
                        parent, false);
                vh = new CommentViewHolder();

                // The name and content views are looked up by numeric ids.
                vh.userNameView = (TextView) convertView.findViewById(2131689711);
                vh.contentView = (TextView) convertView.findViewById(2131689704);

                convertView.setTag(vh);
            } else {
                vh = (CommentViewHolder) convertView.getTag();
            }

            vh.userNameView.setText(comment.getUserName());
            vh.userNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            UserDetailActivity.class);
                    intent.putExtra("userId", comment.getUserId());
                    startActivity(intent);
                }
            });

            // start and end mark the range that CommentLinkSpan covers.
            int start, end;
            SpannableString text;
            // For a reply, the text is the prefix string, the reply target's name, a full-width
            // colon and the content. The name span begins at index 2, which lines up with the name
            // only when the prefix is two characters long. The extra 1 in end takes in the colon.
            // Example: the name "Li" gives a name span from 2 to 5, and the content span starts at
            // 5.
            if (comment.getReplyId() != null) { // 回复内容
                String textStr = MyApplication.getAppString(R.string.papa) + comment.getReplyName()
                        + "：" + comment.getContent();

                text = new SpannableString(textStr);

                start = 2;
                end = start + comment.getReplyName().length() + 1; // 加一个":"


                text.setSpan(new UserClickSpan(getActivity(),
                                comment.getReplyId()), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 给指定的字符设置颜色
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#b4b4b4")), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end;
                end = start + comment.getContent().length();
            } else {
                // A plain comment makes the whole text the link range.
                start = 0;
                end = 0 + comment.getContent().length();
                text = new SpannableString(comment.getContent());
            }
            // The span's callback sets pendingSlide, so returning from whatever the link opens
            // makes onResume check this slide for a new comment.
            text.setSpan(new CommentLinkSpan(getActivity(), comment, slide.getIdInServer(),
                    "video", "", "#000000", new Callback() {
                @Override
                public void call(Object... params) {
                    pendingSlide = slide;
                }
            }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            vh.contentView.setText(text);
            vh.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            // A tap on the row outside the spans marks the slide pending and opens a reply to this
            // comment through a new ActivityResultHandler.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingSlide = slide;
                    new ActivityResultHandler(getActivity()).reply(slide.getIdInServer(), comment);
                }
            });

            return convertView;
        }

        public class CommentViewHolder {
            public TextView userNameView, contentView;
        }
    }
}
