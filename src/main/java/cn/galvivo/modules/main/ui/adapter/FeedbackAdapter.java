/*
 * Renders feedback category chips. Each bean's selected flag chooses white text on the selected
 * background, or black26 text on the corner background. Taps on the text view are registered as
 * child clicks, and the adapter itself never changes isSelected, so the caller must update the
 * beans and rebind.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.galvivo.modules.im.model.bean.FeedbackCategory.FeedbackCategoryBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.List;

public class FeedbackAdapter extends BaseQuickAdapter<FeedbackCategoryBean,BaseViewHolder>{


    public FeedbackAdapter(@Nullable List<FeedbackCategoryBean> data) {
        super(R.layout.item_feedback_category, data);
        addChildClickViewIds(R.id.tv);
    }

    @Override
    public void convert(BaseViewHolder holder, FeedbackCategoryBean feedbackCategoryBean) {
        TextView tv = holder.getView(R.id.tv);
        tv.setText(feedbackCategoryBean.getValue());
        if (feedbackCategoryBean.isSelected()){
            tv.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.white));
            tv.setBackgroundResource(R.drawable.bg_custom_button_selected);
        }else {
            tv.setTextColor(ContextCompat.getColor(getContext().getApplicationContext(), R.color.black26));
            tv.setBackgroundResource(R.drawable.bg_custom_button_corner);
        }
    }
}
