/*
 * Edits one video segment of the current scenario: its caption, its volume, and a button that
 * opens the trimming and cropping screen. onCreate takes the shared scenario data from
 * VideoDetailEditManager and prepares the analytics parameters. initViews, called from
 * onCreateView, then binds the caption field, the volume seek bar and the edit button, so onCreate
 * must come first. ContentTextWatcher and VolumeSeekListener write changes straight into the
 * shared data object, and a finished volume drag is also passed to the EditorPageListener the host
 * sets.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.R;
import cn.galvivo.modules.album_new.ui.views.SeekBarWithPercent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 详情视频编辑 -> 视频编辑
 */
public class EditorPage1VideoFragment extends BaseFragment implements View.OnClickListener {
    public EditText contentEditText;
    public SeekBarWithPercent volumeSeekBar;
    public View videoEditButton;
    public LocalDataJSONBean scenarioData;
    public EditorPageListener listener;
    /**
     * Analytics parameters sent with each event this fragment reports: device id, video type, and
     * VIP level when a user is signed in.
     */
    public Map<String, String> statParams = new HashMap<>();

    public interface EditorPageListener {
        void onVolumeChanged(float volume);
    }

    private void updateVolumeProgress() {
        // Turns the stored fraction into a seek-bar value, so 0.75 becomes 75. onStopTrackingTouch
        // reverses this by dividing by the bar's max, and the two agree only when that max is 100.
        volumeSeekBar.setProgress((int)(scenarioData.volume*100));
    }

    public final void initViews(View route) {
        if (scenarioData == null) {
            return;
        }
        contentEditText = (EditText) route.findViewById(R.id.editText);
        contentEditText.addTextChangedListener(new ContentTextWatcher());
        volumeSeekBar = (SeekBarWithPercent) route.findViewById(R.id.seekbar);
        volumeSeekBar.setOnSeekbarChangeListener(new VolumeSeekListener());
        videoEditButton = route.findViewById(R.id.video_edit_button);

        // Makes sure a text bean exists, so ContentTextWatcher can write text.content without a
        // null check.
        if (scenarioData.text == null) {
            scenarioData.text = new LocalTextBean();
        }
        String textContent = scenarioData.text.content;
        // The watcher is already attached, so this fill writes the same content back into the
        // bean.
        if (textContent != null) {
            contentEditText.setText(textContent);
        }
        // Queued on the UI thread rather than set during inflation, so the progress is applied
        // once the current view setup has finished.
        volumeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                updateVolumeProgress();
            }
        });
        videoEditButton.setOnClickListener(this);

        contentEditText.setOnClickListener(this);
        contentEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                KeyboardUtils.showSoftInput(contentEditText);
                // Returning false lets the EditText's default long-press behaviour still run after
                // the keyboard opens.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View route = inflater.inflate(R.layout.fragment_editor_page1_video, container, false);
        initViews(route);
        return route;
    }
    public void setListener(EditorPageListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.editText:
                StatUtil.onEvent(20307, statParams);
                break;
            case R.id.video_edit_button:
                // Sends the segment's current trim window, rotation and crop rectangle, so the
                // edit screen opens in that state; the cast cuts the rotation to whole degrees, so
                // 90.7 becomes 90.
                String path = scenarioData.path;
                float startTime = scenarioData.start;
                float endTime = scenarioData.end;
                float rotate = scenarioData.rotate;
                Bundle bundle = new Bundle();
                bundle.putString("videofilepath", path);
                bundle.putFloat("starttime", startTime);
                bundle.putFloat("endtime", endTime);
                bundle.putBoolean("isedit", true);
                bundle.putInt("degree", (int) rotate);
                bundle.putInt("cutVideoX", scenarioData.rect.x);
                bundle.putInt("cutVideoY", scenarioData.rect.y);
                bundle.putInt("cutVideoW", scenarioData.rect.w);
                bundle.putInt("cutVideoH", scenarioData.rect.h);

                Intent intent = new Intent(getActivity(), VideoEditActivity.class);
                intent.putExtras(bundle);
                // Started through the activity, so the result for request code 3101 goes to the
                // activity's onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, 3101);

                StatUtil.onEvent(20309, statParams);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalScenariosJSONBean scenario = VideoDetailEditManager.INS.getScenario();
        scenarioData = (scenario != null) ? scenario.data : null;

        statParams.put("udId", AppConfig.deviceId + "");
        statParams.put("videoType", "short");
        // The VIP level is only added when a user is signed in; otherwise the key is left out
        // entirely.
        if (null != ServerHandler.getCurrentUser()) {
            statParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
    }


    public class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Depends on initViews having created scenarioData.text before the watcher was
            // attached.
            scenarioData.text.content = s.toString();
        }

    }

    public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Only the start of a drag is reported here; the volume itself is read once the drag
            // ends.
            StatUtil.onEvent(20308, statParams);
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Float division turns the position into a fraction, so progress 30 of max 100 gives
            // volume 0.3; because onProgressChanged is empty, positions passed during the drag
            // never change the volume.
            float progress = seekBar.getProgress();
            float max = seekBar.getMax();
            float newVolume = progress / max;
            scenarioData.volume = newVolume;
            if (listener != null) {
                listener.onVolumeChanged(newVolume);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    }
}
