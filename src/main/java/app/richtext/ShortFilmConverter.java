/*
 * Converts an old-format Drama into the new ShortFilmCache JSON model. buildShortFilmCache first
 * calls requestNewScenarios, which sends one entry per old scenario to the server synchronously
 * and gets back a list of new templates. It then walks both lists by index, requesting downloads
 * for missing template configs, building header, photo, text or video beans, and appending a tail
 * scenario and an audio list. Each builder fills data from the user input, applies the server
 * template through applyTemplateConfigs, and falls back to a default config from
 * TemplateConfigManager when either config is missing. restoreOldDraft starts the callback chain
 * that runs all of this.
 */
package app.richtext;

import android.app.Activity;
import android.graphics.Bitmap;

import api.ApiClient;
import app.config.AppConfig;
import cn.galvivo.bean.Photo;
import cn.galvivo.modules.short_film.bean.NewTemplateInfo;
import cn.galvivo.modules.short_film.bean.OldTemplateInfo;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.renderer.VideoReader;
import cn.galvivo.server.bean.film.Cut;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.SelfBackground;
import cn.galvivo.server.bean.film.UserInput;
import cn.galvivo.server.bean.film.UserNewVideoText;
import cn.galvivo.server.bean.film.parent.CommonRefer;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ValidationUtils;
import retrofit2.Call;
import retrofit2.Response;
import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 短片转换器
 */
public class ShortFilmConverter {

    /**
     * Set by buildShortFilmCache from the latest requestNewScenarios result; null when that
     * request failed or returned no data.
     */
    public List<NewTemplateInfo.NewScenarios> newScenarios;

    /**
     * 根据场景列表转换成获取新模板信息列表的请求实体
     */
    public final List<NewTemplateInfo.NewScenarios> requestNewScenarios(Drama mDrama) {
        // Builds one OldScenarios per scenario in the same order, so response entries line up with
        // the drama's scenarios by index, as buildShortFilmCache requires.
        List<Scenario> scenarios = mDrama.getScenarios();

        OldTemplateInfo mOldTemplateInfo = new OldTemplateInfo();
        mOldTemplateInfo.scenarios = new ArrayList<>();
        for (Scenario scenario : scenarios) {
            OldTemplateInfo.OldScenarios old = new OldTemplateInfo.OldScenarios();

            // Type codes 1 to 5 map to names; any other code leaves type null.
            old.type = toScenarioTypeName(scenario.getType());

            CommonRefer scenarioConf = scenario.getConf();
            // A missing conf or transition, or an empty path, is sent as an empty string rather
            // than null.
            if (scenarioConf != null && ValidationUtils.isStringNotEmpty(scenarioConf.getPath())) {
                old.path = scenarioConf.getPath();
            } else {
                old.path = "";
            }

            CommonRefer mRefer = scenario.getTransition();
            if (mRefer != null && ValidationUtils.isStringNotEmpty(mRefer.getPath())) {
                old.transition_path = mRefer.getPath();
            } else {
                old.transition_path = "";
            }

            mOldTemplateInfo.scenarios.add(old);
        }

        // 同步获取新模板
        final Call<BaseResponse<NewTemplateInfo>> call = ApiClient
                .getInstance()
                .getApiService()
                .convertTemplate(mOldTemplateInfo);
        // execute() blocks the calling thread; here it runs inside DraftRestoreTask's background
        // work.
        try {
            final Response<BaseResponse<NewTemplateInfo>> response = call.execute();
            BaseResponse<NewTemplateInfo> mRes = response.body();
            // An empty body, a response without data, or an IOException all yield null, which
            // makes buildShortFilmCache give up.
            if (mRes != null && mRes.data != null) {
                return mRes.data.scenarios;
            }

        } catch (IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * 查找影片头场景
     */
    public final LocalScenariosJSONBean findHeaderScenario(ShortFilmCache mCache) {
        // Returns the first scenario typed "header". It returns null when there is no JSON, no
        // scenario list or no header; buildShortFilmCache uses the result to fill the tail's
        // names.
        final ShortFilmJSONBean mShortFilmJSON = mCache.mShortFilmJSON;
        if (mShortFilmJSON != null
                && mShortFilmJSON.scenarios != null) {
            for (LocalScenariosJSONBean each : mShortFilmJSON.scenarios) {
                if ("header".equals(each.type)) {
                    return each;
                }
            }
        }
        return null;
    }

    public LocalAudioJSONBean toLocalAudio(ResourceAudio audio) {
        LocalAudioJSONBean mLocalAudio = new LocalAudioJSONBean();
        // Audio type 1 marks a local file. KRC wins over LRC when both URLs are set; the choice
        // tests the URL but stores the matching path. With neither, lyrics_type stays unset and
        // the path is empty.
        mLocalAudio.local = (1 == audio.getType());

        if (ValidationUtils.isStringNotEmpty(audio.krc_url)) {
            mLocalAudio.lyrics_type = "krc";
            mLocalAudio.lyrics_path = audio.krc_path;

        } else if (ValidationUtils.isStringNotEmpty(audio.lrc_url)) {
            mLocalAudio.lyrics_type = "lrc";
            mLocalAudio.lyrics_path = audio.lrc_path;
        } else {
            mLocalAudio.lyrics_path = "";
        }

        mLocalAudio.path = audio.getPath();
        mLocalAudio.name = audio.getName();
        // Start and end are rounded, so 12.6 becomes 13, while the duration is truncated by
        // intValue, so a length of 12.6 becomes 12.
        mLocalAudio.start = Math.round(audio.getStart().floatValue());
        mLocalAudio.end = Math.round(audio.getEnd().floatValue());
        mLocalAudio.duration = audio.getLength().intValue();
        mLocalAudio.artist = audio.getSinger();
        mLocalAudio.artist_id = audio.artist_id;
        mLocalAudio.material_id = audio.material_id;
        mLocalAudio.artist_icon = audio.artist_icon;
        mLocalAudio.faved = audio.faved;
        return mLocalAudio;
    }

    /**
     * 构造自定义背景对象
     */
    public final CloudBgVideo buildSelfBackground(UserInput mUserInput) {
        // Only a "video" self background with a non-empty path gives a result, looked up by
        // resolved path. Otherwise it returns null, and callers then leave background_video
        // untouched.
        CloudBgVideo mSelfBg = null;

        final SelfBackground mSelfBg0 = mUserInput.getSelfBackground();
        if (mSelfBg0 != null) {

            final String type = mSelfBg0.getType();
            if ("video".equals(type)
                    && ValidationUtils.isStringNotEmpty(mSelfBg0.getPath())) {
                final String path = FilePathUtil.resolvePath(mSelfBg0.getPath());
                mSelfBg = ShortFilmJSONManager.INS.getOriginBgVideoByPath(path);
            }
        }
        return mSelfBg;
    }

    /**
     * 计算bitRate
     */
    public final int computeBitRate(String videoPath, float cat) {
        // Returns 0 for a missing file. Otherwise the result is size times 8 divided by cat: a
        // size of 1000 with cat 2.0 gives 4000. With cat 0 and a non-zero size, the double becomes
        // infinite and the cast gives Integer.MAX_VALUE.
        final File mFile = new File(videoPath);
        if (!mFile.exists()) {
            return 0;
        }
        final double fileSize = FileSizeUtils.getFileSize(videoPath, 1);
        return (int) (fileSize * 8.0 / cat);
    }

    /**
     * 构造一个影片头数据对象
     *
     * @param mScenario           原场景对象
     * @param newTemplateScenario 新模板对象
     */
    public final LocalScenariosJSONBean buildHeaderScenario(Scenario mScenario, NewTemplateInfo.NewScenarios newTemplateScenario) {
        final LocalScenariosJSONBean mHeaderJson = new LocalScenariosJSONBean();

        mHeaderJson.type = "header";
        mHeaderJson.duration = TimeFormatUtils.formatDuration((long) mScenario.getDuration());

        final LocalDataJSONBean mHeaderData = new LocalDataJSONBean();
        mHeaderJson.data = mHeaderData;
        final UserInput mUserInput = mScenario.getUserInput();
        mHeaderData.title = mUserInput.getHeadTitle();
        mHeaderData.sub_title = mUserInput.getHeadSubTitle();

        mHeaderData.author_zh = mUserInput.getHeadAuthor();
        // The English author and star names are pinyin forms of the Chinese ones; the tail
        // scenario later copies all four.
        mHeaderData.author_en = PinyinUtils.toPinyin(mHeaderData.author_zh, false, true);

        mHeaderData.star_zh = mUserInput.getHeadStar();
        mHeaderData.star_en = PinyinUtils.toPinyin(mHeaderData.star_zh, false, true);
        final CloudBgVideo mSelfBg = buildSelfBackground(mUserInput);
        if (mSelfBg != null) {
            mHeaderData.background_video = mSelfBg;
        }
        // The header's preview image is the resolved logo path from the scenario's conf.
        mHeaderJson.vista_path = FilePathUtil.resolvePath(mScenario.getConf().getLogoPath());

        // The server template is applied first. If either json_conf or templateConf is still null,
        // both are replaced with the default head config, loaded from its path with ".gz" removed.
        applyTemplateConfigs(mHeaderJson, newTemplateScenario);

        if (mHeaderJson.json_conf == null
                || mHeaderJson.templateConf == null) {
            final CloudConfInfo mCloudConfInfo = TemplateConfigManager.getInstance().getHeadConf();
            final String path = FilePathUtil.resolvePath(mCloudConfInfo.path.replace(".gz", ""));
            mHeaderJson.templateConf = mCloudConfInfo;
            mHeaderJson.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path);
        }

        return mHeaderJson;
    }

    public final LocalScenariosJSONBean buildPhotoScenario(Scenario scenario, NewTemplateInfo.NewScenarios newTemplateScenario) {
        final LocalScenariosJSONBean mPhotoJson = new LocalScenariosJSONBean();

        mPhotoJson.type = "photo";
        mPhotoJson.duration = TimeFormatUtils.formatDuration((long) scenario.getDuration());

        final LocalDataJSONBean mPhotoData = new LocalDataJSONBean();
        mPhotoJson.data = mPhotoData;

        final UserInput mUserInput = scenario.getUserInput();

        // 判断是否存在自定义的背景文件
        final CloudBgVideo mSelfBg = buildSelfBackground(mUserInput);
        if (mSelfBg != null) {
            mPhotoData.background_video = mSelfBg;
        }

        mPhotoData.photos = new ArrayList<>();
        // Photos with an empty check path are skipped. Each kept photo records its path, the
        // file's MD5 as etag, and its rotation. The first kept photo becomes the preview image;
        // with none, vista_path stays unset.
        for (Photo mPhoto : mUserInput.getPhotos()) {
            final String photoCheckPath = mPhoto.getCheckPath();
            if (ValidationUtils.isStringEmpty(photoCheckPath)) {
                continue;
            }
            final String photoMd5 = FileMd5Util.getFileMd5(photoCheckPath);

            final LocalPhotoBean mPhotoBean = new LocalPhotoBean();
            mPhotoBean.path = photoCheckPath;
            mPhotoBean.etag = photoMd5;
            mPhotoBean.rotate = mPhoto.getRotate();
            mPhotoData.photos.add(mPhotoBean);
        }

        // The text bean is always created, so its content stays null when the user input has no
        // new-video text.
        mPhotoData.text = new LocalTextBean();
        final UserNewVideoText text = mUserInput.userNewVideoText;
        if (text != null) {
            mPhotoData.text.content = text.text;
        }

        if (mPhotoData.photos.size() > 0) {
            mPhotoJson.vista_path = mPhotoData.photos.get(0).path;
        }

        applyTemplateConfigs(mPhotoJson, newTemplateScenario);

        // Same fallback as the header, using the default photo config.
        if (mPhotoJson.json_conf == null
                || mPhotoJson.templateConf == null) {
            final CloudConfInfo mCloudConfInfo = TemplateConfigManager.getInstance().getPhotoConf();
            final String path = FilePathUtil.resolvePath(mCloudConfInfo.path.replace(".gz", ""));
            mPhotoJson.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path);
            mPhotoJson.templateConf = mCloudConfInfo;
        }

        return mPhotoJson;
    }

    public final String toScenarioTypeName(int type) {
        String template_type = null;
        switch (type) {
            case 1:
                template_type = "head";
                break;
            case 2:
                template_type = "tail";
                break;
            case 3:
                template_type = "photo";
                break;
            case 4:
                template_type = "text";
                break;
            case 5:
                template_type = "normal";
                break;
        }
        return template_type;
    }

    /**
     * 生成shortFilmCache对象
     */
    public ShortFilmCache buildShortFilmCache(Drama mDrama) {
        final ShortFilmCache mCache = new ShortFilmCache();
        mCache.mShortFilmJSON = new ShortFilmJSONBean();

        // The server call comes first. If it fails, null is returned before any scenario is built,
        // and DraftRestoreTask then reports failure.
        newScenarios = requestNewScenarios(mDrama);
        if (newScenarios == null) {
            return null;
        }

        mCache.mShortFilmJSON.scenarios = new ArrayList<>();

        final List<Scenario> scenarios = mDrama.getScenarios();
        // Pairs each scenario with the response entry at the same index, so the response must have
        // at least as many entries as the drama has scenarios.
        for (int i = 0; i < scenarios.size(); i++) {
            final Scenario scenario = scenarios.get(i);
            final NewTemplateInfo.NewScenarios newScenario = newScenarios.get(i);

            // For both the template and the transition, the resolved path without ".gz" is loaded.
            // If nothing loads, DownloadManager is given the original path, etag and CDN.
            // applyTemplateConfigs later loads the same local path again.
            if (newScenario.template != null) {
                String config_path = newScenario.template.config_path;
                config_path = FilePathUtil.resolvePath(config_path.replace(".gz", ""));

                final Object json = ShortFilmJsonLoader.getInstance().loadJson(config_path);
                if (json == null) {
                    final DownloadManager manager = new DownloadManager();
                    manager.download(newScenario.template.config_path,
                            newScenario.template.config_etag,
                            newScenario.template.cdn);
                }
            }

            // 载入相应的转场配置
            if (newScenario.transition_template != null) {
                String config_path = newScenario.transition_template.config_path;
                config_path = FilePathUtil.resolvePath(config_path.replace(".gz", ""));

                final Object json = ShortFilmJsonLoader.getInstance().loadJson(config_path);
                if (json == null) {
                    final DownloadManager manager = new DownloadManager();
                    manager.download(newScenario.transition_template.config_path,
                            newScenario.transition_template.config_etag,
                            newScenario.transition_template.cdn);
                }
            }

            // Type 2 and unknown types are skipped, and a single tail is appended after the loop.
            // Of the builders, only buildVideoScenario can return null, which drops that scenario.
            switch (scenario.getType()) {
                case 1:
                    final LocalScenariosJSONBean mHead = buildHeaderScenario(scenario, newScenario);
                    if (mHead != null) {
                        mCache.mShortFilmJSON.scenarios.add(mHead);
                    }
                    break;

                case 3:
                    final LocalScenariosJSONBean mPhotoJson = buildPhotoScenario(scenario, newScenario);
                    if (mPhotoJson != null) {
                        mCache.mShortFilmJSON.scenarios.add(mPhotoJson);
                    }
                    break;

                case 4:
                    final LocalScenariosJSONBean mTextJson = buildTextScenario(scenario, newScenario);
                    if (mTextJson != null) {
                        mCache.mShortFilmJSON.scenarios.add(mTextJson);
                    }
                    break;
                case 5:
                    final LocalScenariosJSONBean mVideoJson = buildVideoScenario(scenario, newScenario);
                    if (mVideoJson != null) {
                        mCache.mShortFilmJSON.scenarios.add(mVideoJson);
                    }
                    break;
            }

        }

        // 构造 tail data
        LocalScenariosJSONBean headScenario = findHeaderScenario(mCache);
        final LocalDataJSONBean mTailDataBean = new LocalDataJSONBean();
        if (headScenario != null) {
            final LocalDataJSONBean headData = headScenario.data;
            mTailDataBean.star_zh = headData.star_zh;
            mTailDataBean.star_en = headData.star_en;
            mTailDataBean.author_zh = headData.author_zh;
            mTailDataBean.author_en = headData.author_en;
        } else {
            mTailDataBean.star_zh = "示例";
            mTailDataBean.star_en = "sample";
            mTailDataBean.author_zh = "示例";
            mTailDataBean.author_en = "sample";
        }
        final String config_tail = ShortFilmJsonLoader.getInstance().getTypePath("tail");
        final String path = FilePathUtil.resolvePath(config_tail);

        LocalScenariosJSONBean mTailJson = new LocalScenariosJSONBean();
        mTailJson.type = "tail";
        mTailJson.data = mTailDataBean;
        mTailJson.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path);
        mCache.mShortFilmJSON.scenarios.add(mTailJson);

        // 设置audio对象
        mCache.mShortFilmJSON.audios = new ArrayList<>();
        // Every drama audio is converted. With none, a default local audio is added with start 0
        // and end -1, and its etag is the MD5 of the file at that path.
        final List<ResourceAudio> audios = mDrama.getAudios();
        for (ResourceAudio audioItem : audios) {
            final LocalAudioJSONBean mLocalAudio = toLocalAudio(audioItem);
            mCache.mShortFilmJSON.audios.add(mLocalAudio);
        }

        if (mCache.mShortFilmJSON.audios.size() == 0) {
            final LocalAudioJSONBean defaultAudio = new LocalAudioJSONBean();
            defaultAudio.local = true;
            defaultAudio.start = 0;
            defaultAudio.end = -1;
            defaultAudio.path = FilePathUtil.resolvePath("local/default_audio.m4a");
            defaultAudio.etag = FileMd5Util.getFileMd5(defaultAudio.path);
            mCache.mShortFilmJSON.audios.add(defaultAudio);
        }
        return mCache;
    }

    /**
     * 构建文本类型的场景
     */
    public final LocalScenariosJSONBean buildTextScenario(Scenario scenario, NewTemplateInfo.NewScenarios newTemplateScenario) {
        final LocalScenariosJSONBean mTextJson = new LocalScenariosJSONBean();

        mTextJson.type = "text";
        mTextJson.duration = TimeFormatUtils.formatDuration((long) scenario.getDuration());

        final LocalDataJSONBean mTextData = new LocalDataJSONBean();
        mTextJson.data = mTextData;

        final UserInput mUserInput = scenario.getUserInput();
        // The scenario text is copied as is; unlike the photo scenario, no photos or vista from
        // user data are used.
        mTextData.scenario_text = mUserInput.getScenarioTextContent();

        final CloudBgVideo mSelfBg = buildSelfBackground(mUserInput);
        if (mSelfBg != null) {
            mTextData.background_video = mSelfBg;
        }

        applyTemplateConfigs(mTextJson, newTemplateScenario);

        // If the new template did not supply both a config and a conf, the default text config
        // is used.
        if (mTextJson.json_conf == null
                || mTextJson.templateConf == null) {
            final CloudConfInfo mCloudConfInfo = TemplateConfigManager.getInstance().getTextConf();
            final String path = FilePathUtil.resolvePath(mCloudConfInfo.path.replace(".gz", ""));

            mTextJson.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path);
            mTextJson.templateConf = mCloudConfInfo;
        }

        // Text scenarios always use this fixed preview image, whatever the template.
        mTextJson.vista_path = FilePathUtil.resolvePath("resources/express_logo/textbg0_logo.jpg");
        return mTextJson;
    }

    /**
     * 构建视频类型的场景
     */
    public final LocalScenariosJSONBean buildVideoScenario(Scenario scenario, NewTemplateInfo.NewScenarios newTemplateScenario) {
        final LocalScenariosJSONBean mVideoJson = new LocalScenariosJSONBean();

        mVideoJson.type = "video";
        mVideoJson.duration = TimeFormatUtils.formatDuration((long) scenario.getDuration());

        final LocalDataJSONBean mVideoData = new LocalDataJSONBean();
        mVideoJson.data = mVideoData;
        final UserInput mUserInput = scenario.getUserInput();
        // The conf is cast to Normal, and the source video path is taken from its back video.
        final Normal mNormal = (Normal) scenario.getConf();

        final String videoPath = mNormal.getBack().getVideo().getPath();

        mVideoData.path = videoPath;
        mVideoData.rotate = mUserInput.degree;

        final Cut cut = mUserInput.getCut();
        // End is start plus the cut's during time, so start 2 and during 5 give end 7. The same
        // during time is the divisor for computeBitRate.
        mVideoData.start = cut.getStartTime();
        mVideoData.end = mVideoData.start + cut.getDuringTime();

        mVideoData.text = new LocalTextBean();
        final UserNewVideoText mUserText = mUserInput.userNewVideoText;
        if (mUserText != null) {
            mVideoData.text.content = mUserText.text;
        }

        // Volume is 1 only when hasVoice is non-null and true; otherwise the clip is muted.
        if (scenario.getHasVoice() != null && scenario.getHasVoice()) {
            mVideoData.volume = 1F;
        } else {
            mVideoData.volume = 0F;
        }

        // An empty path, or a reader that fails to prepare, drops the scenario by returning null,
        // even though the data fields above were already filled.
        if (ValidationUtils.isStringEmpty(videoPath)) {
            return null;
        }

        // 初始化封装视频信息
        final VideoReader mVideoReader = new VideoReader(videoPath);
        if (!mVideoReader.prepareSuccess) {
            return null;
        }

        // An odd rotate count swaps the reader's dimensions. For example, width 1920 and height
        // 1080 with count 1 give width_pixel 1080 and height_pixel 1920.
        if (mVideoReader.getRotateCount() % 2 == 0) {
            mVideoData.height_pixel = mVideoReader.getVideoHeight();
            mVideoData.width_pixel = mVideoReader.getVideoWidth();
        } else {
            mVideoData.height_pixel = mVideoReader.getVideoWidth();
            mVideoData.width_pixel = mVideoReader.getVideoHeight();
        }

        mVideoData.bit_rate = this.computeBitRate(videoPath, cut.getDuringTime());

        mVideoData.rect = new CloudRect();
        mVideoData.rect.x = 0;
        mVideoData.rect.y = 0;
        // The rect covers the whole frame from the origin, in the already swapped dimensions.
        mVideoData.rect.w = mVideoData.width_pixel;
        mVideoData.rect.h = mVideoData.height_pixel;

        try {
            // A failed seek closes the reader and drops the scenario.
            mVideoReader.seekToCloset(mVideoData.start);
        } catch (Exception e) {
            LogUtil.e(e);
            mVideoReader.close();
            return null;
        }

        // The frame after the seek is saved as a JPEG at quality 80, under a timestamp name in
        // shortFilmDir. If no frame is read, a fixed logo under externalDir is used instead.
        final Bitmap bitmap = mVideoReader.nextFrame();
        String image_path = AppConfig.shortFilmDir + System.currentTimeMillis() + ".jpg";
        if (bitmap != null) {
            ImageUtil.INS.saveBitmapToFile(bitmap, image_path, 80);
        } else {
            image_path = AppConfig.externalDir + "inner/logo.jpg";
        }
        mVideoJson.vista_path = image_path;

        applyTemplateConfigs(mVideoJson, newTemplateScenario);

        if (mVideoJson.json_conf == null
                || mVideoJson.templateConf == null) {
            final CloudConfInfo mCloudConfInfo = TemplateConfigManager.getInstance().getNormalConf();
            final String path = FilePathUtil.resolvePath(mCloudConfInfo.path.replaceAll(".gz", ""));
            mVideoJson.json_conf = ShortFilmJsonLoader.getInstance().loadJson(path);
            mVideoJson.templateConf = mCloudConfInfo;
        }

        // On the success path, the reader is closed only after the templates are applied.
        mVideoReader.close();

        return mVideoJson;
    }

    /**
     * 恢复旧版本的草稿文件。
     */
    public void restoreOldDraft(Activity mActivity, Draft mDraft) {
        // Entry point of the restore chain: ensureDefaultExist gets a DraftRestoreCallback, whose
        // prepare() shows progress and starts DraftRestoreTask.
        final ShortFilmJSONManager.PrepareCallback callback
                = new DraftRestoreCallback(this,mActivity,mDraft);
        ShortFilmJSONManager.INS.ensureDefaultExist(mActivity, callback);
    }

    public final void applyTemplateConfigs(LocalScenariosJSONBean jsonBean, NewTemplateInfo.NewScenarios newTemplateScenario) {
        // With a server template, json_conf is loaded from the local path without ".gz".
        // templateConf keeps the original path, etag and cloud code, so a failed load leaves
        // templateConf set but json_conf null, and the builders then overwrite both with defaults.
        // A missing part leaves its fields as they were.
        if (newTemplateScenario.template != null) {
            String config_path = newTemplateScenario.template.config_path;
            config_path = FilePathUtil.resolvePath(config_path.replace(".gz", ""));
            jsonBean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(config_path);

            final CloudConfInfo mCloudConfInfo = new CloudConfInfo();
            mCloudConfInfo.path = newTemplateScenario.template.config_path;
            mCloudConfInfo.etag = newTemplateScenario.template.config_etag;
            mCloudConfInfo.cloud_code = newTemplateScenario.template.cloud_code;
            jsonBean.templateConf = mCloudConfInfo;
        }

        // A transition template fills json_transition and templateTransition the same way. The
        // builders never replace these with defaults.
        if (newTemplateScenario.transition_template != null) {
            String transition_path = newTemplateScenario.transition_template.config_path;
            transition_path = FilePathUtil.resolvePath(transition_path.replace(".gz", ""));
            jsonBean.json_transition = ShortFilmJsonLoader.getInstance().loadJson(transition_path);

            final CloudTransitionInfo mTransitionInfo = new CloudTransitionInfo();
            mTransitionInfo.path = newTemplateScenario.transition_template.config_path;
            mTransitionInfo.etag = newTemplateScenario.transition_template.config_etag;
            mTransitionInfo.cloud_code = newTemplateScenario.transition_template.cloud_code;
            jsonBean.templateTransition = mTransitionInfo;
        }
    }
}
