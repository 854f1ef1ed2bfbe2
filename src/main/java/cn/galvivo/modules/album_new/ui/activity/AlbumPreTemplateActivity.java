/*
 * Template preview screen for album making that reuses PreTemplateBaseActivity and adds
 * album-specific behaviour. showActivity opens it with a place tag, onCreate stores that tag and
 * sets the topic key, and loadTemplateData asks the presenter for album templates for the current
 * render version. When a template is used, the loaded template list is saved and
 * launchTemplateSelect clears the draft, refills the shared MediaSingleInstance with the
 * template's data and music choice, and opens the photo and video picker.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.draft.TemplateLoader;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.album_new.model.msgevent.PreTemplateCloseEvent;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;

import org.greenrobot.eventbus.Subscribe;

public class AlbumPreTemplateActivity extends PreTemplateBaseActivity{
    public String place2;

    /**
     * Start errors are caught and logged, so a failed launch does nothing visible.
     */
    public static void showActivity(Context ctx, String place2) {
        try {
            Intent intent = new Intent(ctx, AlbumPreTemplateActivity.class);
            intent.putExtra("place", place2);
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!=null)
            place2 = intent.getStringExtra("place");
        // Set after super.onCreate, so base-class code that runs inside super.onCreate does not
        // see this key.
        topicIdKey = "makeAlbum";
    }

    @Override
    public void loadTemplateData() {
        presenter.getAlbumData(AlbumRenderContext.getRenderVersion());
    }

    /**
     * Overrides the base subscriber with an empty body, so this screen takes no action on the
     * close event.
     */
    @Override
    @Subscribe
    public void getCloseEvent(final PreTemplateCloseEvent event) {

    }

    @Override
    public void performUseTemplate(PreTemplateListResponse.PreTemplateBean bean) {
        MyPreference.INSTANCE.savePreTemplateList(templateResponse);
        launchTemplateSelect(bean);
    }

    public void launchTemplateSelect(PreTemplateListResponse.PreTemplateBean bean) {

        // The shared draft and media cache are cleared before any field is set, so nothing from a
        // previous album carries over.
        DraftHandler.INS.clearDraft();
        MediaSingleInstance.INSTANCE.clearCache();
        MediaSingleInstance.INSTANCE.isToNewAlbum = true;
        MediaSingleInstance.INSTANCE.place = "add";
        String key = bean.table.template_id + bean.table.code;
        MediaSingleInstance.INSTANCE.templateKey = "studiotemplate" + key;
        MediaSingleInstance.INSTANCE.templateCouldCode = bean.table.cloud_code;
        MediaSingleInstance.INSTANCE.template_data = bean.table;
        MediaSingleInstance.INSTANCE.templateId = bean.table.template_id + "";

        String configPath = bean.table.config_path;
        MediaSingleInstance.INSTANCE.configPath = configPath;
        // Music is chosen in priority order: the bean's own MV with a lyric track, then the bean's
        // audio, then the template's MV with lyrics, then the template's audio. Only the
        // template-level choices, or none at all, set useTemplateInnerMv to true.
        if (bean.mv != null && bean.audio != null && bean.audio.hasLyric()) {
            TemplateLoader.setMvData(bean.mv, bean.audio);
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
            MediaSingleInstance.INSTANCE.videoOpen = false;
        } else if (bean.audio != null) {
            TemplateLoader.setSingleMusic(bean.audio);
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
            MediaSingleInstance.INSTANCE.videoOpen = false;
        } else if (bean.table.mv != null && bean.table.audio != null && bean.table.audio.hasLyric()) {
            TemplateLoader.setMvData(bean.table.mv, bean.table.audio);
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = true;
            MediaSingleInstance.INSTANCE.videoOpen = false;
        } else if (bean.table.audio != null) {
            TemplateLoader.setSingleMusic(bean.table.audio);
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = true;
            MediaSingleInstance.INSTANCE.videoOpen = false;
        } else {
            // With no music anywhere, videoOpen keeps whatever value it has after clearCache.
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = true;
        }

        NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder b = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder()
                .withTemplateId(bean.table.template_id);
        // A topic id is passed on only when it is positive.
        if (bean.topic_id > 0) {
            b.withTopicId(bean.topic_id);
        }
        b.withPlace(place2).withAuthorId(authorId).withDemoId(demoId).withTemplateVip(templateVip)
                .withCopyVideoId(demoVideoId).withTemplateId(bean.table.template_id);
        NewPhotoAndVideoSelectActivity.showActivity(this, true, false, b);
    }
}
