/*
 * Card overlay for an interactive Q&A message. bindMsg shows a logo, a seconds countdown and a
 * vertically snapping list of questions with page dots, then drives two loops on one shared
 * Handler. MSG_COUNTDOWN fires once a second, decrements remainSeconds and hides the card at zero.
 * MSG_SCROLL fires every 3.5 seconds and advances currentPage, wrapping back to the first item.
 * Hiding the card stops scrolling through the overridden setVisibility, reattaching restarts both
 * loops, and detaching clears all pending messages. Tapping an item's first answer forwards its IM
 * text to SendMsgListener and hides the card.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.live_trtc.bean.CommunicateMsg;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

/**
 * 互动问答消息
 */
public class CommunicateMsgView extends RelativeLayout{
    public Context context;
    public ImageView logoImage;
    public LinearLayout dotContainer;
    public TextView timeText;
    public RecyclerView qaRecycler;

    public QACommunicateAdapter qaAdapter;

    public MyLinearLayoutManager layoutManager;

    public SendMsgListener sendListener;

    /**
     * Seconds left on the countdown; bindMsg sets it, each tick decrements it, and a value above 0
     * lets onAttachedToWindow resume the countdown.
     */
    public int remainSeconds;

    /**
     * Message codes that let the two loops share one handler and be cancelled separately with
     * removeMessages.
     */
    public final int MSG_SCROLL = 10021;
    public final int MSG_COUNTDOWN = 10022;

    /**
     * Index of the item the scroll loop last moved to; it is not reset on rebind, and each
     * scrollToNext moves one step before scrolling.
     */
    public int currentPage;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * UI updates below run on that thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_COUNTDOWN:
                    // Example: showTime "3" shows 3s; after one second 2s, after two 1s, and on
                    // the third tick remainSeconds reaches 0, so the card is hidden, which also
                    // stops scrolling through setVisibility.
                    remainSeconds -= 1;
                    if ( remainSeconds > 0 ){
                        timeText.setText(remainSeconds + "s");
                        // Re-arms a single tick each time rather than posting a repeating message,
                        // so the countdown stops as soon as a tick is skipped or removed.
                        startCountdown();
                    }else {
                        // 隐藏View
                        setVisibility(GONE);
                    }
                    break;
                case MSG_SCROLL:
                    // 滚动数据
                    scrollToNext();
                    break;
            }
        }
    };

    /**
     * Only the attribute-taking constructors exist, so the view is built from XML inflation or
     * with an explicit AttributeSet.
     */
    public CommunicateMsgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommunicateMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each dot is 4dp square with no margins set here; index 0 starts purple, marking the first
     * item, and the rest start white.
     */
    public final void addDot(int position){
        ImageView dot = new ImageView(context);
        dot.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.dp2px(4),AppUtil.dp2px(4)));
        if ( position == 0 ){
            dot.setBackgroundResource(R.drawable.shape_ring_purple);
        }else {
            dot.setBackgroundResource(R.drawable.shape_ring_white);
        }
        dotContainer.addView(dot);
    }

    /**
     * Removes any pending scroll before posting the next one, so only one scroll is ever queued
     * even when bindMsg, setVisibility and onAttachedToWindow all call this; the loop is re-armed
     * even if no adapter is set yet.
     */
    public final void scrollToNext(){
        if ( handler != null ){
            handler.removeMessages(MSG_SCROLL);
            handler.sendEmptyMessageDelayed(MSG_SCROLL,3500);
            if ( qaAdapter == null ){
                return;
            }
            // Example with 3 items: the page goes 1, 2, 0, 1 and so on; with a single item it is
            // pushed back to 0 every time.
            if ( ++currentPage >= qaAdapter.getItemCount() ){
                currentPage = 0;
            }
            qaRecycler.smoothScrollToPosition(currentPage);
        }
    }

    public final void stopScroll(){
        if ( handler != null ){
            handler.removeMessages(MSG_SCROLL);
        }
    }

    /**
     * Clearing first stops a second call, from bindMsg or onAttachedToWindow, from queuing two
     * ticks and doubling the countdown speed.
     */
    public final void startCountdown(){
        if ( handler != null ){
            handler.removeMessages(MSG_COUNTDOWN);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN,1000);
        }
    }


    public final void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = inflater.inflate(R.layout.layout_communicate_msg, this);
        logoImage = mainView.findViewById(R.id.iv_logo);
        dotContainer = mainView.findViewById(R.id.ll_container);
        timeText = mainView.findViewById(R.id.tv_time);
        qaRecycler = mainView.findViewById(R.id.rv_qa_msg);

        layoutManager = new MyLinearLayoutManager(context,RecyclerView.VERTICAL,false);
        qaRecycler.setLayoutManager(layoutManager);
        // The snap helper settles the list on one item, so the first completely visible position
        // can drive the dots.
        new LinearSnapHelper().attachToRecyclerView(qaRecycler);
        qaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Returns -1 when no item is fully visible; the guard still passes in that case
                // and every dot is painted white with none highlighted.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if ( dotContainer.getChildCount() > position ){
                    for (int i = 0; i < dotContainer.getChildCount(); i++) {
                        dotContainer.getChildAt(i).setBackgroundResource(R.drawable.shape_ring_white);
                        if ( i == position ){
                            dotContainer.getChildAt(i).setBackgroundResource(R.drawable.shape_ring_purple);
                        }
                    }
                }
            }
        });
    }

    /**
     * 进行数据绑定
     */
    public void bindMsg(CommunicateMsg msg){
        if ( msg == null ){
            return;
        }
        timeText.setText(msg.showTime + "s");
        // showTime must be a decimal integer string; anything else throws NumberFormatException,
        // and calling bind again restarts the countdown in place of any still running.
        remainSeconds = Integer.parseInt(msg.showTime);
        startCountdown();

        ImageLoader.loadImageWithDefaults(context,msg.logoUrl,R.mipmap.ic_placehold_header,logoImage);

        // Dots appear only for two or more questions; clearing the container first stops a rebind
        // from adding to the old dots.
        if ( msg.qaList != null && msg.qaList.size() > 1 ){
            dotContainer.setVisibility(VISIBLE);
            dotContainer.removeAllViews();
            for (int i = 0; i < msg.qaList.size(); i++) {
                addDot(i);
            }
        }else {
            dotContainer.setVisibility(GONE);
        }

        // Any non-null list, even an empty one, gets a fresh adapter and restarts the scroll loop;
        // a null list keeps the previous adapter.
        if ( msg.qaList != null ){
            qaAdapter = new QACommunicateAdapter(msg.qaList);
            qaRecycler.setAdapter(qaAdapter);
            // 开始自动滚动
            scrollToNext();
        }
    }

    /**
     * With no listener set, the answer's message is dropped.
     */
    public final void notifyListener( String sendMsg ){
        if ( sendListener != null ){
            sendListener.onSendMsg(sendMsg);
        }
    }

    public class QAViewHolder extends RecyclerView.ViewHolder{
        public TextView questionText, answerOneText, answerTwoText;
        public QAViewHolder(@NonNull View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.tv_question);
            answerOneText = itemView.findViewById(R.id.tv_answer_one);
            answerTwoText = itemView.findViewById(R.id.tv_answer_two);
        }
    }

    public class QACommunicateAdapter extends RecyclerView.Adapter<QAViewHolder>{
        public List<CommunicateMsg.QAItem> items;

        public QACommunicateAdapter(List<CommunicateMsg.QAItem> itemList) {
            items = itemList;
        }

        @Override
        public int getItemCount() {
            return ValidationUtils.isCollectionNotEmpty(items) ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull QAViewHolder holder, int position) {
            CommunicateMsg.QAItem item = items.get(position);
            holder.questionText.setText(item.question);
            holder.answerOneText.setText(item.answerOne);
            holder.answerTwoText.setText(item.answerTwo);

            // Answering sends item.IMOne and then removes both loops; the explicit removal matters
            // because setVisibility(GONE) alone would stop only the scroll loop and leave the
            // countdown ticking.
            holder.answerOneText.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    notifyListener(item.IMOne);
                    if ( handler != null ){
                        handler.removeMessages(MSG_SCROLL);
                        handler.removeMessages(MSG_COUNTDOWN);
                    }
                    setVisibility(GONE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            holder.answerTwoText.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @NonNull
        @Override
        public QAViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_qa_communicate,parent,false);
            return new QAViewHolder(view);
        }
    }

    public interface SendMsgListener{
        void onSendMsg(String message);
    }

    public void setSendCommunicateMsg(SendMsgListener listener){
        this.sendListener = listener;
    }

    /**
     * VISIBLE restarts the scroll loop; any other value, including INVISIBLE, stops scrolling but
     * leaves a running countdown alone.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if ( visibility == View.VISIBLE ){
            // 启动滚动
            scrollToNext();
        }else {
            stopScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( getVisibility() == View.VISIBLE && qaAdapter != null ){
            scrollToNext();
        }
        if ( getVisibility() == View.VISIBLE && remainSeconds > 0 ){
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if ( handler != null ){
            // A null token removes every callback and message, so neither loop fires into a
            // detached view.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
