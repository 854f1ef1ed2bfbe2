/*
 * Hosts a three-tab pager (all, photo, video) of NewPhotoAndVideoSelectFragment pages for picking
 * local media, loading the shared date-sorted media list on a worker thread when it is still empty
 * and showing a progress dialog until the load returns. It also drives a highlight guide: the
 * static setGuideParameter stores the highlight rectangle and per-tab drawables and sets
 * guideReady, while showGuide retries every 300 ms until that flag is set, then positions overlay
 * views found in the host activity and hides them after 5 seconds. Show and hide events arrive
 * through EventBus on the main thread; registration happens in onCreateView and is undone in
 * onDestroyView. Tab selections and the first display send analytics events carrying the device,
 * video type and VIP parameters.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectHideGuideEvent;
import cn.galvivo.bean.eventbus.NewPhotoAndVideoSelectShowGuideEvent;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SensorsDataFragmentTitle(title = "照片选择")
public class AlbumLocalFragment extends BaseFragment {
    /**
     * Passed unchanged to every tab page; when it is non-empty the shared media list is not loaded
     * here.
     */
    public String mediaFilter;
    public String mediaSource;
    public CustomProgressDialog progressDialog;
    public AlbumMediaLoader presenter;
    public boolean mediaLoaded;    //媒体资源是否加载完毕
    public ViewPager viewPager;
    public RelativeLayout guideMask;
    /**
     * Set by showGuide before any view work and cleared by hideGuide, so a second request cannot
     * stack another overlay and another 5 second timer.
     */
    public boolean guideShowing;
    /**
     * Animation view from the host activity, kept so hideGuide can stop it.
     */
    public SVGAImageView svgaView;

    /**
     * Analytics parameters filled in onCreateView and sent with every tab event.
     */
    public Map<String, String> udParams = new HashMap<>();

    /**
     * Builds the fragment with the filter that all three pages receive and the source kept in
     * mediaSource.
     */
    public static AlbumLocalFragment newInstance(String mediaFilter, String mediaSource) {
        AlbumLocalFragment fragment = new AlbumLocalFragment();
        fragment.mediaFilter = mediaFilter;
        fragment.mediaSource = mediaSource;
        return fragment;
    }

    /************************************************
     **
     ***************          引导图片         **************
     **
     *************************************************/
    public static int guideLeft, guideTop, guideWidth, guideHeight;// 引导高亮区域的位置信息
    /**
     * Static and shared by all instances; nothing in this class resets it, so once any caller
     * supplies parameters it stays true.
     */
    public static boolean guideReady;
    public static Drawable[] guideDrawables = new Drawable[3];// 引导图片资源：全部、照片、视频

    /**
     * The type picks the slot that matches the tab order in onCreateView: all 0, photo 1, video 2.
     * An unknown type only logs, yet the rectangle is still overwritten and guideReady still set,
     * and every call replaces the one rectangle shared by all tabs.
     */
    public static void setGuideParameter(int left, int top, int width, int height, Drawable drawable, String type) {
        switch (type) {
            case "type_photo":
                guideDrawables[1] = drawable;
                break;
            case "type_video":
                guideDrawables[2] = drawable;
                break;
            case "type_all":
                guideDrawables[0] = drawable;
                break;
            default:
                Log.e("setGuideParameter","Error Type :"+type);
        }
        guideLeft = left;
        guideTop = top;
        guideWidth = width;
        guideHeight = height;
        guideReady = true;
    }
    /**
     * Each step checks for null, so this can run repeatedly or before any guide was shown; the
     * animation is stopped with clearing and dropped only while it is running.
     */
    public final void hideGuide() {
        if (svgaView != null && svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
            svgaView = null;
        }
        if (guideMask != null) {
            guideMask.setVisibility(View.GONE);
        }
        guideShowing = false;
    }
    public void showGuide(final boolean byUser) {
        // A user request skips the once-only flag; automatic calls stop for good once the flag is
        // stored at the end of a completed show.
        if (!byUser && MyPreference.INSTANCE.getAttributeBoolean("hasShowedNewPhotoSelectGuide", false)) {
            return;
        }
        if (guideShowing) {
            return;
        }

        // Every guide view is looked up in the host activity, not in this fragment's view, so a
        // missing or finishing activity ends the attempt.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The retry repeats every 300 ms, carrying byUser along, until guideReady is set or the
        // activity is gone.
        if (!guideReady) {
            // 延时0.3秒尝试是否可以显示引导页
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(byUser);
                }
            }, 300);
            return;
        }
        // Set before the views are touched so a show event arriving meanwhile returns early.
        guideShowing = true;
        guideMask = (RelativeLayout) getActivity().findViewById(R.id.guide_mask);// 引导蒙板层
        guideMask.setVisibility(View.VISIBLE);

        // 高亮图
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(guideWidth, guideHeight);
        ImageView img = (ImageView) getActivity().findViewById(R.id.img);// 高亮图
        img.setLayoutParams(params);
        img.setX(guideLeft);   // API> 11
        img.setY(guideTop);      // API> 11
        // The current tab index 0 to 2 selects the matching drawable slot; a slot never set yields
        // no image.
        img.setImageDrawable(guideDrawables[viewPager.getCurrentItem()]);   //当前选择的标签页

        // 挖空区域
        View highlightView = getActivity().findViewById(R.id.highlight_view);// 高亮区域
        highlightView.setLayoutParams(params);
        highlightView.setX(guideLeft);   // API> 11
        highlightView.setY(guideTop);      // API> 11

        guideMask.requestLayout();    // 重新绘制
        img.invalidate();
        highlightView.invalidate();

        LinearLayout guideTipLayout = (LinearLayout) getActivity().findViewById(R.id.guide_tip_layout);
        // The tip is centred on the highlight and shifted up and left: with guideLeft 100,
        // guideWidth 200 and dp2px(56) returning 168, x is 100 + 100 - 168 = 32.
        int offsetX = AppUtil.dp2px(56);
        int offsetY = AppUtil.dp2px(20);
        guideTipLayout.setX(guideLeft + guideWidth / 2 - offsetX);   // API> 11
        guideTipLayout.setY(guideTop + guideHeight / 2 - offsetY);      // API> 11

        svgaView = (SVGAImageView) getActivity().findViewById(R.id.svga_refresh);
        // Starts the animation only if it is not already running.
        if (!svgaView.isAnimating()) {
            svgaView.startAnimation();
        }
        // Hides the guide 5 seconds after it appears, whether or not it was already dismissed.
        svgaView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGuide();
            }
        }, 5000);
        // Stored only after the guide is actually displayed, so every early return leaves the
        // automatic display pending.
        MyPreference.INSTANCE.setAttributeBoolean("hasShowedNewPhotoSelectGuide", true);
    }
    /**********************************        引导图片         **********************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_local, container, false);
        View btnLeft = view.findViewById(R.id.btn_left);
        btnLeft.setVisibility(View.GONE);
        // The map is a field that survives a rebuilt view, so vip is removed when no user is
        // logged in rather than left from an earlier pass; videoType is always "short" here.
        udParams.put("udId", "" + AppConfig.deviceId);
        udParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            udParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            udParams.remove("vip");
        }
        V4TopPagerView navMenuLayout = (V4TopPagerView) view.findViewById(R.id.v4_top_pager_view);
        navMenuLayout.setNormalColor(getResources().getColor(R.color.c_333333));
        navMenuLayout.setLineHeight(AppUtil.dp2px(3));

        //标签名称集合
        List<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("照片");
        titles.add("视频");

        //fragment
        List<Fragment> fragments = new ArrayList<>();
        // The media list is queried only without a filter and while the shared list is still
        // empty. In every other case the fragment counts as loaded right away.
        if (ValidationUtils.isStringEmpty(mediaFilter)) {
            // A list already loaded by an earlier instance is reused without a new query.
            if (ValidationUtils.isCollectionEmpty(MediaSingleInstance.INSTANCE.mediaListByDateDesc)) {
                progressDialog = AppUtil.getProgressDialog(getActivity(), MyApplication.getToString(R.string.loading));
                AppUtil.safeShow(progressDialog);
                presenter = AlbumMediaLoader.getInstance();
                // 在子线程中加载媒体列表,完成后回到主线程关闭进度框
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is written to the shared singleton from the worker thread;
                        // mediaLoaded changes only once the UI handler runs the posted task.
                        MediaSingleInstance.INSTANCE.mediaListByDateDesc = presenter.getMediaList();
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread, after the load, together with closing
                                // the dialog.
                                mediaLoaded = true;
                                AppUtil.safeDismiss(progressDialog);
                            }
                        });
                    }
                }).start();
            } else {
                mediaLoaded = true;
            }
        } else {
            mediaLoaded = true;
        }
        // Page order must match the titles list, the guideDrawables slots and the analytics switch
        // below.
        fragments.add(NewPhotoAndVideoSelectFragment.newInstance("type_all", mediaFilter));
        fragments.add(NewPhotoAndVideoSelectFragment.newInstance("type_photo", mediaFilter));
        fragments.add(NewPhotoAndVideoSelectFragment.newInstance("type_video", mediaFilter));

        CommonFragmentPagerAdapter pagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), fragments);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // A limit of 3 keeps all three pages and their state alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        navMenuLayout.refreshTabs();
        navMenuLayout.setViewPager(viewPager);
        navMenuLayout.setViewPagerOnPageChangeListener(new V4TopPagerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps each tab position to its analytics event id; any other position sends
                // nothing.
                switch (position) {
                    case 0:
                        StatUtil.onEvent(61001016, udParams);
                        break;
                    case 1:
                        StatUtil.onEvent(61001001, udParams);
                        break;
                    case 2:
                        StatUtil.onEvent(61001002, udParams);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reports the initial "all" tab with the same event id as position 0.
        StatUtil.onEvent(61001016, udParams);
        navMenuLayout.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String s) {
                return s;
            }
        });
        // Supplies the tab labels, shown through getTitle as the strings themselves.
        navMenuLayout.setObjectList(titles);

        // Registered here and unregistered in onDestroyView, so guide events reach this fragment
        // only while its view exists.
        EventBus.getDefault().register(this);

        // Automatic request, skipped once the guide has been shown before.
        showGuide(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Closes the dialog if the load is still running; the worker thread keeps going and its
        // posted task still runs.
        AppUtil.safeDismiss(progressDialog);
    }

    /**********************************    引导图片    **********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewPhotoAndVideoSelectHideGuideEvent event) {
        hideGuide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewPhotoAndVideoSelectShowGuideEvent event) {
        // A null event is ignored instead of reading byUser from it.
        if (event == null) {
            return;
        }
        showGuide(event.byUser);
    }
    /**********************************     引导图片         **********************************/
}
