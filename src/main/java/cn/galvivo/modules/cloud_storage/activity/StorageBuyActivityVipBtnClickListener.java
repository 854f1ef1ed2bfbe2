package cn.galvivo.modules.cloud_storage.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The click on StorageBuyActivity's vip_btn_iv that StorageBuyActivity_ViewBinding sets: it hands the
 * view to the page's onViewClicked.
 */
class StorageBuyActivityVipBtnClickListener extends DebouncingOnClickListener {
    private final StorageBuyActivity target;

    StorageBuyActivityVipBtnClickListener(StorageBuyActivity_ViewBinding binding, StorageBuyActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onViewClicked(view);
    }
}
