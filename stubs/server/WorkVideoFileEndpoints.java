// Part of the stand-in for the app's backend server, which cannot be had here: the
// video files of the works it holds.
// - GET /files/video/{id}.mp4: the work's video as an MP4 file that holds only its header (an ftyp
//   box and a moov box whose mvhd gives the work's seed "duration" in seconds); there are no frames,
//   as the player stand-in (tv.danmaku.ijk IjkMediaPlayer) decodes none. 404 for a work it does not
//   hold or that is not a video.
// - A work's detail (/v2/video/{id}/info, VideoEndpoints) names that file as its mp4_url when the
//   seed gives the work none.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkVideoFileEndpoints {
    private static final Pattern FILE = Pattern.compile("/files/video/(\\d+)\\.mp4");

    private final Map<Integer, JsonObject> posts;

    private WorkVideoFileEndpoints(Map<Integer, JsonObject> posts) {
        this.posts = posts;
    }

    static void install(HttpServer http, Map<Integer, JsonObject> posts, VideoEndpoints video, Supplier<String> baseUrl) {
        WorkVideoFileEndpoints files = new WorkVideoFileEndpoints(posts);
        http.createContext("/files/video/", files::handleFile);
        video.mediaUrl = id -> baseUrl.get() + "/files/video/" + id + ".mp4";
    }

    private void handleFile(HttpExchange ex) throws IOException {
        Matcher m = FILE.matcher(ex.getRequestURI().getPath());
        JsonObject post = null;
        if (m.matches()) {
            post = posts.get(Integer.parseInt(m.group(1)));
        }
        if (post == null || (post.has("kind") && !"video".equals(post.get("kind").getAsString()))) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int seconds = post.has("duration") ? post.get("duration").getAsInt() : 0;
        byte[] bytes = mp4(seconds * 1000L);
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An MP4 header: ftyp, then moov holding one mvhd (version 0, time scale 1000). */
    static byte[] mp4(long durationMs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);                  // version 0, no flags
        out.writeInt(0);                  // created
        out.writeInt(0);                  // modified
        out.writeInt(1000);               // time scale: milliseconds
        out.writeInt((int) durationMs);
        out.writeInt(0x00010000);         // rate 1.0
        out.writeShort(0x0100);           // volume 1.0
        out.write(new byte[10]);          // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) out.writeInt(v);
        out.write(new byte[24]);          // pre-defined
        out.writeInt(1);                  // next track id
        return bytes.toByteArray();
    }
}
