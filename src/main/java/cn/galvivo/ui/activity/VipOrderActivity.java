/*
 * Shows the order page for one VIP commodity and takes the user through paying for it. onCreate
 * reads the commodity id and an optional recipient from the intent, and loadCommodity then fetches
 * the commodity in the background to fill in the name, price, period and tag list. onClick records
 * the chosen payment method in payType and, when the done button is pressed, hands the order to
 * the WeChat, Alipay or other-payer handler. Alipay reports back through a callback, while a
 * WeChat result arrives through the shared PayCache.wxPayResult field that onResume reads. Both
 * paths go to checkPayment, which asks the server to verify the trade and ends in onPaySuccess or
 * a failure toast.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.TagAdapter;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.bean.Commodity;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.cache.PayCache;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.consts.Settings;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.OthersPayHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

public class VipOrderActivity extends BaseActivity implements View.OnClickListener {

    /** Opens the order page for the VIP commodity goodId (the VIP center's buy_vip), opened from place. */
    public static void showActivity(Context context, String place, int goodId) {
        // These two extras are the keys onCreate reads back: "good_id" becomes goodId and "place"
        // is passed on to every pay handler.
        Intent intent = new Intent(context, VipOrderActivity.class);
        intent.putExtra("good_id", goodId);
        intent.putExtra("place", place);
        context.startActivity(intent);
    }

    /** As above for a price the VIP center's user picked: goodId (its good_id) is the commodity ordered. */
    public static void showActivity(Context context, String place, int buyVip, String goodId, String from) {
        // Integer.parseInt throws NumberFormatException when goodId is not a decimal integer
        // string, so callers must pass a numeric id.
        showActivity(context, place, Integer.parseInt(goodId));
    }


    /**
     * Commodity id from the "good_id" extra, or -1 when the extra is absent.
     */
    private Integer goodId;
    /**
     * Stays null until loadCommodity returns a commodity; onClick, checkPayment and onPaySuccess
     * all read its id or name.
     */
    private Commodity commodity;
    /**
     * Null when the signed-in user is buying for themselves. Otherwise it holds the id of the user
     * the VIP is bought for; it is passed to each pay handler and selects the thank-you message.
     */
    private Integer userId;
    private String place;
    private AlipayHelper alipayHelper;
    private WechatPayHelper wechatPayHelper;
    private User user;
    private TextView doneButton;
    private TextView payInfoText, vipTimeText, vipPriceText;
    private ImageView wxImage, zfbImage, othersPayImage;
    private View othersPayBox;
    /**
     * 0 means WeChat, 1 Alipay and 2 the other-payer route. The default 0 matches wxImage being
     * preselected in onCreate.
     */
    private int payType;
    private String userName;
    /**
     * Set from the "add_fee" extra. In onPaySuccess it selects the add-fee congratulation, but
     * only when userId is null.
     */
    private boolean addFee;
    private TagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order);

        //统计
        ColorvEvent.onEvent(100500, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.order_page.ordinal());
        // Each counter gets the size of its stage enum and the ordinal of order_page. The same
        // nine counters are fed commit_order in onClick and buy_success in onPaySuccess.
        ColorvEvent.onEvent(101500, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.order_page.ordinal());
        ColorvEvent.onEvent(100700, ColorvEvent.EVENT_SER_BUY_VIP_1.values().length, ColorvEvent.EVENT_SER_BUY_VIP_1.order_page.ordinal());
        ColorvEvent.onEvent(100800, ColorvEvent.EVENT_SER_BUY_VIP_2.values().length, ColorvEvent.EVENT_SER_BUY_VIP_2.order_page.ordinal());
        ColorvEvent.onEvent(100900, ColorvEvent.EVENT_SER_BUY_VIP_3.values().length, ColorvEvent.EVENT_SER_BUY_VIP_3.order_page.ordinal());
        ColorvEvent.onEvent(101000, ColorvEvent.EVENT_SER_BUY_VIP_4.values().length, ColorvEvent.EVENT_SER_BUY_VIP_4.order_page.ordinal());
        ColorvEvent.onEvent(101100, ColorvEvent.EVENT_SER_BUY_VIP_5.values().length, ColorvEvent.EVENT_SER_BUY_VIP_5.order_page.ordinal());
        ColorvEvent.onEvent(101200, ColorvEvent.EVENT_SER_BUY_VIP_6.values().length, ColorvEvent.EVENT_SER_BUY_VIP_6.order_page.ordinal());
        ColorvEvent.onEvent(101300, ColorvEvent.EVENT_SER_BUY_VIP_7.values().length, ColorvEvent.EVENT_SER_BUY_VIP_7.order_page.ordinal());

        goodId = getIntent().getIntExtra("good_id", -1);
        if (goodId == -1) {
            finish();
        }
        addFee = getIntent().getBooleanExtra("add_fee", false);
        userName = getIntent().getStringExtra("userName");
        // A missing "userId" extra reads as -1. In that case userName is also cleared, so the rest
        // of the activity treats the order as the signed-in user's own even if a name was
        // supplied.
        userId = getIntent().getIntExtra("userId", -1);
        if (userId == -1) {
            userId = null;
            userName = null;
        }
        place = getIntent().getStringExtra("place");
        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        TextView vipCount = (TextView) findViewById(R.id.vip_count);

        user = ApiHandler.getCurrentUser();
        // Shows the recipient's name when buying for someone else, and otherwise the current
        // user's name.
        if (null != userName) {
            vipCount.setText(userName);
        } else {
            vipCount.setText(user.getName());
        }

        payInfoText = (TextView) findViewById(R.id.pay_info);
        vipTimeText = (TextView) findViewById(R.id.vip_time);
        vipPriceText = (TextView) findViewById(R.id.vip_price);

        wxImage = (ImageView) findViewById(R.id.wx);
        // Preselecting WeChat keeps the icons in agreement with payType's initial value of 0.
        wxImage.setSelected(true);
        zfbImage = (ImageView) findViewById(R.id.zfb);
        othersPayImage = (ImageView) findViewById(R.id.others_pay);
        wxImage.setOnClickListener(this);
        zfbImage.setOnClickListener(this);
        othersPayImage.setOnClickListener(this);

        othersPayBox = findViewById(R.id.others_pay_box);

        // The other-payer row is shown only when Settings enables it.
        othersPayBox.setVisibility(Settings.getInstance().isOthersPayEnabled() ? View.VISIBLE : View.GONE);

        ListView listView = (ListView) findViewById(R.id.list_view);
        tagAdapter = new TagAdapter(this);
        listView.setAdapter(tagAdapter);

        // Runs last because its onPostExecute writes into the text views and tagAdapter set up
        // above.
        loadCommodity();
    }

    private void loadCommodity() {
        // CommodityHandler.getCommodity runs in doInBackground, off the main thread; onPostExecute
        // then applies the result on the main thread, where touching views is allowed.
        new AsyncTask<String, Integer, Commodity>() {

            protected Commodity doInBackground(String... params) {
                return fetchCommodity(params);
            }

            protected void onPostExecute(Commodity result) {
                showCommodity(result);
            }

            protected Commodity fetchCommodity(String... params) {
                // A null userId asks for the commodity as seen by the signed-in user.
                Commodity commodity = CommodityHandler.getCommodity(goodId, userId);
                return commodity;
            }

            protected void showCommodity(Commodity commodity) {
                // A null result leaves the views blank and commodity null, so pressing done then
                // shows the get_order_err toast instead of starting a payment.
                if (commodity != null) {
                    VipOrderActivity.this.commodity = commodity;
                    payInfoText.setText(VipOrderActivity.this.commodity.getName());
                    // The price text is the payPrice's toString followed by the currency string;
                    // for example, a price of 30 shows as "30" plus the yuan text.
                    vipPriceText.setText(VipOrderActivity.this.commodity.getPayPrice().toString() +
                            MyApplication.getResString(R.string.yuan));
                    // The period is shown as start time, a hyphen, then end time.
                    vipTimeText.setText(VipOrderActivity.this.commodity.getStartTime() + "-" +
                            VipOrderActivity.this.commodity.getEndTime());
                    tagAdapter.setTags(VipOrderActivity.this.commodity.getTags());
                }
            }

        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Each branch selects exactly one icon and sets payType to match, so the highlighted icon
        // always reflects the method the done button will use.
        if (v == wxImage) {
            wxImage.setSelected(true);
            zfbImage.setSelected(false);
            othersPayImage.setSelected(false);
            payType = 0;
        } else if (v == zfbImage) {
            zfbImage.setSelected(true);
            wxImage.setSelected(false);
            othersPayImage.setSelected(false);
            payType = 1;
        } else if (v == othersPayImage) {
            zfbImage.setSelected(false);
            wxImage.setSelected(false);
            othersPayImage.setSelected(true);
            payType = 2;
        } else if (v == doneButton) {

            //统计
            ColorvEvent.onEvent(100500, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.commit_order.ordinal());
            ColorvEvent.onEvent(101500, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.commit_order.ordinal());
            ColorvEvent.onEvent(100700, ColorvEvent.EVENT_SER_BUY_VIP_1.values().length, ColorvEvent.EVENT_SER_BUY_VIP_1.commit_order.ordinal());
            ColorvEvent.onEvent(100800, ColorvEvent.EVENT_SER_BUY_VIP_2.values().length, ColorvEvent.EVENT_SER_BUY_VIP_2.commit_order.ordinal());
            ColorvEvent.onEvent(100900, ColorvEvent.EVENT_SER_BUY_VIP_3.values().length, ColorvEvent.EVENT_SER_BUY_VIP_3.commit_order.ordinal());
            ColorvEvent.onEvent(101000, ColorvEvent.EVENT_SER_BUY_VIP_4.values().length, ColorvEvent.EVENT_SER_BUY_VIP_4.commit_order.ordinal());
            ColorvEvent.onEvent(101100, ColorvEvent.EVENT_SER_BUY_VIP_5.values().length, ColorvEvent.EVENT_SER_BUY_VIP_5.commit_order.ordinal());
            ColorvEvent.onEvent(101200, ColorvEvent.EVENT_SER_BUY_VIP_6.values().length, ColorvEvent.EVENT_SER_BUY_VIP_6.commit_order.ordinal());
            ColorvEvent.onEvent(101300, ColorvEvent.EVENT_SER_BUY_VIP_7.values().length, ColorvEvent.EVENT_SER_BUY_VIP_7.commit_order.ordinal());

            // This guard keeps a tap made before loading finishes, or after loading failed, from
            // dereferencing a null commodity.
            if (commodity != null) {
                if (payType == 0) {
                    payByWechat();
                } else if (payType == 1) {
                    payByAlipay();
                }else if(payType == 2) {
                    // The other-payer route goes through OthersPayHandler, and this activity runs
                    // no checkPayment for it.
                    new OthersPayHandler(this).pay(commodity.getId(), place, userId);
                }
            } else {
                ToastUtil.show(this, MyApplication.getResString(R.string.get_order_err ));
            }
        }
    }

    private void payByAlipay() {
        StatService.onEvent(this, "pay_zfb", "");
        // The helper is kept in a field because checkPayment later reads its trade number.
        if (alipayHelper == null)
            alipayHelper = new AlipayHelper(VipOrderActivity.this);
        alipayHelper.pay(commodity.getId(), place, userId, new ActionCallback() {
            @Override
            public void onResult(Object... params) {
                // Only a "success" result leads to server verification, which is tagged "zfb".
                if (params[0] != null) {
                    String result = (String) params[0];
                    if (result.equals("success")) {
                        checkPayment("zfb");
                    } else if (result.equals("fail")) {
                    }
                }
            }
        });
    }

    private void checkPayment(String orderName) {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + commodity.getId());
        // The progress dialog is shown in onPreExecute on the main thread, verification runs in
        // the background, and handleResult dismisses the dialog before reporting.
        new AsyncTask<String, Integer, Boolean>() {
            private Dialog progressDialog;
            boolean paid;

            protected Boolean doInBackground(String... orderName) {
                return verifyPayment(orderName);
            }

            ;

            protected void onPostExecute(Boolean success) {
                handleResult(success);
            }

            ;

            protected void onPreExecute() {
                progressDialog = AppUtil.getProgressDialog(VipOrderActivity.this, getString(R.string.handle));
                AppUtil.safeShow(progressDialog);
            }

            protected Boolean verifyPayment(String... orderName) {
                // payType selects whose trade number is sent: 0 uses wechatPayHelper and any other
                // value uses alipayHelper. The current user object is passed only when userId is
                // null, that is, when buying for oneself.
                if (payType == 0) {
                    paid = CommodityHandler.verifyOrder(orderName[0], wechatPayHelper.getTradeNo(), commodity.getId(), userId == null ? user : null);
                } else {
                    paid = CommodityHandler.verifyOrder(orderName[0], alipayHelper.getTradeNo(), commodity.getId(), userId == null ? user : null);
                }
                return paid;
            }

            protected void handleResult(Boolean handled) {
                // The dialog is dismissed first so that it never stays over the failure toast or
                // the success dialog.
                AppUtil.safeDismiss(progressDialog);
                System.out.println("*****************************************************" + handled);
                if (handled) {
                    onPaySuccess();
                } else
                    Toast.makeText(VipOrderActivity.this, MyApplication.getResString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
            }

        }.execute(orderName);
    }

    private void onPaySuccess() {
        // Marks the login state as changed once the purchase is verified.
        MyPreference.INSTANCE.setLoginStateChange(true);
        //统计
        ColorvEvent.onEvent(100500, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.buy_success.ordinal());
        ColorvEvent.onEvent(101500, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_2.buy_success.ordinal());
        ColorvEvent.onEvent(100700, ColorvEvent.EVENT_SER_BUY_VIP_1.values().length, ColorvEvent.EVENT_SER_BUY_VIP_1.buy_success.ordinal());
        ColorvEvent.onEvent(100800, ColorvEvent.EVENT_SER_BUY_VIP_2.values().length, ColorvEvent.EVENT_SER_BUY_VIP_2.buy_success.ordinal());
        ColorvEvent.onEvent(100900, ColorvEvent.EVENT_SER_BUY_VIP_3.values().length, ColorvEvent.EVENT_SER_BUY_VIP_3.buy_success.ordinal());
        ColorvEvent.onEvent(101000, ColorvEvent.EVENT_SER_BUY_VIP_4.values().length, ColorvEvent.EVENT_SER_BUY_VIP_4.buy_success.ordinal());
        ColorvEvent.onEvent(101100, ColorvEvent.EVENT_SER_BUY_VIP_5.values().length, ColorvEvent.EVENT_SER_BUY_VIP_5.buy_success.ordinal());
        ColorvEvent.onEvent(101200, ColorvEvent.EVENT_SER_BUY_VIP_6.values().length, ColorvEvent.EVENT_SER_BUY_VIP_6.buy_success.ordinal());
        ColorvEvent.onEvent(101300, ColorvEvent.EVENT_SER_BUY_VIP_7.values().length, ColorvEvent.EVENT_SER_BUY_VIP_7.buy_success.ordinal());

        // Resets the stored load time of the "user_count" cache item to 0.
        CacheUtils.INS.setItemLoadTime(0L, "user_count");
        // Setting RESULT_OK here lets a caller that started this activity for a result see the
        // purchase, and the activity finishes when the dialog below is dismissed.
        setResult(RESULT_OK);
        CommonDialog dialog = new CommonDialog(this);

        String msg = null;
        // The message is chosen in order: buying for another user, then the add-fee case, then a
        // plain purchase. For example, with userId set and userName "Amy", {name} becomes "Amy"
        // even when addFee is true.
        if(userId != null) {
            msg = MyApplication.getResString(R.string.thanks_for_buy_vip).replace("{name}", userName);
        } else if (addFee) {
            msg = MyApplication.getResString(R.string.congratulate_add_fee_vip);
        } else {
            msg = MyApplication.getResString(R.string.congratulate_become_vip);
        }

        // {vip} is replaced in whichever message was chosen, using the commodity name.
        msg = msg.replace("{vip}", commodity.getName());
        dialog.setMessage(msg);
        dialog.show();
        // Closing the success dialog in any way ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });
    }

    private void payByWechat() {
        StatService.onEvent(this, "pay_wx", "");
        // The helper is kept in a field because checkPayment later reads its trade number.
        if (wechatPayHelper == null)
            wechatPayHelper = new WechatPayHelper(VipOrderActivity.this);
        // No callback is passed here; the WeChat outcome is picked up from PayCache in onResume.
        wechatPayHelper.pay(commodity.getId(), place, userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a WeChat payment result is left here when returning from the WeChat app
        if (PayCache.wxPayResult != null) {
            // A value of 1 triggers server verification tagged "wx"; any other non-null value
            // shows the failure toast.
            if (PayCache.wxPayResult == 1) {
                checkPayment("wx");
            } else {
                ToastUtil.show(this, getString(R.string.pay_fail));
            }
        }
        // Cleared on every resume so that one WeChat result is handled only once and is not
        // rechecked when the activity comes back later.
        PayCache.wxPayResult = null;
    }

}
