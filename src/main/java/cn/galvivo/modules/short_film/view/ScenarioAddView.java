/*
 * Shows a full-screen add menu whose item icons slide up from the bottom of the screen and drop
 * back down when an item is picked or the mask is tapped. The constructor loads icon resources
 * first, then inflates the layout and places the item views off screen. Each item's tag, not the
 * view itself, decides the action. When ShortFilmJSONManager has a head scenario, every item moves
 * up one slot, the head entry disappears and the AE view is hidden. A click passes the type string
 * to ItemClickListener, logs stat events with the shared map and runs the exit animation, which
 * hides the view when it ends its posted delay.
 */
package cn.galvivo.modules.short_film.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import analytics2.StatUtil;
import app.config.AppConfig;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.short_film.bean.AddItemsInfo;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.MyPreference;
import json.JsonUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class ScenarioAddView extends RelativeLayout implements View.OnClickListener {
    public final Context context;
    public Handler handler;

    public View maskView;

    /**
     * First slot. It shows the head item, or the normal item when a head scenario exists.
     */
    public ImageView headView;
    // 常用场景模版
    public ImageView normalView;
    // 照片模版
    public ImageView photoView;
    // 视频替换
    public ImageView materialVideoView;

    /**
     * Slot for the material_photo item, or the text item when a head scenario exists.
     */
    public ImageView materialPhotoView;

    // 文字替换
    public ImageView textView;
    // AE替换
    public ImageView aeView;
    /**
     * Screen height in pixels, used as the off-screen translationY that items start from and
     * return to.
     */
    public int screenHeight;

    /**
     * Logo URLs keyed by item type, read from the stored ADD_ITEMS_LIST JSON in loadItemsInfo.
     */
    public HashMap<String, String> logoUrls = new HashMap<>();
    /**
     * Drawable ids keyed by item type. bindViews unboxes these values, so every type it reads must
     * be present here.
     */
    public ArrayMap<String, Integer> iconResIds = new ArrayMap<>();

    /**
     * Length in ms of each entry animation; exit animations use a fixed 200 ms.
     */
    public int animationDuration = 800;
    public ItemClickListener itemClickListener;

    //统计但前界面特有数据
    public Map<String, String> map = new HashMap<>();

    public ScenarioAddView(Context context) {
        super(context);
        this.context = context;
        // loadItemsInfo must run first, because initialize calls bindViews, which looks up icons
        // in iconResIds.
        loadItemsInfo();
        initialize();
    }

    /**
     * Sets the tags that onItemViewClick reads. With a head scenario each view takes the next
     * item's tag, and aeView gets none because it is hidden.
     */
    private void setTextTag(boolean haveHead) {
        if (!haveHead) {
            headView.setTag("head");
            normalView.setTag("normal");
            photoView.setTag("photo");
            materialVideoView.setTag("material_video");
            materialPhotoView.setTag("material_photo");
            textView.setTag("text");
            aeView.setTag("ae");
        } else {
            headView.setTag("normal");
            normalView.setTag("photo");
            photoView.setTag("material_video");
            materialVideoView.setTag("material_photo");
            materialPhotoView.setTag("text");
            textView.setTag("ae");
        }
    }

    /**
     * Calls onClassPageEnd on hide, closing the page time that show opened with onClassPageStart;
     * these two pair up across the two methods.
     */
    public final void hide() {
        StatUtil.onClassPageEnd(ScenarioAddView.class, null);
        clearFocus();
        setVisibility(INVISIBLE);
    }

    /**
     * Set while items slide out, so repeated taps do not queue another exit; the delayed runnable
     * clears it after hide.
     */
    public boolean animating = false;

    public void animateOutItems() {
        if (animating) return;
        animating = true;
        // Reverse of the show order: lower items leave first, with textView at 100 ms and headView
        // last at 350 ms.
        animateOut(headView, 350);
        animateOut(normalView, 300);
        animateOut(photoView, 250);
        animateOut(materialVideoView, 200);
        animateOut(materialPhotoView, 150);
        animateOut(textView, 100);
        // the AE item is only shown when there is no head scenario
        if (ShortFilmJSONManager.INS.getHeadScenario() == null) {
            animateOut(aeView, 50);
        }
        // hide runs 400 ms after the start, while the 200 ms exits that began at 350 ms are still
        // running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
                animating = false;
            }
        }, 400);
    }

    /**
     * Notifies the listener before starting the exit animation; with no listener only the
     * animation runs.
     */
    public final void dispatchItemClick(String type) {
        if (itemClickListener != null) {
            itemClickListener.onScenarioAddItemClick(type);
        }
        animateOutItems();
    }

    public final void onItemViewClick(View itemView) {
        // The tag comes from setTextTag, so with a head scenario a click on headView dispatches
        // normal.
        String tag = (String) itemView.getTag();
        switch (tag) {
            case "head":
                // Tracked cases log the target event before dispatching and the stat event after
                // it; the material cases log nothing.
                StatUtil.onTargetEvent(110500, 110545);
                dispatchItemClick("head");
                StatUtil.onEvent(20220);
                break;

            case "normal":
                StatUtil.onTargetEvent(110500, 110541);
                dispatchItemClick("normal");
                //统计常用场景
                StatUtil.onEvent(20221, map);
                break;
            case "photo":
                StatUtil.onTargetEvent(110500, 110542);
                dispatchItemClick("photo");
                //统计图片场景
                StatUtil.onEvent(20222, map);
                break;
            case "material_video":
                dispatchItemClick("material_video");
                break;
            case "material_photo":
                dispatchItemClick("material_photo");
                break;
            case "text":
                StatUtil.onTargetEvent(110500, 110543);
                dispatchItemClick("text");
                //统计文字素材替换
                StatUtil.onEvent(20223, map);
                break;
            case "scene":
                StatUtil.onTargetEvent(110500, 110544);
                dispatchItemClick("scene");
                //统计转场视频
                StatUtil.onEvent(20224, map);
                break;
            case "ae":
                dispatchItemClick("ae");
                StatUtil.onEvent(21000, map);
                break;
        }
    }

    public interface ItemClickListener {
        void onScenarioAddItemClick(String type);
    }

    public final void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_scenario_add, this);
        // Extra fields sent with several stat events: the device id, a fixed short video type and,
        // when a user is logged in, the VIP value.
        map.put("udId", "" + AppConfig.deviceId);
        map.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            map.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The handler and screenHeight must exist before bindViews, which moves items off screen
        // by screenHeight. The handler schedules every staggered animation.
        handler = new Handler();
        screenHeight = MyApplication.getScreenRect().height();

        bindViews();
        setClickListeners();
    }

    public final void loadItemsInfo() {
        AddItemsInfo info = JsonUtil.fromJson(
                MyPreference.INSTANCE.getAttributeString("ADD_ITEMS_LIST", ""), AddItemsInfo.class);
        // If fromJson yields null, logoUrls stays empty; the icon ids below are filled in either
        // way.
        if (info != null) {
            for (AddItemsInfo.AddItemsBean bean: info.getAdd_items()) {
                logoUrls.put(bean.getType(), bean.getLogo_url());
            }
        }

        iconResIds.put("head", R.drawable.ic_scenario_add_head);
        iconResIds.put("normal", R.drawable.ic_scenario_add_normal);
        iconResIds.put("photo", R.drawable.ic_scenario_add_photo);
        iconResIds.put("text", R.drawable.ic_scenario_add_text);
        iconResIds.put("scene", R.drawable.ic_scenario_add_scene);
        iconResIds.put("ae", R.drawable.ic_scenario_add_ae);
        iconResIds.put("material_video", R.drawable.ic_scenario_add_video);
        iconResIds.put("material_photo", R.drawable.ic_scenario_add_image);
    }

    public final void animateIn(final View iv, long delay) {
        iv.clearAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Slides the item from screenHeight to its layout position with a slight
                // overshoot, while alpha rises through 0.3, 0.5 and 1 over animationDuration.
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(iv, "translationY", screenHeight, 0f);
                translateAnim.setDuration(animationDuration);
                translateAnim.setInterpolator(new AnticipateOvershootInterpolator(0.6f));
                translateAnim.start();

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv, "alpha", 0.3f, 0.5f, 1f);
                alphaAnim.setDuration(animationDuration);
                alphaAnim.start();
            }
        }, delay);
    }

    public final void animateOut(final View iv, long delay) {
        iv.clearAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the end value is given, so the item moves from wherever it is to
                // screenHeight over 200 ms while fading to 0.3.
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(iv, "translationY", screenHeight);
                translateAnim.setDuration(200);
                translateAnim.start();

                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.3f);
                alphaAnim.setDuration(200);
                alphaAnim.start();
            }
        }, delay);
    }

    public final void setClickListeners() {
        // The mask and all seven item views share this listener; onClick tells them apart by
        // reference.
        maskView.setOnClickListener(this);
        headView.setOnClickListener(this);
        normalView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        materialVideoView.setOnClickListener(this);
        materialPhotoView.setOnClickListener(this);
        textView.setOnClickListener(this);
        aeView.setOnClickListener(this);
    }

    public final void bindViews() {
        maskView = findViewById(R.id.view_mask);
        headView = (ImageView) findViewById(R.id.iv_add_head);
        normalView = (ImageView) findViewById(R.id.iv_add_normal);
        photoView = (ImageView) findViewById(R.id.iv_add_photo);
        materialVideoView = (ImageView) findViewById(R.id.iv_add_material_video);
        materialPhotoView = (ImageView) findViewById(R.id.iv_add_material_photo);

        textView = (ImageView) findViewById(R.id.iv_add_text);
        aeView = (ImageView) findViewById(R.id.iv_add_ae);

        // Every item starts one screen height down and faded, so show can slide it in.
        headView.setTranslationY(screenHeight);
        headView.setAlpha(0.3f);
        normalView.setTranslationY(screenHeight);
        normalView.setAlpha(0.3f);
        photoView.setTranslationY(screenHeight);
        photoView.setAlpha(0.3f);
        materialVideoView.setTranslationY(screenHeight);
        materialVideoView.setAlpha(0.3f);
        materialPhotoView.setTranslationY(screenHeight);
        materialPhotoView.setAlpha(0.3f);
        textView.setTranslationY(screenHeight);
        textView.setAlpha(0.3f);
        aeView.setTranslationY(screenHeight);
        aeView.setAlpha(0.3f);

        boolean haveHead = ShortFilmJSONManager.INS.getHeadScenario() != null;
        // with a head scenario the head item is dropped and the others move up one slot
        if (!haveHead) {
            headView.setImageResource(iconResIds.get("head"));
            normalView.setImageResource(iconResIds.get("normal"));
            photoView.setImageResource(iconResIds.get("photo"));
            materialVideoView.setImageResource(iconResIds.get("material_video"));
            materialPhotoView.setImageResource(iconResIds.get("material_photo"));
            textView.setImageResource(iconResIds.get("text"));
            aeView.setImageResource(iconResIds.get("ae"));
            // aeView is shown and animated only when no head scenario exists; show and
            // animateOutItems make the same check.
            aeView.setVisibility(VISIBLE);
        } else {
            headView.setImageResource(iconResIds.get("normal"));
            normalView.setImageResource(iconResIds.get("photo"));
            photoView.setImageResource(iconResIds.get("material_video"));
            materialVideoView.setImageResource(iconResIds.get("material_photo"));
            materialPhotoView.setImageResource(iconResIds.get("text"));
            textView.setImageResource(iconResIds.get("ae"));
            aeView.setVisibility(GONE);
        }
        setTextTag(haveHead);
    }

    public void show() {
        // Opens the page timing that hide closes. The view becomes visible and takes focus before
        // the staggered slide-in, which starts with headView at 0 ms and ends with aeView at 300
        // ms.
        StatUtil.onClassPageStart(ScenarioAddView.class, null);
        setVisibility(VISIBLE);
        requestFocus();

        animateIn(headView, 0);
        animateIn(normalView, 50);
        animateIn(photoView, 100);
        animateIn(materialVideoView, 150);
        animateIn(materialPhotoView, 200);
        animateIn(textView, 250);
        if (ShortFilmJSONManager.INS.getHeadScenario() == null) {
            animateIn(aeView, 300);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == maskView) {
            // Tapping the mask starts the exit, then reports type "0". The second animateOutItems
            // call inside dispatchItemClick returns at once because animating is already set.
            animateOutItems();
            dispatchItemClick("0");
        } else if (
                view == headView || view == normalView || view == photoView
                        || view == materialVideoView || view == materialPhotoView
                        || view == textView || view == aeView) {
            onItemViewClick(view);
        }

        // Every click is tracked, including the mask and any view that matches no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setScenarioAddItemListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
