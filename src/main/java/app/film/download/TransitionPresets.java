/*
 * Holds static tables of preset text themes and transition names, and fills in Transition objects
 * for three built-in ids. applyPreset is the shared step: for a matching id it sets the type,
 * frame counts and video or mask resource, then it rebuilds both frame lists from the counts. The
 * build methods create a named transition with a logo and pass it through applyPreset.
 * TransitionDownloader calls applyPreset on every transition it checks.
 */
package app.film.download;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.ConfFront;
import cn.galvivo.server.bean.film.Position;
import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.VideoFrame;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Transition preset definitions singleton. Provides built-in transition configurations
 * (shanhei/shanbai/diehua) and preset transition themes for scenario text rendering.
 *
 */
public class TransitionPresets extends ResourceDownloader {

    public static TransitionPresets instance;

    /**
     * Each row holds an id, a localized display name, a logo path and a configuration path. The
     * names are looked up once, when the class is initialized.
     */
    public static String[][] presets = {
            {"textbg3", MyApplication.getToString(R.string.preset_particle), "resources/express_logo/textbg_3_logo.jpg", "version/product_express3_0/text/textbg3/scenariotext-conf.xml"},
            {"textbg2-2", MyApplication.getToString(R.string.preset_wave_border), "resources/express_logo/textbg2_logo.jpg", "version/product_express3_0/text/textbg2-2/scenariotext-conf.xml"},
            {"textbg0", MyApplication.getToString(R.string.preset_ba_dao), "resources/express_logo//textbg0_logo.jpg", "version/product_express3_0/text/textbg0/scenariotext-conf.xml"},
            {"textbg9_qrj", MyApplication.getToString(R.string.preset_vertical_bullet), "resources/express_logo/textbg9_qrj_logo.jpg", "version/product_express3_0/text/textbg9_qrj/scenariotext-conf.xml"},
            {"textbg23", MyApplication.getToString(R.string.preset_beautiful_sign), "resources/express_logo/textbg23_logo.jpg", "version/product_express3_0/text/textbg23/scenariotext-conf.xml"}
    };

    public static String shanheiId = "shanhei";
    public static String shanbaiId = "shanbai";
    public static String diehuaId = "diehua";
    /**
     * Frame count written into both the last and next counts of each built-in transition.
     */
    public static int frameCount = 15;
    /**
     * Eleven localized transition names, also resolved once at class initialization.
     */
    public static String[] presetNames = {
            MyApplication.getToString(R.string.preset_black_flash),
            MyApplication.getToString(R.string.preset_crossfade),
            MyApplication.getToString(R.string.preset_white_flash),
            MyApplication.getToString(R.string.preset_countdown),
            MyApplication.getToString(R.string.preset_play_rewind),
            MyApplication.getToString(R.string.preset_at_bird),
            MyApplication.getToString(R.string.preset_paper_folding),
            MyApplication.getToString(R.string.preset_particle2),
            MyApplication.getToString(R.string.preset_crosshatch),
            MyApplication.getToString(R.string.preset_paper_rain),
            MyApplication.getToString(R.string.preset_page_turn)};

    public final String defaultName = "";
    public final String defaultValue = "";

    public static TransitionPresets getInstance() {
        if(instance == null) {
            instance = new TransitionPresets();
        }
        return instance;
    }

    /**
     * Builds count positions that all share the same fixed coordinates; a count of 0 yields an
     * empty list.
     */
    public static VideoFrame createFrames(int count) {
        VideoFrame videoFrame = new VideoFrame();
        List<Position> positions = new ArrayList();
        for (int i = 0; i < count; i++) {
            positions.add(new Position(0f, 0f, 1704f, 0f, 0f, 960f, 1704f, 960f));
        }
        videoFrame.setPositions(positions);
        return videoFrame;
    }

    /**
     * Null is ignored. Ids are matched exactly, and an unknown id keeps its own settings, but its
     * last and next frames are still replaced with lists built from its current counts.
     */
    public static void applyPreset(Transition transition) {
        if(transition == null) {
            return;
        }
        // The shanhei and shanbai branches share the in-turn type and a front of type 0; they
        // differ only in the video file.
        if (shanheiId.equals(transition.getId())) {
            transition.setVersion(1);
            transition.setType(Transition.TransInTurn);
            transition.setLastFrameCount(frameCount);
            transition.setNextFrameCount(frameCount);

            ConfFront front = new ConfFront();
            ResourceFile video = new ResourceFile("inner/transition_black.mov", 0, null);
            front.setType(0);
            front.setVideo(video);
            transition.setFront(front);
        } else if (shanbaiId.equals(transition.getId())) {
            transition.setVersion(1);
            transition.setType(Transition.TransInTurn);
            transition.setLastFrameCount(frameCount);
            transition.setNextFrameCount(frameCount);
            ConfFront front = new ConfFront();
            ResourceFile video = new ResourceFile("inner/transition_white.mov", 0, null);
            front.setType(0);
            front.setVideo(video);
            transition.setFront(front);
        } else if (diehuaId.equals(transition.getId())) {
            transition.setVersion(1);

            transition.setType(Transition.TransOverlay);
            transition.setScenarioOrder(Transition.TransNextAbove);
            transition.setLastFrameCount(frameCount);
            transition.setNextFrameCount(frameCount);
            ConfBack back = new ConfBack();
            ResourceFile mask = new ResourceFile("inner/transition_overlay.mp4", 0, null);
            back.setMask(mask);
            transition.setBack(back);
        }
        // Runs for every non-null transition, so the frame lists always match the counts; a
        // built-in id gets 15 entries in each.
        transition.setLastFrame(createFrames(transition.getLastFrameCount()));
        transition.setNextFrame(createFrames(transition.getNextFrameCount()));
    }

    /**
     * Each built-in transition carries a fixed logo path and an empty logo ETag, and applyPreset
     * fills in the rest from the id.
     */
    public Transition buildShanheiTransition() {
        Transition black = new Transition();
        black.setId(shanheiId);
        black.setName(MyApplication.getToString(R.string.transition_shanhei));
        black.setLogoPath("resources/express_logo/transition_shanhei_logo.jpg");
        black.setLogoEtag("");
        applyPreset(black);
        return black;
    }

    public Transition buildDiehuaTransition() {
        Transition overlay = new Transition();
        overlay.setId(diehuaId);
        overlay.setName(MyApplication.getToString(R.string.transition_diehua));
        overlay.setLogoPath("resources/express_logo/transition_diehua_logo.jpg");
        overlay.setLogoEtag("");
        applyPreset(overlay);
        return overlay;
    }

    public Transition buildShanbaiTransition() {
        Transition white = new Transition();
        white.setId(shanbaiId);
        white.setName(MyApplication.getToString(R.string.transition_shanbai));
        white.setLogoPath("resources/express_logo/transition_shanbai_logo.jpg");
        white.setLogoEtag("");
        applyPreset(white);

        return white;
    }

}
