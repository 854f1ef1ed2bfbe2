/*
 * Holds four server addresses in the single enum instance. They are read from string resources
 * when INSTANCE is first used, and the setters replace them for every caller.
 */
package cn.galvivo.util;

import android.content.Context;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;

/**
 *获取server
 */
public enum ColorvCfgUtil {
    INSTANCE;
    //默认服务器地址
    public String default_server;
    //备用服务器地址
    public String back_server;
    //音频服务器地址
    public String audio_server;

    //视频服务器地址
    public  String video_server;

    /**
     * The application context must already exist here, since resources are read through
     * MyApplication.getAppContext on first use of INSTANCE.
     */
    private ColorvCfgUtil(){
        Context context = MyApplication.getAppContext();
        default_server=context.getResources().getString(R.string.default_server);
        back_server=context.getResources().getString(R.string.back_server);
        audio_server=context.getResources().getString(R.string.audio_server);
        video_server=context.getResources().getString(R.string.video_server);
    }

    public void setDefaultServer(String server){
        default_server=server;
    }

    public void setBackServer(String server){
        back_server=server;
    }

    public void setAudioServer(String server){
        audio_server=server;
    }

    public void setVideoServer(String server){
        video_server=server;
    }
}
