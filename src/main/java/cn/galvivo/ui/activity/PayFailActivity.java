/*
 * Keeps the Slide passed in the "data" extra. When the payFailed view is tapped, it hands that
 * Slide to OrderPayActivity under the same key and finishes itself, so going back from the payment
 * screen skips this one.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Slide;

import cn.galvivo.R;

public class PayFailActivity extends BaseActivity {

    private TextView retryButton;
    private Slide slide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order__order_fail);

        retryButton = (TextView) findViewById(R.id.payFailed);
        // This is null when the extra is missing, and it is forwarded unchanged either way.
        slide = (Slide) getIntent().getSerializableExtra("data");

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), OrderPayActivity.class);
                i.putExtra("data", slide);
                startActivity(i);
                finish();
            }
        });
    }
}
