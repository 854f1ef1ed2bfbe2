/*
 * Lets the user change an offset held in milliseconds with reset, minus and plus buttons, shows it
 * in seconds and posts each change on EventBus as an MvOffsetAdjustEvent. The starting value comes
 * from the music bean in the arguments and is replaced when an MvMusicChangeEvent arrives.
 * readArguments runs in onCreate, before onCreateView, so the label is first drawn with the start
 * value.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.msgevent.MvMusicChangeEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvOffsetAdjustEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MvFontOffsetFragment extends BaseFragment {

    public ImageView resetButton;
    public ImageView decreaseButton;
    public ImageView increaseButton;
    public TextView offsetLabel;
    /**
     * Milliseconds; the buttons change it in steps of 200 and reset it to 0.
     */
    public int offset = 0;
    public MusicNetBeanResponse.MusicBean musicBean;
    public String videoType = "";
    /**
     * Parameters shared by every StatUtil event here, filled in readArguments.
     */
    public Map<String, String> statParams = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so music changes are received even
        // while no view exists.
        EventBus.getDefault().register(this);
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mv_font_offset, container, false);
        bindViews(view);
        bindClickListeners();
        return view;
    }

    /**
     * Takes the start offset from the music bean when there is one; without it the offset stays 0.
     * The vip key is added only when a user is logged in.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            musicBean = arguments.getParcelable("mvMusicBean");
            videoType = arguments.getString("video_type");
        }
        if (musicBean != null) {
            offset = musicBean.offset;
        }
        statParams.put("udId", "" + AppConfig.deviceId);
        statParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null)
            statParams.put("vip",""+ServerHandler.getCurrentUser().getVip());
    }

    public final void bindViews(View view) {
        resetButton = view.findViewById(R.id.iv_clear);
        decreaseButton = view.findViewById(R.id.btn_dec);
        increaseButton = view.findViewById(R.id.btn_inc);
        offsetLabel = view.findViewById(R.id.tv_offset);
        updateOffsetText();
    }

    public final void bindClickListeners() {
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Reset sends its event even when the offset is already 0.
                offset =0;
                updateOffsetText();
                StatUtil.onEvent(61012020, statParams);
                postOffsetAdjust();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The bound is checked before stepping: from -14800 one more tap reaches -15000,
                // after which taps only show a toast. A start value already past the bound blocks
                // this button too.
                if (offset <= -15 * 1000) {
                    ToastUtils2.showShortToast(getContext(), "已达上限");
                } else {
                    offset -= 200;
                    updateOffsetText();
                    StatUtil.onEvent(61012021, statParams);
                    postOffsetAdjust();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same rule upward: 14800 can step to 15000, and 15000 or more only shows the
                // toast.
                if (offset >= 15 * 1000) {
                    ToastUtils2.showShortToast(getContext(), "已达上限");
                } else {
                    offset += 200;
                    updateOffsetText();
                    StatUtil.onEvent(61012022, statParams);
                    postOffsetAdjust();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Copies the current offset into a new event and posts it on the default EventBus.
     */
    public final void postOffsetAdjust() {
        MvOffsetAdjustEvent mvOffsetAdjustEvent = new MvOffsetAdjustEvent("");
        mvOffsetAdjustEvent.offset = offset;
        EventBus.getDefault().post(mvOffsetAdjustEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; an event without a music bean changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvMusicChangeEvent event) {
        MusicNetBeanResponse.MusicBean currentMusicBean = event.getMvMusicBean();
        if (currentMusicBean != null) {
            applyOffset(currentMusicBean.offset);
        }
    }

    /**
     * Stores the value even before the view exists; updateOffsetText then skips, and bindViews
     * shows the stored value later.
     */
    public final void applyOffset(int offset) {
        this.offset = offset;
        updateOffsetText();
    }

    public final void updateOffsetText() {
        // The label is null until bindViews runs, for example when a music change arrives before
        // onCreateView.
        if (offsetLabel == null) {
            return;
        }

        // The shown sign is the opposite of the stored value and the fraction is cut to tenths:
        // -1400 shows "+1.4秒" and 250 shows "-0.2秒".
        if (offset == 0) {
            offsetLabel.setText("0.0秒");
        } else if (offset < 0) {
            offsetLabel.setText("+" + (-offset) / 1000 + "." + (-offset) % 1000 / 100 + "秒");
        } else {
            offsetLabel.setText("-" + offset / 1000 + "." + offset % 1000 / 100 + "秒");
        }
    }

}
