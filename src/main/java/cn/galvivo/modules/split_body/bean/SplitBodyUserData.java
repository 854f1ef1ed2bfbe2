/*
 * Plain data model of a split-body user project: an MV, two volume levels, an original-sound flag,
 * and lists of video segments, stickers, recordings and background music, plus one background.
 * Background and Sticker each pair a data part with a CloudConfInfo. Segments and stickers have
 * start and end times on the timeline, and their screen regions are District quads built from four
 * Point corners. Every field is public and mutable with no checks, so any list or nested object
 * may be null. The only logic is the value equality of Point and District.
 */
package cn.galvivo.modules.split_body.bean;

import cn.galvivo.modules.short_film.bean.cloud.CloudAudioInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudMVInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SplitBodyUserData {

    /**
     * mv
     */
    public CloudMVInfo mv;

    /**
     * 人声音量
     */
    public float video_volume;

    /**
     * 音效音量
     */
    public float record_volume;

    public boolean original_sound;

    public List<Segment> segments;

    /**
     * sticker：list
     */
    public List<Sticker> stickers;

    /**
     * 多个音频 recording
     */
    public List<CloudAudioInfo> records;


    /**
     * 背景音乐
     */
    public List<CloudAudioInfo> audios;

    /**
     * 背景数据
     */
    public Background background;
    
    /**
     * Holds the same media fields as Segment (type, path, etag, convert_etag, crop, rotation,
     * sizes, timing, bit rate, frame rate, logo_size, pixel size), but without the volume or
     * district fields.
     */
    public static class BGData {
        public String type;

        public String path;

        public String etag;

        public String convert_etag;

        /**
         * 裁剪
         */
        public CloudRect rect;

        public int rotate;

        public long file_size;

        public float size;

        /**
         * 时间轴上起始
         */
        public float start;
        /**
         * 时间轴上结束
         */
        public float end;

        public float length;

        /**
         * 视频码率
         */
        public int bit_rate;

        /**
         * 帧率
         */
        public int frame_rate;

        public long logo_size;

        public int width_pixel;
        public int height_pixel;
    }

    public static class Background {
        public SplitBodyUserData.BGData data;
        public CloudConfInfo conf;
    }

    public static class Sticker {
        public StickerData data;

        public CloudConfInfo conf;
    }


    /**
     * A value type: two Points with equal x and y are equal and hash alike. It must be
     * Serializable so that a District, which holds Points, can itself be serialized.
     */
    public static class Point implements Serializable {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass instead of using instanceof means an instance of a subclass never
            // equals a plain Point.
            if (o == null || getClass() != o.getClass()) return false;
            Point point = (Point) o;
            return x == point.x &&
                    y == point.y;
        }

        @Override
        public int hashCode() {
            // Uses only x and y, the same fields equals compares, so equal points always get equal
            // hashes.
            return Objects.hash(x, y);
        }

        @Override
        public String toString() {
            return "Point{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }

    /**
     * 一个矩形 有左上左下右上右下四个点
     */
    public static class District implements Serializable {
        public Point topleft;
        public Point topright;
        public Point bottomleft;
        public Point bottomright;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            District district = (District) o;
            // Objects.equals makes each corner comparison null-safe. For example, two districts
            // that both have only topleft (1,2) set, with the other corners null, are equal.
            return Objects.equals(topleft, district.topleft) &&
                    Objects.equals(topright, district.topright) &&
                    Objects.equals(bottomleft, district.bottomleft) &&
                    Objects.equals(bottomright, district.bottomright);
        }

        @Override
        public int hashCode() {
            // Objects.hash treats a null corner as zero, so a partly filled District still hashes
            // without error.
            return Objects.hash(topleft, topright, bottomleft, bottomright);
        }

        @Override
        public String toString() {
            // Nests Point.toString, printing for example District{topleft=Point{x=0, y=0}, ...}; a
            // null corner prints as null.
            return "District{" +
                    "topleft=" + topleft +
                    ", topright=" + topright +
                    ", bottomleft=" + bottomleft +
                    ", bottomright=" + bottomright +
                    '}';
        }
    }

    /**
     * Timing window and one quad region for a sticker on screen.
     */
    public static class StickerData {
        public float start;
        public float end;
        public District district; //一个矩形区域
    }


    /**
     * A clip on the timeline. It has both a single district and a districts list, and nothing in
     * this class links the two or says which one is filled.
     */
    public static class Segment {

        public String type;
        public String path;

        public String etag;

        public String convert_etag;

        /**
         * 裁剪
         */
        public CloudRect rect;

        public int rotate;

        public long file_size;

        public float size;

        /**
         * 时间轴上起始
         */
        public float start;
        /**
         * 时间轴上结束
         */
        public float end;

        public float length;

        /**
         * 视频码率
         */
        public int bit_rate;

        /**
         * 帧率
         */
        public int frame_rate;

        public long logo_size;


        /**
         * 视频音量
         */
        public float volume;

        /**
         * 视频背景音量
         */
        public float bg_volume;

        /**
         * 多个面信息
         */
        public List<District> districts;

        /**
         * 单个面信息
         */
        public District district;

        public int width_pixel;
        public int height_pixel;
    }
}
