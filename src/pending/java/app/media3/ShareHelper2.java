/*
 * Fetches a share description for a paid item from the server and hands it to ShareProxy, showing
 * a progress dialog meanwhile. The AsyncTask builds the ShareObject on the background thread.
 * onPostExecute then only dismisses the dialog and shares, or shows a network-error toast when the
 * server returned nothing.
 */
package app.media3;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.bean.OthersPayBean;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

public class ShareHelper2 {
    public Activity activity;

    public ShareHelper2(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享多种多样的付费
     */
    public void shareOthersPay(final String propId, final String pack, final String role, final Integer sourceType, final String from) {
        new AsyncTask<Object, Integer, OthersPayBean>() {
            Dialog progressDialog;
            ShareProxy shareProxy;
            ShareObject shareObject;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background work starts, so the
                // dialog stays visible for the whole request.
                progressDialog = AppUtil.showProgressDialog(activity, activity.getString(R.string.sharing_others_pay));
            }

            @Override
            protected OthersPayBean doInBackground(Object... paramas) {
                OthersPayBean bean = ServerApi.getOthersPay(propId, pack, role, sourceType, from);
                if(bean != null) {
                    // An empty icon from the server is replaced by the current user's icon URL
                    // before the mini image is derived from it.
                    if(ValidationUtils.isStringEmpty(bean.getIcon())) {
                        bean.setIcon(ServerHandler.getCurrentUser().getIconUrl());
                    }
                    shareProxy = new ShareProxy(activity);
                    shareObject = new ShareObject();
                    shareObject.title = bean.getTitle();
                    shareObject.mini_path = shareProxy.getMiniPicByLogoUrl(bean.getIcon());
                    shareObject.desc = bean.getContent();
                    shareObject.url = bean.getUrl();
                    shareObject.channel = 2;
                    shareObject.share_type = "normal";
                }
                return bean;
            }

            @Override
            protected void onPostExecute(OthersPayBean othersPayBean) {
                AppUtil.safeDismiss(progressDialog);
                // shareProxy and shareObject are set only when the bean is non-null, which is
                // exactly the case that uses them.
                if(othersPayBean != null) {
                    shareProxy.shareAndReport(shareObject);
                } else {
                    ToastUtils2.showShortToast(activity, activity.getString(R.string.net_error_operate_fail));
                }
            }
        }.execute();
    }

}
