/*
 * View callbacks that show an honor dialog bean or a plain message.
 */
package ads;

import app.base.mvp.BaseView;

import cn.galvivo.bean.HonorDialogBean;

public interface HonorDialogView extends BaseView {
    void showHonorDialog(HonorDialogBean bean);
    void showHonorMessage(String message);
}
