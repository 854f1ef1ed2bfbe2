/*
 * A serializable snapshot of the MediaSingleInstance editing state, used as a saved draft.
 * mediaInfoSingleInstanceToDraft copies the singleton's fields in, and
 * draftBeanToMediaInfoSingleInstance copies the same set of fields back. Both copy references, so
 * lists and beans are shared between the draft and the singleton rather than duplicated. Restoring
 * also clears the template selection when the draft has no template cloud code. Java serialization
 * of a draft requires every non-null referenced object, such as the media lists and template
 * items, to be Serializable as well.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.util.ValidationUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱存放的字段和当前单例里面的字段一致
 */
public class DraftBean implements Serializable {
    /**
     * Changing this value makes drafts serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1300549252218987270L;

    public List<MediaInfo> selectMediaList;
    public Map<String, List<MediaInfo>> selectedMediaMap;
    public List<MusicBean> musicBeanList;
    public float recordVolume;
    public List<RecordBean> recordBeanList;
    public boolean videoOpen; //是否开启原声
    public float videoVolume;
    public String templateKey;
    public String studioTitle;//相册名字
    public String textEffectId;
    public String fontId;
    public String colorId;
    public String templateId;

    public String slideCode;
    public boolean isMvMusic;//是否是mv音乐
    public String mvTemplateId;//mv模板的id
    public MusicNetBeanResponse.MusicBean mvMusicBean;//mv对应的音乐
    public int videoTextStyleId;//模板中所有视频的视频文字样式 Id
    public String textEffectCloudCode;//特效模板
    /**
     * Whether this is empty decides, on restore, if the template selection is cleared.
     */
    public String templateCouldCode;
    public String fontCloudCode;
    public String colorCloudCode;
    /**
     * These three MV fields are read as the primary values when building the cloud request, with
     * mv_data as the fallback.
     */
    public String mvTemplateCloudCode;
    public String mvTemplatePath;
    public String mvTemplateEtag;
    public TemplateListBody.TemplateItem template_data; //模板转码
    public SubTitleEffectBody.SubTitleEffectItem style_data; //字幕特效转码
    public SubTitleTypeFaceBody.SubTitleTypeFace font_data; //字体转码
    public SubTitleColorBody.SubTitleColor color_data; //字幕颜色转码
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data;
    public String topicId;
    public String projectId;
    public String projectName;
    public boolean useTemplateInnerMv;
    public String mTemplateId;
    public String place;

    /**
     * Overwrites the same fields that mediaInfoSingleInstanceToDraft saves. Singleton fields
     * outside that set, such as task_id, duration and the resolution flags, keep their current
     * values.
     */
    public void draftBeanToMediaInfoSingleInstance() {
        MediaSingleInstance singleInstance = MediaSingleInstance.INSTANCE;
        singleInstance.selectMediaList = selectMediaList;

        singleInstance.selectedMediaMap = selectedMediaMap;

        singleInstance.musicBeanList = musicBeanList;

        singleInstance.studioTitle = studioTitle;
        singleInstance.templateKey = templateKey;
        singleInstance.textEffectId = textEffectId;
        singleInstance.fontId = fontId;
        singleInstance.colorId = colorId;
        singleInstance.videoOpen = videoOpen;
        singleInstance.templateId = templateId;

        singleInstance.mvTemplateId = mvTemplateId;
        singleInstance.mvMusicBean = mvMusicBean;
        singleInstance.videoTextStyleId = videoTextStyleId;
        singleInstance.isMvMusic = isMvMusic;
        singleInstance.textEffectCloudCode = textEffectCloudCode;
        singleInstance.fontCloudCode = fontCloudCode;
        singleInstance.templateCouldCode = templateCouldCode;
        singleInstance.mvTemplateCloudCode = mvTemplateCloudCode;
        singleInstance.mvTemplatePath = mvTemplatePath;
        singleInstance.mvTemplateEtag = mvTemplateEtag;

        singleInstance.colorCloudCode = colorCloudCode;
        singleInstance.template_data = template_data;
        singleInstance.style_data = style_data;
        singleInstance.font_data = font_data;
        singleInstance.color_data = color_data;
        singleInstance.mv_data = mv_data;
        singleInstance.recordBeanList = recordBeanList;
        singleInstance.recordVolume = recordVolume;
        singleInstance.videoVolume = videoVolume;

        singleInstance.topicId = topicId;
        singleInstance.projectId = projectId;
        singleInstance.projectName = projectName;
        singleInstance.mTemplateId = mTemplateId;
        singleInstance.place = place;
        singleInstance.useTemplateInnerMv = useTemplateInnerMv;

        // Runs after the copies so it overrides them: with no template cloud code, the template,
        // effect, font and color ids are nulled, original sound is turned off and the video text
        // style resets to 0. The cloud codes and the *_data objects are kept.
        if(!ValidationUtils.isStringNotEmpty(singleInstance.templateCouldCode)){
            singleInstance.templateId = null;
            singleInstance.templateKey = null;
            singleInstance.textEffectId = null;
            singleInstance.fontId = null;
            singleInstance.colorId = null;
            singleInstance.videoOpen = false;

            singleInstance.videoTextStyleId = 0;
        }
    }

    /**
     * Saves the singleton into this draft by reference. mvTemplateEtag is saved together with
     * mvTemplatePath.
     */
    public void mediaInfoSingleInstanceToDraft() {
        // Mirrors the field set of draftBeanToMediaInfoSingleInstance, so a save followed by a
        // restore returns every field unchanged unless the template reset applies; a new field
        // must be added to both methods.
        MediaSingleInstance globalState = MediaSingleInstance.INSTANCE;
        selectMediaList = globalState.selectMediaList;

        selectedMediaMap = globalState.selectedMediaMap;

        musicBeanList = globalState.musicBeanList;

        templateKey = globalState.templateKey;
        studioTitle = globalState.studioTitle;
        textEffectId = globalState.textEffectId;
        fontId = globalState.fontId;
        colorId = globalState.colorId;
        videoOpen = globalState.videoOpen;
        templateId = globalState.templateId;

        mvTemplateId = globalState.mvTemplateId;
        videoTextStyleId = globalState.videoTextStyleId;
        mvMusicBean = globalState.mvMusicBean;
        isMvMusic = globalState.isMvMusic;
        textEffectCloudCode = globalState.textEffectCloudCode;
        fontCloudCode = globalState.fontCloudCode;
        templateCouldCode = globalState.templateCouldCode;
        mvTemplateCloudCode = globalState.mvTemplateCloudCode;
        mvTemplatePath = globalState.mvTemplatePath;
        mvTemplateEtag = globalState.mvTemplateEtag;

        colorCloudCode = globalState.colorCloudCode;
        template_data = globalState.template_data;
        style_data = globalState.style_data;
        font_data = globalState.font_data;
        color_data = globalState.color_data;
        mv_data = globalState.mv_data;
        recordBeanList = globalState.recordBeanList;
        recordVolume = globalState.recordVolume;
        videoVolume = globalState.videoVolume;
        topicId = globalState.topicId;
        projectId = globalState.projectId;
        projectName = globalState.projectName;
        mTemplateId = globalState.mTemplateId;

        useTemplateInnerMv = globalState.useTemplateInnerMv;
        place = globalState.place;
    }
}
