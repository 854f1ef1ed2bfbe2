/*
 * Wraps a Tencent IM sound element for a chat voice clip, built from raw bytes or a file path plus
 * a duration, or taken from a received message. Element 0 is read as the sound element for the
 * duration label, bubble width and playback. showMessage draws an animated speaker icon, shows the
 * duration on the sender's side, widens the bubble with the duration, and manages the unread dot
 * for received clips through VoiceReadPrefs. A tap calls playAudio, which fetches the sound bytes,
 * writes them to a file, plays it through the shared MediaPlayerUtil and animates the icon until
 * playback stops.
 */
package cn.galvivo.im.been;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.im.ui.adapter.MessageHolder;
import cn.galvivo.modules.im.util.FileUtil;

import app.im.chat.MediaPlayerUtil;
import app.im.chat.VoiceReadPrefs;

import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class VoiceMessage extends IMMessage implements Serializable{

    private static final String TAG = "VoiceMessage";

    /**
     * Every reader casts element 0 to TIMSoundElem, so the message must carry a sound element
     * first.
     */
    public VoiceMessage(TIMMessage message){
        this.message = message;
    }

    /**
     * 创建声音消息
     * @param data
     */
    public VoiceMessage(long duration,byte[] data){
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setData(data);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    /**
     * 创建声音消息
     * @param path
     */
    public VoiceMessage(long duration,String path){
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(path);
        elem.setDuration(duration);
        message.addElement(elem);
    }

     @Override
     public void showMessage(final MessageHolder holder, final Context context) {
     LinearLayout msgLayout = new LinearLayout(MyApplication.getAppContext());
     msgLayout.setOrientation(LinearLayout.HORIZONTAL);
     msgLayout.setGravity(Gravity.CENTER);
     final ImageView img = new ImageView(MyApplication.getAppContext());
     img.setBackgroundResource(message.isSelf() ?
     R.drawable.right_voice : R.drawable.left_voice);
     // The left and right voice backgrounds must be animation drawables, or this cast fails.
     final AnimationDrawable anim = (AnimationDrawable) img.getBackground();

     // Converts the 14×18 dp icon size to pixels for the current screen density.
     int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
             context.getResources().getDisplayMetrics());
     int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
             context.getResources().getDisplayMetrics());
     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
     LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);

     // Sent clips show their duration in the right-hand label. Received clips show it on the left
     // and also get the unread-dot logic below.
     if(message.isSelf()){
         holder.rightVoiceLength.setVisibility(View.VISIBLE);
         holder.rightVoiceLength.setText(String.valueOf(((TIMSoundElem)message.getElement(0)).getDuration()) + "’");
         holder.leftVoiceLength.setVisibility(View.GONE);
         imageParams.setMargins(10, 0, 0, 0);
         img.setLayoutParams(imageParams);
         msgLayout.addView(img);
     }else {
         img.setLayoutParams(imageParams);
         msgLayout.addView(img);
         params.setMargins(10, 0, 0, 0);
         holder.rightVoiceLength.setVisibility(View.GONE);
         holder.leftVoiceLength.setVisibility(View.VISIBLE);
         holder.leftVoiceLength.setText(String.valueOf(((TIMSoundElem)message.getElement(0)).getDuration()) + "’");

         //一周前添加的消息直接设为已读
         if((System.currentTimeMillis()/1000 - message.timestamp()) > 604800L)
             VoiceReadPrefs.setVoiceReaded(message.getMsgId(),true);

         // Clips older than 604800 seconds, which is seven days against a timestamp in seconds,
         // were marked read just above, so only recent unheard clips show the dot.
         if(VoiceReadPrefs.isVoiceReaded(message.getMsgId())){
             holder.unreadDot.setVisibility(View.GONE);
         }else {//未读标记
             holder.unreadDot.setVisibility(View.VISIBLE);
         }
     }

     // Empties the recycled bubble before the icon layout is added.
     clearView(holder);
     RelativeLayout bubble = getBubbleView(holder);
         bubble.setGravity(message.isSelf() ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.CENTER_VERTICAL | Gravity.LEFT);

     getBubbleView(holder).addView(msgLayout);

     getBubbleView(holder).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             playAudio(anim);
             // Playback starts first; the dot is hidden only when setVoiceReaded reports true.
             if(VoiceReadPrefs.setVoiceReaded(message.getMsgId(),true)){
                 holder.unreadDot.setVisibility(View.GONE);
             }
         }
     });

         // The width grows with duration and is clamped. On a 1080-pixel screen windowWidth is
         // 648: duration 10 gives 120 + 10 × 10.8 = 228, and duration 60 gives 768, cut to 648 −
         // 50 = 598. The minimum is 120.
         int windowWidth = (MyApplication.getScreenRect().width()*3)/5;
         int length = (int)(120 + (((TIMSoundElem)message.getElement(0)).getDuration()*(windowWidth/60.0F)));
         if(length > (windowWidth-50)){
            length = windowWidth-50;
         }
         if(length < 120){
             length = 120;
         }

         bubble.setLayoutParams(new LinearLayout.LayoutParams(length,
             LinearLayout.LayoutParams.WRAP_CONTENT));

         showStatus(holder);
     }

     @Override
     public SpannableStringBuilder getSummary() {
     // The summary is the fixed voice string resource, with no duration.
     SpannableStringBuilder summary = new SpannableStringBuilder(MyApplication.getAppContext().getString(R.string.summary_voice));
     return summary;
     }

     @Override
     public void save() {
     //不保存
     }

    /**
     * 播放语音
     *
     * @param anim
     */
    private void playAudio(final AnimationDrawable anim){
    ((TIMSoundElem)message.getElement(0)).getSound(new TIMValueCallBack<byte[]>() {
        // The bytes are written to a new audio file and closed, then reopened as a stream for the
        // player. The stream is closed as soon as play returns, and the animation starts after
        // that call.
        @Override
        public void onSuccess(byte[] bytes) {
            try {
                File tempSound = FileUtil.createFile(FileUtil.FileType.AUDIO);
                FileOutputStream fos = new FileOutputStream(tempSound);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
                FileInputStream fis = new FileInputStream(tempSound);
                try {
                    MediaPlayerUtil.getInstance().play(fis);
                } finally {
                    fis.close();
                }
                anim.start();
                // When playback stops, the animation halts and returns to frame 0, the still
                // speaker icon.
                MediaPlayerUtil.getInstance().setStopListener(new MediaPlayerUtil.StopListener() {
                    @Override
                    public void onStop() {
                        anim.stop();
                        anim.selectDrawable(0);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "play voice failed", e);
            }
        }

        // If the sound can't be fetched, nothing plays and the icon stays still.
        @Override
        public void onError(int i, String s) {

        }
    });

    }
}
