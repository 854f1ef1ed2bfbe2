/*
 * Sizes a share image inside its wrapper view so it fills the screen without changing its aspect
 * ratio. Bounds that are wider than tall, or square, get side padding and a computed height.
 * Taller bounds get top and bottom padding and a computed width.
 */
package app.media3;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.AppUtil;

public class ImageLayoutHelper {

	/**
	 * @param parent  视频分享image 的包裹view
	 * @param imageView  视频分享image
	 * @param bounder 视频分享image 边界信息
     */
    public static void fitImageLayout(Context context, View parent, View imageView, Rect bounder) {
        // The default overhead is 84 + 52 = 136 dp, which is only used in the portrait branch.
        fitImageLayoutWithOffset(context, parent, imageView, bounder, 84 + 52);
    }


    public static void fitImageLayoutWithOffset(Context context, View parent, View imageView, Rect bounder, int offset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        // A square bound counts as landscape. For example, with a 1080 px screen, if dp2px(50)
        // returns 150, then 1000x500 bounds give a height of 930 * 500 / 1000 = 465.
        if (bounder.width() >= bounder.height()) {

            // 横向适屏，留出边距
            float mid_line_margin = 25;

            // 设置边距
            parent.setPadding(AppUtil.dp2px(mid_line_margin), 0, AppUtil.dp2px(mid_line_margin), 0);

            // 设置高度
            params.height = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(mid_line_margin * 2)) * bounder.height() * 1.0f / bounder.width());
        } else {

            // 纵向适屏

            // 设置上下边距
            parent.setPadding(0, AppUtil.dp2px(20.0f), 0, AppUtil.dp2px(20.0f));

            // 设置宽度
            int over_head = offset;
            // The usable height is the screen height minus the offset, the status bar and the 40
            // dp of padding set above, scaled by width/height.
            params.width = (int) ((MyApplication.getScreenRect().height() - AppUtil.dp2px(over_head) - MyApplication.getStatusBarHeight(context) - AppUtil.dp2px(40.0f)) * bounder.width() * 1.0f / bounder.height());

        }
        imageView.setLayoutParams(params);
    }
}
