/*
 * Shows four tappable beauty-setting tabs and reports the chosen one to the rest of the app.
 * onCreateView inflates the layout, points all four tab rows at this fragment's click handler and
 * keeps the four label views. A tap then recolors the labels through selectTab and posts a
 * BeautySettingEvent with the tab's index on the default EventBus. The label fields are null until
 * onCreateView has run, so selectTab only works after the view exists.
 */
package cn.galvivo.modules.song_room.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.song_room.model.event.BeautySettingEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

/**
 * The four label fields are assigned in onCreateView and are the only views selectTab touches.
 */
public class KtvBeautyFragment extends BaseFragment implements View.OnClickListener {
    public TextView tvFirstTab;
    public TextView tvSecondTab;
    public TextView tvThirdTab;
    public TextView tvFourthTab;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click from a view whose id is not one of the four tab rows changes nothing and posts
        // no event, but it is still tracked below.
        switch (v.getId()) {
            case R.id.ll_beauty_tab_first:
                selectTab(0);
                postBeautySetting(0);
                break;
            case R.id.ll_beauty_tab_second:
                selectTab(1);
                postBeautySetting(1);
                break;
            case R.id.ll_beauty_tab_third:
                selectTab(2);
                postBeautySetting(2);
                break;
            case R.id.ll_beauty_tab_fourth:
                selectTab(3);
                postBeautySetting(3);
                break;
        }
        // The analytics call runs after the switch for every click, so tracking happens whether or
        // not a tab matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Exactly one label gets the #FFFA3C48 color and the other three turn white. For example,
     * index 2 highlights the third label and whitens the first, second and fourth. An index
     * outside 0–3 leaves all colors unchanged.
     */
    public final void selectTab(int index) {
        switch (index) {
            case 0:
                tvFirstTab.setTextColor(Color.parseColor("#FFFA3C48"));
                tvSecondTab.setTextColor(Color.WHITE);
                tvThirdTab.setTextColor(Color.WHITE);
                tvFourthTab.setTextColor(Color.WHITE);
                break;
            case 1:
                tvFirstTab.setTextColor(Color.WHITE);
                tvSecondTab.setTextColor(Color.parseColor("#FFFA3C48"));
                tvThirdTab.setTextColor(Color.WHITE);
                tvFourthTab.setTextColor(Color.WHITE);
                break;
            case 2:
                tvFirstTab.setTextColor(Color.WHITE);
                tvSecondTab.setTextColor(Color.WHITE);
                tvThirdTab.setTextColor(Color.parseColor("#FFFA3C48"));
                tvFourthTab.setTextColor(Color.WHITE);
                break;
            case 3:
                tvFirstTab.setTextColor(Color.WHITE);
                tvSecondTab.setTextColor(Color.WHITE);
                tvThirdTab.setTextColor(Color.WHITE);
                tvFourthTab.setTextColor(Color.parseColor("#FFFA3C48"));
                break;
        }
    }

    /**
     * Posts the index of the chosen beauty setting tab on the event bus.
     */
    public void postBeautySetting(int type) {
        // The first two constructor arguments are fixed here, so only the type value differs from
        // one tab to the next.
        BeautySettingEvent event = new BeautySettingEvent("", 0, type);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_beauty, container, false);
        LinearLayout llFirst = (LinearLayout) view.findViewById(R.id.ll_beauty_tab_first);
        LinearLayout llSecond = (LinearLayout) view.findViewById(R.id.ll_beauty_tab_second);
        LinearLayout llThird = (LinearLayout) view.findViewById(R.id.ll_beauty_tab_third);
        LinearLayout llFourth = (LinearLayout) view.findViewById(R.id.ll_beauty_tab_fourth);

        // All four rows share this listener, and onClick tells them apart by view id.
        llFirst.setOnClickListener(this);
        llSecond.setOnClickListener(this);
        llThird.setOnClickListener(this);
        llFourth.setOnClickListener(this);

        // No tab is selected when the view is created, so every label keeps its layout color until
        // the first tap.
        tvFirstTab = (TextView) view.findViewById(R.id.tv_first);
        tvSecondTab = (TextView) view.findViewById(R.id.tv_second);
        tvThirdTab = (TextView) view.findViewById(R.id.tv_third);
        tvFourthTab = (TextView) view.findViewById(R.id.tv_fourth);

        return view;
    }
}
