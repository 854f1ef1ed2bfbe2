/*
 * Shows the lines of a chorus song and colours each line by the role code at the same index.
 * setLyricsAndRoles swaps both lists together and rebinds every row; the two lists are matched
 * only by position.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 合唱歌曲歌词适配器
 */
public class KtvChorusLyricsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> lyrics;
    private List<String> roleCodes;

    public KtvChorusLyricsAdapter(Context context) {
        this.context = context;
        this.lyrics = new ArrayList<>();
        this.roleCodes = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return lyrics == null ? 0 : lyrics.size();
    }

    /**
     * Both lists are kept by reference and may be null or of different lengths; the debug log
     * prints both sizes so a mismatch can be seen.
     */
    public void setLyricsAndRoles(List<String> lyrics, List<String> roleCodes) {
        this.lyrics = lyrics;
        this.roleCodes = roleCodes;
        Log.d("KtvChorusLyricsAdapter", "notifyDataSetChanged: \n" + (lyrics == null ? 0 : lyrics.size())
                + "\n" + (roleCodes == null ? 0 : roleCodes.size()));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvChorusLyricsVH) {
            KtvChorusLyricsVH vh = (KtvChorusLyricsVH) holder;
            vh.lyricView.setText(lyrics == null ? "歌词信息异常" : lyrics.get(position));
            // Lines past the end of roleCodes fall back to white. Example: 3 lyrics with roles [M,
            // D] draw the first line in M's colour, the second in D's colour and the third in
            // white.
            if (roleCodes != null && position < roleCodes.size()) {
                String roleCode = roleCodes.get(position);
                // D, F and M each map to a fixed opaque colour; any other code is drawn white. The
                // colour is set on every bind because holders are reused.
                switch (roleCode) {
                    case "D":
                        vh.lyricView.setTextColor(Color.parseColor("#FF1BC299"));
                        break;
                    case "F":
                        vh.lyricView.setTextColor(Color.parseColor("#FFFA3C48"));
                        break;
                    case "M":
                        vh.lyricView.setTextColor(Color.parseColor("#FF25B2F6"));
                        break;
                    default://其他
                        vh.lyricView.setTextColor(Color.WHITE);
                }
            } else {
                vh.lyricView.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new KtvChorusLyricsVH(inflater.inflate(2131560051, parent, false));
    }

    public class KtvChorusLyricsVH extends RecyclerView.ViewHolder {

        private TextView lyricView;

        public KtvChorusLyricsVH(View itemView) {
            super(itemView);
            lyricView = itemView.findViewById(2131369742);
        }
    }
}
