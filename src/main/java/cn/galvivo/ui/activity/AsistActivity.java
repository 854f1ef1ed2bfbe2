/*
 * Sizes the nine detail views so each one is the screen width minus a margin, with a height kept
 * in a fixed proportion to that width.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class AsistActivity extends BaseActivity {
    private List<View> detailViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asist);

        detailViews.add(findViewById(R.id.asist_detail1));
        detailViews.add(findViewById(R.id.asist_detail2));
        detailViews.add(findViewById(R.id.asist_detail3));
        detailViews.add(findViewById(R.id.asist_detail4));
        detailViews.add(findViewById(R.id.asist_detail5));
        detailViews.add(findViewById(R.id.asist_detail6));
        detailViews.add(findViewById(R.id.asist_detail7));
        detailViews.add(findViewById(R.id.asist_detail8));
        detailViews.add(findViewById(R.id.asist_detail9));

        // The margin is 10 dp converted to pixels, so a 1080-pixel-wide screen at density 1.0
        // gives a width of 1080 - 10 = 1070.
        int width = MyApplication.getScreenRect().width() - Float.valueOf(10 * MyApplication.getDensity()).intValue();
        // Integer arithmetic keeps a 702:675 width-to-height ratio, so a width of 1070 gives 1070
        // * 675 / 702 = 1028 after truncation.
        int height = width * 675 / 702;
        for (View v : detailViews) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
        }
    }
}
