/*
 * Binds one row of a KTV song list, showing the song's name, its size in megabytes and its artist.
 * A status icon is visible only when every downloadable part of the song is already on disk with a
 * matching MD5. Tapping the download label opens the download screen with the row position, the
 * song id and that readiness flag.
 */
package cn.galvivo.modules.song_room.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.modules.song_room.model.bean.KtvSongDownloadInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.ui.activity.DownloadSongActivity;
import cn.galvivo.util.FileMd5Util;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

public class KtvOrderSongVH extends RecyclerView.ViewHolder{
    public TextView nameView, sizeView;
    public TextView artistView, downloadView;
    public ImageView statusIcon;
    public Context context;

    public KtvOrderSongVH(Context context, View itemView) {
        super(itemView);
        this.context = context;
        nameView = itemView.findViewById(R.id.tv_song_name);
        sizeView = itemView.findViewById(R.id.tv_song_size);
        artistView = itemView.findViewById(R.id.tv_artist);
        downloadView = itemView.findViewById(R.id.tv_download);
        statusIcon = itemView.findViewById(R.id.iv_download);
    }

    public void bindSong(KtvSongListInfo.KtvSongItemInfo songInfo, int pos, String bundle_str, Context context) {
        nameView.setText(songInfo.name);
        // Keeps two decimals by scaling before the integer divide, e.g. 5,767,168 bytes gives 550
        // after dividing by 1 MiB, then 5.5M; the scaling is done in long so large songs do not
        // overflow.
        String sizeStr = songInfo.size*100L/(1024*1024)/100.f + "M";
        sizeView.setText(sizeStr);
        artistView.setText(songInfo.artist);

        // 查看文件是否可用
        if (isAllFilesReady(songInfo)){
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Readiness is computed again at tap time, not taken from bind time, so files that
                // finish after binding are counted; this means all three files are hashed again on
                // the main thread.
                DownloadSongActivity.showActivity(context, pos, songInfo.song_id, isAllFilesReady(songInfo), false, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Checks the original track, the accompaniment and the lyric in that order. It returns false
     * at the first one that is missing or whose computed MD5 differs from the expected value, and
     * returns true only when all three pass.
     */
    public final boolean isAllFilesReady(KtvSongListInfo.KtvSongItemInfo songInfo){
        List<KtvSongDownloadInfo> infos = new ArrayList<>();
        infos.add(songInfo.origin);
        infos.add(songInfo.accompany);
        infos.add(songInfo.lyric);
        for (int i=0; i<infos.size(); i++){
            KtvSongDownloadInfo downloadInfo = infos.get(i);
            // The character class escapes the dot for the regex. The suffix is whatever follows
            // the last dot in the URL, e.g. a URL ending in song.mp3 gives .mp3, so the local file
            // is the expected MD5 plus .mp3 inside the songs directory.
            String[] tmds = downloadInfo.url.split("[.]");
            String suffix = "."+tmds[tmds.length-1];
            String name = downloadInfo.md5+suffix;
            File file = new File(AppConfig.ktvSongsDir + name);
            // The hash is requested before the existence test, so the MD5 helper is also called
            // for absent files; a missing file still fails on the exists check.
            final String targetMd5 = FileMd5Util.getFileMD5(file.getAbsolutePath());
            if (!file.exists() || !TextUtils.equals(targetMd5, downloadInfo.md5)){
                return false;
            }
        }
        return true;
    }
}
