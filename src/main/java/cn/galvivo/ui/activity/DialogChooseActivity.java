/*
 * Shows a grid of choices in a dialog-style screen and returns the tapped item's position to the
 * caller. Entries come from the static items list, which must be filled before the activity
 * starts, because the adapter reads it directly. The "columns" and "title" extras set the grid
 * width and the heading, and the close view ends the screen without setting a result.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.bean.DialogItem;

import cn.galvivo.R;

import java.util.List;

public class DialogChooseActivity extends DialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;
    private GridView gridView;
    private DialogItemAdapter adapter;
    /**
     * This list is static and shared by every instance. getCount calls size on it, so it must be
     * non-null while the grid is shown.
     */
    public static List<DialogItem> items;
    private View closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_choose);

        // The grid uses two columns when the caller gives none.
        int columns = getIntent().getIntExtra("columns", 2);

        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));

        gridView = (GridView)findViewById(R.id.grid_view);
        gridView.setNumColumns(columns);
        adapter = new DialogItemAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Only the position is returned. The caller maps it back to its own entries in items.
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v == closeView) {
            // setResult is never called on this path, so the caller receives RESULT_CANCELED.
            finish();
        }
    }

    public class DialogItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        public DialogItem getDialogItem(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getDialogItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogItem item = getDialogItem(position);

            // A new view is inflated for every position; convertView is not reused.
            View itemView = LayoutInflater.from(DialogChooseActivity.this).inflate(R.layout.item_dialog_choose, null);

            ImageView logo = (ImageView)itemView.findViewById(R.id.logo);
            logo.setImageResource(item.getLogoResourceId());
            TextView nameView = (TextView)itemView.findViewById(R.id.name);
            nameView.setText(item.getName());

            return itemView;
        }
    }
}
