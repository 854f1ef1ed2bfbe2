/*
 * Story configuration made of an id, a name and a ConfBean holding two edit-disable flags, a list
 * of photo entries and a list of audio entries. setAudio replaces the audio list with a single
 * entry and getAudio reads only the first, while photos are passed through as a whole list.
 * AudioBean and PhotosBean keep their core fields private behind accessors; AudioBean's name,
 * artist, code, type and length are public fields.
 */
package cn.galvivo.modules.story.model.bean;

import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryConf {

    private ConfBean conf;
    private int story_id;
    private String story_name;

    public ConfBean getConf() {
        return conf;
    }

    public void setConf(ConfBean conf) {
        this.conf = conf;
    }

    public int getStory_id() {
        return story_id;
    }

    public void setStory_id(int story_id) {
        this.story_id = story_id;
    }

    public String getStory_name() {
        return story_name;
    }

    public void setStory_name(String story_name) {
        this.story_name = story_name;
    }

    public static class ConfBean {

        /**
         * Both flags are false until set.
         */
        private boolean audio_edit_disable;
        private boolean photo_edit_disable;

        private List<AudioBean> audios;
        /**
         * getPhotos and setPhotos hand over the list object itself, with no copy.
         */
        private List<PhotosBean> photos;

        public boolean isAudio_edit_disable() {
            return audio_edit_disable;
        }

        public void setAudio_edit_disable(boolean audio_edit_disable) {
            this.audio_edit_disable = audio_edit_disable;
        }

        public boolean isPhoto_edit_disable() {
            return photo_edit_disable;
        }

        public void setPhoto_edit_disable(boolean photo_edit_disable) {
            this.photo_edit_disable = photo_edit_disable;
        }

        /**
         * Returns audios.get(0) only when ValidationUtils.isCollectionNotEmpty(audios) holds,
         * otherwise null, so entries past the first are never returned here.
         */
        public AudioBean getAudio() {
            if (ValidationUtils.isCollectionNotEmpty(audios)) {
                return audios.get(0);
            }
            return null;
        }

        /**
         * Creates the list on first use, then clears it so it holds just this one entry; passing
         * null stores a single null element rather than emptying the list.
         */
        public void setAudio(AudioBean audio) {
            if(audios == null){
                audios = new ArrayList<>();
            }
            audios.clear();
            audios.add(audio);
        }

        public List<PhotosBean> getPhotos() {
            return photos;
        }

        public void setPhotos(List<PhotosBean> photos) {
            this.photos = photos;
        }

        /**
         * Carries the same fields as StoryConfig.StoryAudio, but here start and end both default
         * to 0, while StoryAudio starts end at -1.
         */
        public static class AudioBean {
            private float start;
            private float end;
            private String etag;
            private String url;
            private String path;//本地音频文件路径 local

            public String name;//音乐名称
            public String artist;//艺术家 could
            public String code;
            public String type;//StoryMusic.COULD or StoryMusic.LOCAL
            public float length;

            public float getEnd() {
                return end;
            }

            public String getEtag() {
                return etag;
            }

            public String getPath() {
                return path;
            }

            public float getStart() {
                return start;
            }

            public String getUrl() {
                return url;
            }

            public void setEnd(float end) {
                this.end = end;
            }

            public void setEtag(String etag) {
                this.etag = etag;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setStart(float start) {
                this.start = start;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Per-photo settings: display duration, file path, type, filter and transition names, and
         * a subtitle; the same fields as StoryConfig.StoryPhoto, here behind getters and setters.
         */
        public static class PhotosBean {
            private float duration;
            private String path;
            private String type;
            private String filter;
            private String transition;

            private String text;//字幕

            public float getDuration() {
                return duration;
            }

            public String getFilter() {
                return filter;
            }

            public String getPath() {
                return path;
            }

            public String getText() {
                return text;
            }

            public String getTransition() {
                return transition;
            }

            public String getType() {
                return type;
            }

            public void setDuration(float duration) {
                this.duration = duration;
            }

            public void setFilter(String filter) {
                this.filter = filter;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setTransition(String transition) {
                this.transition = transition;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
