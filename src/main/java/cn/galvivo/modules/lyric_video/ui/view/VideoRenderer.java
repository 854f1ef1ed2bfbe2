/*
 * Draws one preview frame from a looping video clip with an image overlay on top. The setters only
 * store settings. prepare applies them by releasing and rebuilding the VideoSource, the overlay
 * texture and the filters. render then reads the next decoded frame, fits it to width × height,
 * draws it through either a plain ImageFilter or a PresetFilter, and blends the image over it.
 * release frees all GL objects and is also the first step of prepare.
 */
package cn.galvivo.modules.lyric_video.ui.view;

import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;

import cn.galvivo.application.MyApplication;
import cn.galvivo.renderer.filter.ImageFilter;
import cn.galvivo.renderer.filter.PresetFilter;
import cn.galvivo.renderer.filter.TextureInput;
import cn.galvivo.renderer.geometry.Rect;
import cn.galvivo.renderer.geometry.Size;
import cn.galvivo.renderer.glkit.GLContext;
import cn.galvivo.renderer.glkit.GLUtil;
import cn.galvivo.renderer.glkit.RenderTarget;
import cn.galvivo.renderer.glkit.Texture;
import cn.galvivo.renderer.video.FrameTexture;
import cn.galvivo.renderer.video.VideoFrame;
import cn.galvivo.renderer.video.VideoSource;

/**
 * 依赖于GLContext的类，只能在GLContext激活后调用
 */
public class VideoRenderer {

    public VideoRenderer(GLContext ctx) {
        this.glContext = ctx;
    }

    /**
     * makeCurrent comes first so the GL objects are freed in their own context. Each field is
     * nulled, so a second call frees nothing twice.
     */
    public void release() {
        glContext.makeCurrent();
        if (videoSource != null) {
            videoSource.release();
            videoSource = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
        if (baseFilter != null) {
            baseFilter.release();
            baseFilter = null;
        }
        if (filterLayer != null) {
            filterLayer.release();
            filterLayer = null;
        }
        if (activeFilter != null) {
            activeFilter.release();
            activeFilter = null;
        }
    }

    public void prepare() {
        glContext.makeCurrent();
        release();
        // With either path empty nothing is built, so render returns false until both paths are
        // set and prepare runs again.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(imagePath)) {
            return;
        }
        videoSource = VideoSource.create(0, videoPath, glContext);
        texture = Texture.fromFile(imagePath);
        videoSource.setStartTime(startTime);
        videoSource.setDuration(endTime - startTime);
        videoSource.setFrameRate(20.0);
        videoSource.setLooping(true);
        videoSource.prepare();
        // 20 frames per second over the clip, truncated: a 4.52 s clip gives 90.
        frameCount = (int) (videoSource.getDuration() * 20.0);
        baseFilter = new ImageFilter(); //纹理显示
        baseFilter.setInput(new TextureInput(texture));
        baseFilter.setOutputSize(Size.of(width, height));
        baseFilter.init();
        activeFilter = null;
        filterLayer = null;
        // Exactly one of filterLayer and activeFilter is built for each enum value: None uses a
        // plain ImageFilter, the others a PresetFilter. Neither gets an input here; render
        // supplies the current frame each time.
        if (filter == Filter.None) { //原图
            filterLayer = new ImageFilter();
            filterLayer.setOutputSize(Size.of(width, height));
            filterLayer.init();
        } else if (filter == Filter.Hudson) {
            activeFilter = new PresetFilter.HudsonFilter(MyApplication.getAppContext());
        } else if (filter == Filter.Earlybird) {
            activeFilter = new PresetFilter.EarlybirdFilter(MyApplication.getAppContext());
        } else if (filter == Filter.Inkwell) {
            activeFilter = new PresetFilter.InkwellFilter(MyApplication.getAppContext());
        } else if (filter == Filter.Brannan) {
            activeFilter = new PresetFilter.BrannanFilter(MyApplication.getAppContext());
        } else if (filter == Filter.Lomo) {
            activeFilter = new PresetFilter.LomoFilter(MyApplication.getAppContext());
        }
        if (activeFilter != null) {
            activeFilter.setOutputSize(Size.of(width, height));
            activeFilter.init();
        }
    }

    public boolean render(RenderTarget texture) {
        if (videoSource == null || this.texture == null) {
            return false;
        }
        VideoFrame frame = videoSource.readFrame();
        if (frame == null) {
            return false;
        }
        FrameTexture videoTexture = new FrameTexture(frame);
        TextureInput videoFilter = new TextureInput(videoTexture);


        int w = videoTexture.getWidth();
        int h = videoTexture.getHeight();
        int direction = 0;
        // Quarter turns to apply: the source rotation negated and rounded to 90° steps, plus
        // setRotation, then wrapped into 0–3. A source rotation of 90 with rotation 0 gives -1,
        // which wraps to 3.
        double rotation = -videoSource.getRotation();
        direction = (int) Math.round(rotation / 90.0) + this.rotation;
        while (direction < 0) {
            direction += 4;
        }
        while (direction >= 4) {
            direction -= 4;
        }
        int viewW = width;
        int viewH = height;
        // For directions 0 and 2 the texture's width and height are read swapped; for 1 and 3 they
        // are used as reported.
        if (direction % 2 != 1) {
            w = videoTexture.getHeight();
            h = videoTexture.getWidth();
        }
        // Height the video takes when scaled to the view width. A 1920×1080 texture at direction 0
        // gives w 1080 and h 1920; with viewW 720 that is ceil(0.5625 × 720) = 405.
        int scaledH = (int) Math.ceil((double) w / h * viewW);
        // If the video is shorter than the view, it is centered with an offset of (viewH -
        // scaledH) / 2, e.g. (1280 - 405) / 2 = 437. The overlay starts at that offset plus
        // offsetY, at its own pixel size.
        if (scaledH < viewH) {
            if (filterLayer != null) {
                filterLayer.setFrame(Rect.of(0.0F, (int) (viewH - scaledH) / 2, viewW, scaledH));
            } else if (activeFilter != null) {
                activeFilter.setFrame(Rect.of(0.0F, (int) (viewH - scaledH) / 2, viewW, scaledH));
            }
            baseFilter.setFrame(Rect.of(0.0F, (int) (viewH - scaledH) / 2 + offsetY, this.texture.getWidth(), this.texture.getHeight()));
        } else {
            // If the video is taller, the offset is negative and equals a quarter of the overflow,
            // e.g. scaledH 1600 in viewH 1280 gives -80. The overlay is pinned at offsetY.
            if (filterLayer != null) {
                filterLayer.setFrame(Rect.of(0.0F, (int) (viewH - scaledH) / 4, viewW, scaledH));
            } else if (activeFilter != null) {
                activeFilter.setFrame(Rect.of(0.0F, (int) (viewH - scaledH) / 4, viewW, scaledH));
            }
            baseFilter.setFrame(Rect.of(0.0F, 0 + offsetY, this.texture.getWidth(), this.texture.getHeight()));
        }
        videoFilter.setRotation(direction);


        //setViewport，清屏
        texture.bind();
        GLUtil.clearColor(Color.BLACK);
        GLUtil.clear();

        //渲染视频（滤镜关闭时再一次渲染backlayer滤镜）
        if (filterLayer != null) {
            filterLayer.setInput(videoFilter);
            filterLayer.draw(texture);
        } else if (activeFilter != null) {
            activeFilter.setInput(videoFilter);
            activeFilter.draw(texture);
        }

        // Blending is enabled only after the video is drawn, so the overlay is blended over it.
        GLUtil.enableBlend();

        //渲染文字层
        baseFilter.draw(texture);

        // glFinish blocks until GL has executed every command, so the frame's texture is no longer
        // in use when it is released.
        GLES20.glFinish();
        videoTexture.release();
        return true;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    /**
     * Quarter turns added to the source rotation. It is read on every render, as are width, height
     * and offsetY; the other setters wait for the next prepare.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Chooses the filter that prepare builds; name holds each entry's display label.
     */
    public enum Filter {
        None("原图"),
        Hudson("精致电影"),
        Earlybird("泛黄记忆"),
        Inkwell("黑白"),
        Brannan("淡雅"),
        Lomo("色彩");

        public String name;
        private Filter(String name) {
            this.name = name;
        }
    }

    private Filter filter = Filter.None;
    private String videoPath;
    private double startTime; //秒
    private double endTime; //秒
    private String imagePath;
    private int width;
    private int height;
    private int rotation;
    private float offsetY = 0;

    private int frameCount;
    private VideoSource videoSource;
    private Texture texture;
    private PresetFilter activeFilter;
    private ImageFilter baseFilter;
    private ImageFilter filterLayer;

    private GLContext glContext;

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
