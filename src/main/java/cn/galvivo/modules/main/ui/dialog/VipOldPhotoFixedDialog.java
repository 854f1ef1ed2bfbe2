package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.galvivo.bean.FixPayBean;

/**
 * The repair-count popup for a VIP user (pop_info.vip_status other than 0): the same popup as
 * OldPhotoFixedDialog, with the server's texts and routes.
 */
public class VipOldPhotoFixedDialog extends OldPhotoFixedDialog {

    public VipOldPhotoFixedDialog(@NonNull Context context, @NonNull FixPayBean payBean) {
        super(context, payBean);
    }

    @Override
    public String getTitle() {
        return "会员修复次数已用光";
    }
}
