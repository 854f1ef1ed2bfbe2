/*
 * Wraps one MediaPlayer that plays a file from a start second and reports to a PlayerCallback.
 * play resets the player and prepares it asynchronously. onPrepared starts playback and seeks to
 * seekPosition, and the resulting onSeekComplete calls start, which starts the progress timer that
 * posts positions to the UI thread. On completion the player seeks back to seekPosition with
 * isRestarting set, so that seek ends without resuming. release must be the last call, because
 * play, seekTo, start and togglePlayPause all use mediaPlayer, which release sets to null.
 */
package app.media6;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;

import app.player.PlayerCallback;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;

import presenter.BasePresenter2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

public class SearchPresenter extends BasePresenter2 implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Set by onCompletion so that onSeekComplete takes the seek back to the start point without
     * resuming playback.
     */
    public boolean isRestarting;
    public Timer progressTimer;
    public MediaPlayer mediaPlayer;
    public PlayerCallback listener;
    /**
     * Start point in seconds, turned into milliseconds for every seekTo; for example 2.5 becomes
     * 2500.
     */
    public float seekPosition;

    public SearchPresenter(PlayerCallback listener) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        this.listener = listener;
    }

    public boolean isPlaying2() {
        return mediaPlayer.isPlaying();
    }

    /**
     * The timer is stopped before the player is released. Afterwards mediaPlayer and listener are
     * null.
     */
    public void release() {
        stopProgressTimer();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        listener = null;
    }

    /**
     * Does nothing unless the player is playing. Otherwise it pauses, stops progress updates and
     * calls onLoadingChanged(true).
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopProgressTimer();
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
        }
    }

    /**
     * Remembers the target, pauses, then seeks. When the seek completes, onSeekComplete resumes
     * playback because isRestarting is not set.
     */
    public void seekTo(float sec) {
        seekPosition = sec;
        pause();
        mediaPlayer.seekTo((int) (sec * 1000));
    }

    /**
     * A playing player is stopped first. reset returns it to the idle state so a new data source
     * can be set. Preparation goes on in onPrepared, and a failure to set the source is logged and
     * passed to listener.onMessage.
     */
    public void play(String fileName, float sec) {
        seekPosition = sec;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            stopProgressTimer();
        }
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.logException(e);
            if (listener != null) {
                listener.onMessage(e.getMessage());
            }
        }
    }

    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Starts playback and the progress timer, then notifies the listener through onCompletion.
     */
    public void start() {
        mediaPlayer.start();
        startProgressTimer();
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /**
     * 刷新播放时间进程
     */
    public void startProgressTimer() {
        // Runs on the Timer's own thread, first after 100 ms and then every 100 ms.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            @SuppressLint("CheckResult")
            public void run() {
                try {
                    if (progressTimer != null && mediaPlayer.isPlaying()) {
                        LogUtil.debug("timer run");

                        final int position = mediaPlayer.getCurrentPosition();
                        // The checks are repeated right before posting because stopProgressTimer
                        // may run on another thread in between. The position is in milliseconds.
                        if (listener != null && progressTimer != null && mediaPlayer.isPlaying()) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onProgress(position);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                    // The catch runs on the timer thread, so the toast is routed to the main
                    // thread through RxJava.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            ToastUtil.showShortToast("音乐播放异常");
                        }
                    });
                }
            }
        }, 100, 100);
    }

    /**
     * 停止更新播放时间进程
     */
    public void stopProgressTimer() {
        // Cancelling stops future runs. Nulling the field makes a run that is already in progress
        // skip its post.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            LogUtil.debug("stop timer");
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only the seek started by onCompletion is swallowed. Seeks from onPrepared and seekTo
        // resume playback through start.
        if (isRestarting) {
            isRestarting = false;
        } else {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds to seekPosition, not to zero, and leaves the player stopped there with progress
        // updates off.
        isRestarting = true;
        mediaPlayer.seekTo((int) (seekPosition * 1000));
        stopProgressTimer();
        if (listener != null) {
            listener.onLoadingChanged(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError();
        }
        // Returning false makes MediaPlayer call onCompletion after the error as well.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback starts before the seek, so the seek's completion calls start again, and that
        // call starts the progress timer.
        mediaPlayer.start();
        mediaPlayer.seekTo((int) (seekPosition * 1000));
        if (listener != null) {
            listener.onPrepared();
        }
    }
}
