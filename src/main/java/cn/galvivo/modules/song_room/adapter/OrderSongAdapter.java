/*
 * Lists songs in a RecyclerView, handing each item with its position, the page source string and
 * the context to KtvOrderSongVH.bindSong, which does all the view work.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.viewholder.KtvOrderSongVH;

import java.util.List;

public class OrderSongAdapter extends RecyclerView.Adapter{
    /**
     * Null until setSongs is called, so the list shows nothing at first and appendSongs needs a
     * prior setSongs.
     */
    public List<KtvSongListInfo.KtvSongItemInfo> songs;
    public Context context;
    public String pageSource;

    public OrderSongAdapter(Context context, String pageSource) {
        this.context = context;
        this.pageSource = pageSource;
    }

    @Override
    public int getItemCount() {
        return null == songs ? 0 : songs.size();
    }

    public void appendSongs(List<KtvSongListInfo.KtvSongItemInfo> songs) {
        // startIndex is the old size, so with 10 songs and 5 more the range (10, 5) is announced.
        int startIndex = this.songs.size();

        this.songs.addAll(songs);

        notifyItemRangeInserted(startIndex, songs.size());
    }

    public List<KtvSongListInfo.KtvSongItemInfo> getSongs() {
        return songs;
    }

    public void setSongs(List<KtvSongListInfo.KtvSongItemInfo> songs) {
        this.songs = songs;

        notifyDataSetChanged();
    }

    public void refreshItem(int pos){
        // Negative positions are ignored, and so are positions past the list size; with a null
        // list only the negative check applies.
        if(pos < 0 || (songs != null && pos > songs.size())){
            return;
        }
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvOrderSongVH) {
            ((KtvOrderSongVH) holder).bindSong(songs.get(position), position, pageSource, context);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KtvOrderSongVH(context, LayoutInflater.from(context).inflate(R.layout.ktv_order_song_item, parent, false));
    }
}
