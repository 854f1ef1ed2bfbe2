/*
 * Turns a Drama into a Procedure for the renderer. It optionally attaches lyrics from the first
 * audio, then walks the scenarios from an offset and hands each scenario's Conf to the adapter for
 * its type. Each scenario's transition is placed on the frame before it. When asked, it appends a
 * default tail frame and a logo sticker. Lyric times and the logo's start and end are scaled by 15
 * into frame counts. The single constant INS keeps the lazily loaded default tail across calls.
 */
package cn.galvivo.adapter.render;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.consts.Settings;
import cn.galvivo.ormlite.dao.LrcInfo;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.ConfFront;
import cn.galvivo.server.bean.film.Cover;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Pfconf;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.ScenarioText;
import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.handler.film.InnerHandler;
import cn.galvivo.util.CollectionUtil;

import com.galmelix.zhang.gles20.model.Frame;
import com.galmelix.zhang.gles20.model.FrameBackground;
import com.galmelix.zhang.gles20.model.Procedure;
import com.galmelix.zhang.gles20.parent.Lyric;
import com.galmelix.zhang.gles20.parent.Sticker;
import com.galmelix.zhang.gles20.parent.TextStyle;
import com.galmelix.zhang.gles20.parent.Vertex;
import com.galmelix.zhang.gles20.transation.Transation;
import com.galmelix.zhang.gles20.utils.RenderConst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 剧本编辑态数据转换展现态数据
 */
public enum ExpressAdapter {

    INS;

    /**
     * A transition is attached only when the preceding frame is longer than this many frames;
     * shorter frames play without one.
     */
    protected final int transationMin = 60; // 转场
    /**
     * Subtitle box of 515 by 38 (683 minus 168, 435 minus 397), used for the lyric TextStyle size
     * and positions.
     */
    private Rect lrcCoordSize = new Rect(168, 397, 683, 435);  // 字幕坐标范围；
    private Cover defaultTail;

    /**
     * Loads the tail from InnerHandler on first use. A null result is not cached, so each later
     * call tries again.
     */
    private Cover getDefaultTail() {
        if (defaultTail == null) {
            defaultTail = InnerHandler.getInstance().getDefaultTail();
        }
        return defaultTail;
    }

    /**
     * 编辑态数据转化展示态数据
     * @param drama                 要转换的剧本
     * @param scenarioOffset        从剧本第几段开始转换
     * @param premiere              是否是首映预览
     * @param displayProgress       是否显示片头标志
     * @return                      展示态数据
     */
    protected Procedure convert(Drama drama, int scenarioOffset, boolean premiere, boolean displayProgress) {
        // 1. 初始化
        Procedure procedure = new Procedure();

        // 2. 添加歌词
        if (drama.getMvMode() && CollectionUtil.isNotEmpty(drama.getAudios())) {
            // Only the first audio supplies lyrics, and it must be a ResourceAudio for the cast to
            // succeed.
            LrcInfo lrcInfo = ((ResourceAudio) drama.getAudios().get(0)).getLrcInfo();
            procedure.setLyric(convert(lrcInfo));
        }

        // 3. 添加视频帧
        List<Frame> frameList = new ArrayList<Frame>();
        List<Scenario> scenarios = drama.getScenarios();
        // Starting at scenarioOffset skips earlier scenarios. An offset at or past the end yields
        // no scenario frames.
        for (int i = scenarioOffset; i < scenarios.size(); i++) {
            Scenario scenario = scenarios.get(i);
            // 转场
            if (scenario.getTransition() != null && i > 0 && frameList.size() > 0) {
                Transation transation = getTransation(scenario.getTransition());
                Frame lastFrame = frameList.get(frameList.size() - 1);
                if (lastFrame.getFrameCount() > transationMin) {
                    // getTransation returns null when a part it dereferences is missing, and that
                    // null is what gets set.
                    lastFrame.setTransation(transation);
                }
            }
            // 具体分镜
            Conf conf = scenario.getConf();
            if (conf instanceof Cover) {
                // 封面
                Frame frame = CoverAdapter.getInstance().convert(drama, scenario, (Cover) conf);
                frameList.add(frame);
            } else if (conf instanceof ScenarioText) {
                // 文字条
                Frame frame = ScenarioTextAdapter.getInstance().convert(drama, scenario, (ScenarioText) conf);
                frameList.add(frame);
            } else if (conf instanceof Pfconf) {
                // 拼图---根据不同拼图类型转换
                List<Frame> frames = getPage(drama, scenario, (Pfconf) conf, procedure);
                // When lyrics are present they take the place of subtitles, so every puzzle page
                // has its subtitles cleared.
                if (procedure.getLyric() != null) {
                    for (Frame frame : frames) {
                        frame.setSubtitles((List) null);
                    }
                }
                frameList.addAll(frames);
            } else if (conf instanceof Normal) {
                // 普通封面
                Normal normal = (Normal) conf;
                Frame frame = NormalAdapter.getInstance().convert(drama, scenario, normal);
                frame.setCompleteImport(scenario.getCompleteImport());
                if (scenario.getCompleteImport()) {
                    // The user input's vertex array holds four corner points as consecutive x,y
                    // pairs at indices 0 to 7.
                    Vertex vertex = new Vertex(
                            new PointF(scenario.getUserInput().getVertex()[0],scenario.getUserInput().getVertex()[1]),
                            new PointF(scenario.getUserInput().getVertex()[2],scenario.getUserInput().getVertex()[3]),
                            new PointF(scenario.getUserInput().getVertex()[4],scenario.getUserInput().getVertex()[5]),
                            new PointF(scenario.getUserInput().getVertex()[6],scenario.getUserInput().getVertex()[7])
                    );
                    frame.setVertex(vertex);
                }
                if (procedure.getLyric() != null) {
                    frame.setSubtitles((List) null);
                }
                frameList.add(frame);
            }
        }

        // 4. 补尾页（大片标志）
        if (premiere && getDefaultTail() != null) {
            // defaultTail can be read directly because the getDefaultTail call in the condition
            // has just loaded it.
            Frame frame = TailAdapter.getInstance().convert(drama, defaultTail);
            // A tail the adapter cannot convert is left out.
            if (frame != null) {
                frameList.add(frame);
            }
        }
        procedure.setFrames(frameList);

        // 5. 显示进度标志（小贴图形式）
        if (displayProgress) {
            Sticker sticker = new Sticker();
            // Logo settings are scaled by 15 into frame indices, so a start of 2 becomes frame 30.
            sticker.setStartFrame(Settings.getInstance().getLogoStart() * 15);
            sticker.setEndFrame(Settings.getInstance().getLogoEnd() * 15);
            sticker.setPath(PathConsts.RESOURCE_PATH + "inner/logo.mov");
            // Fixed logo corners: a box 149 wide and 42 high, with its left edge at 693 and its
            // top at 30.
            Vertex vertex = new Vertex(new PointF(693, 30), new PointF(693, 72), new PointF(842, 30), new PointF(842, 72));
            sticker.setVertex(vertex);
            procedure.setSticker(sticker);
        }

        return procedure;
    }

    // 转场
    private Transation getTransation(Transition _trans) {
        Transation trans = null;
        try {
            trans = new Transation();
            // The stored integers index the enum constants in declaration order, so 0 picks the
            // first TransType.
            trans.setTransType(Transation.TransType.values()[_trans.getType()]);
            trans.setTransOrder(Transation.TransOrder.values()[_trans.getScenarioOrder()]);

            ConfBack back = _trans.getBack();
            if (back != null) {
                if (back.getVideo() != null) {
                    trans.setBackVideo(PathConsts.RESOURCE_PATH + back.getVideo().getPath());
                }
                if (back.getMask() != null) {
                    trans.setBackMask(PathConsts.RESOURCE_PATH + back.getMask().getPath());
                }
            }
            ConfFront front = _trans.getFront();
            if (front != null) {
                trans.setFusionType(RenderConst.FusionType.values()[front.getType()]);
                if (front.getVideo() != null) {
                    trans.setFrontVideo(PathConsts.RESOURCE_PATH + front.getVideo().getPath());
                }
            }

            trans.setLastFrameCount(_trans.getLastFrameCount());
            trans.setNextFrameCount(_trans.getNextFrameCount());
            trans.setLastFramePositions(PositionConverter.convert(_trans.getLastFrame().getPositions()));
            trans.setNextFramePositions(PositionConverter.convert(_trans.getNextFrame().getPositions()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            trans = null;
        }

        return trans;
    }

    // 根据具体样式生成帧对象--拼图
    private List<Frame> getPage(Drama drama, Scenario sce, Pfconf conf, Procedure procedure) {
        List<Frame> retList = new ArrayList<>();
        if (conf != null) {
            // Single and single-vague pages share one adapter. A frame type matching no branch
            // leaves the list empty.
            if (conf.getFrameType() == Pfconf.FRAME_TYPE_SINGLE || conf.getFrameType() == Pfconf.FRAME_TYPE_SINGLE_VAGUE) {
                retList = SinglePageAdapter.getInstance().convert(sce, conf, drama);
            } else if (conf.getFrameType() == Pfconf.FRAME_TYPE_MULTIPLY) {
                retList = MultiplyPageAdapter.getInstance().convert(sce, conf, drama);
            } else if (conf.getFrameType() == Pfconf.FRAME_TYPE_MULTIPLY_AS_SINGLE_VAGUE) {
                retList = MultiplyVaguePageAdapter.getInstance().convert(sce, conf, drama);
            }

            // With a user-chosen background, all pages of this scenario are grouped under one
            // FrameBackground on the procedure, and each page's own back video and mask are
            // cleared.
            if (sce.getUserInput().getSelfBackground() != null) {
                FrameBackground back = new FrameBackground();
                // The background holds the same list object that is returned, not a copy.
                back.frames = retList;
                back.setPath(PathConsts.RESOURCE_PATH + sce.getUserInput().getSelfBackground().getPath());

                procedure.getBackgrounds().add(back);

                for (Frame frame : retList) {
                    frame.setBackVideo((String) null);
                    frame.setBackMask((String) null);
                }
            }
        }

        return retList;
    }

    // 将歌词对象转换成播放格式
    private Lyric convert(LrcInfo lrcInfo) {
        Lyric content = null;
        if (lrcInfo != null) {
            content = new Lyric();

            content.setAlbum(lrcInfo.getAlbum());
            content.setArtist(lrcInfo.getArtist());
            content.setBySomeBody(lrcInfo.getBySomeBody());
            content.setTitle(lrcInfo.getTitle());

            List<Long> timeStampList = new ArrayList<>();
            timeStampList.addAll(lrcInfo.getInfos().keySet());
            Collections.sort(timeStampList);
            Map<Integer, String> numKeyMap = new LinkedHashMap<>();
            // Timestamps are inserted in ascending order. Integer division rounds down, so 2500 ms
            // becomes frame 37. When two timestamps land on the same frame, the later line
            // replaces the earlier one but keeps the earlier insertion position.
            for (Long timeStamp : timeStampList) {
                // 毫秒级转换为15fps下时钟
                numKeyMap.put(Long.valueOf(timeStamp * 15 / 1000).intValue(), lrcInfo.getInfos().get(timeStamp));
            }
            content.setLines(numKeyMap);

            TextStyle style = new TextStyle();
            // Text is sized to the 515 by 38 subtitle box, centered, size 30, in opaque white
            // (0xffffffff).
            style.setWidth(lrcCoordSize.width());
            style.setHeight(lrcCoordSize.height());
            style.setTypeface(RenderAdapter.INS.getDefaultTypeface());
            style.setAlign(Paint.Align.CENTER);
            style.setColor(0xffffffff);
            style.setTextSize(30);
            style.setPositions(RenderAdapter.INS.getFixedPositionList(lrcCoordSize, 1));
            content.setStyle(style);
        }
        return content;
    }
}
