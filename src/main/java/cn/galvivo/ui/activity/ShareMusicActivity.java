/*
 * Lists the device's audio tracks that last more than about 11 seconds and lets the user mark one
 * row as selected, with a button that opens the media scan screen for audio. onCreate runs
 * loadLocalMusic before the adapter is created, and loadLocalMusic fills musicItems, which the
 * inner adapter reads by index. Tapping a row stores its position in the adapter and redraws the
 * list, so only one row is highlighted at a time. Back and cancel both close the screen without
 * returning anything.
 */
package cn.galvivo.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.LocalMusic;

import java.util.ArrayList;
import java.util.List;

public class ShareMusicActivity extends BaseActivity {

    private ImageView backButton;
    private TextView cancelButton;
    private LinearLayout addMusicButton;
    private ListView musicListView;
    /**
     * Shared by loadLocalMusic, which appends to it, and MusicAdapter, which reads it by position;
     * its order follows the media store sort on the title key.
     */
    private List<LocalMusic> musicItems = new ArrayList<>();
    private MusicAdapter musicAdapter;

    /**
     * Sent to the scan screen as the "already_have" extra.
     */
    private List<String> alreadyHaveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_music);
        // The query runs synchronously here, so musicItems is already filled when the adapter is
        // attached below and the first layout shows every kept track.
        loadLocalMusic();
        backButton = (ImageView) findViewById(R.id.back_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        addMusicButton = (LinearLayout) findViewById(R.id.add_music);
        musicListView = (ListView) findViewById(R.id.list_view);
        musicAdapter = new MusicAdapter();
        musicListView.setAdapter(musicAdapter);
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareMusicActivity.this, MediaScanActivity.class);
                intent.putExtra("type", "audio");
                // The cast chooses the Serializable overload of putExtra; a List that is not an
                // ArrayList would throw ClassCastException here.
                intent.putExtra("already_have", (ArrayList)alreadyHaveList);
                // Request code 1004 tags the reply from the scan screen.
                startActivityForResult(intent, 1004);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the stored index changes; the full redraw that follows repaints every
                // visible row, which clears the old highlight and draws the new one.
                musicAdapter.setSelectedPosition(position);
                musicAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Reads every external audio row into a LocalMusic with title, artist, file path and an
     * "mm:ss" duration, keeping only rows that pass the duration checks.
     */
    private void loadLocalMusic() {
        ContentResolver contentResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        // A null projection returns all columns; a null cursor skips the loop and leaves the list
        // empty.
        Cursor musicCursor = contentResolver.query(musicUri, null, null, null, sortOrder);
        if (musicCursor != null ) {
            try {
            while (musicCursor.moveToNext()) {
                LocalMusic localMusicItem = new LocalMusic();
                String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String filePath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Read as a string so that a missing or non-numeric value can be caught below
                // instead of failing the whole load.
                String duration = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                localMusicItem.setTitle(title);
                localMusicItem.setArtist(artist);
                localMusicItem.setPath(filePath);

                // The duration column is parsed as an int; a row with a null or non-numeric value
                // is skipped. Only tracks over 11111 ms (about 11 s) are kept.
                try {
                    Integer.parseInt(duration);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (Integer.parseInt(duration) > 11111) {
                    // Minutes are padded to two digits: 185000 ms gives "03", while 725000 ms
                    // gives "12".
                    String minutes = formatDuration((Integer.parseInt(duration) / 1000) / 60);
                    // Seconds are the remainder after whole minutes: 185000 ms is 185 s, so 3
                    // minutes and 5 seconds, shown as "03:05".
                    String seconds = formatDuration((Integer.parseInt(duration) / 1000) % 60);
                    String totalDuration = String.valueOf(minutes + ":" +seconds);
                    localMusicItem.setDuration(totalDuration);
                    musicItems.add(localMusicItem);
                }

            }
            } finally {
            // Closed once reading ends, whether or not reading a row throws.
            musicCursor.close();
            }

        }
    }

    /**
     * Adds a leading zero only to values 0 to 9; larger values pass through unchanged, so a
     * 125-minute track shows "125".
     */
    private String formatDuration(int duration) {
        if (duration < 10) {
            return "0" + duration;
        } else {
            return String.valueOf(duration);
        }
    }

    /**
     * Has no list of its own: count, items and row contents all come from musicItems, so any
     * change to that list needs notifyDataSetChanged.
     */
    class MusicAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first row is drawn as selected before any tap.
         */
        private int selectedPosition;

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Object getItem(int position) {
            return musicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicViewHolder holder;
            // Rows are recycled: a new row finds its child views once and keeps them in a holder
            // stored as the tag, and a reused row reads that holder back.
            if (convertView == null) {
                holder = new MusicViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.cell_music, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.artistView = (TextView) convertView.findViewById(R.id.artist);
                holder.durationView = (TextView) convertView.findViewById(R.id.duration);
                holder.normalIcon = (ImageView) convertView.findViewById(R.id.normal_icon);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (MusicViewHolder) convertView.getTag();
            }
            holder.titleView.setText(musicItems.get(position).getTitle());
            holder.artistView.setText(musicItems.get(position).getArtist());
            holder.durationView.setText(musicItems.get(position).getDuration());

            // Both branches set the background, all three text colours and both icon visibilities,
            // because a recycled row still carries whatever the previous row set.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(0xffff0000);
                holder.titleView.setTextColor(0xffffffff);
                holder.artistView.setTextColor(0xffffffff);
                holder.durationView.setTextColor(0xffffffff);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.normalIcon.setVisibility(View.INVISIBLE);
            } else {
                convertView.setBackgroundColor(0xffffffff);
                holder.titleView.setTextColor(0xff000000);
                holder.artistView.setTextColor(0xff888888);
                holder.durationView.setTextColor(0xff888888);
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.normalIcon.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView does not look them up again each time the row is
     * reused.
     */
    class MusicViewHolder {
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView normalIcon, selectedIcon;
    }
}
