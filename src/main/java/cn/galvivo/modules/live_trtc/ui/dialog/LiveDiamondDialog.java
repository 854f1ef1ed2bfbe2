/*
 * Shows a diamond red-packet dialog with two panels side by side: an open panel, and a result
 * panel that lists who claimed what. The open panel shows either the sender card with a countdown
 * (from giftMsg) or the open result (from openResponse). onCreate inflates the layout and
 * initViews binds the views, so the bind methods and updateVisibility only work after that.
 * setOpenResponse fetches claim details, and showDetail writes them into the shared items list
 * that RedBagAdapter reads. The next and back buttons slide the panels, and a Handler loop ticks
 * every 500 ms to refresh the countdown and close the dialog when it runs out.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondDetailResponse;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondDetailResponse.DiamondOpenItem;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenRequest;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenResponse;
import cn.galvivo.modules.live_trtc.model_view.StringCallback;
import cn.galvivo.modules.main.ui.activity.MyWalletActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.TimeFormatUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveDiamondDialog extends BaseDialog implements View.OnClickListener {
    public RelativeLayout openPanel;//初始显示的view
    public RelativeLayout resultPanel;//切换后显示的view
    /**
     * The field initializer runs at construction, so 280 dp is converted to pixels once; both
     * panels move by this many pixels during a slide.
     */
    public int panelWidth = AppUtil.dp2px(280);//两个view切换时的平移距离
    public ImageView closeButton1;//关闭按钮
    public ImageView closeButton2;//关闭按钮
    public LinearLayout pendingLayout;//red_status为409006时显示
    public TextView descText;//抢到谁的福利包
    public TextView goldText;//领取钻石数
    public TextView redpackText;//红包文案
    public TextView luckyText;//手气文案
    public TextView walletLink;//跳转我的钱包
    public LinearLayout userLayout;//送红包的用户卡片
    public ImageView avatarImage;//送红包的用户头像
    public TextView titleText;//用户名称+的福利包
    public TextView subtitleText;
    public LinearLayout timerLayout;
    public TextView timerText;//结束倒计时
    public TextView nextButton1;//切换到第二个view
    public ImageView backButton;//返回第一个view
    public TextView descriptionText;//领取记录的描述内容
    public RecyclerView itemsView;//领取记录列表视图
    /**
     * startSlideAnimation sets this to true and resetPanels clears it; while it is true, onClick
     * starts no new slide.
     */
    public boolean animating;//标记两个view之间切换动画是不是在执行
    /**
     * onClick sets this before sliding, so it holds the target side; the animator reads it to pick
     * a direction and resetPanels reads it to pick the panel left visible.
     */
    public boolean isRightShown;//是否切换到第二个view
    //每500ms刷新一次倒计时，到期后关闭弹窗
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1074 is handled; bindGiftMsg, show and dismiss use the same code
            // to start and stop the loop.
            if(msg.what == 1074) {
                if (giftMsg != null) {
                    // box_ts is compared in whole seconds, so the current millisecond time is
                    // divided by 1000; e.g. box_ts 1000 at a clock of 995400 ms gives 1000 - 995 =
                    // 5 seconds left.
                    long endTimeDiff = giftMsg.box_ts - System.currentTimeMillis() / 1000;
                    // At exactly zero the text still updates and one more tick is posted; only a
                    // negative difference closes the dialog.
                    if(endTimeDiff >= 0) {
                        timerText.setText(TimeFormatUtil.formatDuration(giftMsg.box_ts - System.currentTimeMillis() / 1000));
                        // Each tick schedules the next one 500 ms later, so the loop runs until
                        // removeMessages or expiry.
                        timerHandler.sendEmptyMessageDelayed(1074, 500);
                    } else {
                        timerHandler.removeMessages(1074);
                        if (isShowing()) {
                            LiveDiamondDialog.this.dismiss();
                        }
                    }
                } else {
                    // With no giftMsg there is nothing to count down, so a tick only closes a
                    // visible dialog.
                    if (isShowing()) {
                        LiveDiamondDialog.this.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Receives a user id when the header avatar or a list-row avatar is tapped.
     */
    public StringCallback listener;
    public LiveDiamondOpenResponse openResponse;//领取红包结果
    public IMGiftMsg giftMsg;//钻石红包发送消息
    public List<DiamondOpenItem> items;//领取详情列表
    public RedBagAdapter adapter;//领取详情列表适配器
    /**
     * Passed as the first argument of getDiamondDetail; set it before setOpenResponse, which sends
     * the request at once.
     */
    public String sessionId;

    public LiveDiamondDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LiveDiamondDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sends a LiveDiamondOpenRequest carrying the code through getDiamondDetail and passes the
     * response data to showDetail. On Android, Retrofit delivers enqueue callbacks on the main
     * thread, so showDetail can touch views.
     */
    public final void requestOpen(String code) {
        LiveDiamondOpenRequest request = new LiveDiamondOpenRequest();
        request.code = code;
        Call<BaseResponse<LiveDiamondDetailResponse>> call = ApiClient.getInstance().getApiService().getDiamondDetail(sessionId,request);
        call.enqueue(new Callback<BaseResponse<LiveDiamondDetailResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<LiveDiamondDetailResponse>> call, Throwable t) {
                // On failure nothing is shown and the list keeps its previous contents.
                call.cancel();
            }

            @Override
            public void onResponse(Call<BaseResponse<LiveDiamondDetailResponse>> call, Response<BaseResponse<LiveDiamondDetailResponse>> response) {
                // A body whose data is null still reaches showDetail, which ignores a null
                // response.
                if(response.body() != null) {
                    showDetail(response.body().data);
                }
            }
        });
    }

    /**
     * Must run after setContentView because every lookup resolves against the inflated layout; it
     * also creates items and the adapter that showDetail depends on.
     */
    public final void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dimAmount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        openPanel = findViewById(R.id.rl_open_panel);
        resultPanel = findViewById(R.id.rl_detail_panel);
        closeButton1 = findViewById(R.id.iv_close);
        closeButton1.setOnClickListener(this);

        pendingLayout = findViewById(R.id.layout_error);
        descText = findViewById(R.id.tv_desc);
        goldText = findViewById(R.id.tv_gold);
        redpackText = findViewById(R.id.tv_red1);
        luckyText = findViewById(R.id.tv_red2);
        walletLink = findViewById(R.id.tv_red3);

        userLayout = findViewById(R.id.layout_user);
        avatarImage = findViewById(R.id.iv_avatar);
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subTitle);
        timerLayout = findViewById(R.id.layout_timer);
        timerText = findViewById(R.id.tv_timer);

        nextButton1 = findViewById(R.id.tv_next1);
        nextButton1.setOnClickListener(this);

        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);

        closeButton2 = findViewById(R.id.iv_close2);
        closeButton2.setOnClickListener(this);

        descriptionText = findViewById(R.id.tv_description);
        itemsView = findViewById(R.id.rv_list);
        // This list object is created once and later cleared and refilled in place, so the adapter
        // always reads the same instance.
        items = new ArrayList<>();
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        itemsView.setLayoutManager(layoutManager);
        adapter = new RedBagAdapter();
        itemsView.setAdapter(adapter);

        getWindow().setBackgroundDrawableResource(R.drawable.bg_fff_20radius);
    }

    /**
     * Fills the result texts of the open panel from openResponse; it does nothing when
     * openResponse is null.
     */
    public void bindOpenResult() {
        if(openResponse != null) {
            if(openResponse.user != null && openResponse.user.name != null) {
                descText.setText("抢到" + openResponse.user.name + "的福利包");
            }
            goldText.setText(String.valueOf(openResponse.gain));
            redpackText.setText(openResponse.redpack_text);
            luckyText.setText(openResponse.lucky_text);
            SpannableString spanString = new SpannableString("已存入我的钱包，可用于赠送礼物");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFEF65"));
            // Indices 3 up to 7 (end exclusive) cover the four characters 我的钱包 in the fixed
            // string; they get a yellow colour and an underline.
            spanString.setSpan(span, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new UnderlineSpan(), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            walletLink.setText(spanString);
            // The click listener is on the whole text view, so tapping anywhere on it opens the
            // wallet, not only the highlighted words.
            walletLink.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    MyWalletActivity.showActvity(getContext());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Fills the header card from the user of the open result; tapping the avatar reports user.id
     * through listener.
     */
    public void bindOpenUser() {
        if(openResponse != null && openResponse.user != null) {
            ImageLoader.loadImageLegacy(getContext(), openResponse.user.icon_url, R.drawable.img_default_avatar_face, avatarImage);
            titleText.setText(openResponse.user.name + "的福利包");

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onResult(openResponse.user.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * Fills the header card from the gift-message sender, then starts the countdown: it writes the
     * first value immediately and posts a tick that keeps it updated.
     */
    public void bindGiftMsg() {
        if(giftMsg != null && giftMsg.u != null) {
            ImageLoader.loadImageLegacy(getContext(), giftMsg.u.getIcon_url(), R.drawable.img_default_avatar_face, avatarImage);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onResult(giftMsg.u.getId());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            titleText.setText(giftMsg.u.getName() + "的福利包");
            timerText.setText(TimeFormatUtil.formatDuration(giftMsg.box_ts - System.currentTimeMillis() / 1000));
            timerHandler.sendEmptyMessage(1074);
        }
    }

    /**
     * Runs when a slide ends or is cancelled: it clears animating, leaves only the panel that
     * matches isRightShown visible, and zeroes both translations so that panel sits in place.
     */
    public final void resetPanels() {
        animating = false;
        if(isRightShown) {
            resultPanel.setVisibility(View.VISIBLE);
            openPanel.setVisibility(View.GONE);
        } else {
            resultPanel.setVisibility(View.GONE);
            openPanel.setVisibility(View.VISIBLE);
        }
        resultPanel.setTranslationX(0);
        openPanel.setTranslationX(0);
    }

    /**
     * Decides which parts of the open panel are visible. Both blocks can run, and when giftMsg and
     * openResponse are both set, the openResponse block runs second and wins for every view it
     * touches.
     */
    public void updateVisibility() {
        // Gift-message mode: sender card and timer shown; next button, pending layout, gold amount
        // and wallet link hidden.
        if(giftMsg != null) {
            openPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);
            closeButton1.setVisibility(View.VISIBLE);

            userLayout.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.VISIBLE);

            nextButton1.setVisibility(View.GONE);
            pendingLayout.setVisibility(View.GONE);
            goldText.setVisibility(View.GONE);
            walletLink.setVisibility(View.GONE);
        }

        if(openResponse!= null) {
            openPanel.setVisibility(View.VISIBLE);
            resultPanel.setVisibility(View.GONE);

            // Status 409006 shows the result texts and hides the user card. Any other status shows
            // the user card and subtitle and hides the timer, gold amount and wallet link.
            if (openResponse.red_status == 409006) {
                closeButton1.setVisibility(View.VISIBLE);
                pendingLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
                nextButton1.setVisibility(View.VISIBLE);

                descText.setVisibility(View.VISIBLE);
                goldText.setVisibility(View.VISIBLE);
                redpackText.setVisibility(View.VISIBLE);
                luckyText.setVisibility(View.VISIBLE);
                walletLink.setVisibility(View.VISIBLE);
            } else {
                closeButton1.setVisibility(View.VISIBLE);
                pendingLayout.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                avatarImage.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                // Both branches show nextButton1, so the claim list can be reached whatever the
                // status.
                nextButton1.setVisibility(View.VISIBLE);

                timerLayout.setVisibility(View.GONE);
                goldText.setVisibility(View.GONE);
                walletLink.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null response leaves the panel unchanged; otherwise the list is replaced with ug_list and
     * the adapter redraws every row.
     */
    public final void showDetail(LiveDiamondDetailResponse response) {
        if(response  != null) {
            descriptionText.setText(response.gain_desc_live);
            items.clear();
            items.addAll(response.ug_list);
            adapter.notifyDataSetChanged();
        }
    }

    public void setGiftMsg(IMGiftMsg msg) {
        this.giftMsg = msg;
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    /**
     * Stores the result and immediately requests the claim details with its code, so sessionId and
     * the views must already be set up.
     */
    public void setOpenResponse(LiveDiamondOpenResponse response) {
        this.openResponse = response;
        requestOpen(openResponse.code);
    }

    /**
     * requestWindowFeature is called before setContentView because Android only accepts window
     * feature requests before content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diamond_detail2);
        initViews();
    }

    /**
     * Next and back set the target side first; if a slide is already running, only the flag
     * changes, and resetPanels uses the new value when that slide ends.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next1:
                isRightShown = true;
                if(!animating) {
                    startSlideAnimation();
                }
                break;
            case R.id.tv_back:
                isRightShown = false;
                if(!animating) {
                   startSlideAnimation();
                }
                break;
            // Both close buttons dismiss the dialog, which also stops the countdown.
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_close2:
                dismiss();
                break;
            default:

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Animates a value from 0 to panelWidth over 240 ms. Going right, the result panel moves from
     * panelWidth to 0 and the open panel from 0 to -panelWidth. Going left, the open panel moves
     * from -panelWidth to 0 and the result panel from 0 to panelWidth. E.g. halfway through a
     * right slide, value 140 dp puts the result panel at 140 dp and the open panel at -140 dp.
     */
    public final void startSlideAnimation() {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, panelWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int)valueAnimator.getAnimatedValue();
                if(isRightShown) {
                    resultPanel.setTranslationX(panelWidth - value);
                    openPanel.setTranslationX(-value);
                } else {
                    openPanel.setTranslationX(value - panelWidth);
                    resultPanel.setTranslationX(value);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both panels must be visible while they slide; resetPanels hides one of them
                // afterwards.
                resultPanel.setVisibility(View.VISIBLE);
                openPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetPanels();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetPanels();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(240);
        animator.start();
    }

    /**
     * Removes any pending tick so the countdown loop stops once the dialog is closed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        timerHandler.removeMessages(1074);
    }

    @Override
    public String getTitle() {
        return "钻石领取详情";
    }

    /**
     * Restarts the countdown on every show when a gift message is set, because dismiss removed the
     * pending ticks.
     */
    @Override
    public void show() {
        super.show();
        if(giftMsg != null) {
            timerHandler.sendEmptyMessage(1074);
        }
    }

    /**
     * Reads rows from the dialog's items list, so the list redraws only after
     * notifyDataSetChanged, which showDetail calls.
     */
    public class RedBagAdapter extends RecyclerView.Adapter<RedItemViewHolder> {
        @Override
        public RedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_diamond_record, parent, false);
            return new RedItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RedItemViewHolder holder, int position) {
            DiamondOpenItem item = items.get(position);
            // A row with a user gets an avatar, a name and an avatar click that reports user.id; a
            // row without one gets an empty name.
            if(item.user != null) {
                ImageLoader.loadImageLegacy(getContext(), item.user.icon_url, R.drawable.img_default_avatar_face, holder.avatarView);
                holder.nameText.setText(item.user.name);

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onResult(item.user.id);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                ImageLoader.loadImageLegacy(getContext(), "fjskk", R.drawable.img_default_avatar_face, holder.avatarView);
                holder.nameText.setText("");
            }

            holder.timeText.setText(item.time);
            // An empty lucky_desc clears the text so that a recycled row does not keep the
            // previous row's value.
            if(ValidationUtils.isStringNotEmpty(item.lucky_desc)) {
                holder.luckyText.setText(item.lucky_desc);
            } else {
                holder.luckyText.setText("");
            }
            holder.gainText.setText(item.gain);

            ImageLoader.loadImageWithDefaults(getContext(), item.kind_url, 0, holder.kindIcon);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when items is null, which is the case before initViews, or when it is
            // empty.
            if(items != null && items.size() > 0) {
                return items.size();
            }
            return 0;
        }
    }

    public class RedItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameText;
        public TextView timeText;
        public TextView luckyText;
        public TextView gainText;
        public ImageView kindIcon;

        public RedItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_item_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            luckyText = itemView.findViewById(R.id.tv_lucky);
            gainText = itemView.findViewById(R.id.tv_gain);
            kindIcon = itemView.findViewById(R.id.iv_kind_icon);
        }
    }
}
