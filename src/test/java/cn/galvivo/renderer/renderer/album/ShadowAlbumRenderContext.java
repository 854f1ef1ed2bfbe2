// Stands in for the renderer's native library (libvideo_renderer, not in the sources): the
// album context's init(argumentSet) binds the set and answers the context itself; it keeps the template and
// user configs it is given (updateTemplateConfig/updateUserConfig), and its segments are the user config's
// "segments" (ExportRequestBuilder): a video lasts its cut (end - start, seconds), a photo or text page, and a
// video with no cut, PHOTO_SECONDS (the template's "photo_duration" where it names one). The previewer counts
// their frames at the context's frame rate (ShadowTemplatePreviewer).
package cn.galvivo.renderer.renderer.album;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.ShadowRenderContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AlbumRenderContext.class)
public class ShadowAlbumRenderContext extends ShadowRenderContext {
    public static final double PHOTO_SECONDS = 3;

    @RealObject
    private AlbumRenderContext realObject;
    private JSONObject template = new JSONObject();
    private JSONObject user = new JSONObject();

    @Implementation
    protected AlbumRenderContext init(ArgumentSet argumentSet) {
        this.argumentSet = argumentSet;
        return realObject;
    }

    @Implementation
    protected void updateTemplateConfig(JsonValue config) {
        template = object(config);
    }

    @Implementation
    protected void updateUserConfig(JsonValue config) {
        user = object(config);
    }

    private static JSONObject object(JsonValue config) {
        try {
            return new JSONObject(JsonValue.toJsonString(config));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    @Override
    public int[] segmentFrames() {
        JSONArray segments = user.optJSONArray("segments");
        int[] frames = new int[segments == null ? 0 : segments.length()];
        double photo = template.optDouble("photo_duration", PHOTO_SECONDS);
        for (int i = 0; i < frames.length; i++) {
            JSONObject segment = segments.optJSONObject(i);
            double seconds = photo;
            if (segment != null && "video".equals(segment.optString("type"))
                    && segment.optDouble("end", 0) > segment.optDouble("start", 0)) {
                seconds = segment.optDouble("end") - segment.optDouble("start");
            }
            frames[i] = (int) Math.round(seconds * FRAME_RATE);
        }
        return frames;
    }
}
