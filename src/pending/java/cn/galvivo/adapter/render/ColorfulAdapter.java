/*
 * Converts a slide album that uses a colorful template into the AlbumRender model of the gles20
 * renderer, counting time at 15 frames per second. convert builds one shared TextStyle of template
 * defaults, then an optional head-text section, one section per photo and a fixed tail-logo
 * section, and finally an optional logo video overlay. getSection fills each section with its
 * caption, mask, image and optional transition, applying the album's own text size, color and font
 * over the template defaults. getPositionList turns a photo effect config into a per-frame list of
 * quad corners, and the zoom, move and rotate generators map the rect's corners through an android
 * Matrix once per frame.
 */
package cn.galvivo.adapter.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;

import cn.galvivo.bean.Font;
import cn.galvivo.bean.Photo;
import cn.galvivo.bean.config.ColorConfig;
import cn.galvivo.bean.config.PhotoEffectConfig;
import cn.galvivo.bean.config.RuleConfig;
import cn.galvivo.bean.config.TemplateColorful;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.Settings;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ColorUtil;

import com.galmelix.zhang.gles20.parent.Position;
import com.galmelix.zhang.gles20.transation.Transation;
import com.galmelix.zhang.gles20.utils.RenderConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩色模板相册的渲染数据适配
 */
public enum ColorfulAdapter {
    /**
     * The only constant, so every caller shares this one instance and its fields.
     */
    INS;

    /**
     * Public, static and mutable: it is the fallback seconds per photo when the album speed is not
     * positive, and the divisor that scales effect strength in getPositionList, so changing it
     * affects both.
     */
    public static int secondPerPhoto = 3;//每张照片显示3秒


    /**
     * Tail length in seconds; 3 × 15 gives 45 tail frames.
     */
    private int secondTail = 3;


    /**
     * Tail logo box, left 101, top 192, 278 wide and 96 high, used unchanged for every tail frame
     * and passed straight to getFixedPositionList without the 320 album space.
     */
    private Rect tailImageRect = new Rect(101,192,101+278,192+96);




    /**
     * Coordinate space, 320×320, in which rule rects and the head text box are given before
     * RenderAdapter maps them against RenderConst.ORIGIN_RECT.
     */
    private Rect albumCoordSize = new Rect(0,0,320,320);
    /**
     * Head text box inset by 20 on the left and right, so it is 280×320.
     */
    private Rect headTextCoordSize = new Rect(20,0,320-20,320);

    /**
     * Multiplier for text box sizes and font sizes; for example a rule font size of 12 becomes 24
     * before the album's text-size factor is applied.
     */
    private int textScal = 2;
    /**
     * 将SlideAlbumCache数据转换为需要的 com.galmelix.zhang.gles20.model.AlbumRender
     */

    protected com.galmelix.zhang.gles20.model.AlbumRender convert(SlideAlbumCache slideAlbum, boolean needLogo) {
        // Assumes the album's template is a TemplateColorful; any other type throws
        // ClassCastException here.
        TemplateColorful templateColorful = (TemplateColorful) slideAlbum.getTemplate();
        List<Photo> photoList = slideAlbum.getPhotos();
        String headWords = slideAlbum.getHeadWords();
        List<String> words = slideAlbum.getWords();
        com.galmelix.zhang.gles20.model.AlbumRender albumRender = new com.galmelix.zhang.gles20.model.AlbumRender();
        // With no photos, no sections, background video or tail are set, and only the logo below
        // can be added.
        if (CollectionUtil.isNotEmpty(photoList)) {
            // Template-level text defaults shared by every section; getSection replaces the color
            // and font per album when the album supplies its own.
            TextStyle textStyle = new TextStyle();
            textStyle.textColor = Color.WHITE;//默认
            textStyle.cornerColor = Color.BLACK;//默认
            if (CollectionUtil.isNotEmpty(templateColorful.getColors())) {
                for (ColorConfig colorConfig : templateColorful.getColors()) {
                    if ("text".equals(colorConfig.getId())) {
                        // Alpha arrives as a fraction and is scaled to 0–255 with truncation, e.g.
                        // 0.5 gives 127; a later entry with the same id overwrites an earlier one.
                        textStyle.textColor = Color.argb((int) (colorConfig.getAlpha() * 0xff), colorConfig.getRed(), colorConfig.getGreen(), colorConfig.getBlue());
                    }
                    if ("corner".equals(colorConfig.getId())) {
                        textStyle.cornerColor = Color.argb((int) (colorConfig.getAlpha() * 0xff), colorConfig.getRed(), colorConfig.getGreen(), colorConfig.getBlue());
                    }
                }
            }

            if (templateColorful.getFont() != null) {//模板字体
                textStyle.typeface = RenderAdapter.INS.getFont(templateColorful.getFont().getPath());
            } else {
                textStyle.typeface = RenderAdapter.INS.getDefaultTypeface();
            }

            // The background video path is relative to RESOURCE_DIR.
            if (CollectionUtil.isNotEmpty(templateColorful.getBgVideo())) {
                albumRender.setBgVideoPath(PathConsts.RESOURCE_DIR + templateColorful.getBgVideo());
            }
            List<com.galmelix.zhang.gles20.model.SectionRender> sectionList = new ArrayList<>();
            //头
            if (CollectionUtil.isNotEmpty(headWords)) {
                // The rule, effect and photo arguments are null because the head branch of
                // getSection never reads them.
                com.galmelix.zhang.gles20.model.SectionRender headSection = getSection(templateColorful,textStyle, null,null,null,headWords,null,true,false,slideAlbum);
                sectionList.add(headSection);
            }

            List<PhotoEffectConfig> photoEffectConfigs =  templateColorful.getPhotoEffects();


            List<RuleConfig> rules = templateColorful.getRules();

            // Separate indices cycle round-robin through rules and effects; with 2 rules, 3
            // effects and 5 photos the rules used are 0,1,0,1,0 and the effects 0,1,2,0,1.
            int effectIndex = 0;
            int ruleIndex = 0;
            //图
            for (int i = 0; i < photoList.size(); i++) {
                Photo photo = photoList.get(i);
                String content = null;
                // Captions are matched to photos by index; photos past the end of words get no
                // caption.
                if(CollectionUtil.isNotEmpty(words) && words.size() > i ){
                    content = words.get(i);
                }
                // get runs before any emptiness check, so rules and photoEffects must each hold at
                // least one entry or this throws.
                com.galmelix.zhang.gles20.model.SectionRender section = getSection(templateColorful,textStyle, rules.get(ruleIndex),photoEffectConfigs.get(effectIndex), photo,null,content,false,false,slideAlbum);
                sectionList.add(section);
                ruleIndex++;
                if(CollectionUtil.isNotEmpty(rules) && rules.size() <= ruleIndex ){ //循环执行
                    ruleIndex = 0;//起点
                }
                effectIndex++;
                if(CollectionUtil.isNotEmpty(photoEffectConfigs) && photoEffectConfigs.size() <= effectIndex ){
                    effectIndex = 0;
                }
            }
            //尾
            com.galmelix.zhang.gles20.model.SectionRender tailSection = new com.galmelix.zhang.gles20.model.SectionRender();
            // 15 × 3 seconds gives 45 frames.
            tailSection.setFrameCount(15*secondTail);
            com.galmelix.zhang.gles20.parent.ImageRender imageRender = new com.galmelix.zhang.gles20.parent.ImageRender();
            tailSection.setTail(true);

            imageRender.setPath(PathConsts.RESOURCE_DIR + "inner/album_tail_logo.png");
            // No cropping; the logo image keeps the tail box for the whole tail.
            imageRender.setCropType(RenderConst.CROP_TYPE.none);

            imageRender.setPositionList(RenderAdapter.INS.getFixedPositionList(tailImageRect,tailSection.getFrameCount()));
            tailSection.addImageRender(imageRender);
            sectionList.add(tailSection);




            //贴一起
            albumRender.setSections(sectionList);
        }
        // The logo is added whether or not any photos produced sections.
        if (needLogo) {//需要时叠加logo视频
            com.galmelix.zhang.gles20.parent.VideoRender videoRender = new com.galmelix.zhang.gles20.parent.VideoRender();
            // Settings gives seconds, which are converted to frame numbers at 15 frames per
            // second.
            videoRender.setStartFrame(Settings.getInstance().getLogoStartSecond() * 15);
            videoRender.setEndFrame(Settings.getInstance().getLogoEndSecond() * 15);
            videoRender.setPath(PathConsts.RESOURCE_DIR + "inner/logo.mov");
            // Corners follow the order top-left, bottom-left, top-right, bottom-right, as in the
            // corner arrays below, spanning x 375–475 and y 15–43, a 100×28 box.
            Position positionZ = new Position(new PointF(375, 15),
                    new PointF(375,43),
                    new PointF(475,15),
                    new PointF(475,43));
            videoRender.setPosition(positionZ);

            albumRender.setLogoRender(videoRender);
        }
        return albumRender;
    }


    /**
     * 得到小节点的渲染数据
     * isHeadWords 为 true 时 不需要 ruleConfig、photoEffectConfig、photo
     */
    private com.galmelix.zhang.gles20.model.SectionRender getSection(TemplateColorful templateColorful, TextStyle templateTextStyle, RuleConfig ruleConfig,
                                                PhotoEffectConfig photoEffectConfig, Photo photo, String headWords,
                                                String content, boolean isHeadWords, boolean isHasNextTrans, SlideAlbumCache slideAlbum) {
        // When isHeadWords is false, ruleConfig, photoEffectConfig and photo must be non-null,
        // because the mask and image are read even when there is no caption.
        com.galmelix.zhang.gles20.model.SectionRender sectionRender = new com.galmelix.zhang.gles20.model.SectionRender();
        float speed = slideAlbum.getSpeed();
        if (speed <= 0) {
            speed = ColorfulAdapter.secondPerPhoto;
        }
        // speed is seconds per section, so 2.5 gives 37 frames after truncation and the fallback
        // of 3 gives 45.
        sectionRender.setFrameCount((int) (15 * speed));
        // The same album filter is converted and applied to every section.
        sectionRender.setFilter(RenderAdapter.INS.convert(slideAlbum.getFilter()));

        float textSizeMultiple = 1f; //字体 放大因子
        Integer textSize = slideAlbum.getTextSize();
        if (textSize != null && textSize > 0) {
            // Maps the album's text size to a font factor: 2 gives 1.0, 4 gives 1.5 and 8 gives
            // 2.5, while null or 0 keeps 1.
            textSizeMultiple = (float) textSize / 4+0.5f;
        }
        int textColor;
        Bitmap textBackground = null;
        // A valid album color is used with no background bitmap; otherwise the album text
        // background is drawn with the template's text color, so the background appears only in
        // that case.
        if (RenderAdapter.INS.isValidColor(slideAlbum.getTextColor())) {
            textColor = ColorUtil.parseColor(slideAlbum.getTextColor());
        } else {
            textBackground = RenderAdapter.INS.getAlbumTextBg();
            textColor = templateTextStyle.textColor;
        }
        Typeface typeface;
        Font font = slideAlbum.getFont();
        // An album font with a path wins; a font without a path, or no font at all, falls back to
        // the template typeface chosen in convert.
        if (font != null) {
            if (CollectionUtil.isNotEmpty(font.getPath())) {//资源有字体
                typeface = RenderAdapter.INS.getFont(font.getPath());
            } else {//无路径时用模板字体
                typeface = templateTextStyle.typeface;
            }
        } else {//用模板字体
            typeface = templateTextStyle.typeface;
        }
        //头
        if (isHeadWords) {
            com.galmelix.zhang.gles20.parent.TextRender textRender = new com.galmelix.zhang.gles20.parent.TextRender();
            textRender.setBackground(textBackground);
            textRender.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
            textRender.setText(headWords);
            // The 280×320 head box doubled by textScal gives a 560×640 text area, laid out
            // vertically.
            textRender.setWidth(headTextCoordSize.width()*textScal);
            textRender.setHeight(headTextCoordSize.height()*textScal);
            textRender.setAlign(Paint.Align.CENTER);
            textRender.setVertical(true); //竖着摆
            textRender.setTextColor(textColor);
            // For example, a headFontSize of 10 with a factor of 1.5 gives (int)(1.5 × 20) = 30.
            textRender.setTextSize((int) (textSizeMultiple * (templateColorful.getHeadFontSize()*textScal)));
            textRender.setTypeface(typeface);
            // The head box is given in the 320 album space and expanded by RenderAdapter to one
            // position per frame.
            textRender.setPositionList(RenderAdapter.INS.getZoomPositionList(albumCoordSize, RenderConst.ORIGIN_RECT,headTextCoordSize,sectionRender.getFrameCount()));
            sectionRender.addTextRender(textRender);
        } else {
            if (CollectionUtil.isNotEmpty(content)) {
                com.galmelix.zhang.gles20.parent.TextRender textRender = new com.galmelix.zhang.gles20.parent.TextRender();
                textRender.setBackground(textBackground);
                textRender.setLayoutAlignment(Layout.Alignment.ALIGN_CENTER);
                textRender.setText(content);
                // The caption box comes from the rule in 320 space, doubled for the text area; a
                // rule at x 40, y 200, width 240, height 60 yields the rect (40,200,280,260)
                // below.
                textRender.setWidth(ruleConfig.getWidth()*textScal);
                textRender.setHeight(ruleConfig.getHeight()*textScal);
                textRender.setAlign(getTextAlign(ruleConfig.getAlignment()));
                textRender.setTextColor(textColor);
                textRender.setTextSize((int) (textSizeMultiple * (ruleConfig.getFontSize() * textScal)));
                textRender.setTypeface(typeface);
                Rect rect  = new Rect(ruleConfig.getX(),ruleConfig.getY(),ruleConfig.getX()+ruleConfig.getWidth(),ruleConfig.getY()+ruleConfig.getHeight());
                textRender.setPositionList(RenderAdapter.INS.getZoomPositionList(albumCoordSize, RenderConst.ORIGIN_RECT,rect,sectionRender.getFrameCount()));
                sectionRender.addTextRender(textRender);
            }

            // The mask is set from the rule even when the photo has no caption.
            sectionRender.setMaskPath(PathConsts.RESOURCE_DIR + ruleConfig.getMask());//遮罩
            //图
            com.galmelix.zhang.gles20.parent.ImageRender imageRender = new com.galmelix.zhang.gles20.parent.ImageRender();
            // Square crop, with the photo's standard square matrix applied below.
            imageRender.setCropType(RenderConst.CROP_TYPE.squre);
            imageRender.setPositionList(getPositionList(sectionRender,photoEffectConfig,speed));
            imageRender.setPath(photo.getOrigPath());
            imageRender.setOrigSize(photo.getOrigSize());
            imageRender.setMatrix(photo.getStdSquareMatrix());
            sectionRender.addImageRender(imageRender);
            if (isHasNextTrans) { //需要 转场效果
                // Overlay transition of 6 frames on each side, both at fixed full ORIGIN_RECT
                // positions, with the next section drawn above.
                Transation transation = new Transation();
                transation.setTransType(Transation.TransType.TransOverlay);
                transation.setTransOrder(Transation.TransOrder.TransNextAbove);
                transation.setPath(PathConsts.RESOURCE_DIR + "inner/transition_overlay6.mp4");
                transation.setFirstFrameCount(6);
                transation.setSecondFrameCount(6);
                transation.setFirstPositions(RenderAdapter.INS.getFixedPositionList(RenderConst.ORIGIN_RECT,6));
                transation.setSecondPositions(RenderAdapter.INS.getFixedPositionList(RenderConst.ORIGIN_RECT,6));
                sectionRender.setTransation(transation);
            }
        }
        return sectionRender;
    }


    /**
     * Null or any unknown value falls back to LEFT; calling equals on the literal makes a null
     * alignment safe.
     */
    private Paint.Align getTextAlign(String alignment){
        if("left".equals(alignment)){
            return Paint.Align.LEFT;
        }else if("right".equals(alignment)){
            return Paint.Align.RIGHT;
        }else if("center".equals(alignment)){
            return Paint.Align.CENTER;
        }else{
            return Paint.Align.LEFT;
        }
    }

    /**
     * 图片的运动效果
     * 总的就会设计到 图片的运动轨迹 即point顶点位置跟着时间转化
     */
    private List<Position> getPositionList(com.galmelix.zhang.gles20.model.SectionRender section, PhotoEffectConfig photoEffectConfig, float speed){
        // Scales effect strength by duration: a speed of 6 gives a multiple of 2, so move 0.1,
        // zoom 0.1, rotate 10 degrees and fastzoom 0.5; a non-positive speed keeps 1.
        float multiple = 1;
        if(speed > 0){
            multiple = speed/ColorfulAdapter.secondPerPhoto;
        }
        List<Position> listPosition;
        Rect originRect = RenderConst.ORIGIN_RECT;
        // Each effect id casts the effect param to its own enum, so a param of the wrong type
        // throws ClassCastException; an unknown id or param gives fixed, motionless positions.
        switch (photoEffectConfig.getEffectId()){
            case move: //移动
                float move = (float)0.05 * multiple;
                switch ((PhotoEffectConfig.PhotoEffectMoveParam)photoEffectConfig.getEffectParam()){
                    case toLeft:
                        listPosition = getMovePositionList(move,0,0,0,originRect,section.getFrameCount());
                        break;
                    case toDownLeft:
                        listPosition = getMovePositionList(move,0,0,move,originRect,section.getFrameCount());
                        break;
                    case toDown:
                        listPosition = getMovePositionList(0,0,0,move,originRect,section.getFrameCount());
                        break;
                    case toDownRight:
                        listPosition = getMovePositionList(0,move,0,move,originRect,section.getFrameCount());
                        break;
                    case toRight:
                        listPosition = getMovePositionList(0,move,0,0,originRect,section.getFrameCount());
                        break;
                    case toUpRight:
                        listPosition = getMovePositionList(0,move,move,0,originRect,section.getFrameCount());
                        break;
                    case toUp:
                        listPosition = getMovePositionList(0,0,move,0,originRect,section.getFrameCount());
                        break;
                    case toUpLeft:
                        listPosition = getMovePositionList(move,0,move,0,originRect,section.getFrameCount());
                        break;
                    default:
                        listPosition = RenderAdapter.INS.getFixedPositionList(originRect,section.getFrameCount());
                        break;
                }
                break;
            case zoom:  //缩放
                // zoomIn scales the quad from 1+zoom down to 1, and zoomOut from 1 up to 1+zoom.
                float zoom = (float)0.05 * multiple;
                switch ((PhotoEffectConfig.PhotoEffectParamZoom)photoEffectConfig.getEffectParam()){
                    case zoomIn:
                        listPosition = getZoomPositionList(1 +zoom,1,originRect,section.getFrameCount());
                        break;
                    case zoomOut:
                        listPosition = getZoomPositionList(1,1+zoom,originRect,section.getFrameCount());
                        break;
                    default:
                        listPosition = RenderAdapter.INS.getFixedPositionList(originRect,section.getFrameCount());
                        break;
                }
                break;
            case rotate: //旋转
                float rotate = (float)(5) * multiple;
                switch ((PhotoEffectConfig.PhotoEffectParamRotate)photoEffectConfig.getEffectParam()){
                    case clockwise:
                        listPosition = getRotatePositionList(0,rotate,originRect,section.getFrameCount());
                        break;
                    case counterclockwise:
                        listPosition = getRotatePositionList(0,-rotate,originRect,section.getFrameCount());
                        break;
                    default:
                        listPosition = RenderAdapter.INS.getFixedPositionList(originRect,section.getFrameCount());
                        break;
                }
                break;
            case fastzoom:
                // fromCenter is a stronger zoom, 1 to 1.25×multiple, while the corner variants
                // reuse the move generator with the same larger amount.
                float fastzoom = (float)(0.25) * multiple;
                switch ((PhotoEffectConfig.PhotoEffectParamFastZoom)photoEffectConfig.getEffectParam()){
                    case fromCenter:
                        listPosition = getZoomPositionList(1,1+fastzoom,originRect,section.getFrameCount());
                        break;
                    case fromDownLeft:
                        listPosition = getMovePositionList(fastzoom,0,0,fastzoom,originRect,section.getFrameCount());
                        break;
                    case fromDownRight:
                        listPosition = getMovePositionList(0,fastzoom,0,fastzoom,originRect,section.getFrameCount());
                        break;
                    case fromUpLeft:
                        listPosition = getMovePositionList(fastzoom,0,fastzoom,0,originRect,section.getFrameCount());
                        break;
                    case fromUpRight:
                        listPosition = getMovePositionList(0,fastzoom,fastzoom,0,originRect,section.getFrameCount());
                        break;
                    default:
                        listPosition = RenderAdapter.INS.getFixedPositionList(originRect,section.getFrameCount());
                        break;
                }
                break;
            default: //默认为不动
                listPosition = RenderAdapter.INS.getFixedPositionList(originRect,section.getFrameCount());
                break;
        }
        return listPosition;
    }

    /**
     * 缩放效果：从 zoomStart 缩放到 zoomEnd，section 为帧数
     */
    private List<Position> getZoomPositionList(float zoomStart,float zoomEnd,Rect originRect ,int section){
        // Per-frame scale step: frame i uses start + step × i, so the last frame is one step short
        // of zoomEnd; 1.05→1 over 45 frames steps by about -0.00111 and ends near 1.0011. A
        // section of 0 returns an empty list.
        float spaceSc = (float) (zoomEnd - zoomStart) / section;
        // Corners in the order top-left, bottom-left, top-right, bottom-right, mapped through the
        // matrix into each Position in the same order.
        float[] temp = {0, 0, 0, originRect.height(), originRect.width(), 0, originRect.width(), originRect.height()};
        Matrix matrix = new Matrix();
        List<Position> listPosition = new ArrayList<>();
        for (int i = 0; i < section; i++) {
            // Reset every frame so each frame's scale is absolute rather than accumulated.
            matrix.reset();
            float cuSc = zoomStart + spaceSc * (float) i;
            matrix.postScale(cuSc, cuSc, originRect.centerX(), originRect.centerY());
            float[] filp = new float[8];
            matrix.mapPoints(filp, temp);
            Position point = new Position(new PointF(filp[0], filp[1]), new PointF(filp[2], filp[3]), new PointF(filp[4], filp[5]), new PointF(filp[6], filp[7]));
            listPosition.add(point);
        }
        return listPosition;
    }

    /**
     * 移动效果：先按最大移动幅度放大，再围绕中间帧平移，section 为帧数
     */
    private List<Position> getMovePositionList(float leftStartMove,float rightEndMove,float upStartMove,float downEndMove,Rect originRect,int section){
        // Enlarges the quad by the largest shift, e.g. 0.05 gives 1.05, so it overhangs the frame
        // while it slides.
        float sc = 1 + Math.max(Math.max(Math.abs(leftStartMove),Math.abs(rightEndMove)),Math.max(Math.abs(upStartMove),Math.abs(downEndMove)));
        float widthSpace = originRect.width() * sc;
        // Per-frame x step is (right - left) × enlarged width / frames; toRight with 0.05 over 45
        // frames gives 0.05 × 1.05W / 45, about 0.00117W.
        widthSpace = (rightEndMove - leftStartMove) *widthSpace / section; //平均每段 左右移动的距离
        float heightSpace = originRect.height() * sc;
        heightSpace = (downEndMove - upStartMove) * heightSpace / section; //平均每段 上下移动的距离
        float[] temp = {0, 0, 0, originRect.height(), originRect.width(), 0, originRect.width(), originRect.height()};
        Matrix matrix = new Matrix();
        List<Position> listPosition = new ArrayList<>();
        for (int i = 0; i < section; i++) {
            matrix.reset();
            matrix.postScale(sc, sc, originRect.centerX(), originRect.centerY());
            // Offsets are centered on the middle frame: with 45 frames they run from -22.5 to
            // +21.5 steps, and the scale is applied before the translation.
            matrix.postTranslate(widthSpace * ((float) i - section / 2.0F), heightSpace * ((float) i - section / 2.0F));
            float[] filp = new float[8];
            matrix.mapPoints(filp, temp);
            Position point = new Position(new PointF(filp[0], filp[1]), new PointF(filp[2], filp[3]), new PointF(filp[4], filp[5]), new PointF(filp[6], filp[7]));
            listPosition.add(point);
        }
        return listPosition;
    }

    /**
     * 旋转效果：角度单位为度，section 为帧数
     */
    private List<Position> getRotatePositionList(float radianStart,float radianEnd,Rect originRect ,int section){
        // Degrees per frame, since Matrix.postRotate takes degrees; (0, 5) over 45 frames gives
        // about 0.111 degrees per step.
        float spaceSc = (float) (radianEnd - radianStart) * 1 / section;
        float[] temp = {0, 0, 0, originRect.height(), originRect.width(), 0, originRect.width(), originRect.height()};
        Matrix matrix = new Matrix();
        List<Position> listPosition = new ArrayList<>();
        for (int i = 0; i < section; i++) {
            matrix.reset();
            // The angle for frame i is step × i, so frame 0 is unrotated and frame 44 of 45
            // reaches about 4.89 degrees.
            float cuSc = spaceSc * (float) i;
            matrix.postRotate(cuSc, originRect.centerX(), originRect.centerY());
            float[] filp = new float[8];
            matrix.mapPoints(filp, temp);
            Position point = new Position(new PointF(filp[0], filp[1]), new PointF(filp[2], filp[3]), new PointF(filp[4], filp[5]), new PointF(filp[6], filp[7]));
            listPosition.add(point);
        }
        return listPosition;
    }


    /**
     * Template-level text defaults built once per convert call; it is an inner class, so each
     * instance is tied to the enum instance.
     */
    public class TextStyle {
        public int textColor;
        public int cornerColor;
        public Typeface typeface;
    }

}
