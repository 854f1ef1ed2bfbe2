package exiting;

import cn.galvivo.bean.MusicNetBeanResponse;

import java.util.ArrayList;

/**
 * The recommended-music dialog's answers to its screen: the songs confirmed, and a song starting to
 * play in the list (so the screen pauses its own preview).
 */
public interface RecommendMusicListener {
    void onConfirm(ArrayList<MusicNetBeanResponse.MusicBean> musicList);

    void onPreviewMusic();
}
