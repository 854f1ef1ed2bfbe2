/*
 * Shows one voice chat message as a bubble holding an animated play icon, a duration label on the
 * sender's side and, for received messages, an unread dot tracked in VoiceReadPrefs. The bubble's
 * width grows with the clip's duration between fixed bounds. A tap plays the sound and marks it
 * read: received clips are downloaded into the cache and played through the shared
 * MediaPlayerUtil, own clips are played from their local path with this object's MediaPlayer. Each
 * playback path resets the icon animation to its first frame when the clip ends or fails.
 */
package cn.galvivo.modules.im.model.msessage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.im.chat.MediaPlayerUtil;
import app.im.chat.VoiceReadPrefs;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.adapter.ChatAdapter;
import cn.galvivo.modules.im.util.FileUtil;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSoundElem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class VoiceMessage extends Message implements Serializable {

    private static final String TAG = "VoiceMessage";
    /**
     * Used only for own messages; it is released before each new playback and on completion, error
     * or exception, so null means nothing is playing.
     */
    private MediaPlayer mediaPlayer = null;

    public VoiceMessage(V2TIMMessage message) {
        this.message = message;
    }

    public VoiceMessage(String path, long duration) {
        this.message = V2TIMManager.getMessageManager().createSoundMessage(path, (int) duration);
    }

    @Override
    public void save() {
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.adapter_summary_voice));
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context) {

        LinearLayout contentView = new LinearLayout(MyApplication.getAppContext());
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(MyApplication.getAppContext());
        // The cast below needs both play icons to be animation drawables, or it throws
        // ClassCastException.
        imageView.setBackgroundResource(message.isSelf() ? R.drawable.im_play_icon_left : R.drawable.im_play_icon);
        final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (message.isSelf()) {
            viewHolder.voiceLabelRight.setVisibility(View.VISIBLE);
            // The label is the duration followed by a double quote, for example 12 gives 12".
            viewHolder.voiceLabelRight.setText(String.valueOf(message.getSoundElem().getDuration()) + "\"");
            viewHolder.voiceLabelLeft.setVisibility(View.GONE);
            iconParams.setMargins(10, 0, 0, 0);
            imageView.setLayoutParams(iconParams);
            contentView.addView(imageView);

        } else {
            iconParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(iconParams);
            contentView.addView(imageView);
            viewHolder.voiceLabelRight.setVisibility(View.GONE);
            viewHolder.voiceLabelLeft.setVisibility(View.VISIBLE);
            viewHolder.voiceLabelLeft.setText(String.valueOf(message.getSoundElem().getDuration()) + "\"");

            // Seconds since the message's timestamp; past 604800 (seven days) the message is
            // stored as read, so old clips never show the unread dot.
            long week = System.currentTimeMillis() / 1000 - message.getTimestamp();
            if (week > (60 * 60 * 24 * 7)) {
                //更新本地SP
                VoiceReadPrefs.setVoiceReaded(message.getMsgID(), true);
            }
            if (VoiceReadPrefs.isVoiceReaded(message.getMsgID())) {
                viewHolder.voiceIcon.setVisibility(View.GONE);
            } else {
                viewHolder.voiceIcon.setVisibility(View.VISIBLE);
            }
        }

        // Runs before the icon row is added, so the bubble holds only this message's content.
        clearView(viewHolder);
        final RelativeLayout linearLayout = getBubbleView(viewHolder);
        getBubbleView(viewHolder).addView(contentView);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAudio(frameAnimation);
                // The dot is hidden only when setVoiceReaded returns true.
                if (VoiceReadPrefs.setVoiceReaded(message.getMsgID(), true)) {
                    viewHolder.voiceIcon.setVisibility(View.GONE);
                }
            }
        });

        //按比例算下每秒宽多少
        float voiceViewWithUnit = MyApplication.getScreenSize().width() * 3 / 5 / 60.0F;
        long duration = message.getSoundElem().getDuration();
        // Width is 160 plus a per-second step of 3/5 screen / 60, clamped to [160, 3/5 screen -
        // 50]; at 1080 px the step is 10.8, 20 seconds gives 376 and 60 seconds gives 808, capped
        // at 598.
        int voiceViewWith = (int) (160 + voiceViewWithUnit * duration);
        int min = MyApplication.getScreenSize().width() * 3 / 5 - 50;
        if (voiceViewWith > min) {
            voiceViewWith = min;
        }
        // The lower bound is applied last, so on a narrow screen where the upper bound falls below
        // 160 the width is 160.
        if (voiceViewWith < 160) {
            voiceViewWith = 160;
        }
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(voiceViewWith, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params1);
        // The icon sits at the right edge for own messages and at the left for received ones.
        linearLayout.setGravity(message.isSelf() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        showStatus(viewHolder);
    }

    /**
     * Received clips go through a download into the cache; own clips play from the path stored in
     * the sound element.
     */
    private void playAudio(AnimationDrawable frameAnimation) {

        V2TIMSoundElem soundElem = message.getSoundElem();

        if (!message.isSelf()) {
            //播放远程
            playNetAudio(soundElem, frameAnimation);
        } else {
            //播放本地
            playLocalAudio(soundElem, frameAnimation);
        }
    }

    private void playNetAudio(V2TIMSoundElem soundElem, final AnimationDrawable frameAnimation) {

        // The cache file is keyed by the sound UUID and downloadSound is called on every tap; a
        // download error leaves the icon still.
        final String path = FileUtil.getCacheFilePath(soundElem.getUUID());
        soundElem.downloadSound(path, new V2TIMDownloadCallback() {
            @Override
            public void onSuccess() {
                try {
                    File file = new File(path);
                    FileInputStream inputStream = new FileInputStream(file);
                    // MediaPlayerUtil is a shared instance and its stop listener is replaced on
                    // each play, so only the most recently started icon is reset when playback
                    // stops.
                    MediaPlayerUtil.getInstance().play(inputStream);

                    frameAnimation.start();

                    MediaPlayerUtil.getInstance().setStopListener(new MediaPlayerUtil.StopListener() {
                        @Override
                        public void onStop() {
                            frameAnimation.stop();
                            //复位
                            frameAnimation.selectDrawable(0);
                        }
                    });

                } catch (IOException e) {
                    // Opening the file can fail before the animation starts, so there is nothing
                    // to reset here.
                    Log.e(TAG, "play net audio failed", e);
                    return;
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
            }
        });
    }

    /**
     * Any earlier player is released first, and the animation starts before the data source is set
     * so the catch block has a running animation to stop.
     */
    private void playLocalAudio(V2TIMSoundElem soundElem, final AnimationDrawable frameAnimation) {

        String path = soundElem.getPath();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        try {
            frameAnimation.start();
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            // The player keeps its own reference to the file descriptor, so the stream can be
            // closed right after setDataSource.
            mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            mediaPlayer.prepare();
            // On completion the icon returns to frame 0 and the player is released and cleared, so
            // the next tap builds a fresh one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    frameAnimation.stop();
                    //复位
                    frameAnimation.selectDrawable(0);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer paramAnonymousMediaPlayer, int paramAnonymousInt1, int paramAnonymousInt2) {
                    Log.e(TAG, "code:" + paramAnonymousInt1 + "extra:" + paramAnonymousInt2);
                    frameAnimation.stop();
                    //复位
                    frameAnimation.selectDrawable(0);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            });

        } catch (Exception e) {
            frameAnimation.stop();
            //复位
            frameAnimation.selectDrawable(0);
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Log.e(TAG, "exception");
            return;
        }
    }
}
