/*
 * Binds each share action into a grid cell showing its icon, loaded from icon_url with no
 * placeholder resource, and its title. Every cell's content is widened to a quarter of the screen
 * width less 16dp.
 */
package cn.galvivo.module_share;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.util2.DisplayUtils;
import app.util2.ImageLoader;

public class CommonShareActionAdapter extends BaseQuickAdapter<CommonShareResponse.CommonShareAction, BaseViewHolder> {

    public CommonShareActionAdapter() {
        super(R.layout.item_share_common);
    }

    @Override
    public void convert(BaseViewHolder helper, CommonShareResponse.CommonShareAction item) {
        ImageView iv = helper.getView(R.id.share_logo);
        LinearLayout ll = helper.getView(R.id.ll_content);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        // Four cells across. At 1080px wide and density 3, 16dp is 48px, giving (1080-48)/4 =
        // 258px per cell.
        layoutParams.width = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(16F)) / 4;
        ll.setLayoutParams(layoutParams);
        ImageLoader.loadImageWithDefaults(getContext(), item.icon_url, 0, iv);
        helper.setText(R.id.share_name, item.title);
    }
}
