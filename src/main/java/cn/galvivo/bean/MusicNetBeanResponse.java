package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The music list the server answers (GET music lists and search): the songs and, on the first page,
 * the music categories. Field names are the server's JSON keys.
 */
public class MusicNetBeanResponse implements Serializable {
    public List<MusicBean> music_list;
    public List<MusicCat> cats;

    /** One song. */
    public static class MusicBean implements Serializable, Cloneable, android.os.Parcelable {
        public String id;
        /** The uploader's face (a music material's). */
        public String artist_icon;
        /** True when the signed-in user keeps this music material (收藏). */
        public boolean faved;
        /** The music material's and its uploader's ids (LandingMusicAdapter hands them to the editor). */
        public String material_id;
        public String artist_id;
        /** The small tag image (e.g. hot, new) shown after the song's name in the pickers. */
        public String tag_url;
        /** "1": a song the music library marks recommended. */
        public String recommend_audio;
        public String name;
        public String artist;
        public String album;
        /** Length in seconds. */
        public int duration;
        /** 1: a song on the device (MusicScanner). */
        public int type;
        public String audio_url;
        public String audio_etag;
        /** The song file's size in KB (the cloud config's audio size). */
        public float audio_size;
        /** Lyrics (lrc, krc and their word-split forms): where they are fetched and kept. */
        public String lrc_url;
        public String lrc_path;
        public String krc_url;
        public String krc_path;
        public String krc_jieba_url;
        public String krc_jieba_path;
        public String lrc_jieba_url;
        public String lrc_jieba_path;
        /** The subtitle colour chosen with this music. */
        public cn.galvivo.modules.short_film.bean.TextColorBean.Color colorInfo;
        /** The subtitle font chosen with this music (MvFontFragment). */
        public cn.galvivo.modules.short_film.bean.TextFontBean.Font fontInfo;
        /** The music's cloud code, sent with it in a cloud render request. */
        public String code;
        /** Lyric offset in milliseconds (negative: lyrics earlier). */
        public int offset;
        /** Chosen in the recommended-music list (kept on the bean, not sent by the server). */
        public boolean isChecked;
        /** Playing in the recommended-music list. */
        public boolean isPlaying;
        /** The song's file, and the part of it (seconds) trimmed into audio_path_temp (media.AacTranscodeTask). */
        public String audio_path;
        public String audio_path_temp;
        public float start;
        public float end;

        /**
         * True when the song's file is kept and matches its etag (DownloadPresenter.isFileOutdated),
         * as the templates check the music they carry.
         */
        public boolean checkAllFilesDownloaded() {
            return !cn.galvivo.modules.album_new.presenter.DownloadPresenter.isFileOutdated(
                    app.config.AppConfig.externalDir + audio_path, audio_etag, false);
        }

        /** A copy (the music pickers keep a copy of a chosen song, so trimming it leaves the list's song as it was). */
        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        /** A copy of the song (clone), handed to listeners so they cannot change the list's song. */
        public MusicBean deepCopy() {
            return (MusicBean) clone();
        }

        /** Passed between screens (the pickers' select_audios) as its serialized form. */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeSerializable(this);
        }

        public static final android.os.Parcelable.Creator<MusicBean> CREATOR = new android.os.Parcelable.Creator<MusicBean>() {
            @Override
            public MusicBean createFromParcel(android.os.Parcel source) {
                return (MusicBean) source.readSerializable();
            }

            @Override
            public MusicBean[] newArray(int size) {
                return new MusicBean[size];
            }
        };

        /** True when the song has lyrics (krc or lrc), which an MV template shows. */
        public boolean hasLyric() {
            return cn.galvivo.util.ValidationUtils.isStringNotEmpty(krc_path)
                    || cn.galvivo.util.ValidationUtils.isStringNotEmpty(lrc_path);
        }

        /** The song as the editor's music (MediaSingleInstance.musicBeanList): the whole track with its lyrics. */
        public cn.galvivo.modules.album_new.model.bean.MusicBean transToMediaSingleMusicBean() {
            cn.galvivo.modules.album_new.model.bean.MusicBean musicBean = new cn.galvivo.modules.album_new.model.bean.MusicBean();
            musicBean.musicName = name;
            musicBean.musicPath = cn.galvivo.util.FilePathUtil.resolvePath(audio_path);
            musicBean.type = type;
            musicBean.etag = audio_etag;
            musicBean.musicId = id;
            musicBean.subPath = audio_path;
            musicBean.startTime = 0;
            musicBean.endTime = duration;
            musicBean.duration = duration;
            musicBean.singer = artist;
            musicBean.lrc_path = lrc_path;
            musicBean.lrc_url = lrc_url;
            musicBean.krc_path = krc_path;
            musicBean.krc_url = krc_url;
            musicBean.lrc_jieba_path = lrc_jieba_path;
            musicBean.lrc_jieba_url = lrc_jieba_url;
            musicBean.krc_jieba_path = krc_jieba_path;
            musicBean.krc_jieba_url = krc_jieba_url;
            return musicBean;
        }

        /** The song as a film's audio (SelectMusicEvent.audioList): the whole downloaded track. */
        public cn.galvivo.server.bean.film.ResourceAudio musicBeanTransResourceAudio() {
            cn.galvivo.server.bean.film.ResourceAudio audio = new cn.galvivo.server.bean.film.ResourceAudio();
            audio.setName(name);
            audio.setPath(cn.galvivo.util.FilePathUtil.resolvePath(audio_path));
            audio.setSinger(artist);
            audio.setType(type);
            audio.setEtag(audio_etag);
            audio.setStart(0f);
            audio.setEnd((float) duration);
            audio.setLength(duration);
            return audio;
        }
    }

    /** One music category. */
    public static class MusicCat implements Serializable {
        public String cat_id;
        public String cat_name;
        public String cat_icon_url;
        /** The picker's own 最近使用 category: its songs are the kept history, not a server list. */
        public boolean is_history;
    }
}
