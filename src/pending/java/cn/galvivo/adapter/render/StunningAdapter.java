/*
 * Builds an AlbumProcedure for a stunning template from a cached set of photos, words and style
 * settings. convert lays out the section order: an optional head section, one body section per
 * photo with a GC section inserted after every sixth photo, then a fixed tail section; it can also
 * attach a logo video. Body videos are chosen in rotation so that the video type suits the photo's
 * orientation. getSection fills a single section: background video, filter, text style (size,
 * color or background bitmap, typeface) and, for body sections, the mask, foreground blend and
 * cropped photo. Layout rects are given in a 320x320 plan space and are scaled to
 * RenderConst.outputRect through RenderAdapter.
 */
package cn.galvivo.adapter.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;

import cn.galvivo.bean.Font;
import cn.galvivo.bean.Photo;
import cn.galvivo.bean.config.FrameConfig;
import cn.galvivo.bean.config.HeadConfig;
import cn.galvivo.bean.config.PositionConfig;
import cn.galvivo.bean.config.TemplateStunning;
import cn.galvivo.bean.config.VideoConfig;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.Settings;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ColorUtil;

import com.galmelix.zhang.gles20.album.AlbumProcedure;
import com.galmelix.zhang.gles20.album.AlbumSection;
import com.galmelix.zhang.gles20.parent.Image;
import com.galmelix.zhang.gles20.parent.Position;
import com.galmelix.zhang.gles20.parent.Text;
import com.galmelix.zhang.gles20.parent.Video;
import com.galmelix.zhang.gles20.utils.RenderConst;
import com.galmelix.zhang.gles20.utils.RenderConst.CROP_TYPE;
import com.galmelix.zhang.gles20.utils.RenderConst.FILTER_ID;
import com.galmelix.zhang.gles20.utils.RenderConst.FusionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染适配类
 *
 */
public enum StunningAdapter {
    INS;

    /**
     * Tail logo rectangle, used as-is with no scaling for every tail frame.
     */
    private Rect tailImageRect = new Rect(101, 192, 379, 288);
    /**
     * Body text box in the 320x320 plan space of albumCoordSize, scaled later by
     * getZoomPositionList.
     */
    private Rect textCoordSize = new Rect(20, 280, 300, 340);
    /**
     * Head text box in the same plan space; it covers most of the frame height.
     */
    private Rect headTextCoordSize = new Rect(20, 0, 300, 320);
    /**
     * Plan-space reference size that every text rect is scaled from.
     */
    private Rect albumCoordSize = new Rect(0, 0, 320, 320);

    /**
     * Tail length; it is multiplied by 15 to get the tail's frame count.
     */
    private int secondTail = 3;

    private int gcPerPhotoNum = 6;  //几张图片之后放一页GC页

    /**
     * Doubles both the text box size and the base font size, so 16 becomes 32 for body text and 18
     * becomes 36 for head text before the size ratio is applied.
     */
    private int textScal = 2;// 文字放大倍数

    /**
     * When photos or template videos are empty, setSections is never called, so the procedure has
     * no sections, though it can still carry a logo.
     */
    protected AlbumProcedure convert(SlideAlbumCache cache, boolean addLogo) {
        TemplateStunning template = (TemplateStunning) cache.getTemplate();
        List<Photo> photos = cache.getPhotos();
        String headWords = cache.getHeadWords();
        List<String> words = cache.getWords();

        AlbumProcedure procedure = new AlbumProcedure();

        List<VideoConfig> allVideos = template.getVideos();
        if (CollectionUtil.isNotEmpty(photos) && CollectionUtil.isNotEmpty(allVideos)) {
            List<AlbumSection> sections = new ArrayList<>();

            // 头图
            HeadConfig head = template.getHead();   //头层图片路径
            if (head != null) {
                // The head section uses the head video and the head words; no photo is attached.
                AlbumSection section = getSection(head.getVideo(), null, headWords, null, true, false, cache);
                sections.add(section);
            }

            // GC
            List<AlbumSection> gcSections = new ArrayList<>();
            // GC sections are built once here and then reused in turn by the body loop.
            if (CollectionUtil.isNotEmpty(template.getGcVideos())) {
                for (VideoConfig gcVideo : template.getGcVideos()) {
                    AlbumSection section = getSection(gcVideo, null, null, null, false, true, cache);
                    gcSections.add(section);
                }
            }

            // 正文
            int gcLoopIndex = 0;
            // v is kept across photos, so each photo starts its search one past the video used by
            // the previous photo.
            int p = 0;
            int v = 0;
            for (; p < photos.size(); p++) {
                Photo photo = photos.get(p);
                String word = null;
                if (CollectionUtil.isNotEmpty(words) && words.size() > p) {
                    word = words.get(p);
                }

                // Cycles through the videos starting after the last one used until one fits the
                // photo orientation. If every video has type 1 and the photo counts as landscape,
                // or every video has type 0 and it counts as portrait, the video reached after one
                // full cycle is used anyway.
                int tries = 0;
                while (true) {
                    // allVideos is non-empty here, so resetting v to 0 keeps allVideos.get(v) in
                    // range.
                    if (CollectionUtil.isNotEmpty(allVideos) && allVideos.size() <= v) {   // 用完回头，从头开始用
                        v = 0;
                    }
                    VideoConfig video = allVideos.get(v);

                    boolean isPort = false;
                    Rect origSize = photo.getOrigSize();
                    // A missing original size is treated the same as width >= height.
                    if (origSize == null || origSize.width() >= origSize.height()) {  // 横屏
                        isPort = true;
                    }
                    if ((isPort && video.getType() != 1) // 图片方向与背景类型匹配
                            || (!isPort && video.getType() != 0)
                            || tries >= allVideos.size()) {
                        // add section
                        AlbumSection section = getSection(video, photo, null, word, false, false, cache);
                        sections.add(section);
                        v++;    // 下一对 照片+视频 从后一个开始挑选
                        break;  // 找到了一对，跳出循环，继续下一张图片
                    }

                    v++;
                    tries++;
                }

                // Counting from one, a GC section follows photos 6, 12 and so on. With 13 photos
                // and two GC sections, GC 0 comes after photo 6 and GC 1 after photo 12.
                if ((p + 1) % gcPerPhotoNum == 0) {   // 隔几张就插入一个GC页
                    if (CollectionUtil.isNotEmpty(gcSections)) {  // 确实有GC页
                        sections.add(gcSections.get(gcLoopIndex));
                        gcLoopIndex++;
                        if (gcSections.size() <= gcLoopIndex) {
                            gcLoopIndex = 0;
                        }
                    }
                }
            }

            // 尾片
            AlbumSection section = new AlbumSection();   //尾片部分
            // With secondTail at 3, the tail lasts 45 frames, and one fixed position is produced
            // per frame.
            section.setFrameCount(secondTail * 15);
            Image tailImage = new Image();
            section.setTail(true);
            tailImage.setPath(PathConsts.basePath + "inner/album_tail_logo.png");   //尾片图片
            tailImage.setCropType(RenderConst.CROP_TYPE.none);   //不裁剪，采用固定坐标
            tailImage.setPositions(RenderAdapter.INS.getFixedPositionList(tailImageRect, section.getFrameCount()));
            section.setImage(tailImage);
            sections.add(section);

            procedure.setSections(sections);
        }

        // add logo
        if (addLogo) {
            Video video = new Video();
            video.setStartFrame(Settings.getInstance().getLogoWidth() * 15);
            video.setEndFrame(Settings.getInstance().getLogoHeight() * 15);
            video.setPath(PathConsts.basePath + "inner/logo.mov");
            Position position = new Position(
                    new PointF(375, 15), new PointF(375, 43),
                    new PointF(475, 15), new PointF(475, 43)
            );
            video.setPosition(position);
            procedure.setLogo(video);
        }
        return procedure;
    }

    /**
     * isHead builds a titled section from headWord; isGC keeps only the frame count, filter and
     * background video; otherwise a body section gets the word, mask, foreground and the photo.
     * Body sections need a non-null photo and a config with at least one frame.
     */
    private AlbumSection getSection(VideoConfig config, Photo photo, String headWord, String word, boolean isHead, boolean isGC, SlideAlbumCache cache) {
        AlbumSection section = new AlbumSection();

        int frame = config.getFrameCount();
        section.setFrameCount(frame);

        // The filter comes from the cache's settings, so every section of one album gets the same
        // filter.
        FILTER_ID filter = RenderAdapter.INS.convert(cache.getFilter());
        section.setFilter(filter);

        // 背景
        String videoPath = PathConsts.basePath + config.getPath();
        section.setVideoPath(videoPath);

        Integer size = cache.getTextSize();   //获取字号
        float radio = 1;    //字体的默认比例为1
        if (size != null && size > 0) {
            // For example, size 2 gives 1.0 and size 4 gives 1.5; a null or non-positive size
            // keeps 1.
            radio = 0.5f + size / 4f;   // 0: 0.5  4: 1.5  8:2.5
        }

        Integer color = null;   //文字颜色
        Bitmap textBg = null;
        // Only one of these is set: a valid color clears the background bitmap path, and otherwise
        // color stays null and the shared text background bitmap is used.
        if (RenderAdapter.INS.isValidColor(cache.getTextColor())) {
            color = ColorUtil.parseColor(cache.getTextColor());
        } else {
            textBg = RenderAdapter.INS.getAlbumTextBg();
        }
        Font textFont = cache.getFont();   //获取字体

        // A font with an empty path, or no font at all, falls back to the cached default typeface.
        Typeface font;
        if (textFont != null) {
            if (CollectionUtil.isNotEmpty(textFont.getPath())) {
                font = RenderAdapter.INS.getFont(textFont.getPath());
            } else {
                font = RenderAdapter.INS.getDefaultTypeface();
            }
        } else {
            font = RenderAdapter.INS.getDefaultTypeface();
        }

        if (isHead) {
            if (CollectionUtil.isNotEmpty(headWord)) {
                Text t = new Text();
                t.setText(headWord);
                t.setWidth(headTextCoordSize.width() * textScal);
                t.setHeight(headTextCoordSize.height() * textScal);
                t.setAlign(Paint.Align.CENTER);
                t.setAutoWrap(true);
                // Head text starts at 36 scaled by radio, for example 54 when the text size
                // setting is 4.
                t.setTextSize((int) (radio * (textScal * 18)));

                //字体设置项
                t.setTypeface(font);

                t.setPositions(RenderAdapter.INS.getZoomPositionList(albumCoordSize, RenderConst.outputRect, headTextCoordSize, section.getFrameCount()));
                // With a mask, text becomes white with a black border and is filled with the
                // chosen color, which may be null.
                if (CollectionUtil.isNotEmpty(config.getMask())) {
                    // 全屏文字
                    section.setMaskPath(PathConsts.basePath + config.getMask());
                    t.setTextColor(Color.WHITE);
                    t.setBorderColor(Integer.valueOf(Color.BLACK));
                    t.setFillColor(color);
                    section.setTextType(RenderConst.TextType.fullscreen);
                    // Part-screen text replaces the scaled box, size and positions with values
                    // from the config. The config must have at least one frame, and that first
                    // frame is cast to FrameConfig.
                    if (config.getTextWidth() > 0 && config.getTextHeight() > 0) {    // 文本宽高都>0时使用分屏文字
                        // 分屏文字
                        section.setTextType(RenderConst.TextType.partscreen);
                        t.setWidth(config.getTextWidth());
                        t.setHeight(config.getTextHeight());
                        t.setTextSize(config.getTextSize());

                        // 按字数截取头标题
                        String subStr = headWord;
                        // Cuts the head words to the config's text count; shorter words are kept
                        // whole.
                        if (headWord.length() > config.getTextCount()) subStr = headWord.substring(0, config.getTextCount());
                        t.setText(subStr);    // 输出文字

                        List<Position> list = new ArrayList<>();
                        for (PositionConfig positionConfig : ((FrameConfig) config.getFrames().get(0)).getPositions()) {
                            list.add(convert(positionConfig));
                        }
                        t.setPositions(list);  // config 中有关分屏文字背景位置的配置
                    }
                } else {
                    // Without a mask, a missing color falls back to white and the shared
                    // background bitmap is used, which is null when a valid color exists.
                    t.setTextColor(color == null ? Color.WHITE : color);
                    t.setBackground(textBg);
                    t.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    section.setTextType(RenderConst.TextType.normal);
                }
                section.setText(t);
            }
            // The foreground is set only when the blending name matches a FusionType's toString;
            // an unknown name leaves the section without a foreground.
            if (CollectionUtil.isNotEmpty(config.getBlending()) && CollectionUtil.isNotEmpty(config.getFront())) {
                for (FusionType fusionType : FusionType.values()) {
                    if (fusionType.toString().equals(config.getBlending())) {
                        section.setFusionType(fusionType);
                        section.setFrontPath(PathConsts.basePath + config.getFront());
                        break;
                    }
                }
            }
        } else if (!isGC) {
            if (CollectionUtil.isNotEmpty(word)) {
                Text t = new Text();
                t.setText(word);  //其中填入的是标题
                t.setBackground(textBg);
                t.setAlignment(Layout.Alignment.ALIGN_CENTER);
                t.setWidth(textCoordSize.width() * textScal);
                t.setHeight(textCoordSize.height() * textScal);
                t.setAlign(Paint.Align.CENTER);
                t.setTextColor(color == null ? Color.WHITE : color);
                // Body text starts at 32 scaled by radio, for example 48 when the text size
                // setting is 4.
                t.setTextSize((int) (radio * (textScal * 16)));

                //字体设置项
                t.setTypeface(font);

                t.setPositions(RenderAdapter.INS.getZoomPositionList(albumCoordSize, RenderConst.outputRect, textCoordSize, section.getFrameCount()));
                section.setText(t);
                section.setTextType(RenderConst.TextType.normal);
            }

            // 蒙片
            section.setMaskPath(PathConsts.basePath + config.getMask());

            // 前景
            if (CollectionUtil.isNotEmpty(config.getBlending()) && CollectionUtil.isNotEmpty(config.getFront())) {
                for (FusionType fusionType : FusionType.values()) {
                    if (fusionType.toString().equals(config.getBlending())) {
                        section.setFusionType(fusionType);
                        section.setFrontPath(PathConsts.basePath + config.getFront());
                        break;
                    }
                }
            }

            // 图片
            Image image = new Image();
            // Types 0 and 1 crop to 4:3 and 3:4; type 2 crops square using the photo's standard
            // square matrix; any other type leaves the crop type unset.
            switch (config.getType()) {
                case 0:
                    image.setCropType(CROP_TYPE.rect43);
                    break;
                case 1:
                    image.setCropType(CROP_TYPE.rect34);
                    break;
                case 2:
                    image.setCropType(CROP_TYPE.squre);
                    image.setMatrix(photo.getStdSquareMatrix());
                    break;
                default:
                    break;
            }
            //全局坐标系
            List<Position> positions = new ArrayList<Position>();
            //这里，假定只有一帧
            List<FrameConfig> frames = config.getFrames();
            // Only the first frame's positions are used, so the photo keeps these corners for the
            // whole section.
            for (PositionConfig posConfig : frames.get(0).getPositions()) {
                Position pos = convert(posConfig);
                positions.add(pos);
            }

            image.setPositions(positions);
            image.setPath(photo.getOrigPath());
            image.setOrigSize(photo.getOrigSize());
            section.setImage(image);
        }
        return section;
    }

    /**
     * Keeps the corner order top-left, bottom-left, top-right, bottom-right that Position expects
     * elsewhere; every corner and coordinate in the config must be non-null.
     */
    private Position convert(PositionConfig posConfig) {
        return new Position(
                new PointF(posConfig.getTopLeft().getX().floatValue(), posConfig.getTopLeft().getY().floatValue()),
                new PointF(posConfig.getBottomLeft().getX().floatValue(), posConfig.getBottomLeft().getY().floatValue()),
                new PointF(posConfig.getTopRight().getX().floatValue(), posConfig.getTopRight().getY().floatValue()),
                new PointF(posConfig.getBottomRight().getX().floatValue(), posConfig.getBottomRight().getY().floatValue())
        );
    }
}
