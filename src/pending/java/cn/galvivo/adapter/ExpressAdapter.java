/*
 * Turns a parsed film template (a Drama of Scenarios plus the user's input) into a SectionGroup
 * that the gles20 renderer plays, one Section per page. convert walks the scenarios from a start
 * index and dispatches on the Conf subtype to a getPage overload for covers, full-screen text,
 * photo frames and plain video clips. It then attaches each scenario's transition to the section
 * before it, and can append a default tail page and a logo overlay. Photo-frame pages pair the
 * user's photos with template slots by orientation, halving a slot's quads when two photos share
 * it. Template Positions become Quads, and times in seconds or milliseconds become frame counts at
 * 15 frames per second, as the arithmetic throughout the file shows.
 */
package cn.galvivo.adapter;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.motion.MotionTemplateHandler;
import cn.galvivo.bean.Font;
import cn.galvivo.bean.Photo;
import cn.galvivo.bean.PhotoSlot;
import cn.galvivo.consts.AppConfig;
import cn.galvivo.consts.FrameRects;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ormlite.dao.LrcInfo;
import cn.galvivo.server.MaterialCopier;
import cn.galvivo.server.TemplateConst;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.ConfFront;
import cn.galvivo.server.bean.film.ConfText;
import cn.galvivo.server.bean.film.Cover;
import cn.galvivo.server.bean.film.Cut;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.PfPhoto;
import cn.galvivo.server.bean.film.Pfconf;
import cn.galvivo.server.bean.film.PhotoFrame;
import cn.galvivo.server.bean.film.PhotoReference;
import cn.galvivo.server.bean.film.Position;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.ScenarioText;
import cn.galvivo.server.bean.film.SelfBackground;
import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.UserInput;
import cn.galvivo.server.bean.film.UserText;
import cn.galvivo.server.bean.film.VideoFrame;
import cn.galvivo.server.bean.film.Writting;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.handler.film.InnerHandler;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.NameFormatter;
import cn.galvivo.util.ViewUtil;

import com.galmelix.zhang.gles20.section.Section;
import com.galmelix.zhang.gles20.section.SectionGroup;
import com.galmelix.zhang.gles20.motion.MotionTimeline;
import com.galmelix.zhang.gles20.motion.Position3D;
import com.galmelix.zhang.gles20.parent.ImageProject;
import com.galmelix.zhang.gles20.parent.LogoOverlay;
import com.galmelix.zhang.gles20.parent.Lyrics;
import com.galmelix.zhang.gles20.parent.Quad;
import com.galmelix.zhang.gles20.parent.TextProject;
import com.galmelix.zhang.gles20.parent.TimedText;
import com.galmelix.zhang.gles20.transation.Transation;
import com.galmelix.zhang.gles20.utils.RenderConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum singleton; every caller shares INS, and with it the lazily cached defaultTail.
 */
public enum ExpressAdapter { INS;

	/**
	 * Tail cover template, loaded on first use by getDefaultTail and reused by later conversions.
	 */
	private Cover defaultTail;
	/**
	 * Layout constants for the tail credits page: the gap between the label and value columns, the
	 * first row's top, the small gap after a large row, the big gap after a small row, and the
	 * font sizes of even (large) and odd (small) rows.
	 */
	private final int midMarginX_std = 46;
	private final int startY_std = 98;
	private final int smallMarginY_std = 2;
	private final int bigMarginY_std = 14;
	private final int chnTextSize_std = 20;
	private final int engTextSize_std = 16;
	/**
	 * A section must have more than this many frames before convert lets it carry the next
	 * scenario's transition.
	 */
	protected final int transationMin = 60;
	private final float secondPerText = 3;

	/**
	 * Fetches the tail template from InnerHandler once; a null result is not cached, so the lookup
	 * repeats on the next call.
	 */
	private Cover getDefaultTail() {
		if (defaultTail == null) {
			defaultTail = InnerHandler.getInstance().getDefaultTail();
		}
		return defaultTail;
	}

	/**
	 * Builds the whole SectionGroup. Scenarios before scenarioIndex are skipped, and sections come
	 * out in scenario order. A photo-frame scenario may add zero or several sections, and a Conf
	 * of any other unhandled subtype adds none. insertTail appends the default tail page when one
	 * can be built; insertLogo adds the overlay.
	 */
	protected SectionGroup convert(Drama drama, int scenarioIndex,
			boolean insertTail, boolean insertLogo) {
		SectionGroup group = new SectionGroup();

		// 如果有MV模式的LRC歌词，则保存
		if (drama.getMvMode() && ListUtil.isNotEmpty(drama.getAudios())) {
			group.setLrc(convert(((ResourceAudio) drama.getAudios().get(0))
					.getLrcInfo()));
		}

		List<Section> sections = new ArrayList<Section>();
		List<Scenario> scenarios = drama.getScenarios();
		for (int i = scenarioIndex; i < scenarios.size(); i++) {
			Scenario scenario = (Scenario) scenarios.get(i);
			// A scenario's transition plays at the seam with the page before it, so it is stored
			// on the last section already built. It is dropped for the first scenario processed,
			// because nothing has been built yet; this also applies when scenarioIndex is above 0.
			if (scenario.getTransition() != null && i > 0 && sections.size() > 0) {
				Transation tran = getTransation(scenario.getTransition());
				Section lastSection = (Section) sections.get(sections.size() - 1);
				// Sections of transationMin frames or fewer get no transition; getTransation has
				// already run and its result is discarded.
				if (lastSection.getFrameCount() > transationMin) {
					lastSection.setTransition(tran);
				}
			}
			// Each Conf subtype has its own getPage overload; only the Pfconf one returns a list.
			Conf conf = scenario.getConf();
			if ((conf instanceof Cover)) {
				sections.add(getPage(drama, scenario, (Cover) conf));
			} else if ((conf instanceof ScenarioText)) {
				sections.add(getPage(drama, scenario, (ScenarioText) conf));
			} else if ((conf instanceof Pfconf)) {
				List<Section> pageList = getPage(drama, scenario, (Pfconf) conf);

				// MV模式下，要去除字幕
				if (group.getLrc() != null) {
					for (Section section : pageList) {
						section.setTexts(null);
					}
				}

				sections.addAll(pageList);
			} else if ((conf instanceof Normal)) {
				Section section = getPage(drama, scenario, (Normal) conf);
				section.setCompleteImport(scenario.getCompleteImport());
				// For a fully imported clip, the user's crop is read from the scenario's vertex
				// array as four x,y pairs. They fill the Quad constructor's four corner slots in
				// array order.
				if (scenario.getCompleteImport()) {
					float[] position = ((Scenario) scenarios.get(i)).getUserInput().getVertex();
					section.setCropQuad(new Quad(new PointF(position[0],
							position[1]), new PointF(position[2], position[3]),
							new PointF(position[4], position[5]), new PointF(
									position[6], position[7])));
				}

				// MV模式下，要去除字幕
				if (group.getLrc() != null) {
					section.setTexts(null);
				}

				sections.add(section);
			}
		}
		// getDefaultTail() must run here, because the next line reads the defaultTail field
		// directly. A null template, or a tail build that fails and returns null, adds nothing.
		if (insertTail && getDefaultTail() != null) {
			Section page = getPage(drama, defaultTail);
			if (page != null) {
				sections.add(page);
			}
		}
		group.setSections(sections);
		// The logo overlay is a video from the inner resources folder, sized from AppConfig's
		// dimensions multiplied by 15 and placed in a fixed screen quad.
		if (insertLogo) {
			LogoOverlay logo = new LogoOverlay();
			logo.setWidth(AppConfig.getInstance().getWidth() * 15);
			logo.setHeight(AppConfig.getInstance().getHeight() * 15);
			logo.setVideoPath(PathConsts.ROOT_DIR + "inner/logo.mov");
			logo.setArea(new Quad(new PointF(693, 30), new PointF(693, 72),
					new PointF(842, 30), new PointF(842, 72)));

			group.setLogo(logo);
		}
		return group;
	}

	/**
	 * Copies a template Transition into the renderer's Transation. Type, order and fusion type are
	 * template ints used as enum ordinals, so an out-of-range value throws
	 * ArrayIndexOutOfBoundsException, which is not caught here. The back and front videos and the
	 * mask are optional and are prefixed with ROOT_DIR.
	 */
	private Transation getTransation(Transition t) {
		Transation tran = null;
		try {
			tran = new Transation();

			tran.setTransType(Transation.TransType.values()[t.getType()]);
			tran.setTransOrder(Transation.TransOrder.values()[t
					.getScenarioOrder()]);

			ConfBack back = t.getBack();
			if (back != null) {
				if (back.getVideo() != null) {
					tran.setBackVideo(PathConsts.ROOT_DIR
							+ back.getVideo().getPath());
				}
				if (back.getMask() != null) {
					tran.setBackMask(PathConsts.ROOT_DIR
							+ back.getMask().getPath());
				}
			}

			ConfFront front = t.getFront();
			if (front != null) {
				// A front part also sets how the front video is blended, again by ordinal.
				tran.setFusionType(RenderConst.FusionType.values()[front
						.getType()]);
				if (front.getVideo() != null) {
					tran.setFrontVideo(PathConsts.ROOT_DIR
							+ front.getVideo().getPath());
				}
			}

			tran.setLastFrameCount(t.getLastFrameCount());
			tran.setNextFrameCount(t.getNextFrameCount());
			tran.setLastFramePositions(convert(t.getLastFrame().getPositions()));
			tran.setNextFramePositions(convert(t.getNextFrame().getPositions()));
		} catch (NullPointerException e) {
			e.printStackTrace();
			tran = null;
		}
		return tran;
	}

	/**
	 * Builds the tail credits page from the default tail Cover: a labelled two-column list of
	 * names over the tail video. Any exception yields null, which convert skips.
	 */
	private Section getPage(Drama drama, Cover scenario) {
		Section section = null;
		try {
			section = new Section();
			section.setType(RenderConst.SECTION_TYPE.cover);

			// The tail has no scenario of its own in the drama, so a new Scenario of type 2
			// without voice is attached, carrying the forced tail transition from InnerHandler.
			Scenario scenario02 = new Scenario();
			scenario02.setType(Integer.valueOf(2));
			scenario02.setHasVoice(Boolean.valueOf(false));
			scenario02.setTransition(InnerHandler.getInstance().getTailTransition()); // 强制转场特效

			section.setScenario(scenario02);

			ConfBack back = scenario.getBack();
			// The page lasts as long as the tail's background video frame count.
			section.setFrameCount(back.getFrameCount().intValue());
			section.setVideoPath(PathConsts.ROOT_DIR
					+ back.getVideo().getPath());
			section.setTextType(RenderConst.TextType.fullscreen);
			section.setWritingMask(PathConsts.ROOT_DIR
					+ scenario.getWritingMask().getPath());

			List<TextProject> texts = new ArrayList<TextProject>();
			String[] textLabel = { MyApplication.getResString(R.string.movie_title),
					"PRODUCED BY", MyApplication.getResString(R.string.director), "STARRING",
					MyApplication.getResString(R.string.co_director), "CO-STARRING" };
			// textInfo holds six values in textLabel's order: director, director in English, star,
			// star in English, actors, actors in English.
			String[] textInfo = getRightText(drama);

			// actors作为选填项，无值时，跳过字段
			int starCount = textLabel.length;
			// With no actor name, only the first four rows are drawn (two label/value pairs).
			if (ListUtil.isEmpty(textInfo[4])) {
				starCount = 4;
			}

			// The screen width minus the centre gap is split into two equal columns. Labels are
			// right-aligned in the left column, and values are left-aligned in the right column,
			// which starts midMarginX_std further right.
			int midWidth = (RenderConst.SCREEN_RECT.width() - midMarginX_std) / 2;
			for (int i = 0; i < starCount; i++) {
				// 序号为 偶数 则字体较大，序号为 奇数 则字体较小
				int size = i % 2 == 0 ? chnTextSize_std : engTextSize_std;

				// Row i's top adds 22 for every even (large) row above it and 30 for every odd
				// (small) row above it, so rows 0 to 5 start at 98, 120, 150, 172, 202 and 224.
				int lastStartY = (i + 1) / 2 * (smallMarginY_std + chnTextSize_std);
				int curStartY = i / 2 * (bigMarginY_std + engTextSize_std);
				int startY = startY_std + lastStartY + curStartY;

				// 左侧截取右半部分
				TextProject leftText = getText(textLabel[i], midWidth, size,
						size, Paint.Align.RIGHT, section.getFrameCount(),
						new Rect(0, startY, 0 + midWidth, startY + size));
				texts.add(leftText);
			}
			for (int i = 0; i < starCount; i++) {
				int size = i % 2 == 0 ? chnTextSize_std : engTextSize_std;

				int lastStartY = (i + 1) / 2 * (smallMarginY_std + chnTextSize_std);
				int curStartY = i / 2 * (bigMarginY_std + engTextSize_std);
				int startY = startY_std + lastStartY + curStartY;

				// Uses the same row tops as the label loop, so each value lines up with its label.
				int left = midWidth + midMarginX_std;
				int right = left + midWidth;
				int bottom = startY + size;

				String text = textInfo[i];
				// An empty value gets a fallback: the director_en string on even rows and a fixed
				// English word on odd rows.
				if (ListUtil.isEmpty(text)) {
					text = i % 2 == 0 ? MyApplication.getInstance().getString(R.string.director_en) : "Vidmark";
				}
				TextProject rightText = getText(text, midWidth, size, size,
						Paint.Align.LEFT, section.getFrameCount(), new Rect(
								left, startY, right, bottom));
				texts.add(rightText);
			}
			section.setTexts(texts);
			return section;
		} catch (Exception e) {
			e.printStackTrace();
			section = null;
		}
		return section;
	}

	/**
	 * Builds a plain video-clip page from several parts. The video is the template's, or the
	 * user's imported file, whose path is used without ROOT_DIR. The page also carries an optional
	 * user cut, user subtitles moved from the template's text box to where the user placed them,
	 * and an optional filter overlay.
	 */
	private Section getPage(Drama drama, Scenario dramaScenario, Normal scenario) {
		Section section = new Section();
		section.setType(RenderConst.SECTION_TYPE.normal);
		setScenarionInfoToSection(dramaScenario, section);

		ConfBack back = scenario.getBack();
		if (dramaScenario.getCompleteImport())
			section.setVideoPath(back.getVideo().getPath());
		else {
			section.setVideoPath(PathConsts.ROOT_DIR
					+ back.getVideo().getPath());
		}
		UserInput input = dramaScenario.getUserInput();

		// 用户裁剪了
		Cut cut = input.getCut();
		// A positive cut duration overrides the template length: 4.2 s becomes (int)(4.2 × 15) =
		// 63 frames, and the start frame is taken from the cut's start time. Otherwise the
		// template frame count is used.
		if ((cut != null) && (cut.getDuringTime() > 0F)) {
			section.setStartFrame(cut.getStartTime());
			section.setFrameCount((int) (cut.getDuringTime() * 15.0F));
		}
		// 用户没裁剪，用默认时间
		else {
			section.setFrameCount(back.getFrameCount().intValue());
		}
		if (ListUtil.isNotEmpty(input.getUserTexts())) {
			section.setTextType(RenderConst.TextType.partscreen);
			// Floor and mask paths get one entry per added text, with an empty string when the
			// item has no floor, so both lists stay index-aligned with texts.
			section.setFloorPaths(new ArrayList());
			section.setMaskPaths(new ArrayList());
			List<TextProject> texts = new ArrayList<TextProject>();
			for (UserText ut : input.getUserTexts()) {
				if (ListUtil.isNotEmpty(ut.getContents())) {
					for (int i = 0; i < ut.getContents().size(); i++) {
						String content = (String) ut.getContents().get(i);
						// Empty lines are skipped and add no floor or mask entry.
						if (!ListUtil.isEmpty(content)) {
							TextProject te = new TextProject();
							// Content line i is drawn with item i of the user text's template
							// video text, so the template needs at least as many items as the user
							// has lines.
							ConfText ct = (ConfText) ut.getVideoText()
									.getItems().get(i);
							if (ut.getColor() != null) {
								te.setTextColor(ut.getColor());
							}

							if (ct.getWritingFloor() != null) {
								section.getFloorPaths().add(
										PathConsts.ROOT_DIR
												+ ct.getWritingFloor().getPath());
							} else {
								section.getFloorPaths().add("");
							}

							section.getMaskPaths().add(PathConsts.ROOT_DIR + ct.getWritingMask().getPath());
							
							// White is used when the user chose no colour.
							if (ut.getColor() == null) {
								te.setTextColor(Color.WHITE);
							}
							te.setStrokeColor(Integer.valueOf(Color.BLACK));
							// Start and end frames are offsets from the section's own start. The
							// times in milliseconds, minus section.getDuration() × 1000, are
							// multiplied by 15 and divided by 1000 with truncation. With a zero
							// offset, 2000 ms to 5500 ms gives frames 30 to 82.
							Float absSectionStart = section.getDuration() * 1000;
							int startFrame = (ut.getStartTime().intValue() - absSectionStart.intValue()) * 15 / 1000;
							te.setStartFrame(startFrame);
							int endFrame = (ut.getEndTime().intValue() - absSectionStart.intValue()) * 15 / 1000;
							te.setEndFrame(endFrame);
							te.setText(content);

							te.setWidth(ct.getWidth().intValue());
							te.setHeight(ct.getHeight().intValue());
							te.setAlign(getAlign(ct.getAlign()));
							te.setFontSize(ct.getFontSize().intValue());
							te.setLineSpacing(6);
							// The user's font wins: its file, or the default typeface when its
							// path is empty. Otherwise the template item's font is used, and
							// otherwise the TextProject keeps its own default. The other text
							// builders repeat this choice.
							Font f=input.getTextFont();
							if(f!=null){
								if(ListUtil.isNotEmpty(f.getPath())){
									te.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
								}else{
									te.setTypeface(RenderAdapter.INS.getDefaultTypeface());
								}
							}else if (ct.getFont() != null) {
								te.setTypeface(RenderAdapter.INS.getFont(ct
										.getFont().getPath()));
							}
							// With a point count of 2, setPolyToPoly uses only the first two
							// points, the top edge of the template border and of the user's
							// position, which gives translation, rotation and uniform scale.
							// Example: a border top edge at (100,50)-(300,50) moved to
							// (50,20)-(450,20) doubles sizes, so (200,60) maps to (250,40).
							Matrix matrix = new Matrix();
							Position sp = ut.getVideoText().getBorder();
							Position tp = ut.getPosition();
							matrix.setPolyToPoly(
									new float[] { sp.getTopLeftX(),
											sp.getTopLeftY(),
											sp.getBottomRightX(),
											sp.getTopLeftY(),
											sp.getTopLeftX(),
											sp.getBottomRightY(),
											sp.getBottomRightX(),
											sp.getBottomRightY() }, 0,
									new float[] { tp.getTopLeftX(),
											tp.getTopLeftY(),
											tp.getBottomRightX(),
											tp.getTopLeftY(),
											tp.getTopLeftX(),
											tp.getBottomRightY(),
											tp.getBottomRightX(),
											tp.getBottomRightY() }, 0, 2);

							// The area is the item's district as an axis-aligned rectangle, or the
							// full screen when there is none. Unlike the quads below, it is not
							// moved by the matrix.
							if (ct.getDistrict() != null) {
								te.setArea(convertTwoPoint(ct.getDistrict()));
							} else {
								te.setArea(new Quad(
										new PointF(0.0F, 0.0F),
										new PointF(0.0F, RenderConst.SCREEN_RECT
												.height()),
										new PointF(RenderConst.SCREEN_RECT
												.width(), 0.0F),
										new PointF(RenderConst.SCREEN_RECT
												.width(),
												RenderConst.SCREEN_RECT
														.height())));
							}
							// The per-frame quads from the item's districts and the TextProject's
							// cell quads are moved in place onto the user's position.
							// translate(List) skips a null or empty list.
							te.setQuads(convert(ct.getDistricts()));
							translate(te.getQuads(), matrix);
							translate(te.getCellQuads(), matrix);
							texts.add(te);
						}
					}
				}
			}
			section.setTexts(texts);
		}
		// A filter scenario with a front video adds a fusion overlay, using the front's type as
		// the FusionType ordinal.
		Normal filter = dramaScenario.getFilter();
		if (filter != null) {
			ConfFront front = filter.getFront();
			if ((front != null) && (front.getVideo() != null)) {
				section.setFusionType(RenderConst.FusionType.values()[front
						.getType()]);
				section.setFusionVideo(PathConsts.ROOT_DIR
						+ front.getVideo().getPath());
			}
		}
		return section;
	}

	/**
	 * Maps the quad's four corners through the matrix and writes them back into the same PointF
	 * objects, so the quad changes in place.
	 */
	private void translate(Quad quad, Matrix matrix) {
		float[] dst = new float[8];
		//原四边形各顶点坐标
		float[] src = new float[] { 
				quad.topLeft().x,
				quad.topLeft().y,
				quad.topRight().x,
				quad.topRight().y,
				quad.bottomLeft().x,
				quad.bottomLeft().y,
				quad.bottomRight().x,
				quad.bottomRight().y };
		//执行映射
		matrix.mapPoints(dst, src);
		//结果写到原四边形
		quad.topLeft().set(dst[0], dst[1]);
		quad.topRight().set(dst[2], dst[3]);
		quad.bottomLeft().set(dst[4], dst[5]);
		quad.bottomRight().set(dst[6], dst[7]);
	}

	/**
	 * Applies the matrix to every quad in the list; null or empty lists are left alone.
	 */
	private void translate(List<Quad> quads, Matrix matrix) {
		if (ListUtil.isNotEmpty(quads)) {
			for (Quad q : quads) {
				translate(q, matrix);
			}
		}
	}

	@SuppressWarnings("unused")
	private List<TimedText> getContents(UserInput userInput) {
		List<TimedText> timedText = new ArrayList<TimedText>();
		if (ListUtil.isNotEmpty(userInput.getTextContents())) {
			int startFrame = 0;
			for (int i = 0; i < userInput.getTextContents().size(); i++) {
				String content = (String) userInput.getTextContents().get(i);
				float second = 0.0F;
				if ((ListUtil.isNotEmpty(userInput.getTextShowTimes()))
						&& (userInput.getTextShowTimes().size() > i)) {
					second = ((Float) userInput.getTextShowTimes().get(i))
							.floatValue();
					if (second == 0.0F) {
						second = secondPerText;
					}
				} else {
					second = secondPerText;
				}
				int endFrame = (int) (second * 15) + startFrame;
				TimedText text = new TimedText();
				text.setText(content);
				text.setStartFrame(Integer.valueOf(startFrame));
				text.setEndFrame(endFrame);

				timedText.add(text);
				startFrame = endFrame;
			}
		}
		return timedText;
	}

	/**
	 * Splits photo-frame configs by frame type; any other type, or a null pfconf, yields an empty
	 * list.
	 */
	private List<Section> getPage(Drama drama, Scenario scenario,
			Pfconf pfconf) {
		List<Section> sections = new ArrayList<Section>();
		if (pfconf != null) {
			if (pfconf.getFrameType() == Pfconf.FRAME_TYPE_SINGLE) {
				sections = getSinglePfPageList(scenario, pfconf, drama);
			}else if(pfconf != null && pfconf.getFrameType() == Pfconf.FRAME_TYPE_MULTIPLY){
				sections = getMultiPfPageList(scenario, pfconf, drama);
			}
		}

		return sections;
	}

// -------------------------------------------- 多方格 ----------------------------------------------

	private List<Section> getMultiPfPageList(Scenario scenario, Pfconf pfconf, Drama drama) {

		// Produces one section per template PhotoFrame, filled from the user's photos. It returns
		// an empty list when there are no frames, no photos or no slots. Photos past
		// getPfPhotoMax() are ignored, and text content i goes to frame i.
		List<Section> sections = new ArrayList<Section>();
		if (pfconf == null) {
			return sections;
		}
		List<PhotoFrame> frames = pfconf.getPhotoFrames();
		if (frames == null || frames.size() == 0) {
			return sections;
		}

		UserInput userInput = scenario.getUserInput();
		List<Photo> photos = userInput == null ? null : userInput.getPhotos();
		List<String> texts = userInput == null ? null : userInput.getTextContents();
		
		if (photos != null && photos.size() > 0) { // 取pf中对应数量的照片
			List<Photo> resultPhotos = photos;
			if(photos.size() > pfconf.getPfPhotoMax()){
				resultPhotos = new ArrayList<>();
				resultPhotos.addAll(photos.subList(0, pfconf.getPfPhotoMax()));
			}
			
			if (resultPhotos != null && resultPhotos.size() > 0) {
				// 将输入照片和模板pfphotos组合起来，摆到唯一的槽中
				List<PhotoSlot> photoSlotCollection = createMultiPFPhotoStore(resultPhotos, pfconf.getPfPhotos());
				if (photoSlotCollection.size() == 0) {
					return sections;
				}
				int index = -1;
				for (PhotoFrame frame : frames) {
					index++;
					String tempContent = null;
					if(texts != null && index<texts.size()){
						tempContent = texts.get(index);
					}
					Section s = new Section();
					s.setType(RenderConst.SECTION_TYPE.frame);
					setScenarionInfoToSection(scenario, s);

					ConfBack back = frame.getBack();
					s.setFrameCount(back.getFrameCount().intValue());
					s.setVideoPath(PathConsts.ROOT_DIR + back.getVideo().getPath());
					s.setMaskPath(PathConsts.ROOT_DIR + back.getMask().getPath());

					ConfFront front = frame.getFront();
					// A front whose video is a .png is not used as a fusion video in multi-photo
					// frames.
					if (front != null && !front.getVideo().getPath().endsWith(".png")) {
						s.setFusionType(RenderConst.FusionType
								.values()[front.getType()]);
						s.setFusionVideo(PathConsts.ROOT_DIR
								+ front.getVideo().getPath());
					}

					// With a motion template, the timeline supplies the images and the fusion
					// video; the fusion video set just above is replaced by the timeline's.
					if (frame.getMotionTemplate() != null) {
						MotionTimeline timeLine = MotionTemplateHandler.INS.convert(frame.getMotionTemplate());
						List<ImageProject> timeLineImages = timeLine.getImages();
						int timeLinePIndex = 0;
						for (int i = 0; i < frame.getPhotoReferences().size(); i++) {
							PhotoReference ref = (PhotoReference) frame.getPhotoReferences().get(i);
							// Slot indices wrap: reference index 5 with 3 slots gives (5 − 1) % 3
							// = 1, the second slot.
							int idx = (ref.getIndex() - 1) % photoSlotCollection.size();
							PhotoSlot slot = photoSlotCollection.get(idx);
							Photo photo = slot.getPhoto();
							Photo secondPhoto = slot.getSecondPhoto();
							// A slot with one photo fills the next timeline image in place.
							if (secondPhoto == null) {
								ImageProject ip = timeLineImages.get(timeLinePIndex);
								setToPhoto(ip, photo, slot);
							} else {
								// 两张照片拼进同一个槽：复制一份图片，各占一半
								ImageProject ip = timeLineImages.get(timeLinePIndex);
								ImageProject ip2 = copy(ip);
								getPhoto(ip, slot, photo, true);
								getPhoto(ip2, slot, secondPhoto, false);
								// The copy is inserted right after the original and the index
								// skips past it, so later references keep lining up with the
								// timeline's remaining images.
								timeLineImages.add(timeLinePIndex + 1, ip2);
								timeLinePIndex++;
							}
							timeLinePIndex++;
						}
						s.setImages(timeLineImages);
						s.setFusionVideo(timeLine.getFusionVideo());
					} else {
						// Without a motion template, photo i takes position i from every video
						// frame, giving one quad per video frame.
						List<ImageProject> projectImages = new ArrayList<ImageProject>();
						for (int i = 0; i < frame.getPhotoReferences().size(); i++) {
							PhotoReference ref = (PhotoReference) frame.getPhotoReferences().get(i);
							int idx = (ref.getIndex() - 1) % photoSlotCollection.size();
							PhotoSlot slot = photoSlotCollection.get(idx);
							Photo photo = slot.getPhoto();
							Photo secondPhoto = slot.getSecondPhoto();
							
							if(secondPhoto==null){
								ImageProject ip = new ImageProject();
								setToPhoto(ip, photo, slot);
								List<Quad> quads = new ArrayList<Quad>();
								for (VideoFrame vf : frame.getVideoFrames()) {
									Quad quad = null;
										Position pos = (Position) vf.getPositions().get(i);
										quad = convert(pos);
									quads.add(quad);
								}
								ip.setQuads(quads);
								projectImages.add(ip);
							}else{
								projectImages.add(getPhoto(slot, photo, frame,i, true));
								projectImages.add(getPhoto(slot, secondPhoto, frame,i, false));
							}
						}
						s.setImages(projectImages);
					}

					// Empty or absent text content adds no text to this frame.
					if (ListUtil.isNotEmpty(tempContent)) {
						List<TextProject> psonsons = new ArrayList<TextProject>();
						ConfText text = frame.getText();
						
						// With a template text box, the text is partscreen and drawn inside the
						// template's writing mask. Without one, it is a centred normal text in
						// normalTextRect, scaled by the user's text size.
						if (text != null) {
							s.setTextType(RenderConst.TextType.partscreen);
							if (text.getWritingFloor() != null) {
								s.setWritingFloor(PathConsts.ROOT_DIR + text.getWritingFloor().getPath());
							}
							s.setWritingMask(PathConsts.ROOT_DIR + text.getWritingMask().getPath());
							TextProject re = new TextProject();
							re.setText(tempContent);
							re.setWidth(text.getWidth().intValue());
							re.setHeight(text.getHeight().intValue());
							re.setAlign(getAlign(text.getAlign()));

							re.setTextColor(Color.WHITE);
							re.setStrokeColor(Integer.valueOf(Color.BLACK));
							re.setFontSize(text.getFontSize().intValue());
							Font f = userInput.getTextFont();
							if(f!=null){
								if(ListUtil.isNotEmpty(f.getPath())){
									re.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
								}else{
									re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
								}
							}else if (text.getFont() != null) {
								re.setTypeface(RenderAdapter.INS.getFont(text.getFont().getPath()));
							}

							// Template version 6 and above supply per-frame districts. Older
							// versions repeat one rectangle for every frame of the section, either
							// the text's district or the full screen, and take the area from the
							// first district.
							if (pfconf.getVersion().intValue() >= 6) {
								if (text.getDistrict() != null) {
									re.setArea(convertTwoPoint(text.getDistrict()));
								} else {
									re.setArea(new Quad(
											new PointF(0.0F, 0.0F),
											new PointF(0.0F, RenderConst.SCREEN_RECT.height()),
											new PointF(RenderConst.SCREEN_RECT.width(), 0.0F),
											new PointF(RenderConst.SCREEN_RECT.width(), RenderConst.SCREEN_RECT.height())));
								}
								re.setQuads(convert(text.getDistricts()));

							} else {
								Position pos = (Position) text.getDistricts().get(0);
								re.setArea(convert(pos));
								List<Quad> qs = new ArrayList<Quad>();
								for (int i = 0; i < s.getFrameCount(); i++) {
									if (text.getDistrict() != null) {
										qs.add(convertTwoPoint(text.getDistrict()));
									} else {
										qs.add(new Quad(
												new PointF(0.0F, 0.0F),
												new PointF(0.0F, RenderConst.SCREEN_RECT.height()),
												new PointF(RenderConst.SCREEN_RECT.width(), 0.0F),
												new PointF(RenderConst.SCREEN_RECT.width(), RenderConst.SCREEN_RECT.height())));
									}
								}
								re.setQuads(qs);
							}

							psonsons.add(re);
						} else {
							s.setTextType(RenderConst.TextType.normal);
							TextProject re = new TextProject();
							re.setStartFrame(0);
							re.setEndFrame(s.getFrameCount());
							re.setText(tempContent);
							re.setWidth(520);
							re.setHeight(35);
							re.setAlign(Paint.Align.CENTER);
							if (RenderAdapter.INS.isValidColor(userInput.getTextColor())) {
								re.setTextColor(ViewUtil.parseColor(userInput.getTextColor()));
							} else {
								re.setTextColor(Color.WHITE);
							}
							re.setShadowColor(Integer.valueOf(Color.BLACK));
							re.setFontSize(34);
							Font f = userInput.getTextFont();
							if (f != null) {
								if (ListUtil.isNotEmpty(f.getPath())) {
									re.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
								} else {
									re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
								}
							}else{
								re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
							}

							int centerX = normalTextRect.centerX();
							int centerY = normalTextRect.centerY();
							float scale = 1.0F;
							Integer size = userInput.getTextSize();
							if ((size != null) && (size.intValue() > 0)) {
								// scale = 0.5 + size / 4, so sizes 1, 2 and 4 give 0.75, 1.0 and
								// 1.5; a null or non-positive size keeps 1.0.
								scale = 0.5F + 1F * size.intValue() / 4;
							}

							// The rect grows about normalTextRect's centre (425, 436), with the
							// half sizes integer-divided first (257 and 19). At scale 1.5 this
							// gives left 39, top 407, right 810 and bottom 464 after truncation.
							float left = centerX - normalTextRect.width() / 2 * scale;
							float right = centerX + normalTextRect.width() / 2 * scale;
							float top = centerY - normalTextRect.height() / 2 * scale;
							float bottom = centerY + normalTextRect.height() / 2 * scale;

							Rect rect2 = new Rect((int)left,(int)top,(int)right,(int)bottom);
							re.setQuads(RenderAdapter.INS.getFixedPositionList(rect2, s.getFrameCount()));

							psonsons.add(re);
						}
						s.setTexts(psonsons);
					}
					sections.add(s);
				}
			}
		}
		return sections;
	}

	/**
	 * Sets the photo's path and size plus a half-slot crop type for a slot shared by two photos,
	 * and reports whether the slot is horizontal. Vertical types return false; any other type
	 * leaves the crop type unset and returns true.
	 */
	private boolean isHor(ImageProject project,Photo photo,PhotoSlot slot){
		boolean isHor = true;
		project.setOrigPath(photo.getOrigPath());
		project.setOrigSize(photo.getOrigSize());
			if (slot.getType() == PfPhoto.FrameType.hor43.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect23);// 横向
			} else if (slot.getType() == PfPhoto.FrameType.ver43.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect32);// 竖向
				isHor=false;
			} else if (slot.getType() == PfPhoto.FrameType.hor169.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect89);// 横向
			} else if (slot.getType() == PfPhoto.FrameType.ver169.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect98);// 竖向
				isHor=false;
			}
		return isHor;
	}
	
	/**
	 * Fits one of two photos into a timeline image by halving its Position3D: horizontal slots
	 * split left/right, vertical ones top/bottom.
	 */
	private ImageProject getPhoto(ImageProject project, PhotoSlot slot, Photo photo,boolean isleft) {
		boolean isHor =isHor(project,photo,slot);
		Position3D pos= project.getPosition3D();
		if(isHor){
			pos =isleft ? hlafLeft(pos) : hlafRight(pos);
		}else{
			pos =isleft ? hlafTop(pos) : hlafBottom(pos);
		}
		project.setPosition3D(pos);
		return project;
	}

	/**
	 * Each Position3D halving helper moves two corners to the midpoints of the edges that join
	 * them to the opposite corners, changing pos in place. Here the top corners move down, leaving
	 * the bottom half; for example, top-left (0,0) above bottom-left (0,100) becomes (0,50).
	 */
	private Position3D hlafBottom(Position3D pos) {
		pos.getTopLeft().x = (pos.getTopLeft().x + pos.getBottomLeft().x) / 2f;
		pos.getTopLeft().y = (pos.getTopLeft().y + pos.getBottomLeft().y) / 2f;
		pos.getTopRight().x = (pos.getTopRight().x + pos.getBottomRight().x) / 2f;
		pos.getTopRight().y = (pos.getTopRight().y + pos.getBottomRight().y) / 2f;
		return pos;
	}
	
	/**
	 * Moves the bottom corners up to the side midpoints, leaving the top half.
	 */
	private Position3D hlafTop(Position3D pos) {
		pos.getBottomLeft().x = (pos.getTopLeft().x + pos.getBottomLeft().x) / 2f;
		pos.getBottomLeft().y = (pos.getTopLeft().y + pos.getBottomLeft().y) / 2f;
		pos.getBottomRight().x = (pos.getTopRight().x + pos.getBottomRight().x) / 2f;
		pos.getBottomRight().y = (pos.getTopRight().y + pos.getBottomRight().y) / 2f;
		return pos;
	}

	/**
	 * Moves the left corners to the midpoints of the top and bottom edges, leaving the right half.
	 */
	private Position3D hlafRight(Position3D pos) {
		pos.getTopLeft().x = (pos.getTopLeft().x + pos.getTopRight().x) / 2f;
		pos.getTopLeft().y = (pos.getTopLeft().y + pos.getTopRight().y) / 2f;
		pos.getBottomLeft().x = (pos.getBottomLeft().x + pos.getBottomRight().x) / 2f;
		pos.getBottomLeft().y = (pos.getBottomLeft().y + pos.getBottomRight().y) / 2f;
		return pos;
	}

	/**
	 * Moves the right corners to the top and bottom midpoints; for example, top-right (100,0) with
	 * top-left (0,0) becomes (50,0).
	 */
	private Position3D hlafLeft(Position3D pos) {
		pos.getTopRight().x = (pos.getTopLeft().x + pos.getTopRight().x) / 2f;
		pos.getTopRight().y = (pos.getTopLeft().y + pos.getTopRight().y) / 2f;
		pos.getBottomRight().x = (pos.getBottomLeft().x + pos.getBottomRight().x) / 2f;
		pos.getBottomRight().y = (pos.getBottomLeft().y + pos.getBottomRight().y) / 2f;
		return pos;
	}

	/**
	 * Deep-copies only the position and frame quads, so halving the copy leaves the original
	 * untouched; other fields of src are not carried over.
	 */
	private ImageProject copy(ImageProject src){
		ImageProject dst = new ImageProject();
		Position3D pos = (Position3D) copy(src.getPosition3D());
		List<Quad> frameQuads =  (List<Quad>) copy(src.getFrameQuads());
		dst.setPosition3D(pos);
		dst.setFrameQuads(frameQuads);
		return dst;
	}

	// 序列化后再反序列化，得到深拷贝
	private Object copy(Object obj){
		return MaterialCopier.deserialize(MaterialCopier.serialize(obj));
	}
	
	/**
	 * Sets the crop by slot type. Square slots use the photo's standard square matrix, and the
	 * four rectangular types use its rotation; other types set only path and size.
	 */
	private void setToPhoto(ImageProject project, Photo photo, PhotoSlot slot) {
		project.setOrigPath(photo.getOrigPath());
		project.setOrigSize(photo.getOrigSize());
			if (slot.getType() == PfPhoto.FrameType.square.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.squre);
				project.setStdSquareMatrix(photo.getStdSquareMatrix());
			} else if (slot.getType() == PfPhoto.FrameType.hor43.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect43);// 横向
				project.setRotate(photo.getRotate());
			} else if (slot.getType() == PfPhoto.FrameType.ver43.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect34);// 竖向
				project.setRotate(photo.getRotate());
			} else if (slot.getType() == PfPhoto.FrameType.hor169.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect169);// 横向
				project.setRotate(photo.getRotate());
			} else if (slot.getType() == PfPhoto.FrameType.ver169.ordinal()) {
				project.setCropType(RenderConst.CROP_TYPE.rect916);// 竖向
				project.setRotate(photo.getRotate());
			}
	}

	/**
	 * Builds a non-timeline image for one half of a shared slot: photo i's position in every video
	 * frame becomes a quad, which is then halved.
	 */
	private ImageProject getPhoto(PhotoSlot slot, Photo photo, PhotoFrame frame, int i, boolean isStart) {
			ImageProject project = new ImageProject();

			project.setRotate(photo.getRotate());

			boolean isHor = isHor(project, photo, slot);

			List<Quad> quads = new ArrayList<Quad>();
			for (VideoFrame vf : frame.getVideoFrames()) {
				Quad quad = null;
				if (isHor) {// 横向拼接
					if (isStart) {// 取左边1/2
						Position pos = (Position) vf.getPositions().get(i);
						Position p = pos;
						quad = hlafLeft(convert(p));
					} else {// 取右边1/2
						Position pos = (Position) vf.getPositions().get(i);
						Position p = pos;
						quad = hlafRight(convert(p));
					}
				} else {// 竖向拼接
					if (isStart) {// 取上边1/2
						Position pos = (Position) vf.getPositions().get(i);
						Position p = pos;
						quad = hlafTop(convert(p));
					} else {// 取下边1/2
						Position pos = (Position) vf.getPositions().get(i);
						Position p = pos;
						quad = hlafBottom(convert(p));
					}
				}
				quads.add(quad);
			}
			project.setQuads(quads);
			return project;
	}

	/**
	 * Quad versions of the halving helpers. They change the quad passed in, which is a fresh one
	 * from convert(Position).
	 */
	private Quad hlafBottom(Quad quad) {
		quad.topLeft().x = (quad.topLeft().x + quad.bottomLeft().x) / 2f;
		quad.topLeft().y = (quad.topLeft().y + quad.bottomLeft().y) / 2f;
		quad.topRight().x = (quad.topRight().x + quad.bottomRight().x) / 2f;
		quad.topRight().y = (quad.topRight().y + quad.bottomRight().y) / 2f;
		return quad;
	}

	private Quad hlafTop(Quad quad) {
		quad.bottomLeft().x = (quad.topLeft().x + quad.bottomLeft().x) / 2f;
		quad.bottomLeft().y = (quad.topLeft().y + quad.bottomLeft().y) / 2f;
		quad.bottomRight().x = (quad.topRight().x + quad.bottomRight().x) / 2f;
		quad.bottomRight().y = (quad.topRight().y + quad.bottomRight().y) / 2f;
		return quad;
	}

	private Quad hlafRight(Quad quad) {
		quad.topLeft().x = (quad.topLeft().x + quad.topRight().x) / 2f;
		quad.topLeft().y = (quad.topLeft().y + quad.topRight().y) / 2f;
		quad.bottomLeft().x = (quad.bottomLeft().x + quad.bottomRight().x) / 2f;
		quad.bottomLeft().y = (quad.bottomLeft().y + quad.bottomRight().y) / 2f;
		return quad;
	}

	private Quad hlafLeft(Quad quad) {
		quad.topRight().x = (quad.topLeft().x + quad.topRight().x) / 2f;
		quad.topRight().y = (quad.topLeft().y + quad.topRight().y) / 2f;
		quad.bottomRight().x = (quad.bottomLeft().x + quad.bottomRight().x) / 2f;
		quad.bottomRight().y = (quad.bottomLeft().y + quad.bottomRight().y) / 2f;
		return quad;
	}

	/**
	 * Assigns user photos to template slots. Photos are sorted into horizontal and vertical lists,
	 * where a photo with no size counts as horizontal and a 90 or 270 rotation swaps the result.
	 * Square and other slot types cycle through all photos in input order.
	 */
	private static List<PhotoSlot> createMultiPFPhotoStore(
			List<Photo> photos, List<PfPhoto> pfPhotos) {

		List<Photo> hphotos = new ArrayList<Photo>();
		List<Photo> vphotos = new ArrayList<Photo>();
		int photoHorCount = 0;
		int photoVerCount = 0;
		for (Photo p : photos) {
			Rect size = p.getOrigSize();
			// 没有尺寸的照片按横图处理
			boolean isHor = size == null || size.width() >= size.height();

			int rotate = p.getRotate();
			if (rotate == 90 || rotate == 270) {
				isHor = !isHor;
			}

			if (isHor) {
				hphotos.add(p);
				photoHorCount++;
			} else {
				vphotos.add(p);
				photoVerCount++;
			}
		}
		// bigV means fewer than 4 horizontal photos and at least one vertical, so once the
		// horizontals are used up, a horizontal slot takes two vertical photos. bigH applies only
		// when bigV does not and there are fewer than 4 vertical photos.
		int hSize = photoHorCount;
		int vSize = photoVerCount;
		// 横图不足时，横框用两张竖图拼；竖图不足时，竖框用两张横图拼
		boolean bigV = hSize < 4 && vSize > 0;
		boolean bigH = !bigV && vSize < 4;

		List<PhotoSlot> otherPfPhotos = new ArrayList<PhotoSlot>();
		int v = 0;
		int h = 0;
		int t = 0;
		Photo tp = null;
		Photo tp2 = null;
		Rect rect = null;
		int type = -1;
		if (pfPhotos != null) {
			for (PfPhoto pp : pfPhotos) {
				rect = null;
				tp = null;
				tp2 = null;
				type = pp.getType();
				if (type == PfPhoto.FrameType.hor43.ordinal()
						|| type == PfPhoto.FrameType.hor169.ordinal()) {
					// Example: 2 horizontal and 3 vertical photos, with slots hor, hor, hor, ver.
					// bigV holds, so the slots get H0, then H1, then V0 and V1 sharing the third
					// slot, and V2 for the vertical slot. Without bigV, horizontal photos repeat
					// by modulo.
					if (h < hSize || !bigV) {
						tp = hphotos.get(h % hSize);
						h++;
					} else {
						tp = vphotos.get(v % vSize);
						v++;
						tp2 = vphotos.get(v % vSize);
						v++;
					}
					if (type == PfPhoto.FrameType.hor43.ordinal()) {
						rect = FrameRects.HOR43;
					} else if (type == PfPhoto.FrameType.hor169.ordinal()) {
						rect = FrameRects.HOR169;
					}
				} else if (type == PfPhoto.FrameType.ver43.ordinal()
						|| type == PfPhoto.FrameType.ver169.ordinal()) {
					// Mirrors the horizontal case; without bigH, vertical photos repeat by modulo.
					if (v < vSize || !bigH) {
						tp = vphotos.get(v % vSize);
						v++;
					} else {
						tp = hphotos.get(h % hSize);
						h++;
						tp2 = hphotos.get(h % hSize);
						h++;
					}
					if (type == PfPhoto.FrameType.ver43.ordinal()) {
						rect = FrameRects.VER43;
					} else if (type == PfPhoto.FrameType.ver169.ordinal()) {
						rect = FrameRects.VER169;
					}
				} else {
					// Any type that is neither horizontal nor vertical gets one photo and the
					// square rect.
					tp = photos.get(t % photos.size());
					rect = FrameRects.SQUARE;
					t++;
				}

				// The slot keeps the template type, one or two photos, and the fixed FrameRects
				// rect for its type.
				PhotoSlot p = new PhotoSlot();
				p.setType(type);
				p.setPhoto(tp);
				p.setSecondPhoto(tp2);
				p.setFrameRect(rect);
				otherPfPhotos.add(p);
			}
		}
		return otherPfPhotos;
	}

	// -------------------------------------------- 单方格 ----------------------------------------------

	private List<Section> getSinglePfPageList(Scenario scenario, Pfconf pfconf, Drama drama) {
		// Produces one section per user photo, up to getPfPhotoMax(), each using a template frame
		// chosen by the photo's orientation. Text content i goes to photo i's section.
		List<Section> sections = new ArrayList<Section>();
		if (pfconf != null) {

			UserInput userInput = scenario.getUserInput();
			List<Photo> photos = userInput == null ? null : userInput.getPhotos();
			List<String> texts = userInput == null ? null : userInput.getTextContents();

			if (photos != null && photos.size() > 0) {
				List<Photo> resultPhotos = photos;
				if(photos.size() > pfconf.getPfPhotoMax()){
					resultPhotos = new ArrayList<>();
					resultPhotos.addAll(photos.subList(0, pfconf.getPfPhotoMax()));
				}
				
				// 按照客户上传的照片数建立映射表
				if (resultPhotos != null && resultPhotos.size() > 0) {
					// Frames are grouped by shape; frames of any other shape are never used.
					List<PhotoFrame> frames = pfconf.getPhotoFrames();

					List<PhotoFrame> hfs = null;
					List<PhotoFrame> vfs = null;
					List<PhotoFrame> sfs = null;
					if (ListUtil.isNotEmpty(frames)) {
						for (PhotoFrame ph : frames) {
							if (ph.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_square
									.ordinal()) {
								if (sfs == null) {
									sfs = new ArrayList<PhotoFrame>();
								}
								sfs.add(ph);
							} else if (ph.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_horizontal
									.ordinal()) {
								if (hfs == null) {
									hfs = new ArrayList<PhotoFrame>();
								}
								hfs.add(ph);
							} else if (ph.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_vertica
									.ordinal()) {
								if (vfs == null) {
									vfs = new ArrayList<PhotoFrame>();
								}
								vfs.add(ph);
							}
						}
					}
					int hIndex = 0;
					int vIndex = 0;
					int sIndex = 0;
					for (int i = 0; i < resultPhotos.size(); i++) {
						Photo p = resultPhotos.get(i);
						
						String tempContent = null;
						if(texts != null && i<texts.size()){
							tempContent = texts.get(i);
						}
						
						PhotoFrame pf = null;
						Rect origSize = p.getOrigSize();
						// 没有尺寸的照片按横图处理
						boolean isHor = true;
						// Width ≥ height is horizontal, flipped by a 90 or 270 rotation. A photo
						// with no size counts as horizontal, and its rotation is ignored.
						if (origSize != null) {
							isHor = origSize.width() >= origSize.height();
							int rotate = p.getRotate();
							if (rotate == 90 || rotate == 270) {
								isHor = !isHor;
							}
						}
						// Frames of the matching shape are used round-robin, falling back to
						// square frames. Example: photos H, V, H with horizontal frames A and B,
						// no vertical frames and one square frame S give A, S, B.
						if (isHor) {
							if (hfs != null && hfs.size() > 0) {
								pf = hfs.get(hIndex % hfs.size());
								hIndex++;
							} else if (sfs != null && sfs.size() > 0) {
								pf = sfs.get(sIndex % sfs.size());
								sIndex++;
							}
						} else {
							if (vfs != null && vfs.size() > 0) {
								pf = vfs.get(vIndex % vfs.size());
								vIndex++;
							} else if (sfs != null && sfs.size() > 0) {
								pf = sfs.get(sIndex % sfs.size());
								sIndex++;
							}
							
						}

						// A photo with no usable frame is skipped, and its text content is dropped
						// with it.
						if (pf == null) {
							continue;
						}

						Section s = new Section();
						s.setType(RenderConst.SECTION_TYPE.frame);
						// PNG originals are marked as complete imports.
						s.setCompleteImport(p.getOrigPath().toLowerCase().endsWith(".png"));
						setScenarionInfoToSection(scenario, s);
						ConfBack back = pf.getBack();
						s.setFrameCount(back.getFrameCount().intValue());
						s.setVideoPath(PathConsts.ROOT_DIR + back.getVideo().getPath());
						s.setMaskPath(PathConsts.ROOT_DIR + back.getMask().getPath());

						// Unlike multi-photo frames, any front here sets the fusion video, .png or
						// not.
						ConfFront front = pf.getFront();
						if (front != null) {
							s.setFusionType(RenderConst.FusionType.values()[front.getType()]);
							s.setFusionVideo(PathConsts.ROOT_DIR + front.getVideo().getPath());
						}

						// With a motion template, only its first image gets the photo.
						if (pf.getMotionTemplate() != null) {
							MotionTimeline timeLine = MotionTemplateHandler.INS.convert(pf.getMotionTemplate());
							List<ImageProject> timeLineImages = timeLine.getImages();
							ImageProject ip1 = timeLineImages.get(0);
							setToPhoto(ip1, p, pf);
							s.setImages(timeLineImages);
							s.setFusionVideo(timeLine.getFusionVideo());
						} else {
							List<ImageProject> projectImages = new ArrayList<ImageProject>();
							ImageProject ip = new ImageProject();
							setToPhoto(ip, p, pf);
							List<Quad> quads = new ArrayList<Quad>();
							// Each video frame's first position becomes that frame's quad.
							for (VideoFrame vf : pf.getVideoFrames()) {
								Quad quad = convert((Position) vf.getPositions().get(0));
								quads.add(quad);
							}
							ip.setQuads(quads);
							projectImages.add(ip);
							s.setImages(projectImages);
						}

						if (ListUtil.isNotEmpty(tempContent)) {
							List<TextProject> texts1 = new ArrayList<TextProject>();
							ConfText text = pf.getText();
							if (text != null) {
								s.setTextType(RenderConst.TextType.partscreen);
								if (text.getWritingFloor() != null) {
									s.setWritingFloor(PathConsts.ROOT_DIR
											+ text.getWritingFloor().getPath());
								}
								// Without a writing mask no text is added, though the section
								// stays partscreen with an empty text list.
								if (text.getWritingMask() != null) {
									s.setWritingMask(PathConsts.ROOT_DIR
											+ text.getWritingMask().getPath());
									TextProject re = new TextProject();
									re.setText(tempContent);

									re.setWidth(text.getWidth().intValue());
									re.setHeight(text.getHeight().intValue());
									re.setAlign(getAlign(text.getAlign()));
									// -1 and -16777216 are the int values of Color.WHITE and
									// Color.BLACK; the white is replaced by the user's colour when
									// isValidColor accepts it.
									re.setTextColor(-1);
									re.setStrokeColor(Integer.valueOf(-16777216));
									re.setFontSize(text.getFontSize().intValue());
									if(RenderAdapter.INS.isValidColor(userInput.getTextColor())){
										re.setTextColor(Integer.valueOf(ViewUtil.parseColor(userInput.getTextColor())));
									}
									Font f=userInput.getTextFont();
									if(f!=null){
										if(ListUtil.isNotEmpty(f.getPath())){
											re.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
										}else{
											re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
										}
									}else if (text.getFont() != null) {
										re.setTypeface(RenderAdapter.INS.getFont(text.getFont().getPath()));
									}
									if (pfconf.getVersion().intValue() >= 6) {
										if (text.getDistrict() != null) {
											re.setArea(convertTwoPoint(text.getDistrict()));
										} else {
											re.setArea(new Quad(
													new PointF(0.0F, 0.0F),
													new PointF(0.0F, RenderConst.SCREEN_RECT.height()),
													new PointF(RenderConst.SCREEN_RECT.width(), 0.0F),
													new PointF(RenderConst.SCREEN_RECT.width(), RenderConst.SCREEN_RECT.height())));
										}
										re.setQuads(convert(text.getDistricts()));
									} else {
										Position pos = (Position) text.getDistricts().get(0);
										re.setArea(convert(pos));
										List<Quad> qs = new ArrayList<Quad>();
										for (int j = 0; j < s.getFrameCount(); j++) {
											if (text.getDistrict() != null) {
												qs.add(convertTwoPoint(text.getDistrict()));
											} else {
												qs.add(new Quad(
														new PointF(0.0F, 0.0F),
														new PointF(0.0F, RenderConst.SCREEN_RECT.height()),
														new PointF(RenderConst.SCREEN_RECT.width(), 0.0F),
														new PointF(RenderConst.SCREEN_RECT.width(), RenderConst.SCREEN_RECT.height())));
											}
										}
										re.setQuads(qs);
									}

									texts1.add(re);
								}
							}
							else {
								// The same centred fallback text as in multi-photo frames.
								s.setTextType(RenderConst.TextType.normal);
								TextProject re = new TextProject();
								re.setStartFrame(0);
								re.setEndFrame(s.getFrameCount());
								re.setText(tempContent);
								re.setWidth(520);
								re.setHeight(35);
								re.setAlign(Paint.Align.CENTER);
								if (RenderAdapter.INS.isValidColor(userInput.getTextColor())) {
									re.setTextColor(ViewUtil.parseColor(userInput.getTextColor()));
								} else {
									re.setTextColor(Color.WHITE);
								}
								re.setShadowColor(Integer.valueOf(Color.BLACK));
								re.setFontSize(34);
								Font f = userInput.getTextFont();
								if (f != null) {
									if (ListUtil.isNotEmpty(f.getPath())) {
										re.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
									} else {
										re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
									}
								} else {
									re.setTypeface(RenderAdapter.INS.getDefaultTypeface());
								}

								int centerX = normalTextRect.centerX();
								int centerY = normalTextRect.centerY();
								float scale = 1.0F;
								Integer size = userInput.getTextSize();
								if ((size != null) && (size.intValue() > 0)) {
									scale = 0.5F + 1F * size.intValue() / 4;
								}

								float left = centerX - normalTextRect.width() / 2 * scale;
								float right = centerX + normalTextRect.width() / 2 * scale;
								float top = centerY - normalTextRect.height() / 2 * scale;
								float bottom = centerY + normalTextRect.height() / 2 * scale;

								Rect rect = new Rect((int)left,(int)top,(int)right,(int)bottom);
								re.setQuads(RenderAdapter.INS.getFixedPositionList(rect, s.getFrameCount()));

								texts1.add(re);

							}
							s.setTexts(texts1);
						}
						sections.add(s);
					}
				}
			}
		}
		return sections;
	}

	/**
	 * Sets the crop by frame shape: square uses the photo's standard square matrix, while
	 * horizontal and vertical use rect43 and rect34 with the photo's rotation.
	 */
	private void setToPhoto(ImageProject project, Photo photo, PhotoFrame frame) {
		project.setOrigPath(photo.getOrigPath());
		project.setOrigSize(photo.getOrigSize());
				if (frame.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_square
						.ordinal()) {
					project.setCropType(RenderConst.CROP_TYPE.squre);
					project.setStdSquareMatrix(photo.getStdSquareMatrix());
				} else if (frame.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_horizontal
						.ordinal()) {
					project.setCropType(RenderConst.CROP_TYPE.rect43);// 横向
					project.setRotate(photo.getRotate());
				} else if (frame.getFrameType() == TemplateConst.PhotoFrameShape.photo_frame_vertica
						.ordinal()) {
					project.setCropType(RenderConst.CROP_TYPE.rect34);// 竖向
					project.setRotate(photo.getRotate());
				} 
	}
	/**
	 * Builds a full-screen text page. Its duration comes from the text itself through
	 * getFrameCountByText, not from the template.
	 */
	private Section getPage(Drama drama, Scenario dramaScenario, ScenarioText scenario) {
		Section section = new Section();
		section.setType(RenderConst.SECTION_TYPE.text);
		setScenarionInfoToSection(dramaScenario, section);

		ConfBack back = scenario.getBack();
		section.setTextType(RenderConst.TextType.fullscreen);
		section.setWritingMask(PathConsts.ROOT_DIR
				+ scenario.getText().getWritingMask().getPath());

		UserInput userInput = dramaScenario.getUserInput();
		// A background of type "video" uses the user's path, and "image" becomes a background
		// image with no video path set. Any other type, or no background, uses the template video.
		SelfBackground selfBackground = userInput.getTextBackground();
		if (selfBackground != null) {
			if (selfBackground.getType().equals("video")) {
				section.setVideoPath(PathConsts.ROOT_DIR
						+ selfBackground.getPath());
			} else if (selfBackground.getType().equals("image")) {
				ImageProject ip = new ImageProject();
				ip.setOrigPath(PathConsts.ROOT_DIR + selfBackground.getPath());
				section.setBackgroundImage(ip);
			} else {
				section.setVideoPath(PathConsts.ROOT_DIR
						+ back.getVideo().getPath());
			}
		} else {
			section.setVideoPath(PathConsts.ROOT_DIR
					+ back.getVideo().getPath());
		}

		List<TextProject> texts = new ArrayList<TextProject>();
		
		TextProject text = new TextProject();
		text.setText(userInput.getScenarioTextContent());
		text.setWidth(scenario.getText().getWidth().intValue());
		text.setHeight(scenario.getText().getHeight().intValue());
		text.setAlign(getAlign(scenario.getText().getAlign()));
		text.setTextColor(Color.WHITE);
		if(RenderAdapter.INS.isValidColor(userInput.getTextColor())){
			text.setTextColor(Integer.valueOf(ViewUtil.parseColor(userInput.getTextColor())));
		}
		text.setStrokeColor(Integer.valueOf(Color.BLACK));
		text.setFontSize(scenario.getText().getFontSize().intValue());
		Font f = userInput.getTextFont();
		if(f != null){
			if(ListUtil.isNotEmpty(f.getPath())){
				text.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
			}else{
				text.setTypeface(RenderAdapter.INS.getDefaultTypeface());
			}
		}else if (scenario.getText().getFont() != null) {
			text.setTypeface(RenderAdapter.INS.getFont(scenario.getText()
					.getFont().getPath()));
		}
		// Quads come straight from the template districts, without the area or the matrix mapping
		// used for user subtitles.
		text.setQuads(convert(scenario.getText().getDistricts()));

		texts.add(text);
		section.setTexts(texts);
		// Runs after the text is filled in, because the count depends on the TextProject's
		// getFontSizeText().
		int frameCount=getFrameCountByText(text.getFontSizeText());
		section.setFrameCount(frameCount);
		return section;
	}
	/**
	 * Builds a cover page for a user scenario. The background is chosen as on the text page but
	 * from getSelfBackground, with an optional fusion overlay and one text per template writing,
	 * filled from the user's title and author.
	 */
	private Section getPage(Drama drama, Scenario dramaScenario, Cover scenario) {
		Section section = new Section();
		section.setType(RenderConst.SECTION_TYPE.cover);
		setScenarionInfoToSection(dramaScenario, section);

		UserInput userInput = dramaScenario.getUserInput();
		ConfBack back = scenario.getBack();
		section.setFrameCount(back.getFrameCount().intValue());

		SelfBackground selfBackground = userInput.getSelfBackground();
		if (selfBackground != null) {
			if (selfBackground.getType().equals("video")) {
				section.setVideoPath(PathConsts.ROOT_DIR
						+ selfBackground.getPath());
			} else if (selfBackground.getType().equals("image")) {
				ImageProject ip = new ImageProject();
				ip.setOrigPath(PathConsts.ROOT_DIR + selfBackground.getPath());
				section.setBackgroundImage(ip);
			} else {
				section.setVideoPath(PathConsts.ROOT_DIR
						+ back.getVideo().getPath());
			}
		} else {
			section.setVideoPath(PathConsts.ROOT_DIR
					+ back.getVideo().getPath());
		}

		// The front type is used as the FusionType ordinal.
		ConfFront front = scenario.getFront();
		if (front != null) {
			section.setFusionType(RenderConst.FusionType.values()[front
					.getType()]);
			section.setFusionVideo(PathConsts.ROOT_DIR
					+ front.getVideo().getPath());
		}

		section.setTextType(RenderConst.TextType.fullscreen);
		section.setWritingMask(PathConsts.ROOT_DIR
				+ scenario.getWritingMask().getPath());

		List<TextProject> texts = new ArrayList<TextProject>();
		// Writings of any other type keep no text.
		List<Writting> writtings = scenario.getWrittings();
		for (Writting w : writtings) {
			TextProject t = new TextProject();
			t.setWidth(w.getWidth().intValue());
			t.setHeight(w.getHeight().intValue());
			t.setAlign(getAlign(w.getAlign()));
			t.setTextColor(Color.WHITE);
			if(RenderAdapter.INS.isValidColor(userInput.getTextColor())){
				t.setTextColor(Integer.valueOf(ViewUtil.parseColor(userInput.getTextColor())));
			}
			t.setStrokeColor(Integer.valueOf(Color.BLACK));
			t.setFontSize(w.getFontSize().intValue());
			Font f = userInput.getTextFont();
			if(f != null){
				if(ListUtil.isNotEmpty(f.getPath())){
					t.setTypeface(RenderAdapter.INS.getFont(f.getPath()));
				}else{
					t.setTypeface(RenderAdapter.INS.getDefaultTypeface());
				}
			}else if (w.getFont() != null) {
				t.setTypeface(RenderAdapter.INS.getFont(w.getFont().getPath()));
			}
			t.setQuads(convert(w.getDistricts()));

			// An empty head title is replaced by a default that is written back into userInput, so
			// the user input itself changes.
			if (w.getType() == TemplateConst.WrittingType.head_title
					.ordinal()) {
				if(ListUtil.isEmpty(userInput.getHeadTitle())){
					userInput.setHeadTitle("vidmark");
				}
				t.setText(userInput.getHeadTitle());
				// 标题放不下时缩小字号
				float totalWidth=userInput.getHeadTitle().length()*(w.getFontSize().intValue()+t.getLineSpacing()*2);
				// Shrinks the font when the title is too wide, estimating its width as length ×
				// (font size + 2 × line spacing). With spacing 0, a 10-character title at size 40
				// needs 400, so in a 300-wide box the size becomes 300 / 10 = 30.
				if(totalWidth>w.getWidth().intValue()){
					int newWidth=(int)(w.getWidth().intValue()/userInput.getHeadTitle().length()-t.getLineSpacing()*2);
					t.setFontSize(newWidth);
				}
			} else if (w.getType() == TemplateConst.WrittingType.head_author.ordinal()) {
				t.setText(userInput.getHeadAuthor());
			} else if (w.getType() == TemplateConst.WrittingType.head_author_eng.ordinal()) {
				// The English form of the author's name, followed by " Film".
				String headAuthor=NameFormatter.toEnglishName(userInput.getHeadAuthor(), true, true);
				t.setText(headAuthor+" Film");
			}

			texts.add(t);
		}
		section.setTexts(texts);

		return section;
	}

	/**
	 * Maps template align ordinals to Paint.Align; a value matching none of the three gives
	 * CENTER.
	 */
	private Paint.Align getAlign(Integer align) {
		Paint.Align textAlign = Paint.Align.CENTER;

		if (align == TemplateConst.WrittingAlign.left.ordinal()) {
			textAlign = Paint.Align.LEFT;
		} else if (align == TemplateConst.WrittingAlign.center.ordinal()) {
			textAlign = Paint.Align.CENTER;
		} else if (align == TemplateConst.WrittingAlign.right.ordinal()) {
			textAlign = Paint.Align.RIGHT;
		}

		return textAlign;
	}

	// 按文字行数（每15个字算一行）决定时长
	private static int getFrameCountByText(String fontSizeText) {
		// Empty text lasts 45 frames.
		if (TextUtils.isEmpty(fontSizeText)) {
			return 3 * 15;
		}
		// len counts the lines plus one extra for every full 15 characters in each line: "ab\n"
		// followed by a 20-character line gives 2 + 0 + 1 = 3, so 90 frames. A string of only
		// newlines splits into zero pieces and takes case 0; len 1 gives (int)55.5 = 55, and 4 or
		// more give 105.
		String[] times = fontSizeText.split("\n");
		int len = times.length;
		for(String time:times){
			len=len+time.length()/15;
		}
		int frameCount=0;
		switch (len) {
		case 0:
			frameCount=3 * 15;
			break;
		case 1:
			frameCount= (int) (3.7f * 15);
			break;
		case 2:
			frameCount=5 * 15;
			break;
		case 3:
			frameCount=6 * 15;
			break;
		case 4:
			frameCount=7 * 15;
			break;
		default:
			frameCount=7 * 15;
			break;
		}
		return frameCount;
	}
	/**
	 * Builds a fixed-position text for the tail page: white with a black stroke, with rect
	 * repeated for frame frames by getFixedPositionList.
	 */
	private TextProject getText(String content, int width, int height,
			int size, Paint.Align align, int frame, Rect rect) {
		TextProject tex = new TextProject();
		tex.setText(content);
		tex.setWidth(width);
		tex.setHeight(height);
		tex.setAlign(align);
		tex.setTextColor(Color.WHITE);
		tex.setStrokeColor(Integer.valueOf(Color.BLACK));
		tex.setFontSize(size);
		tex.setQuads(RenderAdapter.INS.getFixedPositionList(rect, frame));
		return tex;
	}

	/**
	 * Collects names for the tail page from the first scenarios that supply them.
	 */
	private String[] getRightText(Drama drama) {
		String director = "";
		String star = "";
		String actors = "";
		String actors_en = "";

		for (Scenario scenario : drama.getScenarios()) {
			int type = scenario.getType();
			// 作者与主演名字
			if (ListUtil.isEmpty(director)) {
				// Type 1 scenarios give author and star; a later type 1 is read only while the
				// author is still empty.
				if (type == 1) {
					director = scenario.getUserInput().getHeadAuthor();
					star = scenario.getUserInput().getHeadStar();
				}
			}

			// 演员名字，只取第一个填写了演员名的片段
			if (ListUtil.isEmpty(actors)) {
				// Type 5 scenarios with a Normal conf give actor names; the first non-empty one is
				// kept.
				if (type == 5) {
					Conf conf = scenario.getConf();
					if (conf instanceof Normal) {
						Normal normal = (Normal) conf;

						if (!TextUtils.isEmpty(normal.getActorName())) {
							actors = normal.getActorName();
							actors_en = normal.getActorEnName();
						}
					}
				}

			}
		}

		// English forms come from NameFormatter; an empty name gives an empty English one.
		String[] textInfo = new String[] { director, // 中文作者名
				ListUtil.isNotEmpty(director) ? NameFormatter.toEnglishName(director, true, true) : "", // 英文作者名
				star, // 中文主演名
				ListUtil.isNotEmpty(star) ? NameFormatter.toEnglishName(star, true, true) : "", // 英文主演名
				actors, // 中文演员名字
				actors_en };

		return textInfo;
	}

	/**
	 * Pages built from a drama scenario take its GPU filter and the scenario itself from here.
	 */
	private void setScenarionInfoToSection(Scenario scenario, Section section) {
		section.setGpuFilter(RenderAdapter.INS.convert(scenario.getGpuFilter()));
		section.setScenario(scenario);
	}

	/**
	 * Produces one quad per position, in list order.
	 */
	private List<Quad> convert(List<Position> ps) {
		List<Quad> es = new ArrayList<Quad>();
		for (Position p : ps) {
			es.add(convert(p));
		}
		return es;
	}

	/**
	 * Passes the corner getters in the Quad constructor order used throughout this file: top-left,
	 * bottom-left, top-right, bottom-right.
	 */
	private Quad convert(Position po) {
		return new Quad(new PointF(po.getTopLeftX().floatValue(), po
				.getTopLeftY().floatValue()), new PointF(po.getBottomLeftX()
				.floatValue(), po.getBottomLeftY().floatValue()), new PointF(
				po.getTopRightX().floatValue(), po.getTopRightY().floatValue()),
				new PointF(po.getBottomRightX().floatValue(), po
						.getBottomRightY().floatValue()));
	}

	/**
	 * Builds an axis-aligned rectangle from top-left and bottom-right alone; for example,
	 * (10,20)-(110,70) gives corners (10,20), (10,70), (110,20) and (110,70).
	 */
	private Quad convertTwoPoint(Position po) {
		return new Quad(new PointF(po.getTopLeftX().floatValue(), po
				.getTopLeftY().floatValue()), new PointF(po.getTopLeftX()
				.floatValue(), po.getBottomRightY().floatValue()), new PointF(
				po.getBottomRightX().floatValue(), po.getTopLeftY()
						.floatValue()), new PointF(po.getBottomRightX()
				.floatValue(), po.getBottomRightY().floatValue()));
	}

	/**
	 * Copies LRC info into Lyrics; null input gives null.
	 */
	private Lyrics convert(LrcInfo lrc) {
		Lyrics ly = null;
		if (lrc == null)
			ly = null;
		else {
			ly = new Lyrics();
			ly.setAlbum(lrc.getAlbum());
			ly.setArtist(lrc.getArtist());
			ly.setBy(lrc.getBySomeBody());
			ly.setTitle(lrc.getTitle());

			// Lines sorted by millisecond timestamp become frame-keyed in order: 12340 ms becomes
			// 12340 × 15 / 1000 = 185. Two timestamps in the same frame, such as 1000 and 1050 ms
			// (both 15), keep one entry holding the later line.
			List<Long> keys = new ArrayList<Long>();
			keys.addAll(lrc.getInfos().keySet());
			Collections.sort(keys);
			Map<Integer, String> lines = new LinkedHashMap<Integer, String>();
			for (Long key : keys) {
				lines.put(Long.valueOf(key.longValue() * 15L / 1000L).intValue(), lrc.getInfos().get(key));
			}
			ly.setLines(lines);

			TextProject lrcStyle = new TextProject();
			lrcStyle.setWidth(lrcCoordSize.width());
			lrcStyle.setHeight(lrcCoordSize.height());
			lrcStyle.setTypeface(RenderAdapter.INS.getDefaultTypeface());
			lrcStyle.setAlign(Paint.Align.CENTER);
			lrcStyle.setTextColor(Color.WHITE);
			lrcStyle.setShadowColor(Integer.valueOf(Color.BLACK));
			lrcStyle.setFontSize(30);

			// The lyric style uses one fixed quad over lrcCoordSize, with a frame count of 1.
			lrcStyle.setQuads(RenderAdapter.INS.getFixedPositionList(lrcCoordSize, 1));
			ly.setStyle(lrcStyle);
		}
		return ly;
	}

	/**
	 * The base box for captions that have no template text box, scaled about its centre by the
	 * user's text size.
	 */
	private Rect normalTextRect = new Rect(168, 417, 683, 455);
	/**
	 * The lyric box has the same width as normalTextRect and sits 20 pixels higher.
	 */
	private Rect lrcCoordSize = new Rect(168, 397, 683, 435);

}
