/*
 * Shared state for one video creation session, kept in the single enum constant INSTANCE so that
 * every screen reads and writes the same public fields. These cover album scan results, chosen
 * media, music and recordings, template, text style and MV choices, encode settings and project
 * details. clearCache puts most fields back to their starting values.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public enum MediaSingleInstance {
	/**
	 * With one enum constant the JVM builds exactly one instance, and deserialization cannot make
	 * a second.
	 */
	INSTANCE;

	public boolean needOpenDirectoryOfPhotoAndVideo = true;// 是否需要打开底部的图片视频选择
	public Map<String, List<MediaInfo>> mediaInfoMapByBucket;// 按照文件夹分类
	public List<MediaInfo> mediaListByDateDesc;// 把所有的照片放到一个集合里，并且按照日期从大到小排列
	/**
	 * Unlike selectMediaList, this starts null and holds a map only after the first clearCache.
	 */
	public Map<String, List<MediaInfo>> selectedMediaMap;// 按照文件夹分类
	public List<MediaInfo> selectMediaList = new ArrayList<MediaInfo>();// 选择照片的集合

	public List<MusicBean> musicBeanList;//用户选择的背景音乐列表
	public List<RecordBean> recordBeanList;//用户录制的音乐列表
	/**
	 * Both volumes start at 0.5f, and clearCache leaves them as they are.
	 */
	public float recordVolume = 0.5f;//记录声音
	public float videoVolume = 0.5f;//视频声音

	public String studioTitle;// 影棚模式标题
	public Draft draft;// 草稿箱
	public Video createdVideo;// 已创建视频，用于再编辑
	public String templateId;
	public String templateCouldCode;
	public String configPath;
	public String mTemplateId;
	public String task_id;

	public String textEffectId = null;// 字体效果id
	public String fontId = null;// 字体风格id
	public String colorId = null;// 字体样式id
	public int videoTextStyleId = 0;// 样式id

	// new config
	public String textEffectCloudCode;
	public String fontCloudCode;
	public String colorCloudCode;

	public String templateKey;
	public boolean videoOpen;
	public float duration;
	public JSONObject templateJsonObject;
	public JSONObject textConfigJsonObject;
	public int numUID;
	public int templateVip = 0;// 模板是否会员专享

	public MusicNetBeanResponse.MusicBean mvMusicBean;
	public String mvTemplateId;
	public String mvTemplatePath;
	public String mvTemplateEtag;
	public String mvTemplateCloudCode;
	public boolean mvAvailable;
	public String mvAlertMsg;

	public boolean isMvMusic;

	// 服务端主动下发的模板数据
	public TemplateListBody.TemplateItem template_data;
	public SubTitleEffectBody.SubTitleEffectItem style_data;
	public SubTitleTypeFaceBody.SubTitleTypeFace font_data;
	public SubTitleColorBody.SubTitleColor color_data;
	public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mv_data;
	public boolean useTemplateInnerMv = true;// 是否使用模板自带MV
	/**
	 * clearCache leaves this and the rate and quality fields below untouched, apart from
	 * profile_type.
	 */
	public int bitRate = 1000000;//码率
	public boolean isFHD;

	public int rc_max_rate;
	public int rc_min_rate;
	public int qp_value;
	public int crf_value;
	public String bsp_mode;
	public int profile_type = 0;

	public int createWidthPixel = 600;
	public int createHeightPixel = 800;

	public String topicId;
	public String projectId;
	public String projectName;
	public String place;

	public boolean hardware = true;
	public boolean isHD;
	public boolean isToNewAlbum;
	public String prefix = "";

	/**
	 * Same as clearCache(true), so prefix returns to "" as well.
	 */
	public void clearCache() {
		this.clearCache(true);
	}

	/**
	 * Assigns new empty objects to selectedMediaMap and selectMediaList rather than clearing them,
	 * so a list a caller still holds keeps its old items. Left untouched:
	 * needOpenDirectoryOfPhotoAndVideo, both volumes, templateCouldCode, task_id,
	 * textEffectCloudCode, fontCloudCode, colorCloudCode, mvAvailable, mvAlertMsg, bitRate, isFHD,
	 * rc_max_rate, rc_min_rate, qp_value, crf_value, bsp_mode, hardware, isHD and isToNewAlbum.
	 */
	public void clearCache(boolean resetPrefix) {
		mediaInfoMapByBucket = null;
		mediaListByDateDesc = null;
		selectedMediaMap = new HashMap<>();
		selectMediaList = new ArrayList<>();
		studioTitle = null;
		musicBeanList = null;
		recordBeanList = null;
		draft = null;
		createdVideo = null;

		templateId = null;
		templateVip = 0;
		configPath = null;
		textEffectId = null;
		fontId = null;
		colorId = null;
		templateKey = null;
		videoOpen = false;
		duration = 0;
		templateJsonObject = null;
		textConfigJsonObject = null;
		numUID = 0;
		createWidthPixel = 600;
		createHeightPixel = 800;
		profile_type = 0;

		mvMusicBean = null;
		mvTemplateId = null;
		mvTemplatePath = null;
		mvTemplateEtag = null;
		mvTemplateCloudCode = null;

		isMvMusic = false;
		videoTextStyleId = 0;
		template_data = null;
		style_data = null;
		font_data = null;
		color_data = null;
		mv_data = null;
		useTemplateInnerMv = true;
		topicId = null;
		projectId = null;
		projectName = null;
		mTemplateId = null;
		place = null;
		// With resetPrefix false, prefix keeps its current value through the reset.
		if (resetPrefix) {
			prefix = "";
		}
	}
}
