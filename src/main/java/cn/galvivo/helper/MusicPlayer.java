/*
 * Plays local audio files through one shared MediaPlayer held by the enum singleton, and asks for
 * transient audio focus on the music stream before each play. Every play method follows the same
 * order: get the AudioManager, request focus, create the player with its listeners or reset the
 * existing one, set the file descriptor as the source, prepare synchronously, then start.
 * stopMusic gives up focus, and the focus listener calls it when focus is lost for a short time.
 * pause and continuePlay act on whatever player already exists.
 */
package cn.galvivo.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.galvivo.application.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * music音频播放
 */
public enum MusicPlayer {
	INSTANCE;
	private MediaPlayer mMediaPlayer = null;
	AudioManager am = null;
	
	/**
	 * The AudioManager is fetched lazily from the application context and kept for later calls.
	 */
	private void initAutioManager(){
		if (am==null) {
			am = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);	
		}
	}
	public boolean isPlaying() {
		return mMediaPlayer==null?false:mMediaPlayer.isPlaying();
	}
	public void continuePlay() { // 继续播放
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}
	
	public void stopMusic() {
		initAutioManager();
		if (mMediaPlayer!=null) {
			mMediaPlayer.stop();
		}
		// Focus is abandoned even when no player has been created yet.
		am.abandonAudioFocus(mLisener);
	}
	
	public AudioManager.OnAudioFocusChangeListener mLisener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			// Only a transient loss stops playback; every other focus change is ignored.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				MusicPlayer.INSTANCE.stopMusic();
				break;
			} 
		}
	};
	
	public void playMusic(File musicFile) {// 播放音乐
			//获取音源
			initAutioManager();
			int result = am.requestAudioFocus(mLisener,AudioManager.STREAM_MUSIC, // Use the music stream.
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); // Request transient focus.
			// 1 is AudioManager.AUDIOFOCUS_REQUEST_GRANTED; when focus is refused, nothing is
			// played.
			if (result==1) {
				if (mMediaPlayer ==null) {
					mMediaPlayer = new MediaPlayer();
					setOnClick(mMediaPlayer);
				}else{
					// Reset puts a reused player back in the idle state, which setDataSource
					// requires.
					mMediaPlayer.reset();
				}
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(musicFile);
					mMediaPlayer.setDataSource(fis.getFD());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The stream is closed once prepare and start have run, or after an
					// IOException was caught.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
	}
	
	public void playMusicAtStartB(File file, long startTime, long sectionTime) {// 从文件的startTime偏移处播放长度为sectionTime的音乐
		initAutioManager();
		int result = am.requestAudioFocus(mLisener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); 
		if (result == 1) {			
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				setOnClick(mMediaPlayer);
			} else {
				mMediaPlayer.reset();
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// With this overload the two longs are the byte offset and byte length of the
				// audio data inside the file, not times.
				mMediaPlayer.setDataSource(fis.getFD(), startTime , sectionTime);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void playMusicAtTime(File musicFile,int currentPosition) {// 播放第currentPosition秒的音乐
		initAutioManager();
		int result = am.requestAudioFocus(mLisener,AudioManager.STREAM_MUSIC, // Use the music stream.
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); // Request transient focus.
		if (result==1) {
			if (mMediaPlayer ==null) {
				mMediaPlayer = new MediaPlayer();
				setOnClick(mMediaPlayer);
			}else{
				mMediaPlayer.reset();
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(musicFile);
				mMediaPlayer.setDataSource(fis.getFD());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// Seconds become milliseconds, so 90 turns into 90000, and the seek happens after
				// start.
				mMediaPlayer.seekTo(currentPosition*1000);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private void setOnClick(MediaPlayer mMediaPlayer) {// 设置播放器监听
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		// Returning false makes the player also call its completion listener after an error.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
	}
}
