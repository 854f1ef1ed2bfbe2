/*
 * Test screen that inflates the live_test layout and sends clicks on its test_live view to a
 * ButtonClickListener. The activity field is set to this before the layout is inflated.
 */
package cn.galvivo.modules.live_trtc.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;

public class TestActivity extends BaseActivity {

    private TextView button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.live_test);
        button = findViewById(R.id.test_live);
        button.setOnClickListener(new ButtonClickListener(this));
    }


}
