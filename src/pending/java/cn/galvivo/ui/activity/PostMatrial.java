/*
 * Shows a post bar's materials, photos and audio clips in three tabs, each backed by its own
 * adapter that also handles item taps and both pull-to-refresh gestures. Choosing a tab hides the
 * other two refresh containers and reloads the first page of that type in a background task, which
 * parks the result in a loaded list before swapping it, on the UI thread, into the list the
 * adapter reads. Pulling up fetches the next page, using the seq of the last shown item as the
 * cursor, and appends it. Audio is played through one lazily created MediaPlayer: a tap fetches
 * the clip if it is not on disk and then plays it, and each change in playback refreshes the audio
 * list so the current clip's row shows play or pause. The close button stops the player and
 * onDestroy releases it.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.Audio;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.server.handler.film.AudioDownloader;
import cn.galvivo.ui.view.GridViewWithHeaderAndFooter;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.ui.view.RoundRectImageView;
import cn.galvivo.ui.view.SlideListView;
import cn.galvivo.ui.view.StudioPhotoDisplayView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PostMatrial extends BaseActivity implements View.OnClickListener{

    /**
     * The type keys are resource strings read once when the class loads, and every comparison
     * below uses == on them, so currentType and the type passed to loadData must always be one of
     * these three objects and never an equal string from elsewhere.
     */
    public static final String TYPE_MATERIAL = MyApplication.getResString(R.string.material);
    public static final String TYPE_PHOTO = MyApplication.getResString(R.string.photo);
    public static final String TYPE_AUDIO = MyApplication.getResString(R.string.audio);

    private TextView materialTab;
    private TextView photoTab;
    private TextView audioTab;
    private Button closeButton;

    private GridViewWithHeaderAndFooter materialGrid;
    private GridViewWithHeaderAndFooter photoGrid;
    private SlideListView audioList;
    private PullToRefreshView materialRefresh;
    private PullToRefreshView audioRefresh;
    private PullToRefreshView photoRefresh;

    private MaterialAdapter materialAdapter;
    private PhotoAdapter photoAdapter;
    private AudioAdapter audioAdapter;

    private PostBar postBar;
    /**
     * Starts on the material tab, which matches materialTab being selected in onCreate.
     */
    private String currentType = TYPE_MATERIAL;

    /**
     * Page sizes sent with each request, both for the first page and for each page appended by a
     * footer refresh.
     */
    private int audioPageSize = 20;
    private int materialPageSize = 24;
    private int photoPageSize = 40;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_material);
        findViewById(R.id.linearlayout_content).setBackgroundColor(Color.parseColor("#f1f1f1"));
        closeButton = (Button) findViewById(R.id.button_backward);
        closeButton.setOnClickListener(this);
        // The launching intent must carry a PostBar under "postBar", because every load and every
        // footer refresh reads its server id on a background thread.
        postBar = (PostBar) getIntent().getSerializableExtra("postBar");

        materialTab = (TextView) findViewById(R.id.textview_material);
        materialTab.setOnClickListener(this);
        photoTab = (TextView) findViewById(R.id.textview_photo);
        photoTab.setOnClickListener(this);
        audioTab = (TextView) findViewById(R.id.textview_audio);
        audioTab.setOnClickListener(this);

        //选中开始标签
        materialTab.setSelected(true);

        //初始化各控件
        photoGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_photo);
        materialGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview);
        audioList = (SlideListView) findViewById(R.id.listview_audio);

        photoAdapter = new PhotoAdapter();
        materialAdapter = new MaterialAdapter();
        audioAdapter = new AudioAdapter();

        // Each adapter doubles as the item click listener and as both refresh listeners of its own
        // view, so all behaviour for a tab lives in one inner class.
        materialGrid.setOnItemClickListener(materialAdapter);
        photoGrid.setOnItemClickListener(photoAdapter);
        audioList.setOnItemClickListener(audioAdapter);

        materialRefresh = (PullToRefreshView) findViewById(R.id.square_material_refresh_view);
        materialRefresh.setOnHeaderRefreshListener(materialAdapter);
        materialRefresh.setOnFooterRefreshListener(materialAdapter);
        materialRefresh.setHeaderRefreshEnabled(true);
        materialRefresh.setFooterRefreshEnabled(true);

        audioRefresh = (PullToRefreshView) findViewById(R.id.audio_refresh_view);
        audioRefresh.setOnHeaderRefreshListener(audioAdapter);
        audioRefresh.setOnFooterRefreshListener(audioAdapter);
        audioRefresh.setHeaderRefreshEnabled(true);
        audioRefresh.setFooterRefreshEnabled(true);

        photoRefresh = (PullToRefreshView) findViewById(R.id.square_photo_refresh_view);
        photoRefresh.setOnHeaderRefreshListener(photoAdapter);
        photoRefresh.setOnFooterRefreshListener(photoAdapter);
        photoRefresh.setHeaderRefreshEnabled(true);
        photoRefresh.setFooterRefreshEnabled(true);

        photoRefresh.setBackgroundColor(Color.parseColor("#f1f1f1"));
        materialRefresh.setBackgroundColor(Color.parseColor("#f1f1f1"));

        photoDisplayView = (StudioPhotoDisplayView) findViewById(R.id.studio_photo_display_layout);
        currentAudio = new Audio();

        // Replaces the listener set on the close button earlier, so a tap there never reaches
        // onClick; it stops any playing audio and finishes, and onDestroy then releases the
        // player.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                finish();
            }
        });

        // Shows the material tab and starts its first load.
        showCurrentTab();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    //显示选中的内容标签页
    private void showCurrentTab() {
        // Only the container of the selected type stays visible, and the adapter is attached again
        // on each switch.
        if(currentType == TYPE_PHOTO) {
            photoGrid.setAdapter(photoAdapter);
            materialRefresh.setVisibility(View.GONE);
            audioRefresh.setVisibility(View.GONE);
            photoRefresh.setVisibility(View.VISIBLE);
        } else if (currentType == TYPE_MATERIAL) {
            materialGrid.setAdapter(materialAdapter);
            photoRefresh.setVisibility(View.GONE);
            audioRefresh.setVisibility(View.GONE);
            materialRefresh.setVisibility(View.VISIBLE);
        } else if(currentType == TYPE_AUDIO) {
            audioList.setAdapter(audioAdapter);
            photoRefresh.setVisibility(View.GONE);
            materialRefresh.setVisibility(View.GONE);
            audioRefresh.setVisibility(View.VISIBLE);
        }
        // Every tab change, including a tap on the tab already shown, reloads the first page of
        // that type.
        loadData(currentType);
    }

    /**
     * 加载不同类型的素材数据
     */
    private void loadData(final String type) {
        // The type is captured at call time, so if the user switches tabs before the request
        // returns, the result still lands in the list of the type that was asked for.
        new AsyncTask<String, String, Integer>() {
            int resultCode;
            @Override
            protected Integer doInBackground(String... params) {
                // A null cursor asks for the first page; the footer refreshes pass the last item's
                // seq instead.
                if(type == TYPE_MATERIAL) {
                    //加载素材
                    loadedMaterials = PostApi.getMaterials(postBar.getIdInServer(),null,materialPageSize);
                    resultCode = 1;
                } else if(type == TYPE_PHOTO) {
                    //加载照片
                    loadedPhotos = PostApi.getPhotos(postBar.getIdInServer(),null,photoPageSize);
                    resultCode = 2;
                } else if(type == TYPE_AUDIO) {
                    //加载音频
                    loadedAudios = PostApi.getAudios(postBar.getIdInServer(), null, audioPageSize);
                    resultCode = 3;
                }
                // Stays 0 when the type matches none of the three keys, and onPostExecute then
                // changes nothing.
                return resultCode;
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                // Runs on the UI thread, so the displayed lists are only replaced here and never
                // while an adapter may be reading them.
                if(resultCode == 1) {
                    //更新素材数据
                    materials = loadedMaterials;
                    materialAdapter.notifyDataSetChanged();
                } else if (resultCode == 2) {
                    //更新图片数据
                    photos = loadedPhotos;
                    photoAdapter.notifyDataSetChanged();
                } else if (resultCode == 3) {
                    //更新音频数据
                    audios = loadedAudios;
                    audioAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    public void onClick(View v) {
        if( v== materialTab) {
            materialTab.setSelected(true);
            photoTab.setSelected(false);
            audioTab.setSelected(false);
            currentType = TYPE_MATERIAL;
        } else if(v == photoTab) {
            photoTab.setSelected(true);
            materialTab.setSelected(false);
            audioTab.setSelected(false);
            currentType = TYPE_PHOTO;
        } else if (v == audioTab) {
            audioTab.setSelected(true);
            photoTab.setSelected(false);
            materialTab.setSelected(false);
            currentType = TYPE_AUDIO;
        }
        showCurrentTab();
    }

    /**
     * Each type has a pair of lists: the loaded one receives results on the background thread and
     * the plain one is what the adapter shows.
     */
    private List<Photo> loadedPhotos = new ArrayList<Photo>();
    private List<Photo> photos = new ArrayList<Photo>();
    private StudioPhotoDisplayView photoDisplayView;

    private List<Material> loadedMaterials = new ArrayList<Material>();
    private List<Material> materials = new ArrayList<Material>();

    private List<Audio> loadedAudios = new ArrayList<Audio>();
    private List<Audio> audios = new ArrayList<Audio>();

    /**
     * Created on the first play, reused for each later clip, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The clip whose row is highlighted; rows match it by m4a path, while a tap matches it by
     * object identity.
     */
    private Audio currentAudio;
    private Dialog progressDialog;

    //切换播放状态
    private void togglePlayback() {
        // With no player yet there is nothing to toggle, but the list is still refreshed.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
            else mediaPlayer.start();
        }
        // Refreshing makes the current row swap between its play and pause icons.
        audioAdapter.notifyDataSetChanged();
    }

    private void playAudio(Audio a) {
        currentAudio = a;
        // A null clip stops playback instead of starting one, and the rows are refreshed to drop
        // the pause icon.
        if (currentAudio == null){
            stopPlayback();
            audioAdapter.notifyDataSetChanged();
        }
        else seekAndPlay(0);
    }

    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 开始播放所选音频
     * @param seconds 开始播放的位置（秒）
     */
    private void seekAndPlay(float seconds) {
        // currentAudio must be non-null here; playAudio only calls this after checking it.
        String path = currentAudio.getM4aPath();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // When a clip ends on its own the list is refreshed so the current row no longer shows
            // pause.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    audioAdapter.notifyDataSetChanged();
                }
            });
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // MediaPlayer only accepts a new data source after reset puts it back in the idle
            // state, so this must come before setDataSource whether or not a clip was playing.
            mediaPlayer.reset();

            File f = new File(PathConsts.RESOURCE_DIR + path);
            if (f.exists()) {
                mediaPlayer.setDataSource(f.getPath());
            } else {
                // If the full file is missing, the path with "_15" inserted before the extension
                // is used instead, e.g. "a.m4a" becomes "a_15.m4a"; this file is not checked
                // first, so if it is absent the failure lands in the catch blocks below.
                mediaPlayer.setDataSource(PathConsts.RESOURCE_DIR + path.replace(".m4a", "_15.m4a"));
            }

            // prepare is synchronous and runs on the UI thread, so it blocks until the local file
            // is ready.
            mediaPlayer.prepare();
            // Converts seconds to the milliseconds seekTo expects: 1.5 becomes 1500; playAudio
            // always passes 0.
            mediaPlayer.seekTo(Float.valueOf(seconds * 1000).intValue());
            mediaPlayer.start();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            ToastUtil.show(this, MyApplication.getResString(R.string.error_audio_play));
        } catch (SecurityException e2) {
            e2.printStackTrace();
            ToastUtil.show(this, MyApplication.getResString(R.string.error_audio_play));
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
            ToastUtil.show(this, MyApplication.getResString(R.string.error_audio_play));
        }catch (IOException e4) {
            e4.printStackTrace();
            ToastUtil.show(this, MyApplication.getResString(R.string.error_audio_play));
        }
        // Runs on success and failure alike, so the rows always reflect the player's current
        // state.
        audioAdapter.notifyDataSetChanged();
    }

    /*
        Audio数据 Adapter
     */
    private class AudioAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.HeaderRefreshListener{
        public int getCount() {
            return audios.size();
        }

        public Object getItem(int position) {
            return getAudio(position);
        }

        public Audio getAudio(int position) {
            return audios.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: the holder is created once per inflated view and stored under a tag
         * key, then fetched again for reused views.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Audio a = getAudio(position);
            AudioHolder h;
            if (convertView == null) {
                convertView = LayoutInflater.from(PostMatrial.this).inflate(R.layout.audio_list_item, null);

                h = new AudioHolder();
                h.cover = (ImageView) convertView.findViewById(R.id.imageview_color);
                h.nameView = (TextView) convertView.findViewById(R.id.textview_audioname);
                h.favedIcon = (ImageView) convertView.findViewById(R.id.imageview_faved);
                h.artistView = (TextView) convertView.findViewById(R.id.textview_artist);
                h.durationView = (TextView) convertView.findViewById(R.id.textview_duration);
                convertView.setTag(R.id.setting_tag_holder, h);
            } else {
                h = (AudioHolder) convertView.getTag(R.id.setting_tag_holder);
            }

            // The current clip is found by comparing m4a paths, so a row still matches after a
            // reload has put new Audio objects in the list.
            if (currentAudio!=null && a.getM4aPath()!=null && a.getM4aPath().equals(currentAudio.getM4aPath())) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    h.cover.setImageResource(R.drawable.audio_pause_white);
                } else {
                    h.cover.setImageResource(R.drawable.audio_play_white);
                }
                h.favedIcon.setImageResource(R.drawable.icon_red_heart);
            } else {
                h.cover.setImageResource(R.drawable.audio_group_icon);
                h.favedIcon.setImageResource(R.drawable.icon_heart);
            }

            if (currentAudio!=null && a.getM4aPath()!=null && a.getM4aPath().equals(currentAudio.getM4aPath())) {
                h.nameView.setTextColor(Color.WHITE);
                h.artistView.setTextColor(Color.WHITE);
                h.durationView.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.parseColor("#ff2344"));
            } else {
                h.nameView.setTextColor(Color.BLACK);
                h.artistView.setTextColor(Color.parseColor("#bebebe"));
                h.durationView.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
            }

            // The heart is hidden for clips that are not faved, whatever icon was chosen for it
            // above.
            boolean faved = a.getFaved();
            h.favedIcon.setVisibility(faved ? ImageView.VISIBLE : ImageView.GONE);
            h.nameView.setText(a.getName());
            // Clips with an empty artist show the local label instead.
            h.artistView.setText(ListUtil.isNotEmpty(a.getArtist()) ? a.getArtist() : MyApplication.getResString(R.string.local));

            int duration = a.getDuration();
            // Whole seconds shown as minutes and seconds, e.g. 125 gives "02:05"; minutes are not
            // capped, so 3725 gives "62:05".
            h.durationView.setText(String.format(Locale.CHINA,"%02d:%02d", duration / 60, duration % 60));
            return convertView;
        }

        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            final Audio a = audios.get(position);
            // Identity comparison: tapping the row of the current clip toggles pause and resume,
            // but after a reload the same clip is a new object and is fetched and restarted from
            // the beginning.
            if (a == currentAudio) {
                togglePlayback();
            } else {
                // A clip without an m4a path cannot be fetched or played, so only a toast is
                // shown.
                if (ListUtil.isEmpty(a.getM4aPath())) {
                    ToastUtil.show(PostMatrial.this, MyApplication.getResString(R.string.error_cant_find_audio));
                } else {
                    // The dialog is kept in a field so onPostExecute can dismiss it after the
                    // background step.
                    progressDialog = AppUtil.showProgressDialog(PostMatrial.this,
                            MyApplication.getResString(R.string.loading_preload_audio_data));
                    new AsyncTask<Audio, Void, Boolean>() {
                        // Shadows the outer a and is filled from the argument passed to execute,
                        // so onPostExecute plays the clip that was tapped.
                        private Audio a;
                        protected Boolean doInBackground(Audio... params) {
                            a = params[0];

                            String aName = a.getM4aPath();
                            File audioFile = new File(PathConsts.RESOURCE_DIR+aName);
                            // A clip already under the resource directory skips the download and
                            // counts as a success.
                            if (audioFile.exists()){
                                return true;
                            } else {
                                return AudioDownloader.getInstance().download(aName,
                                        false);
                            }
                        }

                        protected void onPostExecute(final Boolean loadSuccess) {
                            // The dialog is dismissed before the result is checked, so it closes
                            // on failure too.
                            AppUtil.safeDismiss(progressDialog);

                            if (loadSuccess) {
                                playAudio(a);
                            } else {
                                ToastUtil.show(PostMatrial.this, MyApplication.getResString(R.string.error_cant_find_audio));
                            }
                        }
                    }.execute(a);
                }
            }
        }

        public void onFooterRefresh(PullToRefreshView view) {
            // Keeps the list that was shown when the fetch started; seq paging only makes sense
            // against it.
            final List<Audio> target = audios;
            new AsyncTask<String, Void, Integer>() {
                private List<Audio> page;
                @Override
                protected Integer doInBackground(String... voids) {
                    int resultCode = -1;
                    if (ListUtil.isEmpty(target)) {
                        return resultCode;
                    }

                    // The seq of the last item is the cursor for the next page.
                    Audio lastA = target.get(target.size() - 1);
                    if (lastA == null) {
                        return resultCode;
                    } else {
                        page = PostApi.getAudios(postBar.getIdInServer(), lastA.getSeq(), audioPageSize);
                        resultCode = 1;
                    }
                    return resultCode;
                }

                protected void onPostExecute(Integer resultCode) {
                    // Appends only if audios is still the same list; a header refresh or tab
                    // reload in between replaces it, and the page is then dropped rather than
                    // joined to the new first page.
                    if (resultCode == 1 && target == audios) {
                        audios.addAll(page);
                        audioAdapter.notifyDataSetChanged();
                    }

                    // The footer indicator is closed in every case, including an empty list, where
                    // no request is made.
                    audioRefresh.onFooterRefreshComplete();
                }
            }.execute();
        }

        /**
         * 刷新所有音频数据
         * @param view
         */
        public void onHeaderRefresh(PullToRefreshView view) {
            // Reloads the first page and replaces the whole list.
            loadData(currentType);
            // Closes the header indicator straight away, before the reload started above has
            // returned.
            audioRefresh.onHeaderRefreshComplete();
        }
    }

    /**
     * 音频 ViewHolder
     */
    public class AudioHolder {
        /**
         * Private, but still reachable from the adapter, since both are nested in the same outer
         * class.
         */
        private ImageView favedIcon;
        public ImageView cover;
        public TextView nameView;
        public TextView artistView;
        public TextView durationView;
    }

    /*
    素材数据 Adapter
     */
    private class MaterialAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.HeaderRefreshListener {
        public int getCount() {
            return materials.size();
        }

        public Object getItem(int position) {
            return materials.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Material dataItem = (Material) getItem(position);
            // Opens the detail screen with the tapped material passed as a Serializable under
            // "material", using request code 0.
            Intent intent = new Intent(PostMatrial.this, SqureMaterialDetailActivity.class);

            Bundle materialElement = new Bundle();
            materialElement.putSerializable("material", dataItem);
            intent.putExtras(materialElement);
            startActivityForResult(intent, 0);
        }

        /**
         * Rows are recycled through a GridHolder stored under a tag key; the cover height is set
         * only when a row is first inflated.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Material dataItem = (Material) getItem(position);
            GridHolder h;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(PostMatrial.this.getApplication()).inflate(R.layout.square_list_item,
                                null);
                h = new GridHolder();

                h.materialCover = (RoundRectImageView) convertView.findViewById(R.id.coverImage);
                ViewGroup.LayoutParams layoutParams = h.materialCover
                        .getLayoutParams();
                // Each cover is a third of the screen width less 32 px, at a 103:78
                // width-to-height ratio, with integer division at each step: a width of 1080 gives
                // 1048 / 3 = 349, then 349 * 78 / 103 = 264.
                layoutParams.height = (MyApplication.getScreenRect().width() - 32) / 3 * 78 / 103;
                h.materialCover.setLayoutParams(layoutParams);
                h.favedIcon = (ImageView) convertView.findViewById(R.id.imageview_faved);
                h.durationView = (TextView) convertView.findViewById(R.id.textview_duration);
                convertView.setTag(R.id.setting_tag_holder, h);
            } else {
                h = (GridHolder) convertView.getTag(R.id.setting_tag_holder);
            }

            // The image is only reloaded when a recycled row moves to a different cover path; the
            // logo path must not be null, since equals is called on it.
            if (!dataItem.getLogoPath().equals(h.coverPath)) {
                h.coverPath = dataItem.getLogoPath();
                ImageLoader.load(h.materialCover, h.coverPath);
            }

            // INVISIBLE rather than GONE keeps the heart's space in the layout, so cells stay
            // aligned.
            if (dataItem.getFaved()) {
                h.favedIcon.setVisibility(View.VISIBLE);
            } else {
                h.favedIcon.setVisibility(View.INVISIBLE);
            }

            int duration = new Random().nextInt(10) + 1;
            h.durationView.setText(String.format(Locale.CHINA, "%02d:%02d", duration / 60, duration % 60));

            return convertView;
        }

        /**
         * Loads the next page after the last shown material and appends it; an empty list makes no
         * request and only closes the footer.
         */
        public void onFooterRefresh(PullToRefreshView view) {
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... voids) {
                    int resultCode = -1;
                    if (ListUtil.isEmpty(materials)) {
                        return resultCode;
                    }

                    Material lastA = materials.get(materials.size() - 1);
                    if (lastA == null) {
                        return resultCode;
                    } else {
                        // The page goes into the same loaded list that loadData fills, and is read
                        // back on the UI thread in onPostExecute.
                        loadedMaterials = PostApi.getMaterials(postBar.getIdInServer(),lastA.getSeq(), materialPageSize);
                        resultCode = 1;
                    }
                    return resultCode;
                }

                protected void onPostExecute(Integer resultCode) {
                    if (resultCode == 1) {
                        materials.addAll(loadedMaterials);
                        materialAdapter.notifyDataSetChanged();
                    }

                    // Called whatever the result, so the footer indicator always closes.
                    materialRefresh.onFooterRefreshComplete();
                }
            }.execute();
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Reloads the first page, then closes the header indicator without waiting for the
            // result.
            loadData(currentType);
            materialRefresh.onHeaderRefreshComplete();
        }
    }

    /**
     * 素材和图片的 ViewHolder
     */
    public class GridHolder {
        public ImageView photoCover;
        public RoundRectImageView materialCover;
        public String coverPath;
        public ImageView favedIcon;
        public TextView durationView;
    }

    /*
    图片数据 Adapter
    */
    private class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.HeaderRefreshListener {
        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return photos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The viewer receives the whole photo list and the tapped index, so it can open at
            // that photo.
            photoDisplayView.setImages(photos);
            photoDisplayView.setPosition(position);
            photoDisplayView.show();
        }

        /**
         * Same recycling and cover caching as the material grid, using the square photo item
         * layout.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Photo dataItem = (Photo) getItem(position);
            GridHolder h;
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(PostMatrial.this.getApplication()).inflate(R.layout.square_photo_grid_item,
                                null);
                h = new GridHolder();

                h.photoCover = (ImageView) convertView.findViewById(R.id.coverImage);
                ViewGroup.LayoutParams layoutParams = h.photoCover
                        .getLayoutParams();

                // Four photos per row: the screen width less 40 px divided by 4, e.g. 1080 gives
                // 1040 / 4 = 260 px high.
                layoutParams.height = (MyApplication.getScreenRect().width() - 40) / 4;
                h.photoCover.setLayoutParams(layoutParams);
                h.favedIcon = (ImageView) convertView.findViewById(R.id.imageview_faved);
                convertView.setTag(R.id.setting_tag_holder, h);
            } else {
                h = (GridHolder) convertView.getTag(R.id.setting_tag_holder);
            }

            // Reloads only when the cell's cached path differs; the logo path must not be null.
            if (!dataItem.getLogoPath().equals(h.coverPath)) {
                h.coverPath = dataItem.getLogoPath();
                ImageLoader.load(h.photoCover, h.coverPath);
            }

            if (dataItem.getFaved()) {
                h.favedIcon.setVisibility(View.VISIBLE);
            } else {
                h.favedIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * 加载更多图片
         * @param view
         */
        public void onFooterRefresh(PullToRefreshView view) {
            // Uses the seq of the last shown photo as the cursor and appends the page; an empty
            // list makes no request.
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... voids) {
                    int resultCode = -1;
                    if (ListUtil.isEmpty(photos)) {
                        return resultCode;
                    }

                    Photo lastA = photos.get(photos.size() - 1);
                    if (lastA == null) {
                        return resultCode;
                    } else {
                        loadedPhotos = PostApi.getPhotos(postBar.getIdInServer(),lastA.getSeq(), photoPageSize);
                        resultCode = 1;
                    }
                    return resultCode;
                }

                protected void onPostExecute(Integer resultCode) {
                    if (resultCode == 1) {
                        photos.addAll(loadedPhotos);
                        photoAdapter.notifyDataSetChanged();
                    }
                    // Closes the footer indicator whether or not a page was added.
                    photoRefresh.onFooterRefreshComplete();
                }
            }.execute();
        }

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // Reloads the first page and closes the header indicator at once, before the reload
            // finishes.
            loadData(currentType);
            photoRefresh.onHeaderRefreshComplete();
        }
    }

}
