package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.view.TopBar;

/**
 * Notes on a work (extra "video": the Slide; the "note" jump, after the work has loaded): the work's name and its
 * note (the work's desc). The app declares no path that saves a work's note, so the owner too only reads it.
 */
public class VideoNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_note);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_video_note));
        Slide slide = (Slide) getIntent().getSerializableExtra("video");
        if (slide == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.video_note_name)).setText(slide.getName());
        TextView noteText = findViewById(R.id.video_note_text);
        if (TextUtils.isEmpty(slide.getDesc())) {
            noteText.setText(R.string.video_note_none);
        } else {
            noteText.setText(slide.getDesc());
        }
    }
}
