/*
 * Shows a static layout whose only wired control, the back image, finishes the activity; it
 * extends plain Activity rather than the app's base classes.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.galvivo.R;

public class PointsRuleActivity extends Activity implements View.OnClickListener {

    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_me_points_rule);
        closeButton = (ImageView) findViewById(R.id.back);
        closeButton.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Only the back image is registered, so no other view reaches this check.
        if (v == closeButton) {
            finish();
        }
    }
}
