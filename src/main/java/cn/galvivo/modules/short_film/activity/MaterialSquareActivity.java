/*
 * Hosts MaterialSquareFragment for picking material and shows the chosen items in a horizontal
 * strip. The intent supplies kind ("video" or "photo"), place and a project id. When a
 * RefreshSelectedMaterialEvent arrives, the "add" place copies
 * ShortFilmSelectorManager.INSTANCE.addMaterialMediaList into the strip, while "bg_video" returns
 * the first favourite item as a CloudBgVideo result and closes. Confirm turns the strip's media
 * into scenarios on ShortFilmJSONManager.INS, calls updateTailUsers and closes. Close discards the
 * favourites, and onDestroy empties the shared add list.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.adapter.SelectedMaterialAdapter;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.RefreshSelectedMaterialEvent;
import cn.galvivo.modules.short_film.fragment.MaterialSquareFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import pelsario.ShortFilmJsonLoader;
import pelsario.MaterialSelection;
import pelsario.TemplateConfigManager;

import app.richtext.ShortFilmScenarioBuilder;
import app.richtext.TimeFormatUtils;
import app.richtext.RichTextHelper;

public class MaterialSquareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that holds the CloudBgVideo result.
     */
    public static final String CLOUD_BG_VIDEO = "cloud_bg_video";

    private ImageView backButton;
    private TextView confirmButton;
    private TextView titleView;
    private LinearLayout selectedCountLayout;
    private TextView importedCountView;

    /**
     * Used both as the request code and as the result code passed to setResult, so a caller must
     * compare resultCode with this value.
     */
    public static final int REQUEST_CODE = 101;

    public static void showActivityForResult(Activity activity, String kind, String place, String projectId) {
        Intent intent = new Intent(activity, MaterialSquareActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("place", place);
        intent.putExtra("project_id", projectId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * Shortcut for picking a background video: kind "video" and place "bg_video".
     */
    public static void showActivityForResult(Activity activity,String projectId) {
        showActivityForResult(activity,"video","bg_video",projectId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because the title depends on kind.
        kind = getIntent().getStringExtra("kind");
        place = getIntent().getStringExtra("place");
        projectId = getIntent().getStringExtra("project_id");
        EventBus.getDefault().register(this);
        setContentView(R.layout.act_material_square);
        // The event handler clears and refills this list each time.
        selectedMaterials = new ArrayList<>();
        initView();
        showMaterialFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list so the next time the screen opens it starts with no imported
        // items.
        ShortFilmSelectorManager.INSTANCE.addMaterialMediaList.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshSelectedMaterialEvent event) {
        selectedMaterials.clear();
        // Places other than "add" and "bg_video" ignore the event.
        if ("add".equals(place)) {
            selectedMaterials.addAll(ShortFilmSelectorManager.INSTANCE.addMaterialMediaList);
            if (ValidationUtils.isCollectionNotEmpty(selectedMaterials)) {
                selectedCountLayout.setVisibility(View.VISIBLE);
                materialAdapter.setMediaList(selectedMaterials);
                importedCountView.setText( "已经导入素材 " + selectedMaterials.size() + " 张");
            } else {
                selectedCountLayout.setVisibility(View.GONE);
            }
        } else if ("bg_video".equals(place)) {
            // Only the first favourite is used. With no favourites the screen stays open.
            List<MaterialSquareInfo.MaterialItem> favoriteItems = MaterialSelection.getInstance().getFavoriteItems();
            if (ValidationUtils.isCollectionNotEmpty(favoriteItems)) {
                MaterialSquareInfo.MaterialItem bgItem = favoriteItems.get(0);
                CloudBgVideo cloudBgVideo = bgItem.transToCloudBgVideo();
                Intent intent = new Intent();
                intent.putExtra(CLOUD_BG_VIDEO, cloudBgVideo);
                setResult(REQUEST_CODE, intent);
                finish();
            }

        }
    }

    private List<MediaInfo> selectedMaterials;
    private SelectedMaterialAdapter materialAdapter;
    private String kind;
    private String place;
    private String projectId;

    /**
     * An empty selection drops the favourites and closes. A kind other than "video" or "photo"
     * does nothing and leaves the screen open.
     */
    private void confirmSelection(){
        List<MediaInfo> selectMaterial = materialAdapter.getMediaList();
        if (ValidationUtils.isCollectionEmpty(selectMaterial)) {
            MaterialSelection.getInstance().getFavoriteItems().clear();
            finish();
            return;
        }
        if ("video".equals(kind)) {
            saveVideoMaterials(selectMaterial);
        } else if ("photo".equals(kind)) {
            saveImageMaterials(selectMaterial);
        }
    }
    /**
     * 保存照片到 ShortFilmJSONManager
     */
    private void saveImageMaterials(List<MediaInfo> selectMaterial) {

        ShortFilmJSONManager json = ShortFilmJSONManager.INS;
        // All photos go into one scenario, built by ShortFilmScenarioBuilder.
        LocalScenariosJSONBean data = ShortFilmScenarioBuilder.buildPhotoScenario(selectMaterial);
        json.addScenario(data);
        json.updateTailUsers();
        finish();
    }
    /**
     * 保存视频到 ShortFilmJSONManager
     */
    private void saveVideoMaterials(List<MediaInfo> selectMaterial) {
        for (int i = 0; selectMaterial != null && i < selectMaterial.size(); i++) {
            MediaInfo info = selectMaterial.get(i);
            // Scanning stops at the first non-video with a toast, and the screen stays open. No
            // scenario has been added yet at that point.
            if (!"type_video".equals(info.type)) {
                ToastUtils2.showShortToast("所选素材包含非视频资源，请删除资源 " + info.name + " 后重试");
                return;
            }
        }
        // Reached only when every item passed the video check; each video becomes its own
        // scenario.
        for (int i = 0; selectMaterial != null && i < selectMaterial.size(); i++) {
            MediaInfo info = selectMaterial.get(i);
            CloudConfInfo item = TemplateConfigManager.getInstance().getNormalConf();
            // Every ".gz" is removed before the path is resolved, so "conf.json.gz" becomes
            // "conf.json".
            String confPath = FilePathUtil.resolvePath(item.path.replace(".gz", ""));
            LocalScenariosJSONBean data = new LocalScenariosJSONBean();
            data.type = "video";
            data.data = ShortFilmScenarioBuilder.buildVideoData(info);
            data.templateConf = item;
            data.json_conf = ShortFilmJsonLoader.getInstance().loadJson(confPath);
            // Uses imageTempPath when it is present and falls back to imagePath otherwise.
            data.vista_path = ValidationUtils.isStringNotEmpty(info.imageTempPath) ? info.imageTempPath : info.imagePath;
            // The clip length is end minus start; the casts drop any fraction before it is
            // formatted.
            long duration = (long) (info.videoClipEnd - info.videoClipStart);
            data.duration = TimeFormatUtils.formatDuration((int)duration);

            ShortFilmJSONManager.INS.addScenario(data);
        }
        // Called once, after all the scenarios have been added.
        ShortFilmJSONManager.INS.updateTailUsers();
        finish();
    }

    /**
     * 使用 MaterialSquareFragment 的方案
     */
    private void showMaterialFragment() {
        // The fragment always gets "add" as its first argument, whatever place is, along with kind
        // and projectId.
        MaterialSquareFragment fm = MaterialSquareFragment.newInstance("add",kind,projectId);
        FragmentTransaction transaction = getFMManager().beginTransaction();
        transaction.replace(R.id.fl_container, fm);
        transaction.commit();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.iv_close);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_title);
        // Any kind other than "video" gets the picture-square title.
        if ("video".equals(kind)) {
            titleView.setText("视频广场");
        } else {
            titleView.setText("图片广场");
        }
        selectedCountLayout = (LinearLayout) findViewById(R.id.ll_selected_count);
        importedCountView = (TextView) findViewById(R.id.tv_has_imported);
        RecyclerView selectedRecyclerView = (RecyclerView) findViewById(R.id.rv_selected);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this , LinearLayoutManager.HORIZONTAL,
                false);
        selectedRecyclerView.setLayoutManager(layoutManager);
        // The strip's adapter is built in "add" mode; the event handler sets its list, and
        // confirmSelection reads it back.
        materialAdapter = new SelectedMaterialAdapter(this,"add");
        selectedRecyclerView.setAdapter(materialAdapter);
    }

    /**
     * 处理点击事件
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                MaterialSelection.getInstance().getFavoriteItems().clear();
                finish();
                break;
            case R.id.tv_confirm:
                // Disables the button for 1000 ms so a quick second tap cannot add the same
                // scenarios twice.
                RichTextHelper.disableViewForDuration(v,1000);
                confirmSelection();
                break;
        }
        // Tracking runs for every click, after the action has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
