/*
 * Shows an order page for a cloud storage good and starts its payment. onCreate binds the views
 * and reads the good id from the intent extra "id". If that id is not empty, loadData fetches the
 * good and either fills the page or shows the blank view with a message. The pay button calls
 * startPay, which branches on selectedPayIndex. Index 0 and 1 go through payPresenter, and index 2
 * goes through requestOrder. PayHelper reports back through the PayCallback methods further down,
 * and waitingPayReturn links startPay to onResume.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.CreateOrderResponse;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageGoodInfo;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ValidationUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import app.config.WebUrls;

import app.business.PayHelper;

import api.ApiClient;

import app.richtext.RichTextHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StorageOrderActivity extends BaseActivity implements PayHelper.PayCallback{

    public TopBar topBar;
    public ImageView wxIcon;
    public ImageView zfbIcon;
    public RelativeLayout payButton;
    /**
     * Kept in the same order as the selectedPayIndex values, so position 0 is wxIcon and position
     * 1 is zfbIcon. setSelect relies on this order.
     */
    public List<ImageView> payIcons;
    public LinearLayout wxLayout;
    public LinearLayout zfbLayout;
    public TextView protocolText;
    public PayHelper payPresenter;
    /**
     * Set only through setSelect. startPay reads it to choose 0 for wx, 1 for zfb or 2 for
     * requestOrder, and onGetOrderFinish reads it to build the "way" extra.
     */
    public int selectedPayIndex;
    public TextView priceText;
    public TextView payPriceText;
    public TextView helpText;  //帮助文字
    public TextView discountText;    //优惠文字
    public TextView titleText; //商品标题
    public TextView userNameText;  //用户名
    public TextView goodsNameText; //商品名称
    public TextView timeText;  //商品有效期
    public CustomProgressDialog progressDialog;
    public BlankView blankView;    //空白页
    public LinearLayout contentLayout; //内容页面

    /**
     * Stays null until loadData gets a state of 200, so any code that reads it before then must
     * check for null, as the help click does.
     */
    public StorageGoodInfo goodInfo;
    /**
     * Read from the intent extra "id" and passed to every pay or order request as the good
     * identifier.
     */
    public String storageId;

    public String loadingMessage = "正在准备支付";
    public String moduleName = "cloud_storage";


    /**
     * Set by startPay and cleared by the next onResume, which also dismisses the progress dialog
     * at that point.
     */
    public boolean waitingPayReturn = false;   // 是否正在等待支付结果

    /**
     * Also reached from the retry dialogs, so a retry uses whatever method is selected at that
     * moment. Any index other than 0, 1 or 2 still logs the event and sets the flag, but starts
     * nothing.
     */
    public final void startPay(){
        StatUtil.onEvent(51802014);
        waitingPayReturn = true;

        if(selectedPayIndex == 0) {
            payPresenter.payByWx(storageId,moduleName,null,false,null);
        } else if(selectedPayIndex == 1) {
            payPresenter.payByAlipay(storageId,moduleName,null,false,null,null);
        } else if(selectedPayIndex == 2) {
            requestOrder();
        }

    }

    /**
     * Expects goodInfo to be non-null, and loadData calls it only right after assigning goodInfo.
     * The price is shown with a "￥ " prefix, so a price of 30 shows as "￥ 30".
     */
    public final void showGoodInfo() {
        titleText.setText(goodInfo.title);
        userNameText.setText(goodInfo.user_name);
        timeText.setText(goodInfo.goods_time);
        goodsNameText.setText(goodInfo.goods_name);
        priceText.setText("￥ " + goodInfo.goods_price);
        payPriceText.setText(goodInfo.goods_pay_price_text);
        if(ValidationUtils.isStringNotEmpty(goodInfo.goods_discount)) {
            discountText.setText(goodInfo.goods_discount);
            discountText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the discount slot keeps its space in the layout when
            // there is no discount.
            discountText.setVisibility(View.INVISIBLE);
        }
        helpText.setText(goodInfo.help_info);
    }

    //渠道支付
    @SuppressLint("AutoDispose")
    public final void requestOrder(){
        // The dialog is created once and reused on later calls and retries.
        if(progressDialog == null) {
            progressDialog = AppUtil.getProgressDialog(this, loadingMessage);
        }
        // Hides any dialog that is already showing before show() is called again, so a retry
        // starts from a hidden dialog.
        AppUtil.safeDismiss(progressDialog);

        progressDialog.show();
        // The observable gives the URL as a String. Its disposable is added to
        // mCompositeDisposable, which ties the request to the activity's disposables.
        payPresenter.fetchUnionPayUrl(storageId,moduleName,null,null,null)
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        AppUtil.safeDismiss(progressDialog);
                        // Opens the returned URL in H5Activity, passing the same true flag that
                        // the protocol link uses.
                        H5Activity.showActivity(StorageOrderActivity.this, s, true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure a retry dialog appears. Confirm calls startPay, and cancel
                        // does nothing.
                        AppUtil.safeDismiss(progressDialog);
                        CommonDialog dialog = new CommonDialog(StorageOrderActivity.this);
                        dialog.setMessage(MyApplication.getToString(R.string.loadfail));
                        dialog.setConfirmText(MyApplication.getToString(R.string.reloading));
                        dialog.setCancelText(MyApplication.getToString(R.string.cancel));
                        dialog.show();
                        dialog.setListener(new CommonDialog.ActionListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                startPay();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                }) ;
    }


    public final void loadData() {
        // The call runs asynchronously, and each outcome either fills the page or swaps the
        // content for the blank view.
        api.ApiClient.getInstance().getApiService().getStorageGoodInfo(storageId).enqueue(new Callback<BaseResponse<StorageGoodInfo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<StorageGoodInfo>> call, Response<BaseResponse<StorageGoodInfo>> response) {
                        // A missing body shows the blank view with the fixed server error message.
                        if (response.body() == null) {
                            blankView.setVisibility(View.VISIBLE);
                            blankView.setInfo("服务端请求错误");
                            contentLayout.setVisibility(View.GONE);
                            return;
                        }
                        //success
                        if (response.body().state == 200) {
                            StorageGoodInfo storageGoodInfo = response.body().data;
                            goodInfo = storageGoodInfo;
                            showGoodInfo();
                        } else {
                            String msg = response.body().msg;
                            // An empty server message falls back to the same fixed text used when
                            // the body is missing.
                            if(TextUtils.isEmpty(msg)) msg = "服务端请求错误";
                            blankView.setVisibility(View.VISIBLE);
                            blankView.setInfo(msg);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(Call<BaseResponse<StorageGoodInfo>> call, Throwable t) {
                        blankView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                        // The network check lets the blank view tell "no connection" apart from a
                        // failed request while the network is up.
                        if(!NetworkUtil.isNetworkAvailable()) {
                            blankView.setInfo("无网络连接");
                        } else {
                            blankView.setInfo("服务器请求失败");
                        }
                    }
                }
        );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_order);

        topBar = (TopBar) findViewById(R.id.top_bar);
        userNameText = (TextView) findViewById(R.id.user_name_text);
        titleText = (TextView) findViewById(R.id.title);
        goodsNameText = (TextView) findViewById(R.id.goods_name_text);
        priceText = (TextView) findViewById(R.id.price_text);
        timeText = (TextView) findViewById(R.id.time_text);
        payPriceText = (TextView) findViewById(R.id.pay_price_text);
        blankView = (BlankView) findViewById(R.id.blank_view);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        wxIcon = (ImageView) findViewById(R.id.wx_icon);
        zfbIcon = (ImageView) findViewById(R.id.zfb_icon);
        helpText = (TextView) findViewById(R.id.help);
        discountText = (TextView) findViewById(R.id.discount);
        payButton = (RelativeLayout) findViewById(R.id.pay_btn);
        zfbLayout = (LinearLayout) findViewById(R.id.zfb_layout);
        wxLayout = (LinearLayout) findViewById(R.id.wx_layout);
        protocolText = (TextView) findViewById(R.id.protocol_text);


        // Only two icons are registered, so index 2 has no icon of its own.
        payIcons = new ArrayList<>();
        payIcons.add(wxIcon);
        payIcons.add(zfbIcon);

        // Preselects index 0 before any data arrives, so wx is the default method.
        setSelect(0);

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(51802013);
                finish();
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Briefly disables the tapped row so repeated taps are ignored while the selection
                // changes.
                RichTextHelper.disableViewTemporarily(view);
                setSelect(0);
            }
        });

        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RichTextHelper.disableViewTemporarily(view);
                setSelect(1);
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5Activity.showActivity(StorageOrderActivity.this, WebUrls.cloudAgreementUrl, true);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps are dropped here, which keeps one tap from starting two
                // payments.
                if(isFastDoubleClick()) return;
                startPay();
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help link needs the loaded good, so taps before loadData succeeds do
                // nothing.
                if (goodInfo == null) return;
                H5Activity.showActivity(StorageOrderActivity.this, goodInfo.help_url, false);
            }
        });

        // The activity is passed both as context and as the PayCallback that receives the results.
        payPresenter = new PayHelper(this, this);

        //获取商品信息
        storageId = getIntent().getStringExtra("id");

        // With a missing or empty id nothing is loaded, so the page keeps its empty texts and
        // neither the blank view nor the content is changed.
        if(ValidationUtils.isStringNotEmpty(storageId)) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // payPresenter is created in onCreate, and the null check covers a destroy that happens
        // before that point.
        if (payPresenter != null) {
            payPresenter.release();
        }
    }

    @Override
    public void onGetOrderFinish(CreateOrderResponse orderResponse, String tradeNo) {

        // The progress dialog is dismissed in every case. A null orderResponse stops here, and the
        // user stays on this page.
        AppUtil.safeDismiss(progressDialog);
        if(orderResponse != null) {
            Intent intent = new Intent(this, StorageDetailActivity.class);
            intent.putExtra("trade",tradeNo);
            // Selection 2 leaves "way" as an empty string. For example, selectedPayIndex 1 gives
            // "zfb".
            String way = "";
            if(selectedPayIndex == 0) {
                way = "wx";
            } else if(selectedPayIndex == 1) {
                way = "zfb";
            }
            intent.putExtra("way",way);
            startActivity(intent);
            // Finishing this page means Back from the detail page does not return to the order
            // screen.
            finish();
        }
    }

    @Override
    public void onPayFail(String code, String msg, String tradeNo) {
        AppUtil.safeDismiss(progressDialog);
        // code must not be null because equals is called on it. Only "confirming" and "fail" get
        // handling, and any other code just dismisses the dialog.
        if(code.equals("confirming")) {
            // For "confirming" a toast appears only when a non-empty message came with it.
            if(ValidationUtils.isStringNotEmpty(msg)) {
                ToastUtil.showShortToast(this,msg);
            }
        }else if(code.equals("fail")) {
            // The "fail" case uses the same retry dialog as requestOrder, and confirm starts the
            // whole payment again.
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(MyApplication.getToString(R.string.loadfail));
            dialog.setConfirmText(MyApplication.getToString(R.string.reloading));
            dialog.setCancelText(MyApplication.getToString(R.string.cancel));
            dialog.show();
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    startPay();
                }
            });
        }
    }

    @Override
    public void onPrePay() {
        // Any earlier dialog is dismissed before the new one is shown, so two loading dialogs are
        // never on screen together, and the field then refers to the new dialog.
        AppUtil.safeDismiss(progressDialog);
        progressDialog = AppUtil.showProgressDialog(this, loadingMessage);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume is forwarded to payPresenter, whether or not a payment is pending.
        payPresenter.onResume();
        // The flag is cleared before the dialog is dismissed, so only the first resume after
        // startPay does this.
        if(waitingPayReturn) {
            waitingPayReturn = false;
            AppUtil.safeDismiss(progressDialog);
        }
    }

    //设置支付方式
    public void setSelect(int index){
        // Each registered icon is marked selected only when its position equals index. For
        // example, setSelect(1) deselects wxIcon at i=0 and selects zfbIcon at i=1. An index with
        // no icon, such as 2, leaves every icon unselected.
        this.selectedPayIndex = index;
        for (int i = 0; i < payIcons.size(); i++) {
            ImageView view = payIcons.get(i);
            if (i == index) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }
}
