/*
 * Shows a red bag card for a group chat and lets the user try to grab it. It reads the bag, the
 * group id and the password flag from the intent, sizes the card to the screen, draws it for its
 * current status, and loads the group's member count in the background. Tapping the open button
 * starts a flip animation and a network request at the same time; the result is applied one second
 * later. Each grab result is posted on EventBus so chat views can refresh, then either redraws the
 * card or closes the screen.
 */
package cn.galvivo.modules.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.RedBagRequest;
import cn.galvivo.modules.im.model.bean.RedBagResponse;
import cn.galvivo.modules.im.model.bean.RedBagTouchListener;
import cn.galvivo.modules.im.model.bean.RefreshPassWordBagEvent;
import cn.galvivo.modules.im.model.bean.RefreshRedBagEvent;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;

import cn.galvivo.R;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import analytics2.StatUtil;

import api.ApiClient;

import navigation.PushJumpHandler;

/**
 * One screen that also acts as the click listener for its own buttons. The fields below are filled
 * in onCreate and by the grab callback, and are read by updateView and onClick.
 */
public class RedBagDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current bag state. It starts as the intent's "detail" extra and is replaced by grab results
     * with statuses 409004, 409006 and 409007.
     */
    public RedBagResponse redBagDetail;
    public String subGroupId;
    /**
     * Picks which refresh event a grab result posts: a RefreshPassWordBagEvent carrying bagCode
     * when true, otherwise a RefreshRedBagEvent for RedBagTouchListener.selectMessage.
     */
    public boolean isPassword;
    public String groupId;
    /**
     * Copied into RefreshPassWordBagEvent.code, so a password-bag listener can tell which bag
     * changed.
     */
    public String bagCode;
    public RelativeLayout contentLayout;
    public ImageView closeImageView;
    public ImageView headImageView;
    public TextView nicknameTextView;
    public TextView descTextView;
    public TextView detailTextView;

    public ImageView openBagImageView;
    public TextView bagDetailTextView;
    public ImageView closeBagImageView;
    public TextView diamondCountTextView;
    public TextView bagMoreTextView;
    public ImageView springCloseImageView;
    public ImageView backgroundImageView;
    public LinearLayout diamondLayout;

    // design size of the red bag card, used to scale it to the screen width
    public int designWidth = AppUtil.dp2px(325);
    public int designHeight = AppUtil.dp2px(435);

    /**
     * Stays 0 until the group info query succeeds, so SendRedBagActivity gets 0 if the close-bag
     * button is tapped first or the query fails.
     */
    public int memberCount;
    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * grabRedBag uses it to delay handling the result.
     */
    public Handler handler = new Handler();
    /**
     * One instance, reused for every tap on the open button; onClick resets its pivot and duration
     * before each start.
     */
    public FlipAnimation flipAnimation = new FlipAnimation();

    /**
     * Convenience overload: no bag code, and starts the activity directly instead of going through
     * PushJumpHandler.
     */
    public static void showActivity(Context context, RedBagResponse redBagResponse, String subGroupId, boolean isPassword){
        showActivity(context, redBagResponse, subGroupId, null, isPassword, false);
    }

    /**
     * The subGroupId argument travels under the "groupId" key, and onCreate derives the real
     * subGroupId from it again. The password flag travels under "keyword". All four keys must
     * match the getters in onCreate.
     */
    public static void showActivity(Context context, RedBagResponse redBagResponse, String subGroupId, String code, boolean isPassword, boolean useNavigation) {
        Intent intent = new Intent(context, RedBagDetailActivity.class);
        intent.putExtra("detail", redBagResponse);
        intent.putExtra("groupId", subGroupId);
        intent.putExtra("keyword", isPassword);
        intent.putExtra("code", code);
        // Navigation launch goes through PushJumpHandler.launchIntent; otherwise the given context
        // starts the activity.
        if (useNavigation) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Asks the IM SDK for the info of the single group in groupId and stores its member count. The
     * result arrives asynchronously; errors are ignored and memberCount keeps its old value.
     */
    public final void loadGroupMemberCount() {
        List<String> groupIdList = new ArrayList<>();
        groupIdList.add(groupId);
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> groupResultList) {
                // Only the first result is read, because the request list holds exactly one id.
                if(ValidationUtils.isCollectionEmpty(groupResultList)) return;
                V2TIMGroupInfoResult groupResult = groupResultList.get(0);
                if(groupResult != null && groupResult.getGroupInfo() != null){
                    memberCount = groupResult.getGroupInfo().getMemberCount();
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    /**
     * Applies a grab result. Only state 200 with a non-null body changes the bag; 401 and 400 show
     * a toast, and any other state, or a null response, is ignored.
     */
    public final void handleGrabResponse(BaseResponse<RedBagResponse> redBagResponseBase){
        if(redBagResponseBase != null){
            // Called from onResponse with response.body(), which can be null, hence the outer null
            // check.
            switch (redBagResponseBase.state){
                case 200:
                    RedBagResponse redBagResponse = redBagResponseBase.data;
                    if(redBagResponse == null) return;
                    // For each handled status, a local marker is set and an event is posted so the
                    // chat view can redraw the bag message: action 1 for 409002 and 409006, 2 for
                    // 409004 and 3 for 409007. Any other red_status does nothing.
                    switch (redBagResponse.red_status){
                        // Does not store the result or redraw. It opens the gain page if there is
                        // one and then closes this screen.
                        case 409002:
                            if (isPassword) {
                                RefreshPassWordBagEvent event = new RefreshPassWordBagEvent("");
                                event.code = bagCode;
                                event.action = 1;
                                EventBus.getDefault().post(event);
                            } else {
                                if (RedBagTouchListener.selectMessage != null) {
                                    RedBagTouchListener.selectMessage.setLocalCustomInt(1);
                                    EventBus.getDefault().post(new RefreshRedBagEvent(RedBagTouchListener.selectMessage.getMsgID()));
                                }
                            }
                            // redBagResponseBase.data is the same object as redBagResponse,
                            // already checked for null above.
                            if(redBagResponseBase.data.red_gain_url != null){
                                SimpleH5Activity.showActivity(this, redBagResponseBase.data.red_gain_url);
                            }
                            finish();
                            break;
                        // Stores the result and redraws, so updateView switches to its 409004
                        // layout.
                        case 409004:
                            redBagDetail = redBagResponse;
                            if (isPassword) {
                                RefreshPassWordBagEvent event = new RefreshPassWordBagEvent("");
                                event.code = bagCode;
                                event.action = 2;
                                EventBus.getDefault().post(event);
                            } else {
                                if (RedBagTouchListener.selectMessage != null) {
                                    RedBagTouchListener.selectMessage.setLocalCustomInt(2);
                                    EventBus.getDefault().post(new RefreshRedBagEvent(RedBagTouchListener.selectMessage.getMsgID()));
                                }
                            }
                            updateView();
                            break;
                        // Same marker and action 1 as 409002, but stays open and shows the diamond
                        // count layout through updateView.
                        case 409006:
                            redBagDetail = redBagResponse;
                            if (isPassword) {
                                RefreshPassWordBagEvent event = new RefreshPassWordBagEvent("");
                                event.code = bagCode;
                                event.action = 1;
                                EventBus.getDefault().post(event);
                            } else {
                                if (RedBagTouchListener.selectMessage != null) {
                                    RedBagTouchListener.selectMessage.setLocalCustomInt(1);
                                    EventBus.getDefault().post(new RefreshRedBagEvent(RedBagTouchListener.selectMessage.getMsgID()));
                                }
                            }
                            updateView();
                            break;
                        // Marker and action 3; the stored result makes updateView show the
                        // closed-bag layout with its fixed message.
                        case 409007:
                            if (isPassword) {
                                RefreshPassWordBagEvent event = new RefreshPassWordBagEvent("");
                                event.code = bagCode;
                                event.action = 3;
                                EventBus.getDefault().post(event);
                            } else {
                                if (RedBagTouchListener.selectMessage != null) {
                                    RedBagTouchListener.selectMessage.setLocalCustomInt(3);
                                    EventBus.getDefault().post(new RefreshRedBagEvent(RedBagTouchListener.selectMessage.getMsgID()));
                                }
                            }
                            redBagDetail = redBagResponseBase.data;
                            updateView();
                            break;
                    }
                    break;
                // The toast text comes from a string resource, while 400 shows the server's msg
                // field instead.
                case 401:
                    ToastUtils2.showShortToast(this, getText(R.string.auth_status_token_expired));
                    break;
                case 400:
                    ToastUtils2.showShortToast(this, redBagResponseBase.msg);
                    break;
            }
        }
    }

    /**
     * Sends the bag's code to the open-bag endpoint for subGroupId. It dereferences redBagDetail
     * and relies on subGroupId, which onCreate sets after the first draw.
     */
    public final void grabRedBag(){
        RedBagRequest request = new RedBagRequest();
        request.code = redBagDetail.code;
        // enqueue runs the request off the main thread and delivers the callbacks on the main
        // thread, so the view calls inside them run on the UI thread.
        ApiClient.getInstance().getApiService().openGroupRedBag(subGroupId, request).enqueue(new Callback<BaseResponse<RedBagResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<RedBagResponse>> call, Throwable t) {
                // Re-enables the button that onClick disabled, so the user can try again after a
                // network failure.
                openBagImageView.setEnabled(true);
            }

            @Override
            public void onResponse(Call<BaseResponse<RedBagResponse>> call, final Response<BaseResponse<RedBagResponse>> response) {
                // let the flip animation finish before showing the result
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The button is re-enabled only after the one-second delay, so no second
                        // grab can start while the flip is still running.
                        openBagImageView.setEnabled(true);
                        handleGrabResponse(response.body());
                    }
                },1000);
            }
        });
    }

    /**
     * Draws the card from redBagDetail and does nothing if it is null. Background and author are
     * set first, then the status picks which views are shown.
     */
    public final void updateView() {
        if(redBagDetail == null) return;
        if(redBagDetail.user != null){
            ImageLoader.loadImage(this, redBagDetail.user.icon_url, R.drawable.mr_user_head_colorv, headImageView);
            nicknameTextView.setText(redBagDetail.user.name);

            // The listener parses user.id as an int when tapped, to open that user's profile.
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailActivity.Companion.launch(RedBagDetailActivity.this, Integer.parseInt(redBagDetail.user.id));
                }
            });
        }

        // The "spring" background swaps the close button, restyles the detail link and moves it to
        // 49 dp from the bottom. It also logs a stat event, so each redraw of a spring bag logs
        // again.
        if(ValidationUtils.isStringNotEmpty(redBagDetail.background_type) && redBagDetail.background_type.equals("spring")){
            backgroundImageView.setBackgroundResource(R.drawable.spring_image_red_bag_bg);
            closeImageView.setVisibility(View.GONE);
            springCloseImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) bagDetailTextView.getLayoutParams());
            layoutParams.bottomMargin = DensityUtils.dp2px(49f);
            bagDetailTextView.setLayoutParams(layoutParams);
            closeBagImageView.setImageDrawable(getDrawable(R.drawable.spring_icon));
            bagDetailTextView.setTextColor(Color.parseColor("#7C1A12"));
            Drawable drawable = getResources().getDrawable(R.drawable.spring_arrow_right);
            bagDetailTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,drawable,null);
            // The empty-string concatenation turns a null subGroupId into the text "null" instead
            // of storing null in the map.
            Map<String, String> map = new HashMap<>();
            map.put("group_id", ""+subGroupId);
            StatUtil.onEvent(64008012, map);
        }else if(ValidationUtils.isStringNotEmpty(redBagDetail.background_image_url)){
            ImageLoader.loadImage(this, redBagDetail.background_image_url,0, backgroundImageView);
        }else{
            backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_detail_bg));
        }
        descTextView.setText(redBagDetail.desc);

        // Unopened bag: only the open button and the server's red_desc text are shown. A status
        // that matches none of these branches leaves the visibility as it was.
        if(redBagDetail.red_status == 409005){
            diamondCountTextView.setVisibility(View.GONE);
            diamondLayout.setVisibility(View.GONE);
            bagMoreTextView.setVisibility(View.GONE);
            openBagImageView.setVisibility(View.VISIBLE);
            closeBagImageView.setVisibility(View.GONE);
            bagDetailTextView.setVisibility(View.GONE);
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(redBagDetail.red_desc);
        }else if(redBagDetail.red_status == 409004){
            diamondCountTextView.setVisibility(View.GONE);
            diamondLayout.setVisibility(View.GONE);
            bagMoreTextView.setVisibility(View.GONE);
            openBagImageView.setVisibility(View.GONE);
            closeBagImageView.setVisibility(View.VISIBLE);
            bagDetailTextView.setVisibility(View.VISIBLE);
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText("该红包已过期");
        }else if(redBagDetail.red_status == 409007){
            diamondCountTextView.setVisibility(View.GONE);
            diamondLayout.setVisibility(View.GONE);
            bagMoreTextView.setVisibility(View.GONE);
            openBagImageView.setVisibility(View.GONE);
            closeBagImageView.setVisibility(View.VISIBLE);
            bagDetailTextView.setVisibility(View.VISIBLE);
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText("手慢了，红包派完了");
        }else if(redBagDetail.red_status == 409006){
            openBagImageView.setVisibility(View.GONE);
            detailTextView.setVisibility(View.GONE);

            diamondCountTextView.setVisibility(View.VISIBLE);
            diamondLayout.setVisibility(View.VISIBLE);
            bagMoreTextView.setVisibility(View.VISIBLE);
            closeBagImageView.setVisibility(View.VISIBLE);
            bagDetailTextView.setVisibility(View.VISIBLE);
            diamondCountTextView.setText(redBagDetail.diamond_count+"");
        }
    }

    /**
     * Scales the card, the open button and its top margin by the ratio of usable screen width to
     * the design width. For example, with a 1080 px screen, dp2px(50) = 150 and a design width of
     * 975 px: scale = 930 / 975 ≈ 0.954, and a design height of 1305 px becomes 1244 px.
     */
    public final void adjustLayout() {
        // Assumes the card sits in a LinearLayout and the open button in a RelativeLayout,
        // matching the casts below.
        float scale = (float) (MyApplication.getScreenRect().width() - AppUtil.dp2px(50)) * 1.0F / this.designWidth;
        int contentRealHeight = (int) (this.designHeight * scale);

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.height = contentRealHeight;
        contentLayout.setLayoutParams(contentParams);

        // The button position is given at design size and scaled like the card. With scale 0.954,
        // a 300 px button becomes 286 px and a 717 px margin becomes 684 px.
        int topMargin = AppUtil.dp2px(239f);
        int middle = AppUtil.dp2px(100);
        int realLen = (int) (middle * scale);
        int topMarginRealLen = (int) (topMargin * scale);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openBagImageView.getLayoutParams();
        params.width = realLen;
        params.height = realLen;
        params.topMargin = topMarginRealLen;
        openBagImageView.setLayoutParams(params);

        // Shifts the closed-bag image by the part of 18 dp that scaling removed: if 18 dp is 54
        // px, a scale of 0.954 gives about 2.5 px. A scale above 1 makes the shift negative.
        closeBagImageView.setTranslationY(AppUtil.dp2px(18f) * (1.0F - scale));
    }

    /**
     * Must run after setContentView, because it looks views up in that layout. It also wires five
     * views to onClick, which tells them apart by view id.
     */
    public final void initView(){
        contentLayout = findViewById(R.id.ll_content);
        closeImageView = findViewById(R.id.iv_close);
        springCloseImageView = findViewById(R.id.iv_close1);
        headImageView = findViewById(R.id.iv_head);
        nicknameTextView = findViewById(R.id.tv_nickname);
        descTextView = findViewById(R.id.tv_desc);
        detailTextView = findViewById(R.id.tv_detail);
        openBagImageView = findViewById(R.id.iv_open_bag);
        bagDetailTextView = findViewById(R.id.tv_bag_detail);
        closeBagImageView = findViewById(R.id.iv_close_bag);

        diamondCountTextView = findViewById(R.id.tv_intro);
        bagMoreTextView = findViewById(R.id.tv_bag_more);
        diamondLayout = findViewById(R.id.ll_diamond_bg);
        backgroundImageView = findViewById(R.id.iv_bg);

        // The diamond views start hidden, and only a 409006 status in updateView shows them.
        diamondCountTextView.setVisibility(View.GONE);
        bagMoreTextView.setVisibility(View.GONE);
        diamondLayout.setVisibility(View.GONE);

        openBagImageView.setOnClickListener(this);
        closeBagImageView.setOnClickListener(this);
        bagDetailTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        springCloseImageView.setOnClickListener(this);
    }

    /**
     * The steps must run in this order: read the extras, inflate the layout, look up views, scale,
     * then draw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extra keys match the ones written in showActivity.
        redBagDetail = (RedBagResponse) getIntent().getSerializableExtra("detail");
        groupId = getIntent().getStringExtra("groupId");
        isPassword = getIntent().getBooleanExtra("keyword", false);
        bagCode = getIntent().getStringExtra("code");

        // Draws the card before loadGroupMemberCount starts its request and before subGroupId is
        // derived below. A spring bag drawn here therefore logs its stat event with a null group
        // id.
        setContentView(R.layout.activity_redbag_detail);
        initView();
        adjustLayout();
        updateView();
        // Queries with the full groupId from the intent, not the derived subGroupId.
        loadGroupMemberCount();

        // the sub group id is the part after the last "_" of the group id
        if(groupId != null){
            // For example, "abc_123" gives lastIndexOf 3, index 4 and subGroupId "123". With no
            // "_" the index is 0, so the whole string is used.
            int index = groupId.lastIndexOf("_") + 1;
            // A trailing "_" makes the index equal to the length, so subGroupId stays null.
            if(index < groupId.length()) {
                subGroupId = groupId.substring(index);
            }
        }
    }

    @Override
    public void onPause() {
        // Passing 0 for both animation resources turns off the transition animation when leaving
        // the screen.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_open_bag:
                // Blocks repeated grabs until grabRedBag's failure callback or delayed result
                // re-enables the button.
                openBagImageView.setEnabled(false);
                // The pivot is set from the view's current size on each tap, after layout, so the
                // flip turns around the button's center.
                flipAnimation.setPivot(openBagImageView.getWidth() / 2, openBagImageView.getHeight() / 2);
                flipAnimation.setDuration(1000);
                openBagImageView.startAnimation(flipAnimation);

                grabRedBag();
                break;
            case R.id.tv_bag_detail:
                if(redBagDetail != null && redBagDetail.red_gain_url != null){
                    StatUtil.onEvent(51503008);
                    SimpleH5Activity.showActivity(this, redBagDetail.red_gain_url);
                }
                if(redBagDetail != null && ValidationUtils.isStringNotEmpty(redBagDetail.background_type) && redBagDetail.background_type.equals("spring")){
                    Map<String, String> map = new HashMap<>();
                    map.put("group_id", ""+subGroupId);
                    StatUtil.onEvent(64008014, map);
                }
                break;
            case R.id.iv_close_bag:
                StatUtil.onEvent(51503007);
                if(redBagDetail != null && ValidationUtils.isStringNotEmpty(redBagDetail.background_type) && redBagDetail.background_type.equals("spring")){
                    Map<String, String> map = new HashMap<>();
                    map.put("group_id", ""+subGroupId);
                    StatUtil.onEvent(64008013, map);
                }
                // Opens the send screen with the opposite of isPassword and the member count
                // loaded so far, then closes this one.
                SendRedBagActivity.showActivity(this, subGroupId, memberCount, !isPassword,false);
                finish();
                break;
            case R.id.iv_close1:
                Map<String, String> map = new HashMap<>();
                map.put("group_id", ""+subGroupId);
                StatUtil.onEvent(64008015, map);
                finish();
                break;
            case R.id.iv_close:
                // close
                StatUtil.onEvent(51503009);
                finish();
                break;
        }
    }

    // rotates the view twice around its Y axis
    public class FlipAnimation extends Animation {

        /**
         * Pixel offsets of the rotation center, relative to the view's top-left corner. They stay
         * 0 until setPivot is called.
         */
        public float pivotX = 0f;
        public float pivotY = 0f;

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix();
            Camera camera = new Camera();
            camera.save();
            // interpolatedTime runs from 0 to 1, so the view turns through 720 degrees, two full
            // turns, over the duration set in onClick.
            camera.rotateY(interpolatedTime * 720);
            camera.getMatrix(matrix);
            camera.restore();
            // Moves the pivot to the origin before the camera rotation and back afterwards, so the
            // view turns around its pivot instead of its left edge.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        public void setPivot(float pivotX, float pivotY) {
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }
    }

}
