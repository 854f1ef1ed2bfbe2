/*
 * Lets the user pick one local audio track as slideshow album music. onCreate queries the device
 * media store for music files, keeps only .mp3 and .m4a paths, and shows them in a ListView whose
 * adapter also handles taps. Tapping a row selects it and plays it through the shared MusicPlayer;
 * tapping it again pauses or resumes. A file chosen through MyFileManagerActivity is matched
 * against the list or added to it. Confirming with the top-bar button stores the selection in the
 * album cache as local music and returns RESULT_OK. Playback is paused in onStop, resumed in
 * onResume, and stopped in onDestroy.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.LocalMusic;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.consts.SlideConsts;
import cn.galvivo.handler.MessageHandler;
import cn.galvivo.helper.MusicPlayer;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumLocalMusicActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	private Cursor cursor;

	/**
	 * Filled by loadLocalMusic and extended by onActivityResult; the adapter reads it directly.
	 */
	private List<LocalMusic> musicList;

	/**
	 * Compared by reference in getView, so it must be the same object that sits in musicList.
	 */
	private LocalMusic selectedMusic;

	private Button rightButton;
	private MusicListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("AlbumLocalMusicActivity", "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_local_music);

		setActivityName("nav_localaudio");

		initButton();

		loadLocalMusic();

		findViewById(R.id.local_music_from_sd).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes only if onStop paused a track that was playing, so a track the user paused stays
		// paused.
		if (wasPlaying) {
			MusicPlayer.INSTANCE.continuePlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Written by onStop and read by onResume.
	 */
	boolean wasPlaying = false;

	@Override
	protected void onStop() {
		super.onStop();

		// Records whether playback was active before pausing, so onResume can restore exactly that
		// state.
		if (MusicPlayer.INSTANCE.isPlaying()) {
			wasPlaying = true;

			MusicPlayer.INSTANCE.pause();
		} else {
			wasPlaying = false;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v("AlbumLocalMusicActivity", "onDestroy()");
		super.onDestroy();

		// Stops the shared player so music does not keep playing after this screen is gone.
		MusicPlayer.INSTANCE.stopMusic();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topBarRightBtn) {

			// With no selection the button just closes the screen without a result.
			if (selectedMusic != null) {
				SlideAlbumCache cache = SlideCache.INS()
						.album();
				if (cache == null) {
					// A missing album cache is reported and the selection is not stored, though
					// RESULT_OK is still returned.
					MessageHandler.report("album cache is null", this, null);
				} else {
					cache.setLocalMusic(selectedMusic);
					cache.setMusicType(SlideConsts.MUSIC_TYPE_LOCAL);
				}
				setResult(RESULT_OK, new Intent());
			}

			finish();// 关闭当前的Activity。

		} else if (v.getId() == R.id.local_music_from_sd) {
			Intent intent = new Intent(this, MyFileManagerActivity.class);
			intent.putExtra("type", "audio");
			// Request code 102 ties the picked file to the branch in onActivityResult.
			startActivityForResult(intent, 102);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 102) {
			// The file manager is expected to return the chosen path in the "file" extra.
			String path = data.getStringExtra("file");

			// 检查在列表中
			boolean hasSelected = false;
			for (LocalMusic localMusic : musicList) {
				// A file already in the list is reused, so the same track never appears twice.
				if (localMusic.getUrl().equals(path)) {
					selectedMusic = localMusic;
					hasSelected = true;
					break;
				}
			}

			// 不在列表中，重新添加
			if(!hasSelected){
				// Asks the media scanner to index the file so later media store queries can
				// include it.
				AppUtil.requestMediaScan(this, path);
				LocalMusic music = new LocalMusic();
				music.setUrl(path);
				File file = new File(path);
				// Name is the file name without extension and album is the parent folder, e.g.
				// "/sdcard/Music/song.mp3" gives name "song" and album "Music".
				music.setName(file.getName().substring(0,file.getName().lastIndexOf(".")));
				music.setAlbum(file.getParentFile().getName());
				music.setArtist("<unknown>");
				// The duration is read by preparing a temporary player; release in finally frees
				// it even if preparing fails, in which case the length stays unset.
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					// getDuration is in milliseconds, so 183500 becomes 183 seconds.
					music.setLength(mediaPlayer.getDuration() / 1000);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					mediaPlayer.release();
				}
				musicList.add(music);
				selectedMusic = music;
			}

			// 刷新列表
			adapter.notifyDataSetChanged();
			// Confirm is enabled only when something is selected, matching the check in onClick.
			rightButton.setEnabled(selectedMusic != null);
			// 滚动到选中的音乐
			listView.smoothScrollToPosition(musicList.indexOf(selectedMusic));

		}
	}

	private void initButton() {
		rightButton = (Button) findViewById(R.id.topBarRightBtn);
		rightButton.setOnClickListener(this);

		// Starts disabled, since nothing is selected before the list loads or a row is tapped.
		rightButton.setEnabled(selectedMusic != null);
	}

	/**
	 * Columns read from each media store row in loadLocalMusic.
	 */
	String[] projection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,// 播放的名称和路径
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM };// 播放的时长和专辑名字

	/**
	 * Limits the query to rows the media store flags as music.
	 */
	private String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
	private String[] selectionArgs = null; // 定义一个String数组用来填充selection中的问号占位符

	Uri contentUri;

	/**
	 * Does nothing if the layout has no list view; otherwise builds the list from the media store
	 * and clears any selection.
	 */
	private void loadLocalMusic() {
		listView = (ListView) findViewById(R.id.local_music_lv);
		if (listView == null) {
			return;
		}
		// An empty plain View as footer; highlightSelected skips it because it is not a ViewGroup.
		View v = new View(this);
		listView.addFooterView(v);

		musicList = new ArrayList<LocalMusic>();
		adapter = new MusicListAdapter();
		// The adapter also acts as the item click listener.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			do {
				// Each row is parsed in its own try, so one unreadable row is skipped without
				// ending the loop.
				try {
					LocalMusic music = new LocalMusic();
					music.setName(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE)));
					music.setArtist(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					// The album column is stored both as album path and as album name.
					music.setAlbumPath(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					music.setAlbum(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					music.setUrl(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA)));
					// Duration is in milliseconds and the cast truncates, e.g. 215999 becomes 215
					// seconds.
					music.setLength((int) (1f * cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000));
					if (music.getUrl() != null && music.getUrl().endsWith(".mp3") || music.getUrl().endsWith(".m4a")) {
						musicList.add(music);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		} else {
			// A null or empty result shows a "no music" toast and leaves the list empty.
			ToastUtil.show(getBaseContext(),
					MyApplication.getResString(R.string.no_m));
		}
		// close cursor
		if (cursor != null && !cursor.isClosed()) {
			// The cursor is closed once all rows are copied into musicList, since nothing reads it
			// afterwards.
			cursor.close();
		}

		adapter.notifyDataSetChanged();

		selectedMusic = null;
	}

	// 音乐列表适配器
	private class MusicListAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicItemHolder holder;

			// Standard view recycling: a new row stores its holder as the view tag, and a recycled
			// row reads it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumLocalMusicActivity.this)
						.inflate(R.layout.list_item_music, null);

				holder = new MusicItemHolder();

				holder.itemContainer = (ViewGroup) convertView.findViewById(R.id.musicItem);
				holder.nameText = (TextView) convertView.findViewById(R.id.musicName);// name
				holder.moreButton = (TextView) convertView.findViewById(R.id.moreMusicItem);// more button
				holder.artistText = (TextView) convertView.findViewById(R.id.musicArtist);// artist
				holder.selectedMark = (ImageView) convertView.findViewById(R.id.musicSelected);// selected

                holder.albumImage = (ImageView) convertView.findViewById(R.id.musicImageView); //专辑图片

				convertView.setTag(holder);
			} else {
				holder = (MusicItemHolder) convertView.getTag();
			}

			LocalMusic music = musicList.get(position);

			// The check mark follows selectedMusic, so a selection survives recycling and list
			// refreshes.
			if(selectedMusic!=null&&selectedMusic==music){
				holder.selectedMark.setVisibility(View.VISIBLE);
			}else{
				holder.selectedMark.setVisibility(View.INVISIBLE);
			}


			// Only rows with a name have their text filled.
			if (music.getName() != null) {
				holder.itemContainer.setVisibility(View.VISIBLE);
				holder.moreButton.setVisibility(View.INVISIBLE);

				LocalMusic localMusic = musicList.get(position);

                // The default album art is set only when the album path is empty.
                if (TextUtils.isEmpty(localMusic.getAlbumPath())) {
                    holder.albumImage.setImageResource(R.drawable.default_music);
                }
                holder.nameText.setText(localMusic.getName());

				// 显示歌手后面显示专辑名。如果没有专辑名则不显示
				String artist = localMusic.getArtist();
				String album = localMusic.getAlbum();
				String artistStr = artist + " - " + album;
				// If either part is empty the separator is removed, e.g. artist "Alice" with album
				// "" gives "Alice - " and then "Alice".
				if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(album)) {
					artistStr = artistStr.replace(" - ", "");
				}
				if (TextUtils.isEmpty(artistStr)) {
					holder.artistText.setVisibility(View.GONE);
				} else {
					holder.artistText.setVisibility(View.VISIBLE);
					holder.artistText.setText(artistStr);
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A different row switches the selection and plays it from the start; the same row
			// toggles between pause and play.
			LocalMusic selected = musicList.get(position);

			if (selected != selectedMusic) {
				selectedMusic = selected;

				highlightSelected(parent, view);

				// 播放/暂停音乐
				MusicPlayer.INSTANCE.playMusic(new File(selected.getUrl()));
			} else {
				if (MusicPlayer.INSTANCE.isPlaying()) {
					MusicPlayer.INSTANCE.pause();
				} else {
					MusicPlayer.INSTANCE.playMusic(new File(selected.getUrl()));
				}
			}

			// Keeps the confirm button in step with whether a track is selected.
			rightButton.setEnabled(selectedMusic != null);
		}
	}// MusicListAdapter

	/**
	 * Only the rows currently on screen exist as child views, so it clears the mark on each
	 * visible row and then marks the tapped row through its holder; off-screen rows get the right
	 * mark from getView when they are bound.
	 */
	private void highlightSelected(AdapterView<?> parent, View view) {
		int num = parent.getChildCount();
		for (int i = 0; i < num; i++) {
			// 已当前可见ListView的长度
			View v = parent.getChildAt(i);

			if (v instanceof ViewGroup) {
				ViewGroup vc = (ViewGroup) v;
				ImageView mark = (ImageView) vc
						.findViewById(R.id.musicSelected);

				mark.setVisibility(View.INVISIBLE);
			}
		}
		MusicItemHolder vh = (MusicItemHolder) view.getTag();
		vh.selectedMark.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.local_music, menu);
		return true;
	}

	/**
	 * Caches the views of one list row so getView can skip repeated findViewById calls on recycled
	 * rows.
	 */
	class MusicItemHolder {
		public ViewGroup itemContainer;
		public TextView nameText;

		public TextView moreButton;
		public TextView artistText;
		public ImageView selectedMark;

        public ImageView albumImage;//专辑图片
	}

}
