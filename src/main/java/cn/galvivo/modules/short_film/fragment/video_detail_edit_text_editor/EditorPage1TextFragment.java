/*
 * Lets the user edit the text of the current scenario held by VideoDetailEditManager, and offers a
 * bottom sheet for picking a background source. onCreate takes the scenario's data object,
 * onCreateView inflates the layout, and initViews fills the EditText from scenario_text. From then
 * on ScenarioTextWatcher writes every edit straight back into that same shared object, so the
 * manager's scenario follows the typing without a separate save step. The source button opens the
 * sheet, whose options either launch other screens or post a cancel event on EventBus, and each
 * click is reported to analytics.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

public class EditorPage1TextFragment extends BaseFragment implements View.OnClickListener {
    public EditText editText;
    public LocalDataJSONBean scenarioData;
    /**
     * When true, initViews keeps whatever the EditText already holds instead of overwriting it
     * with scenario_text.
     */
    public boolean hasUserEdited;
    /** The segment was just inserted (VideoDetailEditActivity's isAddText). */
    public boolean isAddText;
    public View sourceButton;
    public CustomProgressDialog progressDialog;

    /**
     * Returns null until initViews has bound the EditText, which also happens when initViews
     * returned early because scenarioData was null.
     */
    public String getTextContent() {
        String text = null;
        if (editText != null) {
            text = editText.getText().toString();
        }
        return text;
    }

    /** Fills the editor again from the scenario's text. */
    public void refreshText() {
        // Does nothing when the view does not exist yet or there is no text, so the editor's
        // current contents stay as they are.
        if (editText != null && scenarioData != null && scenarioData.scenario_text != null) {
            editText.setText(scenarioData.scenario_text);
        }
    }

    public void hideKeyboard() {
        // Takes focus off the field, then hides the input method using the field's window token;
        // editText must already be bound by initViews.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public final void initViews(View route) {
        // Without scenario data no listeners are attached, and editText and sourceButton stay
        // null, which the null checks in getTextContent and refreshText allow for.
        if (scenarioData == null) {
            return;
        }
        editText = (EditText) route.findViewById(R.id.editText);
        editText.setOnClickListener(this);
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                KeyboardUtils.showSoftInput(editText);
                // Returning false leaves the long click unconsumed, so the EditText's own
                // long-press handling still runs after the keyboard is shown.
                return false;
            }
        });
        // The watcher is attached before the setText below, so the initial fill also runs
        // afterTextChanged and writes the same string back into scenario_text.
        editText.addTextChangedListener(new ScenarioTextWatcher());

        sourceButton = route.findViewById(R.id.source_button);
        sourceButton.setOnClickListener(this);

        if (scenarioData != null) {
            String scenario_text = scenarioData.scenario_text;
            if (scenario_text != null && !hasUserEdited) {
                editText.setText(scenario_text);
            }
        }
    }

    public final void showSourceDialog() {
        // Builds a new sheet on every call. Each option reports its own analytics event, and every
        // option closes the sheet; camera and video hand the hosting activity to the screen they
        // launch.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.sheet_dialogTheme);
        View routingView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_choose_photo_makevideomode, null);
        TextView dialogCancel = (TextView)routingView.findViewById(R.id.mMakeVideo_TV_Cancel);
        TextView dialogCamera = (TextView)routingView.findViewById(R.id.mMakeVideo_TV_Camera);
        TextView dialogVideo = (TextView)routingView.findViewById(R.id.mMakeVideo_TV_Video);
        TextView dialogAlbum = (TextView)routingView.findViewById(R.id.mMakeVideo_TV_Album);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tells EventBus subscribers that the sheet was cancelled before it closes.
                HeaderCropEvent event = new HeaderCropEvent("cancel");
                EventBus.getDefault().post(event);
                dialog.dismiss();
                StatUtil.onEvent(20517);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MaterialSquareActivity.showActivityForResult(EditorPage1TextFragment.this.getActivity() ,ShortFilmJSONManager.INS.getProjectId());
                dialog.dismiss();
                StatUtil.onEvent(20515);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialogVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                PhotoSelectorActivity.launchBgVideoInstance(EditorPage1TextFragment.this.getActivity());
                dialog.dismiss();
                StatUtil.onEvent(20516);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialogAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The only option that checks isShowing before dismissing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatUtil.onEvent(20518);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setContentView(routingView);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View route = inflater.inflate(R.layout.fragment_editor_page1_text, container, false);
        initViews(route);
        return route;
    }



    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Matches by identity against the views stored in initViews; any other view only gets the
        // generic click tracking below.
        if(v == sourceButton){
            showSourceDialog();
            StatUtil.onEvent(20508);
        } else if(v == editText){
            StatUtil.onEvent(20507);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a reference to the manager's own data object, so edits made here change the shared
        // scenario directly.
        LocalScenariosJSONBean scenario     = VideoDetailEditManager.INS.getScenario();
        this.scenarioData   = (scenario != null) ? scenario.data : null;

        // Created here because it needs the activity, which is attached to the fragment by the
        // time onCreate runs.
        progressDialog = AppUtil.getProgressDialog(getActivity(), "正在处理背景视频...");
    }


    public class ScenarioTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mirrors every change into scenario_text, including the programmatic fills from
            // initViews and refreshText.
            if(scenarioData != null){
                scenarioData.scenario_text = s.toString();
            }
        }
    }
}
