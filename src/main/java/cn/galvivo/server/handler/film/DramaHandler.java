/*
 * A stateless singleton: parseDrama unpacks the cached gzip file fully into memory, parses it as
 * UTF-8 JSON, then fills the drama, the play state and the caller's path set in one pass.
 */
package cn.galvivo.server.handler.film;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import cn.galvivo.consts.PathConsts;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.util.LogUtil;

/**
 * Reads a work's film description: the gzipped JSON file fetched to PathConsts.CACHE_PATH +
 * path + ".gz". Its "audios" ({name, path, etag, local[, type]}) go to the drama; the paths of
 * the files it names go to the caller's set.
 */
public class DramaHandler {

    private static final DramaHandler INSTANCE = new DramaHandler();

    public static DramaHandler getInstance() {
        return INSTANCE;
    }

    public void parseDrama(Drama drama, PlayState playState, Set<String> extractFilePaths) {
        try (InputStream in = new GZIPInputStream(new FileInputStream(PathConsts.CACHE_PATH + drama.getPath() + ".gz"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A missing "duration" gives 0.
            playState.time = json.optLong("duration", 0L);
            JSONArray audios = json.optJSONArray("audios");
            for (int i = 0; audios != null && i < audios.length(); i++) {
                JSONObject a = audios.getJSONObject(i);
                ResourceAudio audio = new ResourceAudio();
                audio.setName(a.optString("name"));
                audio.setPath(a.optString("path"));
                audio.setEtag(a.optString("etag"));
                // An explicit "type" wins; otherwise local true gives 1, and local false or
                // missing gives 2. Example: {"local": true} gives 1, {"type": 3, "local": true}
                // gives 3.
                audio.setType(a.has("type") ? a.optInt("type") : a.optBoolean("local") ? 1 : 2);
                drama.getAudios().add(audio);
                extractFilePaths.add(audio.getPath());
            }
        } catch (Exception e) {
            // A missing file, bad gzip or bad JSON is only logged; audios added before the failure
            // stay in the drama and the set.
            LogUtil.logException(e);
        }
    }
}
