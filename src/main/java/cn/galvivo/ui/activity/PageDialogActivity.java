/*
 * Fills a dialog-styled screen from four integer intent extras, "logo", "name", "first" and
 * "second". The first is used as an image resource and the other three as string resources.
 * Tapping either the dimmed backdrop or the close button finishes the activity.
 */
package cn.galvivo.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.ui.view.MyGifView;

import cn.galvivo.R;

public class PageDialogActivity extends DialogActivity implements View.OnClickListener {

    private View rootView;
    private MyGifView logoView;
    private TextView nameView;
    private TextView firstView;
    private TextView secondView;
    private View closeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_page);
        rootView = findViewById(R.id.root);
        // Alpha 0x99 out of 0xff is about 60% opaque black, so the screen underneath shows through
        // dimmed.
        rootView.setBackgroundColor(Color.argb(0x99,0x00,0x00,0x00));
        logoView = (MyGifView) findViewById(R.id.image);
        nameView = (TextView) findViewById(R.id.name);
        firstView = (TextView) findViewById(R.id.first);
        secondView = (TextView) findViewById(R.id.second);
        closeButton = findViewById(R.id.close_button);
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        showExtras();
    }

    private void showExtras() {
        // Each extra falls back to 0 when absent, and the value goes straight to setImageResource
        // or setText as a resource id, so callers must pass real resource ids.
        int logo = getIntent().getIntExtra("logo", 0);
        int name = getIntent().getIntExtra("name", 0);
        int first = getIntent().getIntExtra("first", 0);
        int second = getIntent().getIntExtra("second", 0);
        logoView.setImageResource(logo);
        nameView.setText(name);
        firstView.setText(first);
        secondView.setText(second);
    }

    @Override
    public void onClick(View view) {
        // Only these two views are registered with this listener, and both close the dialog the
        // same way.
        if (view == rootView) {
            finish();
        } else if (view == closeButton) {
            finish();
        }
    }
}
