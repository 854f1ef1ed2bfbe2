/*
 * Backs the text-and-photo editor panel for the scenario held by VideoDetailEditManager. It copies
 * the scenario's text content into an EditText, writes every edit straight back into the shared
 * scenario data, and shows how many photos the scenario holds. onCreate captures the scenario data
 * and registers with EventBus, onCreateView fills the statistics map and builds the views, a
 * "refresh" StringEvent re-reads the photo count, and onDestroy unregisters. A menu button opens a
 * bottom sheet whose entries post a crop-cancel event or launch the material, background-video or
 * photo-editing screens, each reporting a statistic with the shared params map.
 */
package cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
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
import cn.galvivo.modules.short_film.activity.SecondaryPhotosEditActivity;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.event.HeaderCropEvent;
import cn.galvivo.modules.short_film.event.StringEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.KeyboardUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.config.AppConfig;

import org.greenrobot.eventbus.ThreadMode;

import app.richtext.RichTextHelper;

/**
 * 背景视频文字编辑面板
 */
public class EditorPage1AlbumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Data section of the scenario captured in onCreate. It is null when the manager had no
     * scenario, in which case initViews builds nothing and every view field stays null. The text
     * watcher writes into this same object, so edits reach the shared scenario without a separate
     * save step.
     */
    public LocalDataJSONBean scenarioData;

    public EditText contentEdit;
    public View editButton;
    public CustomProgressDialog progressDialog;

    public TextView titleView;
    public TextView countView;

    //统计参数
    public Map<String, String> params=new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so a different scenario object later returned by the manager is not seen
        // through scenarioData, although refreshPhotoCount re-reads it.
        LocalScenariosJSONBean scenario = VideoDetailEditManager.INS.getScenario();
        scenarioData = (scenario != null)? scenario.data : null;
        progressDialog = AppUtil.getProgressDialog(getActivity(), "正在处理背景视频...");
        // 注册事件订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.video_detail_edit_editor_page1_album_fragment, container, false);

        //初始化统计参数
        params.put("udId",""+AppConfig.deviceId);
        // Keys are put again on each view creation, so a recreated view overwrites the earlier
        // values instead of adding entries. vip is put only when a user is logged in.
        params.put("videoType","short");
        if(ServerHandler.getCurrentUser()!=null){
            params.put("vip",""+ServerHandler.getCurrentUser().getVip());
        }
        // If scenarioData is null, initViews returns immediately and the layout is returned
        // without content or listeners.
        initViews(contentView);
        return contentView;
    }

    public final void initViews(View contentView) {
        if (scenarioData == null) { return; }

        // 页面类容部分
        contentEdit = contentView.findViewById(R.id.edit_content);
        // The watcher is attached before the setText below, so loading the stored content also
        // passes through it and writes the same string back.
        contentEdit.addTextChangedListener(new ContentTextWatcher());
        // Returning false leaves the long click unconsumed, so the EditText's own long-press
        // handling still runs after the soft keyboard is requested.
        contentEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                KeyboardUtils.showSoftInput(contentEdit);
                return false;
            }
        });

        editButton = contentView.findViewById(R.id.menuButton);
        editButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        // Makes text non-null before setText can fire ContentTextWatcher, which dereferences
        // scenarioData.text without a check.
        if (scenarioData.text == null) {
            scenarioData.text = new LocalTextBean();
        }
        String contentStr = scenarioData.text.content;
        // With null content the field is left untouched, so the watcher does not fire during
        // loading.
        if (contentStr != null) {
            contentEdit.setText(contentStr);
        }

        titleView = contentView.findViewById(R.id.title);
        countView = contentView.findViewById(R.id.count);
        contentView.findViewById(R.id.originalAlbumBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reports the click with the shared params and then opens the photo editing
                // screen. The count shown here changes only when a "refresh" StringEvent arrives.
                StatUtil.onEvent(20422,params);
                SecondaryPhotosEditActivity.Companion.launch(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Fills the title and count once the views exist. onMessageEvent also calls it later.
        refreshPhotoCount();
    }

    /**
     * Re-reads the scenario from the manager instead of using scenarioData, so it reflects the
     * manager's current scenario. Each missing link (scenario, data, photo list, or either view)
     * ends it silently. The view check matters because registration in onCreate lets an event
     * arrive before the views exist or after initViews returned early. For example, three photos
     * give the count text "已选3张".
     */
    public final void refreshPhotoCount(){
        LocalScenariosJSONBean scenario = VideoDetailEditManager.INS.getScenario();
        if(scenario == null) { return; }
        LocalDataJSONBean data = scenario.data;
        if(data == null) { return; }

        List<LocalPhotoBean> photos = data.photos;
        if(photos == null) { return; }
        if(titleView == null || countView == null) { return; }

        int size = photos.size();
        titleView.setText("编辑照片");
        countView.setText("已选" + size + "张");
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares by identity with the fields set in initViews. A menu tap opens the sheet, while
        // a tap on the text field only reports a statistic.
        if(v == editButton){
            showEditMenu();
            StatUtil.onEvent(20414,params);
        }else if(v == contentEdit){
            StatUtil.onEvent(20413,params);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showEditMenu(){
        // Builds a fresh bottom sheet on each call. The final local lets every entry's listener
        // dismiss it.
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.transparent_bg);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent because setContentView below attaches the tree to the dialog.
        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.layout_bottom_dialog_edit_bg_video, null);

        TextView refreshCurrentBtn = (TextView) root.findViewById(R.id.tv_refresh);
        refreshCurrentBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Broadcasts the cancel request over EventBus and closes the sheet. This fragment
                // subscribes only to StringEvent, so it does not receive this event itself.
                HeaderCropEvent headerCropEvent=new HeaderCropEvent("cancel");
                EventBus.getDefault().post(headerCropEvent);
                dialog.dismiss();
                StatUtil.onEvent(20430,params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseMaterialBtn = (TextView) root.findViewById(R.id.tv_choose_material);
        chooseMaterialBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                RichTextHelper.disableViewTemporarily(v);

                // Opens the material screen for a result, keyed by the current project id from
                // ShortFilmJSONManager.
                MaterialSquareActivity.showActivityForResult(getActivity(), ShortFilmJSONManager.INS.getProjectId());
                dialog.dismiss();
                StatUtil.onEvent(20428,params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView chooseBackClipBtn = (TextView) root.findViewById(R.id.tv_choose_back_video);
        chooseBackClipBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                PhotoSelectorActivity.launchBgVideoInstance(getActivity());
                dialog.dismiss();
                StatUtil.onEvent(20429,params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView closeDialogBtn = (TextView) root.findViewById(R.id.tv_close_dialog);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Only this entry checks isShowing before dismissing; the others dismiss
                // unconditionally.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatUtil.onEvent(20431,params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringEvent cstEvent) {
        // Delivered on the main thread, so the views can be touched directly. Only a message equal
        // to "refresh" does work, and any other string is ignored.
        String event = cstEvent.getMsg();
        if (event.equals("refresh")) {
            refreshPhotoCount();
        }
    }


    /**
     * Mirrors the field into scenarioData.text.content after every change. The before and during
     * callbacks are left empty.
     */
    public class ContentTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Only scenarioData is checked here, because initViews created text before this
            // watcher could fire.
            if (scenarioData != null) {
                scenarioData.text.content = s.toString();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the bus stops delivering refresh events to a
        // destroyed fragment.
        super.onDestroy();
        // 反注册事件订阅者
        EventBus.getDefault().unregister(this);
    }
}
