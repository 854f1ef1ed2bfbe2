/*
 * Shows one chat message as a single barrage line for full-screen video chat, with the sender name
 * and the message content in two text views inflated from a layout.
 */
package cn.galvivo.modules.song_room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.modules.live_trtc.bean.ChatEntity;

import cn.galvivo.R;

/**
 * @Description 视频聊天时全屏下的弹幕View
 */

public class LandscapeBarrageView extends LinearLayout {

    public final String tag="LandscapeBarrageView";
    public Context context;
    public TextView nameView,contentView;

    public LandscapeBarrageView(Context context){
        this(context,null);
    }

    public LandscapeBarrageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LandscapeBarrageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout's views as children of this view, so the
     * lookups below find them; every constructor ends here.
     */
    public final void initView(Context context){
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.custom_barrage_view,this,true);
        nameView=findViewById(R.id.tv_name);
        contentView=findViewById(R.id.tv_desc);
    }

    /**
     * 显示实时消息
     */
    public void showMessage(ChatEntity chatEntity){
        // A null entity is ignored and the previous message stays on screen.
        if(chatEntity==null)return;
        nameView.setText(chatEntity.getSenderName()+":");
        contentView.setText(chatEntity.getContent());
    }
}
