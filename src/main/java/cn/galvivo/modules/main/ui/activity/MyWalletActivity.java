package cn.galvivo.modules.main.ui.activity;

import android.content.Context;

/**
 * The way to "my wallet" (我的钱包) from the live room's diamond dialog, whose diamonds go there.
 * No screen of its own is held by any file: the wallet is the diamond page, DiamondGoodsActivity
 * (the user's diamonds and the goods to recharge them), opened for the place "my_wallet".
 */
public class MyWalletActivity {

    /** Opens the diamond page (the name keeps its callers' spelling). */
    public static void showActvity(Context context) {
        DiamondGoodsActivity.showActivity(context, "my_wallet");
    }
}
