/*
 * Text view that animates the 播放中 label by adding one dot every 800 ms while attached to a window,
 * going back to no dots after three.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class VideoPlayingCoverView extends TextView {

    public Handler handler;
    public boolean attached;

    public String playingText = "播放中";

    public VideoPlayingCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    public VideoPlayingCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler(context);
    }


    public final void initHandler(Context context) {

        // The no-argument Handler binds to the constructing thread's Looper, normally the main
        // thread, so setText runs there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    // 循环追加省略号，满三个点后重新开始
                    if ("播放中...".equals(playingText)) {
                        playingText = "播放中";
                    } else {
                        playingText = playingText.concat(".");
                    }
                    setText(playingText);
                    attached = true;
                    // Each tick schedules the next one, so the loop runs until
                    // onDetachedFromWindow removes the pending message.
                    handler.sendEmptyMessageDelayed(100, 800);
                }
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag stops a second attach without a detach from starting a second, parallel loop.
        if (!attached) {
            handler.sendEmptyMessageDelayed(100, 800);
            attached = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing message 100 stops the loop; clearing the flag lets the next attach restart it,
        // continuing from the current dot count.
        handler.removeMessages(100);
        attached = false;
    }
}
