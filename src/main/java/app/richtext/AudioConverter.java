/*
 * Two mirror loops each build a new list with one new bean per input entry, copied field by field,
 * and a null input gives an empty list. The round trip is not exact: an unset end is filled with
 * the duration, lyrics keep only their path, and any type but 1 comes back as 2.
 */
package app.richtext;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.util.ValidationUtils;

/**
 * The music the pickers return (MusicNetBeanResponse.MusicBean) as the audio entries of a short
 * film or split-body video (LocalAudioJSONBean), and back. Type 1 is a local song, and krc lyrics
 * come before lrc, as the film's cloud config reads them (VideoCloudUtil, ShortFilmConverter.toLocalAudio).
 */
public class AudioConverter {

    public static List<LocalAudioJSONBean> convert(List<MusicNetBeanResponse.MusicBean> musics) {
        List<LocalAudioJSONBean> audios = new ArrayList<>();
        // Callers always get a list, never null, so they can iterate it directly.
        if (musics == null) {
            return audios;
        }
        for (MusicNetBeanResponse.MusicBean m : musics) {
            LocalAudioJSONBean a = new LocalAudioJSONBean();
            a.id = m.id;
            a.code = m.code;
            a.name = m.name;
            a.artist = m.artist;
            // Any type other than 1 counts as not local, and toMusicBeans writes those back as 2,
            // so a type 3 song returns as 2.
            a.local = m.type == 1;
            a.url = m.audio_url;
            a.path = m.audio_path;
            a.etag = m.audio_etag;
            a.size = m.audio_size;
            a.start = m.start;
            // An end of 0 or below means no cut end was set, so the clip runs to its full length:
            // end 0 with duration 30 gives end 30.
            a.end = m.end > 0 ? m.end : m.duration;
            a.duration = m.duration;
            a.offset = m.offset;
            // The url that is present picks the kind, but only the matching path is stored. With
            // neither url, lyrics_path is empty and lyrics_type keeps the bean's starting value.
            if (ValidationUtils.isStringNotEmpty(m.krc_url)) {
                a.lyrics_type = "krc";
                a.lyrics_path = m.krc_path;
            } else if (ValidationUtils.isStringNotEmpty(m.lrc_url)) {
                a.lyrics_type = "lrc";
                a.lyrics_path = m.lrc_path;
            } else {
                a.lyrics_path = "";
            }
            // Both kinds of jieba files are copied, whichever lyrics kind was chosen above.
            a.krc_jieba_url = m.krc_jieba_url;
            a.krc_jieba_path = m.krc_jieba_path;
            a.lrc_jieba_url = m.lrc_jieba_url;
            a.lrc_jieba_path = m.lrc_jieba_path;
            a.fontInfo = m.fontInfo;
            a.colorInfo = m.colorInfo;
            audios.add(a);
        }
        return audios;
    }

    public static ArrayList<MusicNetBeanResponse.MusicBean> toMusicBeans(List<LocalAudioJSONBean> audios) {
        ArrayList<MusicNetBeanResponse.MusicBean> musics = new ArrayList<>();
        if (audios == null) {
            return musics;
        }
        for (LocalAudioJSONBean a : audios) {
            MusicNetBeanResponse.MusicBean m = new MusicNetBeanResponse.MusicBean();
            m.id = a.id;
            m.code = a.code;
            m.name = a.name;
            m.artist = a.artist;
            m.type = a.local ? 1 : 2;
            m.audio_url = a.url;
            m.audio_path = a.path;
            m.audio_etag = a.etag;
            m.audio_size = a.size;
            m.start = a.start;
            m.end = a.end;
            // Cast to int to fit MusicBean's field.
            m.duration = (int) a.duration;
            m.offset = a.offset;
            // Only the path of the stored kind comes back; neither lyrics url is set here.
            if ("krc".equals(a.lyrics_type)) {
                m.krc_path = a.lyrics_path;
            } else if ("lrc".equals(a.lyrics_type)) {
                m.lrc_path = a.lyrics_path;
            }
            m.krc_jieba_url = a.krc_jieba_url;
            m.krc_jieba_path = a.krc_jieba_path;
            m.lrc_jieba_url = a.lrc_jieba_url;
            m.lrc_jieba_path = a.lrc_jieba_path;
            m.fontInfo = a.fontInfo;
            m.colorInfo = a.colorInfo;
            musics.add(m);
        }
        return musics;
    }
}
