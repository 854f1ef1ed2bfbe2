/*
 * Shows a one-time guide overlay on the activity. Two image strips cover the screen above and
 * below a square highlight, and a description image sits just above that square. The constructor
 * reads the stored flag, and showGuide builds the overlay only while the flag is true.
 * dismissGuide clears both the field and the preference before hiding the overlay, so the guide
 * does not return. The activity layout must contain every id looked up here.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.HelpBean;
import cn.galvivo.util.MyPreference;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HelpGuide {

    public Activity activity;
    public DisplayMetrics metrics;
    /**
     * True while the guide is still due to be shown. It is copied from the stored flag and set to
     * false by dismissGuide.
     */
    public boolean guideShown = false;

    public HelpGuide(Activity activity) {
        this.activity = activity;
        guideShown = MyPreference.INSTANCE.getNeedHelp3();
    }

    public void showGuide() {
        if (guideShown) {
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            View createView = activity.findViewById(R.id.iv_create_dynamic);
            // Read from the laid-out view, so it is 0 if showGuide runs before layout.
            int height = createView.getHeight();
            // 70dp converted to pixels and truncated. For example, a density of 3.0 gives 210.
            int descHeight = Float.valueOf(metrics.density * 70.0F).intValue();
            int statusBarHeight = MyApplication.getStatusBarHeight(activity);
            // Half of the vertical space left after the button, the description band, the status
            // bar and a square as wide as the screen. For example, a height of 2000, a button of
            // 150, a band of 210, a status bar of 75 and a width of 1080 give
            // (2000-150-210-75-1080)/2 = 242.
            int mask = (screenHeight - height - descHeight - statusBarHeight - screenWidth) / 2;

            // The bean holds the highlight's geometry. showHighlight later reads its y and height
            // to size the mask strips.
            HelpBean bean = new HelpBean(mask + height, mask + height, screenWidth, screenWidth);
            bean.setDescription(R.drawable.help_main_3);
            // The bitmap is decoded only so that its size can be used for positioning.
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), bean.getDescription());

            // Centres the description horizontally and places its bottom edge at mask + height.
            bean.setDx((screenWidth - bmp.getWidth()) / 2);
            bean.setDy(mask + height - bmp.getHeight());
            showHighlight(bean);
        }
    }

    public void dismissGuide() {
        // The guard means repeated calls neither write the preference again nor look up the mask
        // again.
        if (guideShown) {
            guideShown = false;
            MyPreference.INSTANCE.setNeedHelp3(false);
            hideMask();
        }
    }

    public final void hideMask() {
        View mask = activity.findViewById(R.id.helpFrameMain);
        mask.setVisibility(View.INVISIBLE);
    }

    /**
     * Relies on the metrics filled in by showGuide, so it must not be called before showGuide.
     */
    public final void showHighlight(HelpBean bean) {
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        AbsoluteLayout mask = (AbsoluteLayout) activity.findViewById(R.id.helpFrameMain);
        ImageView top = (ImageView) activity.findViewById(R.id.helpImageTop);
        ImageView bottom = (ImageView) activity.findViewById(R.id.helpImageBottom);
        ImageView desc = (ImageView) activity.findViewById(R.id.helpImageDesc);
        desc.setImageResource(bean.getDescription());

        AbsoluteLayout.LayoutParams lpDesc =
                (AbsoluteLayout.LayoutParams) desc.getLayoutParams();
        lpDesc.x = bean.getDx();
        lpDesc.y = bean.getDy();
        desc.setLayoutParams(lpDesc);

        mask.setVisibility(View.VISIBLE);

        // These listeners only report to analytics. Setting them makes the strips clickable, so
        // taps on the mask are consumed and do not reach the views underneath.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The top strip spans the full width from 0 down to the highlight's y.
        AbsoluteLayout.LayoutParams lp =
                new AbsoluteLayout.LayoutParams(screenWidth, bean.getY(), 0, 0);
        top.setLayoutParams(lp);

        // The bottom strip starts at y plus height and fills the rest of the screen. For example,
        // a screen height of 2000, a y of 400 and a height of 1080 give a 520-pixel strip starting
        // at 1480.
        AbsoluteLayout.LayoutParams lp2 =
                new AbsoluteLayout.LayoutParams(screenWidth, screenHeight - bean.getY() - bean.getHeight(), 0, bean.getY() + bean.getHeight());
        bottom.setLayoutParams(lp2);

    }

}
