/*
 * Shows one photo of the passed list at a time with an index label. A tap on the image advances
 * with wrap-around, and an optional button deletes the shown photo. show runs after every change
 * to position or the list: it clamps position, updates the "n/total" label and loads the image,
 * and closes the screen when the list is empty. finish is overridden so that any exit after a
 * delete returns the remaining list with RESULT_OK, the empty-list close included.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Photo;

/**
 * A user's photos one at a time (extras "photos", "position"); a tap on the photo goes to the
 * next. With "showDelete" the 删除 button drops the shown photo, and leaving hands the remaining
 * list back as the "photos" extra (RESULT_OK) so the caller saves it.
 */
public class PhotoDisplayActivity extends BaseActivity implements View.OnClickListener {

    public ArrayList<Photo> photos;
    public int position;
    /**
     * Set by a delete; finish returns a result only when it is true.
     */
    public boolean changed;
    public ImageView photoView;
    public TextView indexView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_display);
        // A missing extra gives an empty list, which show closes at once.
        photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        position = getIntent().getIntExtra("position", 0);
        photoView = (ImageView) findViewById(R.id.photo_display_image);
        indexView = (TextView) findViewById(R.id.photo_display_index);
        View deleteView = findViewById(R.id.photo_display_delete);
        // The delete button is hidden unless "showDelete" is true; its listener is attached either
        // way.
        deleteView.setVisibility(getIntent().getBooleanExtra("showDelete", false) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        findViewById(R.id.photo_display_back).setOnClickListener(this);
        show();
    }

    public void show() {
        if (photos.isEmpty()) {
            finish();
            return;
        }
        // Clamps into range; e.g. after deleting the last of 3 photos at position 2, size is 2 and
        // position becomes 1.
        position = Math.max(0, Math.min(position, photos.size() - 1));
        // One-based for display: position 0 of 3 shows "1/3".
        indexView.setText((position + 1) + "/" + photos.size());
        Photo photo = photos.get(position);
        ImageLoader.loadImage(this, photo.logo_url, 0, photoView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_display_back) {
            finish();
        } else if (id == R.id.photo_display_image) {
            // Wraps to the first photo after the last: with 3 photos, position 2 goes to 0.
            position = (position + 1) % photos.size();
            show();
        } else if (id == R.id.photo_display_delete) {
            // Removes by index (the int overload); show then re-clamps position and finishes if
            // nothing is left.
            photos.remove(position);
            changed = true;
            show();
        }
    }

    @Override
    public void finish() {
        // Leaving without a delete sets no result, so the caller gets the default one.
        if (changed) {
            Intent data = new Intent();
            data.putExtra("photos", photos);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
