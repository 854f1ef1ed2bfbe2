package cn.galvivo.server.handler.film;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.config.AppConfig;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.ResourceFile;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;

/**
 * Gets a material made on this device ready to be written to the cloud: reads its config (JSON
 * under AppConfig.externalDir + the normal's path: {"back": {"video": {"path", "etag"},
 * "frame_count"}}) into the normal's back layer, and sets the state to 1 only when the config,
 * its logo and its back video are all on the device.
 */
public class FilmUploader {
    private static final FilmUploader INSTANCE = new FilmUploader();

    public static FilmUploader getInstance() {
        return INSTANCE;
    }

    public void upload(Normal normal, PlayState playState) {
        playState.state = 0;
        if (normal.getPath() == null || normal.getLogoPath() == null) {
            return;
        }
        File config = new File(AppConfig.externalDir + normal.getPath());
        if (!config.isFile()) {
            return;
        }
        try {
            JSONObject back = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).optJSONObject("back");
            JSONObject video = back == null ? null : back.optJSONObject("video");
            if (video == null || video.optString("path").isEmpty()) {
                return;
            }
            ConfBack confBack = new ConfBack();
            confBack.setVideo(new ResourceFile(video.optString("path"), 0, video.optString("etag", null)));
            confBack.setFrameCount(back.optInt("frame_count"));
            normal.setBack(confBack);
            if (FileUtil.isValidFile(AppConfig.externalDir + normal.getLogoPath())
                    && FileUtil.isValidFile(AppConfig.externalDir + confBack.getVideo().getPath())) {
                playState.state = 1;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
