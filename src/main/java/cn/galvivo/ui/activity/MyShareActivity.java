/*
 * Lists the logged-in user's shared videos or shared albums in a refreshable grid. Which kind is
 * shown depends on an inherited mode value: 4 means videos and 6 means albums. reloadData reads
 * the list for the current mode from the local DAO and hides entries flagged as deleted. The
 * header refresh fetches the first remote page and replaces the local cache, and the footer
 * refresh fetches the page after the last item and saves the merged list. Deleting flags the item
 * locally, asks the server to remove it, then lowers the user's shared count and reloads.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的分享
 */
public class MyShareActivity extends MySlideAbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both pull directions are enabled; fetchRemoteSlides finishes by completing the header
        // refresh and loadMoreSlides by completing the footer refresh.
        refreshView.setHeaderRefreshEnabled(true);
        refreshView.setFooterRefreshEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mode 4: shared videos, mode 6: shared albums
        if (v == videoTabButton) {
            // The mode must be set before reloadData, because reloadData picks the DAO by it; the
            // notify call then redraws the grid with the new list.
            mode = 4;
            reloadData();
            adapter.notifyDataSetChanged();
        } else if (v == albumTabButton) {
            mode = 6;
            reloadData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadLocalSlides() {
        // The first local load always opens on the shared-videos tab.
        mode = 4;
        reloadData();
    }

    @Override
    protected String getTitleText() {
        return MyApplication.getResourceString(R.string.my_share);
    }

    protected Date getSharedDate(final Slide slide) {
        return slide.getSharedAt();
    }

    @Override
    public void reloadData() {
        // deletedSlides is cleared on every reload, so afterwards it holds only the flagged items
        // of the list just read.
        deletedSlides.clear();
        // When nobody is logged in an empty list is used, so the loop below and the adapter see no
        // items instead of the previous user's.
        if(LoginChecker.isLoggedIn()){
            if (mode == 4) {
                slides = VideoDao.getInstance().findByTypeAndWhoId(mode, LoginChecker.getUserId());
            } else if (mode == 6) {
                slides = AlbumDao.getInstance().findByTypeAndWhoId(mode, LoginChecker.getUserId());
            }
        }else{
            slides = new ArrayList<Slide>();
        }

        // Flagged items stay in the local store, because deleteSlide writes them there before the
        // server call, but they are hidden here; for example, 5 stored items with 1 flagged shows
        // 4.
        for (Slide slide : slides) {
            if (slide.getDeleteFlag()) {
                deletedSlides.add(slide);
            }
        }
        // Removal happens after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        slides.removeAll(deletedSlides);
    }

    @Override
    protected void bindPlayCount(TextView textView, final Slide slide) {
        // The play-count view is reused to show the shared label followed by the formatted count.
        textView.setVisibility(View.VISIBLE);
        textView.setText(MyApplication.getResourceString(R.string.shared) + " " + CountFormatter.format(slide.getPlayCount()));
    }

	/*
     * Remote API
	 */

    @Override
    @SuppressWarnings("unchecked")
    protected void fetchRemoteSlides() {
        // Network and database work run in doInBackground, while slides and the adapter are only
        // touched in onPostExecute on the UI thread.
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
            private List<Slide> fetched;

            protected Integer doInBackground(String... params) {
                if (mode == 4) {
                    // A null cursor asks for the first page of up to pageSize items.
                    List<Video> videos = LoginChecker.fetchSharedVideos(LoginChecker.getUserId(), null, pageSize);
                    if (ListUtil.isNotEmpty(videos)) {
                        // A non-empty first page replaces the cached list for this user and type.
                        // An empty result returns -1 and leaves both the cache and the shown list
                        // as they were.
                        VideoDao.getInstance().clearAndSave(videos, 4, LoginChecker.getUserId());
                        // The cast through List<?> is needed because List<Video> is not a subtype
                        // of List<Slide>; it lets the same list be held as slides.
                        fetched = (List<Slide>) (List<?>) videos;
                        // success
                        return 1;
                    }
                } else if (mode == 6) {
                    List<Album> albums = LoginChecker.fetchSharedAlbums(LoginChecker.getUserId(), null, pageSize);
                    if (ListUtil.isNotEmpty(albums)) {

                        AlbumDao.getInstance().clearAndSave(albums, 6, LoginChecker.getUserId());
                        fetched = (List<Slide>) (List<?>) albums;
                        // success
                        return 1;
                    }
                }
                return -1;
            }

            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    slides = fetched;
                    adapter.notifyDataSetChanged();
                }
                // The header spinner is stopped whether or not the fetch returned anything.
                refreshView.onHeaderRefreshComplete();
            }
        };
        task.execute();
    }

    @Override
    protected void bindSlideHolder(GridViewActivity<Slide>.ViewHolder holder, Slide slide) {

    }

    protected GridViewActivity<Slide>.GridHolder createSlideHolder(Slide slide) {
        return null;
    }

    @Override
    protected void loadMoreSlides() {
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
            private List<Slide> fetched;

            @SuppressWarnings("unchecked")
            protected Integer doInBackground(String... params) {
                // With no items there is no cursor to page from, so the task returns -1 and only
                // the footer spinner is stopped.
                if (ListUtil.isEmpty(slides))
                    return -1;
                // The sequence of the last shown item is the cursor for the next page.
                final Slide lastSlide = slides.get(slides.size() - 1);
                if (lastSlide == null)
                    return -1;
                if (mode == 4) {
                    List<Video> videos = LoginChecker.fetchSharedVideos(LoginChecker.getUserId(), lastSlide.getSeq(), pageSize);
                    List<Slide> mySlides = new ArrayList<Slide>();
                    if (ListUtil.isNotEmpty(videos)) {
                        // The current list is copied, each entry is tagged with the mode, and the
                        // new page is appended; for example, 20 shown plus 20 fetched gives 40.
                        for (Slide slide : slides) {
                            final Video video = (Video) slide;
                            video.setSlideType(mode);
                            mySlides.add(video);
                        }

                        mySlides.addAll(videos);

                        fetched = mySlides;

                        // The whole merged list is written back and replaces the cache for this
                        // user and type, so a later reloadData returns every page loaded so far.
                        VideoDao.getInstance().clearAndSave((List<Video>) (List<?>) mySlides, 4, LoginChecker.getUserId());
                        // success
                        return 1;
                    }
                } else if (mode == 6) {
                    List<Album> albums = LoginChecker.fetchSharedAlbums(LoginChecker.getUserId(), lastSlide.getSeq(), pageSize);
                    List<Slide> mySlides = new ArrayList<Slide>();
                    if (ListUtil.isNotEmpty(albums)) {

                        for (Slide slide : slides) {
                            Album album = (Album) slide;
                            mySlides.add(album);
                        }

                        mySlides.addAll(albums);

                        fetched = mySlides;

                        // Albums follow the same merge and replace-all save as videos, without the
                        // mode tagging.
                        AlbumDao.getInstance().clearAndSave((List<Album>) (List<?>) mySlides, 6, LoginChecker.getUserId());
                        // success
                        return 1;
                    }
                }
                return -1;
            }

            protected void onPostExecute(Integer result) {
                if (result == 1) {
                    slides = fetched;
                    adapter.notifyDataSetChanged();
                }
                // The footer spinner is stopped even when no further page arrived.
                refreshView.onFooterRefreshComplete();
            }
        };

        task.execute();
    }

    protected boolean isFilmVideo(Slide slide) {
        if (slide instanceof Video) {
            Video video = (Video) slide;
            // Only a Video whose race equals "film" counts; albums and other slides give false.
            return "film".equals(video.getRace());
        }
        return false;
    }

    protected void showDeleteDialog(final Slide slide) {
        final Dialog dialog;
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_my_share);
        final Button cancelBtn = (Button) dialog
                .findViewById(R.id.cancel_button);
        final Button deleteBtn = (Button) dialog
                .findViewById(R.id.delete_button);
        String deleteText;
        // The noun chosen here, video or album, fills in both the title and the notice text.
        if(slide instanceof Video){
            deleteText=MyApplication.getResourceString(R.string.video);
        }else{
            deleteText=MyApplication.getResourceString(R.string.album);
        }
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(MyApplication.getResourceString(R.string.delete) + deleteText);
        TextView notice = (TextView) dialog.findViewById(R.id.notice);
        notice.setText(deleteText + MyApplication.getResourceString(R.string.delete_dialog_notice));
        TextView warning = (TextView) dialog.findViewById(R.id.warning);
        warning.setText(MyApplication.getResourceString(R.string.cancellable));

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // deleteSlide only starts the background work, so the dialog closes straight away,
                // before the result of the deletion is known.
                deleteSlide(slide);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AppUtil.safeShow(dialog);
    }

    private void deleteSlide(final Slide slide) {
        // The deletion time is set before either branch, so it is carried into the local write
        // below.
        slide.setDeleteAt(new Date());
        if (mode == 4) {

            // delete then update slide list
            final Dialog dialog = AppUtil.showProgressDialog(this, MyApplication.getResourceString(R.string.video_deleting));
            AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {
                protected Boolean doInBackground(String... strings) {

                    ((Video) slide).setDeleteFlag(true);
                    try {
                        // The flag set just above is persisted before the remote call. A
                        // SQLException is only printed, and the remote delete still runs.
                        VideoDao.getInstance().createThrowsException((Video) slide);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return LoginChecker.deleteSharedVideo((Video) slide);
                }

                protected void onPostExecute(Boolean result) {
                    AppUtil.safeDismiss(dialog);
                    // Only after a successful remote delete is the user's shared-video count
                    // lowered by one and the list reloaded, which hides the flagged item;
                    // otherwise a failure toast is shown.
                    if (result) {

                        // remote deleted
                        // update local slide list
                        UserDao.getInstance().decraseVideoSharedCount(LoginChecker.getUserId(), 1);
                        reloadData();
                        adapter.notifyDataSetChanged();
                    } else {
                        // show error
                        ToastUtil.show(MyShareActivity.this, MyApplication.getResourceString(R.string.delete_fail));
                    }
                }
            };
            task.execute();
        } else if (mode == 6) {
            final Dialog dialog = AppUtil.showProgressDialog(this, MyApplication.getResourceString(R.string.video_deleting));
            AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

                protected Boolean doInBackground(String... strings) {
                    ((Album) slide).setDeleteFlag(true);
                    // The album branch saves through createOrUpdate, and the album is flagged
                    // before the server is asked to remove it.
                    AlbumDao.getInstance().createOrUpdate((Album) slide);

                    return LoginChecker.deleteSharedAlbum((Album) slide);
                }

                protected void onPostExecute(Boolean result) {
                    AppUtil.safeDismiss(dialog);
                    if (result) {
                        // remote deleted
                        // update local slide list
                        UserDao.getInstance().decraseAlbumSharedCount(LoginChecker.getUserId(), 1);
                        reloadData();
                        adapter.notifyDataSetChanged();
                    } else {
                        // show error
                        ToastUtil.show(MyShareActivity.this, MyApplication.getResourceString(R.string.delete_fail));
                    }
                }
            };
            task.execute();

        }
    }

    @Override
    protected void showDeleteDialogForItem(Object item) {
        // These overrides adapt the base class's Object items by casting them to Slide; an item
        // that is not a Slide would throw ClassCastException.
        Slide slideItem = (Slide) item;
        showDeleteDialog(slideItem);
    }

    @Override
    protected boolean isFilmSlide(Object item) {
        return isFilmVideo((Slide) item);
    }

    @Override
    protected GridViewActivity.GridHolder createItemHolder(Object item) {
        return createSlideHolder((Slide) item);
    }

    @Override
    protected Date getItemDate(Object item) {
        return getSharedDate((Slide) item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes slides directly, so slides must stay in step with the adapter's
        // data.
        Slide slide = slides.get(position);
        Intent intent;
        if (slide instanceof Video) {
            final Video video = (Video) slide;
            // For a video two activities are started, first the detail screen for a result with
            // request code 0 and then the player, and each gets the video as an extra under the
            // key "video".
            intent = new Intent(this, MyShareVideoDetailActivity.class);

            Bundle data = new Bundle();
            data.putSerializable("video", video);

            intent.putExtras(data);
            this.startActivityForResult(intent, 0);

            Intent intentPlay = new Intent(this, VideoPlayWithCommentActivity.class);
            video.setCatId("my_share");  //classify : my_share
            intentPlay.putExtra("video", video);
            // The player also receives a tag extra of 0 alongside the video.
            intentPlay.putExtra("tag", 0);
            startActivity(intentPlay);
        } else if (slide instanceof Album) {
            final Album mAlbum = (Album) slide;
            // Albums open only the album detail screen, with the album as a serializable extra
            // under the key "album".
            intent = new Intent(this, ShareAlbumDetailActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("album", mAlbum);
            intent.putExtras(data);
            this.startActivityForResult(intent, 0);
        }
    }

}
