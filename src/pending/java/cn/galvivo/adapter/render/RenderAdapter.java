/*
 * Turns album caches and film scenarios into render procedures, and holds the helpers the album
 * adapters share: typeface loading, filter lookup, color checks and position lists. Album caches
 * are routed to the colorful or stunning adapter by template type. Scenario lists are wrapped in a
 * drama that borrows fields from the current film in SlideCache and are handed to ExpressAdapter.
 * Durations are computed by building a procedure and measuring it. The lazily filled fields
 * (default previous scenario, typeface, text background bitmap) live on the single enum instance,
 * so every caller shares them.
 */
package cn.galvivo.adapter.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.config.TemplateBase;
import cn.galvivo.bean.config.TemplateColorful;
import cn.galvivo.bean.config.TemplateStunning;
import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.GpuFilter;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.ui.activity.hanlder.DefaultScenarios;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.ColorUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.GzipUtils;

import com.galmelix.zhang.gles20.express.ExpressProcedure;
import com.galmelix.zhang.gles20.parent.Position;
import com.galmelix.zhang.gles20.parent.Procedure;
import com.galmelix.zhang.gles20.utils.ProcedureUtils;
import com.galmelix.zhang.gles20.utils.RenderConst.FILTER_ID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 渲染适配类
 *
 */
public enum RenderAdapter {
    /**
     * Single shared instance; the lazy fields below are filled on first use and kept for the life
     * of the process.
     */
    INS;

    /**
     * Built once by DefaultScenarios and reused by every call that asks for a leading scenario.
     */
    private Scenario defPreviousScenario;

    /**
     * Decoded from resources on the first call to getAlbumTextBg and kept.
     */
    private Bitmap albumTextBg;

    /**
     * Filled by getDefaultTypeface; if that font cannot be loaded, Typeface.DEFAULT is stored here
     * instead.
     */
    private Typeface defaultTypeface;

    /**
     * Picks the adapter from the runtime class of the cache's template.
     */
    public Procedure<?, ?> getProcedure(SlideAlbumCache cache, boolean addLogo) {
        Procedure<?, ?> procedure = null;
        TemplateBase template = cache.getTemplate();

        if(template instanceof TemplateColorful) {  // 缤纷
            procedure = ColorfulAdapter.INS.convert(cache, addLogo);
        } else if(template instanceof TemplateStunning) {   // 影集
            procedure = StunningAdapter.INS.convert(cache, addLogo);
        }

        // Stays null when the template is neither TemplateColorful nor TemplateStunning, so
        // callers must handle a null procedure.
        return procedure;
    }

    public ExpressProcedure getProcedure(Drama drama, int previousCdt, boolean addLogo, boolean isCut) {
        return ExpressAdapter.INS.convert(drama, previousCdt, addLogo, isCut);
    }

    public ExpressProcedure getProcedure(List<Scenario> scenarios) {
        return getProcedure(scenarios, false);
    }

    /**
     * The new drama takes its metadata from the current film when one is loaded, and an empty
     * Drama otherwise; its scenarios are always replaced by the given list.
     */
    public ExpressProcedure getProcedure(List<Scenario> scenarios, boolean addLogo) {
        Drama drama;
        if (SlideCache.INS().film() != null) {
            // Requires the loaded film's drama to be non-null, because copy reads its fields
            // directly.
            drama = copy(SlideCache.INS().film().getDrama());
        } else {
            drama = new Drama();
        }
        drama.setScenarios(scenarios);
        // A previous value of 0 and isCut false are always passed for scenario lists.
        return getProcedure(drama, 0, addLogo, false);
    }

    public ExpressProcedure getProcedure(Scenario scenario) {
        return getProcedure(scenario, false);
    }

    /**
     * With hasPrevious, the shared default scenario is placed first, so the given scenario is
     * rendered as the second entry.
     */
    public ExpressProcedure getProcedure(Scenario scenario, boolean hasPrevious) {
        // 在前面补加一个默认的前置场景
        List<Scenario> scenarios = new ArrayList<>();
        if(hasPrevious) {
            if(defPreviousScenario == null) {
                defPreviousScenario = DefaultScenarios.createDefault();
            }
            ConfBack back = ((Normal) defPreviousScenario.getConf()).getBack();
            // The frame count is set on the shared instance on every call, so any other change to
            // that scenario's back config is overwritten here.
            back.setFrameCount(65);

            scenarios.add(defPreviousScenario);
        }
        scenarios.add(scenario);
        return getProcedure(scenarios);
    }

    /**
     * Copies only these seven fields; scenarios are left unset so the caller can supply its own.
     */
    private Drama copy(Drama drama) {
        Drama d = new Drama();
        d.setHasZhemu(drama.getHasZhemu());
        d.setMvMode(drama.getMvMode());
        d.setVersion(drama.getVersion());
        d.setVideoType(drama.getVideoType());
        d.setAudios(drama.getAudios());
        d.setStudioId(drama.getStudioId());
        d.setPostId(drama.getPostId());
        return d;
    }

    public float getDuration(List<Scenario> scenarios, boolean addLogo) {
        ExpressProcedure procedure = getProcedure(scenarios, addLogo);
        return getDuration(procedure);
    }

    public float getDuration(Scenario scenario) {
        ExpressProcedure procedure = getProcedure(scenario);
        return getDuration(procedure);
    }

    public float getDuration(ExpressProcedure procedure) {
        // The same factor of 15 appears wherever the album adapters turn seconds into frame
        // counts.
        int frame = 15;
        return ProcedureUtils.INS.getDuration(procedure, frame);
    }

    /**
     * Returns num identical positions, one per frame, all covering offsetBase. Corners are passed
     * in the order top-left, bottom-left, top-right, bottom-right, matching the other position
     * builders.
     */
    protected List<Position> getFixedPositionList(Rect offsetBase, int num) {
        List<Position> list = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            Position position = new Position(
                    new PointF(offsetBase.left, offsetBase.top), new PointF(offsetBase.left, offsetBase.bottom),
                    new PointF(offsetBase.right, offsetBase.top), new PointF(offsetBase.right, offsetBase.bottom)
            );
            list.add(position);
        }
        return list;
    }

    /**
     * Scales coordSizePlan from the planned base size to the real base size with integer
     * arithmetic, then repeats the result num times. For example, with a 320x320 plan, a 640x640
     * real size and a plan rect of (20, 280, 300, 340), the rect becomes (40, 560, 600, 680).
     */
    protected List<Position> getZoomPositionList(Rect offsetBasePlan, Rect offsetBaseReal,
                                          Rect coordSizePlan, int num) {
        Rect tmp = new Rect(
                coordSizePlan.left * offsetBaseReal.width() / offsetBasePlan.width(),
                coordSizePlan.top * offsetBaseReal.height() / offsetBasePlan.height(),
                coordSizePlan.right * offsetBaseReal.width() / offsetBasePlan.width(),
                coordSizePlan.bottom * offsetBaseReal.height() / offsetBasePlan.height()
        );

        List<Position> list = new ArrayList<>();
        for (int i = 0; i < num; i++) {
            Position position = new Position(
                    new PointF(tmp.left, tmp.top), new PointF(tmp.left, tmp.bottom),
                    new PointF(tmp.right, tmp.top), new PointF(tmp.right, tmp.bottom)
            );
            list.add(position);
        }
        return list;
    }

    public Typeface getDefaultTypeface() {
        if(defaultTypeface == null) {
            // The path is resolved against PathConsts.basePath inside getFont.
            defaultTypeface = getFont("resources/express_font/FZZZHONGJW--GB1-0.ttf");

        }
        return defaultTypeface;
    }

    /**
     * Resolves path against PathConsts.basePath. For ".zip" and ".gz" names it loads the path with
     * that suffix removed, unpacking the archive first if that path does not exist yet. If
     * unpacking reports failure it returns Typeface.DEFAULT; any other name is loaded directly.
     */
    public Typeface getFont(String path) {
        File file = new File(PathConsts.basePath + path);

        Typeface font;
        if (file.getName().endsWith(".zip")) {
            // String.replace removes every ".zip" in the path, not only the trailing one.
            File targetDir = new File(PathConsts.basePath + path.replace(".zip", ""));
            if (targetDir.exists()) {
                font = INS.getFont(targetDir);
            } else {
                // Only called when the unpacked path is missing, so an archive is unpacked at most
                // once unless that path is deleted.
                boolean b = FileUtil.INS.unpackZipToCurrentDir(file.getPath());
                if (b) {
                    font = INS.getFont(targetDir);
                } else {
                    font = Typeface.DEFAULT;
                }
            }
        } else if (file.getName().endsWith(".gz")) {
            File targetDir = new File(PathConsts.basePath + path.replace(".gz", ""));
            if (targetDir.exists()) {
                font = INS.getFont(targetDir);
            } else {
                // The archive is unpacked beside itself, into the path with ".gz" removed.
                boolean b = GzipUtils.gunzipFile(file);
                if (b) {
                    font = INS.getFont(targetDir);
                } else {
                    font = Typeface.DEFAULT;
                }
            }
        } else {
            // Plain font files take this path, with no unpacking step.
            font = INS.getFont(file);
        }
        return font;
    }

    /**
     * Returns Typeface.DEFAULT when the file is missing or when it exists and cannot be loaded.
     */
    private Typeface getFont(File path) {
        Typeface font = Typeface.DEFAULT;
        if (path.exists()) {
            // Reset so that only a successful createFromFile or the catch branch sets the result.
            font = null;
            try {
                font = Typeface.createFromFile(path);
            } catch (Exception ignored) {
                font = Typeface.DEFAULT;
            }
        }
        return font;
    }

    /**
     * Looks up the filter by comparing each FILTER_ID's toString with the filter id. A null filter
     * or an id with no match gives Origin.
     */
    protected FILTER_ID convert(GpuFilter gpuFilter) {
        FILTER_ID filterId = FILTER_ID.Origin;
        if(gpuFilter != null) {
            String id = gpuFilter.getId();

            for (FILTER_ID type : FILTER_ID.values()) {
                if (type.toString().equals(id)) {
                    filterId = type;
                    break;
                }
            }
        }

        return filterId;
    }

    /**
     * Non-empty text is accepted only when ColorUtil.parseColor returns a non-zero value, so any
     * color that parses to 0 is also rejected.
     */
    protected boolean isValidColor(String textColor) {
        if (CollectionUtil.isNotEmpty(textColor)) {
            if (ColorUtil.parseColor(textColor) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the adapters when no valid text color is set; it is decoded once and then shared.
     */
    protected Bitmap getAlbumTextBg() {
        if(albumTextBg == null) {
            albumTextBg = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.album_text_bg);
        }
        return albumTextBg;
    }
}
