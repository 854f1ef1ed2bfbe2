/*
 * Shows a confirm dialog saying a feature needs VIP, logging a stat event when it is shown,
 * cancelled or confirmed; confirming opens the VIP center with the given source tag.
 */
package vipdialog;

import android.content.Context;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.ui.dialog.CommonDialog;

public class VipDialogHelper {

    public static void showVipPrompt(final Context context, String vipFunction, String from) {
        CommonDialog d = new CommonDialog(context);
        StatUtil.onEvent(53502015);
        String msg = MyApplication.getToString(R.string.vip_dialog_msg);
        // String.replace substitutes every occurrence of {text}, not only the first.
        msg = msg.replace("{text}", vipFunction);
        d.setMessage(msg);
        d.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                StatUtil.onEvent(53502016);
            }

            @Override
            public void onConfirm() {
                StatUtil.onEvent(53502017);
                NewVipCenterActivity.showActivity(context, from);
            }
        });
        d.show();
    }
}
