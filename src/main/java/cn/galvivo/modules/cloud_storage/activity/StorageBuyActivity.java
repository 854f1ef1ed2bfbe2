/*
 * onCreate inflates the layout, binds the views and installs an empty GoodsAdapter, then calls
 * loadGoods. The request's callback fills the page through showInfo, or shows a toast if it fails.
 * showInfo rebuilds the owned-space rows and replaces the adapter's list on every call, so it can
 * run again safely. Clicks reach onViewClicked, and onDestroy releases the view bindings.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

import api.ApiClient;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageBuyInfo;
import cn.galvivo.modules.cloud_storage.activity.view.StorageItemView;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Buying cloud storage space: the space the user owns (each part with its validity), the goods on
 * sale and the super VIP button. The VIP button opens the VIP center. A goods' button opens its
 * order page (StorageOrderActivity, with the goods' id).
 */
public class StorageBuyActivity extends BaseActivity {

    /**
     * These stay null until ButterKnife.bind fills them in onCreate.
     */
    public TextView mStorageOwnTv;
    public RecyclerView mBuyStorageRlv;
    public LinearLayout mCurrentStorageInfoListLL;
    public ImageView mBuyHintIv;
    public ImageView mVipBtnIv;
    public TopBar mTopBar;
    private Unbinder unbinder;
    private GoodsAdapter goodsAdapter;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, StorageBuyActivity.class);
        // Starting an Activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_buy);
        // The bind must come before the RecyclerView is used below, or mBuyStorageRlv is still
        // null.
        unbinder = ButterKnife.bind(this);
        mBuyStorageRlv.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new GoodsAdapter();
        mBuyStorageRlv.setAdapter(goodsAdapter);
        // The request is asynchronous, so the list stays empty until its callback runs.
        loadGoods();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding releases the views and listeners the binding set.
        unbinder.unbind();
    }

    public void loadGoods() {
        ApiClient.getInstance().getApiService().getCloudGoodsInfo().enqueue(new Callback<BaseResponse<StorageBuyInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<StorageBuyInfo>> call, Response<BaseResponse<StorageBuyInfo>> response) {
                // The page is filled only when the body exists, state is 200 and data is present.
                // Anything else, such as an HTTP error with no body, shows the "request failed,
                // try again later" toast.
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    showInfo(response.body().data);
                } else {
                    ToastUtil.showShortToast("请求失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<StorageBuyInfo>> call, Throwable t) {
                // A network failure shows the same toast, and nothing retries the request.
                ToastUtil.showShortToast("请求失败，请稍后再试");
            }
        });
    }

    public void showInfo(StorageBuyInfo info) {
        mStorageOwnTv.setText(info.current_space);
        // Clearing the rows first makes a second call replace them rather than append: two spaces
        // followed by one leaves a single row.
        mCurrentStorageInfoListLL.removeAllViews();
        // A null detail list leaves the owned-space section empty.
        if (info.current_space_detail != null) {
            for (StorageBuyInfo.SpaceInfo space : info.current_space_detail) {
                StorageItemView item = new StorageItemView(this);
                item.setData(space);
                mCurrentStorageInfoListLL.addView(item);
            }
        }
        // A null goods list becomes an empty one, so the adapter clears instead of receiving null.
        goodsAdapter.setList(info.goods == null ? new ArrayList<>() : info.goods);
    }

    public void onViewClicked(View view) {
        // Only vip_btn_iv is handled; any other view passed in does nothing.
        if (view.getId() == R.id.vip_btn_iv) {
            startActivity(new Intent(this, NewVipCenterActivity.class));
        }
    }

    /** The goods on sale: name, price, and the button by its type (buy, upgrade or renew). */
    private static class GoodsAdapter extends BaseQuickAdapter<StorageBuyInfo.Good, BaseViewHolder> {
        GoodsAdapter() {
            super(R.layout.item_storage_good);
        }

        @Override
        protected void convert(BaseViewHolder holder, StorageBuyInfo.Good good) {
            holder.setText(R.id.tv_good_name, good.name);
            // The price is shown exactly as sent, prefixed with the yuan sign.
            holder.setText(R.id.tv_good_price, "¥" + good.price);
            // The recommend tag is hidden for goods that are not recommended.
            holder.setGone(R.id.tv_good_recommend, !good.is_recommend);
            String button;
            // BUTTON_TYPE_UPDATE shows "upgrade" and BUTTON_TYPE_RESUME shows "renew"; any other
            // value, including an unknown one, shows "buy".
            if (good.buy_button_type == StorageBuyInfo.BUTTON_TYPE_UPDATE) {
                button = "升级";
            } else if (good.buy_button_type == StorageBuyInfo.BUTTON_TYPE_RESUME) {
                button = "续费";
            } else {
                button = "购买";
            }
            holder.setText(R.id.tv_good_buy, button);
            // Holders are reused, so the listener is set again on every bind and captures this
            // bind's good; a recycled row therefore opens the right goods' id.
            holder.getView(R.id.tv_good_buy).setOnClickListener(v -> {
                Intent order = new Intent(v.getContext(), StorageOrderActivity.class);
                // StorageOrderActivity gets the goods' id under the key "id".
                order.putExtra("id", good.id);
                v.getContext().startActivity(order);
            });
        }
    }
}
