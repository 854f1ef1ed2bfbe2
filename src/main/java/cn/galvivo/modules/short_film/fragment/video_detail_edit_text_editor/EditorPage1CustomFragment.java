/*
 * Backs a simpler editor panel for the scenario held by VideoDetailEditManager that offers only a
 * menu button. onCreate captures the scenario's data section, and onCreateView inflates the layout
 * and wires the button. A tap opens a bottom sheet whose entries post a crop-cancel
 * HeaderCropEvent or launch the material or background-video screens. Each click reports a numeric
 * statistic without extra parameters and is then passed to the Sensors tracker.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.MaterialSquareActivity;
import cn.galvivo.modules.short_film.activity.PhotoSelectorActivity;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.event.HeaderCropEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class EditorPage1CustomFragment extends BaseFragment implements View.OnClickListener {

    public View menuButton;
    /**
     * Null when the manager had no scenario. Here it only decides whether initViews wires
     * anything.
     */
    public LocalDataJSONBean scenarioData;
    public CustomProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalScenariosJSONBean scenario = VideoDetailEditManager.INS.getScenario();
        scenarioData = (scenario != null)? scenario.data : null;
        progressDialog = AppUtil.getProgressDialog(getActivity(), "正在处理背景视频...");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.video_detail_edit_editor_page1_custom_fragment, container, false);

        initViews(contentView);
        return contentView;
    }

    public final void initViews(View contentView) {
        // Without scenario data the button is never looked up, so menuButton stays null and
        // onClick never matches it.
        if (scenarioData == null) { return; }

        // 页面类容部分
        menuButton = contentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Identity comparison against the wired button. Any other view only reaches the tracker
        // call.
        if(v == menuButton){
            showEditMenu();
            // Unlike the album panel, statistics here are reported without a parameter map.
            StatUtil.onEvent(20508);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showEditMenu(){
        // A new sheet is built on every tap from the same dialog layout the other editor panels
        // use. The final local lets the entry listeners close it.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.transparent_bg);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // No parent is passed because setContentView below attaches the inflated tree to the
        // dialog.
        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.layout_bottom_dialog_edit_bg_video, null);

        TextView refreshCurrentBtn = (TextView) root.findViewById(R.id.tv_refresh);
        refreshCurrentBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Broadcasts the cancel request over EventBus. This fragment registers no
                // subscriber, so the event is handled by other subscribers.
                HeaderCropEvent headerCropEvent = new HeaderCropEvent("cancel");
                EventBus.getDefault().post(headerCropEvent);
                dialog.dismiss();
                StatUtil.onEvent(20517);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseMaterialBtn = (TextView) root.findViewById(R.id.tv_choose_material);
        chooseMaterialBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Opens the material screen for a result with the current project id. Unlike the
                // other panels, the tapped view is not passed to RichTextHelper first.
                MaterialSquareActivity.showActivityForResult(getActivity(), ShortFilmJSONManager.INS.getProjectId());
                dialog.dismiss();
                StatUtil.onEvent(20515);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseBackClipBtn = (TextView) root.findViewById(R.id.tv_choose_back_video);
        chooseBackClipBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Opens the background-video selector and then closes the sheet.
                PhotoSelectorActivity.launchBgVideoInstance(getActivity());
                dialog.dismiss();
                StatUtil.onEvent(20516);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView closeDialogBtn = (TextView) root.findViewById(R.id.tv_close_dialog);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only the close entry checks isShowing before dismissing; the other entries
                // dismiss directly.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatUtil.onEvent(20518);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

}
