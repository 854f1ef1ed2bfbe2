/*
 * Launch helpers put the topic, poetry and template ids, plus optional page type and place, into
 * the intent. loadTemplateData reads them back and asks the inherited presenter for either a topic
 * template list or a poetry template list. When a template is used, the whole response is saved to
 * preferences. applyTemplate then resets the draft and the shared media state, fills that state
 * from the chosen template and its music, and opens the photo and video selection screen.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.draft.TemplateLoader;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;

public class PreTemplateActivity extends PreTemplateBaseActivity {

    /**
     * All three ids default to 0 when the intent lacks them.
     */
    public int topicId = 0;
    public int poetryId = 0;
    public int templateId = 0;
    public static String TOPIC_ID_KEY = "topic_id";
    public static String ID_KEY = "id";
    public static String TEMPLATE_ID_KEY = "template_id";
    public static String PAGE_KEY = "page";
    public static String PLACE_KEY = "place";
    /**
     * Chooses the request. Any value other than the two page constants, including the 0 default,
     * falls back to the topic request.
     */
    public int pageType;
    /**
     * Same value as the inherited place; this copy is what applyTemplate passes to the builder.
     */
    public String place3;
    public static final int PAGE_TOPIC_TEMPLATE = 1;
    public static final int PAGE_POETRY_TEMPLATE = 2;


    /**
     * Sends no page type, so loadTemplateData takes the fallback topic request. A failed start is
     * logged and not reported to the caller.
     */
    public static void showActivity(Context context, int topicId, int poetryId, int templateId) {
        try {
            Intent intent = new Intent(context, PreTemplateActivity.class);
            intent.putExtra(TOPIC_ID_KEY, topicId);
            intent.putExtra(ID_KEY, poetryId);
            intent.putExtra(TEMPLATE_ID_KEY, templateId);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    public static void showActivity(Context context, int topicId, int poetryId, int templateId, int page, String place) {
        try {
            Intent intent = new Intent(context, PreTemplateActivity.class);
            intent.putExtra(TOPIC_ID_KEY, topicId);
            intent.putExtra(ID_KEY, poetryId);
            intent.putExtra(TEMPLATE_ID_KEY, templateId);
            intent.putExtra(PAGE_KEY, page);
            intent.putExtra(PLACE_KEY, place);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadTemplateData() {
        Intent intent = getIntent();
        // With no intent, no request is sent and the ids stay 0.
        if (intent == null) {
            return;
        }
        topicId = intent.getIntExtra(TOPIC_ID_KEY, 0);
        pageType = intent.getIntExtra(PAGE_KEY, 0);
        place = intent.getStringExtra(PLACE_KEY);
        place3 = intent.getStringExtra(PLACE_KEY);
        // 普通主题模板列表请求
        if (pageType == PAGE_TOPIC_TEMPLATE) {
            presenter.getData(topicId, AlbumRenderContext.getRenderVersion());
            // Each branch sets topicIdKey to match the request it sent.
            topicIdKey = "topicId";
        } else if (pageType == PAGE_POETRY_TEMPLATE) {
            // The poetry and template ids are read only for poetry pages.
            poetryId = intent.getIntExtra(ID_KEY, 0);
            templateId = intent.getIntExtra(TEMPLATE_ID_KEY, 0);
            presenter.getPoetryData(poetryId, AlbumRenderContext.getRenderVersion(), "poetry_template_table", templateId);
            topicIdKey = "poetry_template_table";
        } else {
            presenter.getData(topicId, AlbumRenderContext.getRenderVersion());
            topicIdKey = "topicId";

        }
    }

    @Override
    public void performUseTemplate(PreTemplateListResponse.PreTemplateBean selectedTemplateBean) {
        // The full template response is saved before the draft and media state are reset.
        MyPreference.INSTANCE.savePreTemplateList(templateResponse);
        // 所有信息都填充完以后，重新跳转。
        applyTemplate(selectedTemplateBean);
    }

    public final void applyTemplate(PreTemplateListResponse.PreTemplateBean selectedTemplateBean) {
        // The draft and shared media cache are cleared first, so nothing from an earlier selection
        // survives into the fields set below.
        DraftHandler.INS.clearDraft();
        MediaSingleInstance mediaInstance = MediaSingleInstance.INSTANCE;
        mediaInstance.clearCache();
        mediaInstance.isToNewAlbum = true;
        mediaInstance.place = "poetry";
        String templateKey = selectedTemplateBean.table.template_id + selectedTemplateBean.table.code;
        mediaInstance.templateKey = "studiotemplate" + templateKey;
        mediaInstance.templateCouldCode = selectedTemplateBean.table.cloud_code;
        mediaInstance.template_data = selectedTemplateBean.table;
        mediaInstance.templateId = "" + selectedTemplateBean.table.template_id;
        mediaInstance.configPath = selectedTemplateBean.table.config_path;
        // 选的模板的MV和音乐
        if (selectedTemplateBean.mv != null && selectedTemplateBean.audio != null && selectedTemplateBean.audio.hasLyric()) {
            TemplateLoader.setMvData(selectedTemplateBean.mv, selectedTemplateBean.audio);
            mediaInstance.useTemplateInnerMv = false;
            mediaInstance.videoOpen = false;
        } else if (selectedTemplateBean.audio != null) {
            TemplateLoader.setSingleMusic(selectedTemplateBean.audio);
            mediaInstance.useTemplateInnerMv = false;
            mediaInstance.videoOpen = false;
        }
        // 点进来的时候选的，选的模板本身的MV和音乐
        else if (selectedTemplateBean.table.mv != null && selectedTemplateBean.table.audio != null && selectedTemplateBean.table.audio.hasLyric()) {
            TemplateLoader.setMvData(selectedTemplateBean.table.mv, selectedTemplateBean.table.audio);
            mediaInstance.useTemplateInnerMv = true;
            mediaInstance.videoOpen = false;
        } else if (selectedTemplateBean.table.audio != null) {
            TemplateLoader.setSingleMusic(selectedTemplateBean.table.audio);
            mediaInstance.useTemplateInnerMv = true;
            mediaInstance.videoOpen = false;
        } else {
            mediaInstance.useTemplateInnerMv = true;
        }

        NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder();
        // On poetry pages the topic comes from the chosen template instead of the intent. A topic
        // is passed on only when it is positive.
        if (pageType == PAGE_POETRY_TEMPLATE) {
            topicId = selectedTemplateBean.topic_id;
        }
        if (topicId > 0) {
            builder.withTopicId(topicId);
        }
        builder.withPlace(place3)
                .withAuthorId(authorId)
                .withDemoId(demoId)
                .withTemplateVip(templateVip)
                .withCopyVideoId(demoVideoId)
                .withTemplateId(selectedTemplateBean.table.template_id);
        NewPhotoAndVideoSelectActivity.showActivity(PreTemplateActivity.this, true, false, builder);
    }

}
