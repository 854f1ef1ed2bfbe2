package sharecontract;

import cn.galvivo.module_share.CommonShareResponse;
import cn.galvivo.module_share.bean.ShareObject;

/**
 * What CommonSharePresenter asks of the screen that shows the share sheet.
 */
public interface BaseShareView {
    void showSuccessView(CommonShareResponse data);

    void showErrorView();

    void showLoadingDialog(String msg);

    void dismissLoadingDialog();

    void showCustomDialog(ShareObject shareObject);

    void showDownloadPic(String picPath);

    void dismiss();
}
