/*
 * Lists the checks shown before an account is closed. Each row shows a title and a pass or fail
 * icon, and failed checks also show their explanatory text. Both context and verifyList are public
 * fields that must be set before the RecyclerView asks for views or a count.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.bean.CloseAccountBean;

import java.util.List;

public class CloseAccountAdapter extends RecyclerView.Adapter {
    public List<CloseAccountBean.VerifyListBean> verifyList;
    public Context context;
    public class VerifyHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;

        public VerifyHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.img_);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VerifyHolder(
                LayoutInflater.from(context).inflate(R.layout.item_close_account_verify, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VerifyHolder verifyHolder = (VerifyHolder) holder;
        CloseAccountBean.VerifyListBean verifyListBean = verifyList.get(position);
        verifyHolder.titleView.setText(verifyListBean.getTitle());
        // Only status 1 counts as passed; any other value uses the failed layout.
        if (verifyListBean.getStatus() == 1) {
            // Because holders are reused, the other branch must set the content view back to
            // VISIBLE.
            verifyHolder.contentView.setVisibility(View.GONE);
            verifyHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.close_account_verify_passed));
        } else {
            verifyHolder.contentView.setText(verifyListBean.getContent());
            verifyHolder.contentView.setVisibility(View.VISIBLE);
            verifyHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.close_account_verify_failed));
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so verifyList must be assigned before the adapter is
        // attached.
        return verifyList.size();
    }
}
