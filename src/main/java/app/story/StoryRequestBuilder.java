/*
 * Turns the story being edited, held in the StoryDataPool singleton, into several payloads: a JSON
 * editor description, a cloud render request, an upload request, and a story config rebuilt from a
 * render request. Only items typed "phototype" or "videotype" are carried over, mapped to "photo"
 * and "video"; any other item type is skipped. buildCouldAskRequest also reads the local media
 * files for sizes and hashes, so it touches the disk. buildUploadRequest and buildStoryConfig take
 * an existing render request as their input.
 */
package app.story;

import android.text.TextUtils;

import app.config.AppConfig;
import app.draft.MediaProbe;
import cn.galvivo.modules.story.model.bean.StoryConfig;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryMusic;
import cn.galvivo.modules.story.model.bean.StorySourceUploadRequest;
import cn.galvivo.ormlite.bean.VideoCouldAskRequest;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;

public class StoryRequestBuilder {

    /**
     * Returns a JSON object with a "segments" array and a one-entry "audios" array. If there are
     * no story items, the object comes back without either key. If any step throws, the exception
     * is logged and the same object is returned, possibly only partly filled.
     */
    public static JsonValue buildEditorJson() {
        JsonValue json = new JsonValue();
        json.init();
        JsonValue segments = new JsonValue();
        segments.init();
        if (ValidationUtils.isCollectionNotEmpty(StoryDataPool.INSTANCE.storyItems)) {
            try {
                for (int i = 0, size = StoryDataPool.INSTANCE.storyItems.size(); i < size; i++) {
                    StoryItem item = StoryDataPool.INSTANCE.storyItems.get(i);
                    JsonValue segment = new JsonValue();
                    segment.init();
                    if (item.type.equals("phototype")) {
                        segment.set("type", "photo");
                        // A photo with duration 0 gets 3; any other value, for example 2.5, is
                        // kept as it is.
                        segment.set("duration", item.duration == 0.0f ? 3d : item.duration);
                        segment.set("path", TextUtils.isEmpty(item.storyPhoto.localPath) ? "" : item.storyPhoto.localPath);
                        segment.set("text", TextUtils.isEmpty(item.subtitle) ? "" : item.subtitle);
                        segment.set("filter", TextUtils.isEmpty(item.filter) ? "" : item.filter);
                        segment.set("transition", TextUtils.isEmpty(item.transition) ? "" : item.transition);
                        // Each segment is placed at its item's index i in the pool list, so the
                        // JSON order matches the item order.
                        segments.set(i, segment);
                    } else if (item.type.equals("videotype")) {
                        segment.set("type", "video");
                        // A video whose duration is 0 gets 5 instead.
                        segment.set("duration", item.duration == 0.0f ? 5d : item.duration);
                        segment.set("path", TextUtils.isEmpty(item.storyVideo.localPath) ? "" : item.storyVideo.localPath);
                        segment.set("text", TextUtils.isEmpty(item.subtitle) ? "" : item.subtitle);
                        segment.set("filter", TextUtils.isEmpty(item.filter) ? "" : item.filter);
                        segment.set("transition", TextUtils.isEmpty(item.transition) ? "" : item.transition);
                        segments.set(i, segment);
                    }
                }
                json.set("segments", segments);
                JsonValue audios = new JsonValue();
                audios.init();
                JsonValue audio = new JsonValue();
                audio.init();
                audio.set("type", "local");
                // Music with an empty local path is written with an empty path, but its start and
                // end are still copied.
                audio.set("path", !TextUtils.isEmpty(StoryDataPool.INSTANCE.storyMusic.localPath) ? StoryDataPool.INSTANCE.storyMusic.localPath : "");
                audio.set("start", StoryDataPool.INSTANCE.storyMusic.start);
                audio.set("end", StoryDataPool.INSTANCE.storyMusic.end);
                audios.set(0, audio);
                json.set("audios", audios);
                return json;
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return json;
    }

    /**
     * Uses fixed output settings: 720x1280, bit rate 800000, hd 10 and template "1000".
     */
    public static StorySourceUploadRequest buildUploadRequest(VideoCouldAskRequest request) {
        StorySourceUploadRequest stuRequest = new StorySourceUploadRequest();
        stuRequest.mp4_info = new VideoSrcUploadRequest.MP4Info();
        stuRequest.mp4_info.bit_rate = 800000;
        stuRequest.mp4_info.hd = 10;
        stuRequest.mp4_info.width_pixel = 720;
        stuRequest.mp4_info.height_pixel = 1280;
        stuRequest.template_data = new VideoCouldAskRequest.Template();
        stuRequest.template_data.template_id = "1000";
        stuRequest.user_data = new VideoCouldAskRequest.UserData();
        // This takes the request's own user_data object, so setting original_sound below also
        // changes it on the passed request.
        stuRequest.user_data = request.user_data;
        stuRequest.user_data.original_sound = false;
        return stuRequest;
    }

    /**
     * Needs at least one audio in request.user_data; get(0) throws IndexOutOfBoundsException on an
     * empty list.
     */
    public static StoryConfig buildStoryConfig(VideoCouldAskRequest request) {
        StoryConfig config = new StoryConfig();
        config.audio = new StoryConfig.StoryAudio();
        VideoCouldAskRequest.Audio mtAudio = request.user_data.audios.get(0);
        StoryConfig.StoryAudio mAudio = config.audio;
        mAudio.code = mtAudio.etag;
        mAudio.start = mtAudio.start;
        mAudio.length = mtAudio.length;
        mAudio.end = mtAudio.end;
        // etag is copied from code, which already holds the source audio's etag.
        mAudio.etag = mAudio.code;
        mAudio.path = mtAudio.path;
        mAudio.url = mtAudio.url;
        mAudio.artist = mtAudio.artist;
        mAudio.name = mtAudio.name;
        mAudio.type = "cloud";
        config.audio_edit_disable = StoryDataPool.INSTANCE.audio_edit_disable;
        config.photo_edit_disable = StoryDataPool.INSTANCE.photo_edit_disable;
        config.photos = new ArrayList<>();
        // Segments are copied as they are and keep their "photo" or "video" type, so a video
        // segment also becomes a StoryPhoto entry, in the same order.
        for (VideoCouldAskRequest.Source source : request.user_data.segments) {
            StoryConfig.StoryPhoto photo = new StoryConfig.StoryPhoto();
            photo.duration = source.duration;
            photo.filter = source.filter;
            photo.path = source.path;
            photo.text = source.text;
            photo.type = source.type;
            photo.transition = source.transition;
            config.photos.add(photo);
        }
        return config;
    }

    /**
     * Builds the render request from the pool: hd 10, the app's version name, the pool's total
     * duration and template "1000". The music, when set, becomes the only audio, and each photo or
     * video item becomes one source.
     */
    public static VideoCouldAskRequest buildCouldAskRequest() {
        VideoCouldAskRequest request = new VideoCouldAskRequest();
        request.hd = 10;
        request.render_version = AppConfig.versionName;
        request.mp4_duration = StoryDataPool.INSTANCE.duration;
        request.template_data = new VideoCouldAskRequest.Template();
        request.template_data.template_id = "1000";
        request.user_data = new VideoCouldAskRequest.UserData();
        if (StoryDataPool.INSTANCE.storyMusic != null) {
            StoryMusic music = StoryDataPool.INSTANCE.storyMusic;
            request.user_data.audios = new ArrayList<>();

            VideoCouldAskRequest.Audio audio = new VideoCouldAskRequest.Audio();
            audio.type = music.type;
            audio.path = music.couldPath;
            // The hash and size are read from the local file; File.length returns 0 for a missing
            // file, which gives a size of 0.
            audio.etag = FileMd5Util.getFileMd5(music.localPath);
            audio.url = music.url;
            audio.name = music.musicName;
            audio.artist = music.artist;
            audio.file_size = new File(music.localPath).length();
            // Size in KiB as a float: a file of 3,145,728 bytes gives 3072.0.
            audio.size = audio.file_size / (float) 1024;
            audio.start = music.start;
            audio.end = music.end;
            // getVideoDurationMs returns milliseconds, so 183500 becomes 183.5; duration and
            // length both get this value.
            float duration = MediaProbe.getVideoDurationMs(music.localPath) / 1000f;
            audio.duration = duration;
            audio.length = duration;
            // The bit rate is probed only when a positive duration was found.
            if (duration > 0) {
                audio.bit_rate = MediaProbe.getVideoBitrate(music.localPath);
            }
            audio.audio_type = FileUtil.getFileExt(music.localPath);
            audio.localPath = music.localPath;
            request.user_data.audios.add(audio);
        }
        // segments is always a list, and it stays empty when the pool has no items.
        request.user_data.segments = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(StoryDataPool.INSTANCE.storyItems)) {
            for (int i = 0, size = StoryDataPool.INSTANCE.storyItems.size(); i < size; i++) {
                StoryItem item = StoryDataPool.INSTANCE.storyItems.get(i);
                if ("phototype".equals(item.type)) {
                    VideoCouldAskRequest.Source source = new VideoCouldAskRequest.Source();
                    source.type = "photo";
                    source.path = item.storyPhoto.couldPath;
                    source.duration = item.duration;
                    source.text = item.subtitle;
                    source.filter = item.filter;
                    source.localPath = item.storyPhoto.localPath;
                    source.transition = item.transition;
                    // Size and etag are filled in only when a local path is set and the file
                    // exists; otherwise those fields keep their defaults.
                    if (ValidationUtils.isStringNotEmpty(source.localPath)) {
                        File localFile = new File(item.storyPhoto.localPath);
                        if (localFile.exists()) {
                            source.file_size = localFile.length();
                            source.size = source.file_size / (float) 1024;
                            source.etag = FileMd5Util.getFileMd5(item.storyPhoto.localPath);
                        }
                    }
                    request.user_data.segments.add(source);
                } else if ("videotype".equals(item.type)) {
                    VideoCouldAskRequest.Source videoSource = new VideoCouldAskRequest.Source();
                    videoSource.type = "video";
                    videoSource.path = item.storyVideo.couldPath;
                    videoSource.text = item.subtitle;
                    videoSource.duration = item.duration;
                    videoSource.filter = item.filter;
                    videoSource.transition = item.transition;
                    videoSource.localPath = item.storyVideo.localPath;
                    if (ValidationUtils.isStringNotEmpty(videoSource.localPath)) {
                        File localVideoFile = new File(item.storyVideo.localPath);
                        if (localVideoFile.exists()) {
                            videoSource.file_size = localVideoFile.length();
                            videoSource.size = videoSource.file_size / (float) 1024;
                            videoSource.etag = FileMd5Util.getFileMd5(item.storyVideo.localPath);
                        }
                    }
                    // Every video source gets these fixed values, whatever the clip's real
                    // properties: length 5, bit rate 800000, 720x1280, start 0 and end -1.
                    videoSource.length = 5;
                    videoSource.bit_rate = 800000;
                    videoSource.width_pixel = 720;
                    videoSource.height_pixel = 1280;
                    videoSource.start = 0;
                    videoSource.end = -1;
                    request.user_data.segments.add(videoSource);
                }
            }
        }
        return request;
    }
}
