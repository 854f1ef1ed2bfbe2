/*
 * Backs the header editor panel. It loads the current scenario's title and subtitle from
 * VideoDetailEditManager into two length-limited EditTexts and writes every edit back into the
 * shared data object. onCreateView reads the scenario each time the view is built and then calls
 * initViews to fill and wire the fields, so data must be set before initViews runs. A menu button
 * opens the same bottom sheet the other panels use, and a director button opens DirectorEditDialog
 * on the same data. Clicks are reported as statistics and then passed to the Sensors tracker.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import cn.galvivo.modules.short_film.view.DirectorEditDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import app.richtext.RichTextHelper;

public class EditorPage1HeadFragment extends BaseFragment implements View.OnClickListener {

    public EditText titleEdit;
    public EditText subTitleEdit;
    public View menuButton;
    public View directorButton;
    /**
     * Both are re-read in onCreateView. When data is null, initViews returns early and no view
     * field is assigned.
     */
    public LocalScenariosJSONBean scenario;
    public LocalDataJSONBean data;
    public CustomProgressDialog progressDialog;

    /**
     * Character limits applied by the LengthFilters in initViews. Changing them affects only
     * fields built afterwards.
     */
    public int titleMaxLength = 12;
    public int subTitleMaxLength = 15;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.video_detail_edit_editor_page1_head_fragment, container, false);

        // Read here rather than in onCreate, so a recreated view picks up the manager's current
        // scenario.
        scenario = VideoDetailEditManager.INS.getScenario();
        data = (scenario != null)? scenario.data : null;

        initViews(contentView);
        progressDialog = AppUtil.getProgressDialog(getActivity(), "正在处理背景视频...");
        return contentView;
    }

    public final void initViews(View contentView) {
        if (data == null) { return; }

        // 页面类容部分
        titleEdit = contentView.findViewById(R.id.edit_title);
        subTitleEdit = contentView.findViewById(R.id.edit_sub_title);
        menuButton = contentView.findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);
        directorButton = contentView.findViewById(R.id.directorButton);

        // The stored values are set before the filters and watchers are attached. As a result, the
        // filters do not truncate text that was already saved, and loading does not trigger the
        // default-title substitution.
        titleEdit.setText(data.title);
        subTitleEdit.setText(data.sub_title);
        // Each LengthFilter caps later input; for example, a 13th character typed into the title
        // is refused at the limit of 12.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});
        subTitleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(subTitleMaxLength)});

        // Each watcher carries a mode, so one class can route edits to either title or sub_title.
        titleEdit.addTextChangedListener(new HeaderTextWatcher(HeaderTextWatcher.TITLE_MODE));
        subTitleEdit.addTextChangedListener(new HeaderTextWatcher(HeaderTextWatcher.SUB_TITLE_MODE));

        directorButton.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        subTitleEdit.setOnClickListener(this);

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches on view id. In this class only the four views wired in initViews use this
        // listener, and the two text fields only report a statistic.
        switch (v.getId()) {
            case R.id.menuButton:
                showEditMenu();
                StatUtil.onEvent(20610);
                break;
            case R.id.directorButton:
                showDirectorEditDialog();
                StatUtil.onEvent(20609);
                break;
            case R.id.edit_sub_title:
                StatUtil.onEvent(20608);
                break;
            case R.id.edit_title:
                StatUtil.onEvent(20607);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showEditMenu() {
        // Builds a new bottom sheet on each call. The final local lets every entry close it.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.transparent_bg);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.layout_bottom_dialog_edit_bg_video, null);

        TextView refreshCurrentBtn = (TextView) root.findViewById(R.id.tv_refresh);
        refreshCurrentBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Posts the cancel request to EventBus subscribers. This fragment does not
                // register with the bus.
                HeaderCropEvent headerCropEvent = new HeaderCropEvent("cancel");
                EventBus.getDefault().post(headerCropEvent);
                dialog.dismiss();
                StatUtil.onEvent(20619);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseMaterialBtn = (TextView) root.findViewById(R.id.tv_choose_material);
        chooseMaterialBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                RichTextHelper.disableViewTemporarily(v);

                // Starts the material screen for a result, keyed by the current project id, and
                // then closes the sheet.
                MaterialSquareActivity.showActivityForResult(getActivity(),
                        ShortFilmJSONManager.INS.getProjectId());

                dialog.dismiss();

                StatUtil.onEvent(20617);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseBackClipBtn = (TextView) root.findViewById(R.id.tv_choose_back_video);
        chooseBackClipBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                RichTextHelper.disableViewTemporarily(v);

                PhotoSelectorActivity.launchBgVideoInstance(getActivity());
                dialog.dismiss();
                StatUtil.onEvent(20618);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView closeDialogBtn = (TextView) root.findViewById(R.id.tv_close_dialog);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only the close entry checks isShowing before dismissing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatUtil.onEvent(20620);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Writes the changed text into the shared data object after every edit. The mode is fixed for
     * each instance.
     */
    public class HeaderTextWatcher implements TextWatcher {

        /**
         * The values only need to differ. Any other mode makes afterTextChanged do nothing.
         */
        final static int TITLE_MODE = 0;
        final static int SUB_TITLE_MODE = 3;

        public int mode;

        public HeaderTextWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // data is non-null here because watchers are attached only after the null check in
            // initViews has passed.
            switch (mode) {
                case TITLE_MODE:
                    data.title = s.toString();
                    // When ValidationUtils reports the title empty, the fixed default title is
                    // stored while the field itself stays empty. For example, deleting every
                    // character saves the default rather than an empty string.
                    if (!ValidationUtils.isStringNotEmpty(data.title)) {
                        data.title = "我的星语音乐相册";
                    }
                    break;
                case SUB_TITLE_MODE:
                    // The subtitle has no fallback, so an empty string is stored as it is.
                    data.sub_title = s.toString();
                    break;
            }
        }
    }

    /**
     * Hands the dialog the shared data object rather than a copy made here. The dialog is shown
     * through AppUtil.safeShow after its owner activity is set.
     */
    public final void showDirectorEditDialog() {
        Dialog dialog = new DirectorEditDialog(getActivity(), data);
        dialog.setOwnerActivity(getActivity());
        AppUtil.safeShow(dialog);
    }
}
